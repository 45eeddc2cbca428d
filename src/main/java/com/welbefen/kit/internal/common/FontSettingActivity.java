/*
 * Lets the user preview and pick the font size used by the session. A FontSliderBar holds one
 * entry per FontStyle; moving it sets the style in AppSessionState, redraws three sample message
 * views and records the choice in selectedFontIndex. Done saves the choice for the current
 * account, then restarts the app through MXKit if the stored size differs from the size read in
 * onCreate; otherwise it just finishes. The title back button and the system back action both
 * reset the session style to the stored value, which discards any preview.
 */
package com.welbefen.kit.internal.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.FontSliderBar;
import com.welbefen.kit.ui.widget.FontStyle;

import unnamed.CacheManager;

public class FontSettingActivity extends BaseActivity {

	private SpannableTextView messageText;
	private SpannableTextView messageReceiveText;
	private SpannableTextView messageReceiveTextSecond;

	private TextView titleView;

	/**
	 * Read in onCreate. It stays null when there is no current user, and isFontSizeChanged returns
	 * before reading it in that case.
	 */
	private FontStyle initialFontStyle;

	/**
	 * Index into FontStyle.values() of the chosen style. It starts at 1 until setupFontSlider or
	 * the slider listener sets it.
	 */
	private int selectedFontIndex = 1;

	/**
	 * Uses FontStyle.Base when CacheManager has no current user, and otherwise the size stored for
	 * that account.
	 */
	private void setupFontSlider() {
		UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
		FontStyle fontStyle = FontStyle.Base;
		if( userAccount != null ){
			fontStyle = MXPreferenceEngine.getInstance(FontSettingActivity.this).getFontSize(userAccount.getAccount_id());
		}
		FontSliderBar fontSliderBar = (FontSliderBar) findViewById(R.id.font_slider_bar);

		FontSliderBar.OnSliderBarChangeListener onSliderBarChangeListener = new FontSliderBar.OnSliderBarChangeListener() {
			@Override
			public void onIndexChanged(FontSliderBar bar, int selectIndex) {
				// Maps the slider index back to its FontStyle and finds that style's position in
				// FontStyle.values(). Because sliderTexts is filled by ordinal, the two positions
				// are the same.
				FontStyle font = bar.getTexts()[selectIndex].getFontStyle();
				for(int index=0; index < FontStyle.values().length; index++){
					if( FontStyle.values()[index].equals(font)){
						AppSessionState.getInstance().setFontStyle(FontStyle.values()[index]);
						messageText.invalidate();
						messageReceiveText.invalidate();
						messageReceiveTextSecond.invalidate();
						selectedFontIndex = index;
					}
				}
			}
		};
		// Each label's size scales the title text size by the style's size relative to Base. For
		// example, a 16px title and a style 1.25 times Base's size gives 20px, truncated to int.
		float baseTextSize = titleView.getTextSize();
		// Six slots indexed by ordinal, so FontStyle must have exactly six values for every slot
		// to be filled.
		FontSliderBar.Text[] sliderTexts = new FontSliderBar.Text[6];
		for( FontStyle f : FontStyle.values() ){
			String fontStr = f.getTitle(FontSettingActivity.this);
			FontSliderBar.Text text = new FontSliderBar.Text(fontStr, (int) (baseTextSize* f.getSize() / (FontStyle.Base.getSize()*1f)), f);
			if( fontStr.equals(getResources().getString(R.string.mx_label_font_style_larger))
					|| fontStr.equals(getResources().getString(R.string.mx_label_font_style_largest))
					|| fontStr.equals(getResources().getString(R.string.mx_label_font_style_big))) {
				// Three styles get fully transparent label text, Base gets its own color resource,
				// and the rest get opaque black.
				text.setTextColorInt(0x00000000);
			}else if(fontStr.equals(getResources().getString(R.string.mx_label_font_style_base))){
				text.setTextColorInt(getResources().getColor(R.color.mx_font_setting_base_text_color));
			}else {
				text.setTextColorInt(0xff000000);
			}
			sliderTexts[f.ordinal()] = text;
		}
		// Uses the slider position of the stored style. If no entry matches, position 0 is used
		// and selectedFontIndex keeps its earlier value.
		int selectedIndex = 0;
		for(int i = 0; i < sliderTexts.length; i++){
			if( fontStyle.equals(sliderTexts[i].getFontStyle())){
				selectedIndex = i;
				selectedFontIndex = i;
			}
		}

		// Sizes are converted from dp to px, and apply() ends the chain.
		fontSliderBar
				.setOnSliderBarChangeListener(onSliderBarChangeListener)
				.setTexts(sliderTexts)
				.setScaleHeight(WindowUtils.dip2px(this,10f))
				.setBarColor(0xff000000)
				.setDefaultTextColor(0xff000000)
				.setTextPadding(WindowUtils.dip2px(this,34f))
				.setThumbRadius(WindowUtils.dip2px(this,15f))
				.setThumbIndex(selectedIndex)
				.withAnimation(true)
				.apply();
	}

	private void initView() {

		setContentView(R.layout.mx_activity_ui_custom_config);

		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(getResources().getString(R.string.mx_settings_font_size_setting_tittle));

		messageText = (SpannableTextView) findViewById(R.id.message_text);
		messageReceiveText = (SpannableTextView) findViewById(R.id.message_receive_text);
		messageReceiveTextSecond = (SpannableTextView) findViewById(R.id.message_receive_text_second);

		UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
		// Stays null when there is no user or no identity, and is passed to ImageLoader unchanged.
		String avatarUrl = null;
		if( currentUser != null && currentUser.getCurrentIdentity() != null){
			avatarUrl = currentUser.getCurrentIdentity().getAvatar_url();
		}

		ImageView avatarImage = (ImageView) findViewById(R.id.user_avatar);
		ImageLoader.getInstance().displayImage(avatarUrl, avatarImage);

		ImageButton titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resets the session style to the stored value so the preview is not kept, then
				// closes.
				UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
				FontStyle fontStyle = FontStyle.Base;
				if( currentUser != null ){
					fontStyle = MXPreferenceEngine.getInstance(FontSettingActivity.this).getFontSize(currentUser.getAccount_id());
				}
				AppSessionState.getInstance().setFontStyle(fontStyle);
				finish();
			}
		});

		Button titleRightButton = (Button) findViewById(R.id.title_right_button);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setText(getResources().getString(R.string.mx_system_title_complete));
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
				if( currentUser != null ){
					// Saves before the comparison, so isFontSizeChanged compares the newly stored
					// size against initialFontStyle.
					MXPreferenceEngine.getInstance(FontSettingActivity.this).saveFontSize(FontStyle.values()[selectedFontIndex], currentUser.getAccount_id());
				}
				// Relaunches only when the size differs; a style with the same getSize counts as
				// unchanged.
				if( isFontSizeChanged()) {
					AppSessionState.getInstance().setFontStyle(FontStyle.values()[selectedFontIndex]);
					MXKit.getInstance().reLaunchApp(FontSettingActivity.this);
				}else{
					finish();
				}
			}
		});

		setupFontSlider();
	}

	protected boolean isFontSizeChanged() {
		UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
		if( currentUser == null ){
			return false;
		}
		FontStyle fontStyle = MXPreferenceEngine.getInstance(this).getFontSize(currentUser.getAccount_id());
		// Compares sizes, not the styles themselves.
		if(fontStyle.getSize() != initialFontStyle.getSize()){
			return true;
		}
        return false;
    }

	@Override
	public void onBackPressed() {
		// Does the same reset as the title back button before the default back handling.
		UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
		FontStyle fontStyle = FontStyle.Base;
		if( currentUser != null ){
			fontStyle = MXPreferenceEngine.getInstance(this).getFontSize(currentUser.getAccount_id());
		}
		AppSessionState.getInstance().setFontStyle(fontStyle);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialFontStyle is read after initView; nothing in initView uses it, and only the Done
		// click reaches it.
		initView();
		UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
		if( currentUser != null ){
			initialFontStyle = MXPreferenceEngine.getInstance(this).getFontSize(currentUser.getAccount_id());
		}
	}
}
