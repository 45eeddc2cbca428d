/*
 * Lets the user pick one of three title-bar skin styles (default, color, simple), previews the
 * choice on the title bar and status bar, saves it and relaunches the app. The index skinIndex and
 * the color themeColor are the state every method shares. onCreate loads both from preferences and
 * calls applyThemeColor, which recolors the title widgets and then calls refreshButtonStates to
 * mark the selected option. Picking default applies, saves and relaunches at once; picking color
 * or simple first opens a color dialog whose confirm callback does the same. The back key uses
 * isThemeChanged to ask for confirmation before leaving.
 */
package com.welbefen.client.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.internal.common.util.DialogHelper;
import com.welbefen.kit.internal.common.view.dialog.MXChangeThemeColorDialog;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarDivideView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarTextView;
import com.welbefen.kit.utils.ThemeUtils;

public class SystemChangeSkinActivity extends RootActivity implements
		View.OnClickListener {
	private MXThemeTitleBarTextView titleText;
	private View titleBar;
	private MXThemeTitleBarDivideView titleDivider;
	private MXThemeTitleBarImageButton titleLeftButton = null;

	private TextView defaultButton;
	private TextView simpleButton;
	private TextView colorButton;

	// 0 default,1 color,2 simple
	private int skinIndex;
	private String themeColor = "";// 当前选择的皮肤

	/**
	 * Compares the in-memory selection with what preferences hold: a different style index or a
	 * different color string counts as changed. TextUtils.equals treats two nulls as equal, so a
	 * null stored color matches a null themeColor.
	 */
	private boolean isThemeChanged() {
		int themeBarStyle = MXThemeSkinPreferenceUtil
				.getThemeTitlebarStyle(SystemChangeSkinActivity.this);

		if (themeBarStyle != skinIndex) {
			return true;
		}

		String currentColor = MXThemeSkinPreferenceUtil
				.getCurrentThemeColor(SystemChangeSkinActivity.this);
		if (!TextUtils.equals(themeColor, currentColor)) {
			return true;
		}

		return false;
	}

	/**
	 * Highlights the button for the current skinIndex: it gets the "chosen" text, white text and a
	 * recolored circle drawable, while the other two get the "choose" text, black text and the
	 * plain drawable resource. For example, skinIndex 1 highlights colorButton and resets
	 * defaultButton and simpleButton. A skinIndex outside 0..2 changes no button.
	 */
	private void refreshButtonStates() {
		if (skinIndex == 0) {
			defaultButton.setText(getString(R.string.change_skin_btn_choosed));

			GradientDrawable gradientDrawable = ThemeUtils
					.changeCircleShapeDrawableColor(this,
							R.drawable.bg_change_skin_choose_btn, "#66ffffff");
			defaultButton.setBackground(gradientDrawable);

			defaultButton
					.setTextColor(getResources().getColor(R.color.mx_white));

			simpleButton.setText(getString(R.string.change_skin_btn_choose));
			simpleButton.setTextColor(getResources().getColor(R.color.black_100));
			simpleButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);

			colorButton.setText(getString(R.string.change_skin_btn_choose));
			colorButton.setTextColor(getResources().getColor(R.color.black_100));
			colorButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);
		} else if (skinIndex == 1) {
			colorButton.setText(getString(R.string.change_skin_btn_choosed));

			GradientDrawable gradientDrawable = ThemeUtils
					.changeCircleShapeDrawableColor(this,
							R.drawable.bg_change_skin_choose_btn, "#66ffffff");
			colorButton.setBackground(gradientDrawable);

			colorButton
					.setTextColor(getResources().getColor(R.color.mx_white));

			simpleButton.setText(getString(R.string.change_skin_btn_choose));
			simpleButton.setTextColor(getResources().getColor(R.color.black_100));
			simpleButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);

			defaultButton.setText(getString(R.string.change_skin_btn_choose));
			defaultButton.setTextColor(getResources().getColor(R.color.black_100));
			defaultButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);
		} else if (skinIndex == 2) {
			simpleButton.setText(getString(R.string.change_skin_btn_choosed));

			GradientDrawable gradientDrawable = ThemeUtils
					.changeCircleShapeDrawableColor(this,
							R.drawable.bg_change_skin_choose_btn, "#66ffffff");
			simpleButton.setBackground(gradientDrawable);

			simpleButton
					.setTextColor(getResources().getColor(R.color.mx_white));

			colorButton.setText(getString(R.string.change_skin_btn_choose));
			colorButton.setTextColor(getResources().getColor(R.color.black_100));
			colorButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);

			defaultButton.setText(getString(R.string.change_skin_btn_choose));
			defaultButton.setTextColor(getResources().getColor(R.color.black_100));
			defaultButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);
		}
	}

	/**
	 * Reads skinIndex, so callers must set it before calling. When skinIndex is 1, color is parsed
	 * with Color.parseColor and must be a string it accepts, such as "#RRGGBB"; otherwise it
	 * throws IllegalArgumentException.
	 */
	private void applyThemeColor(String color) {
		// 统一处理 titlebar
		String titleDividerColor;
		String titleTextColor;

		// Picks divider and text colors by style: simple uses a white divider and black text;
		// color uses the chosen color for the divider and white text; any other index, including
		// 0, uses the theme group defaults.
		if (skinIndex == 2) {
			titleDividerColor = ThemeUtils.colorToHexString(this,
					R.color.mx_white);
			titleTextColor = ThemeUtils.colorToHexString(this, R.color.mx_black);
		} else if (skinIndex == 1) {
			titleDividerColor = color;
			titleTextColor = ThemeUtils.colorToHexString(this, R.color.mx_white);
		} else {
			// The helper's value is given a "#" prefix here, the form Color.parseColor expects.
			titleDividerColor = "#"
					+ ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(
							SystemChangeSkinActivity.this,
							"group-3");
			titleTextColor = "#"
					+ ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(
							SystemChangeSkinActivity.this,
							"group-1");
		}

		titleDivider.setupBackgroundColor(skinIndex, titleDividerColor);
		titleLeftButton.setupColorFilterAndBackground(skinIndex, titleTextColor);
		titleText.setupTextViewContentColor(skinIndex, titleTextColor);

		// Title bar and status bar always get the same color. In the default style the color
		// argument is ignored and the "group-3" default is used. An index outside 0..2 leaves the
		// bar and status bar unchanged.
		if (skinIndex == 0) {
			titleBar.setBackgroundColor(Color.parseColor("#"
					+ ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(
							SystemChangeSkinActivity.this,
							"group-3")));
			MXStatusBarUtils.setStatusBarViewColorInt(this,
					Color.parseColor("#"
							+ ThemeSkinHelper
									.getInstance()
									.getThemeGroupDefaultColor(
											this,
											"group-3")));
		} else if (skinIndex == 1) {
			titleBar.setBackgroundColor(Color.parseColor(color));
			MXStatusBarUtils.setStatusBarViewColorInt(this,
					Color.parseColor(color));
		} else if (skinIndex == 2) {
			titleBar.setBackgroundColor(getResources().getColor(R.color.mx_white));
			MXStatusBarUtils.setStatusBarViewColorInt(this,
					getResources().getColor(R.color.mx_white));
		}

		// Runs last, so the buttons always reflect the skinIndex just applied.
		refreshButtonStates();
	}

	/**
	 * index is the style (1 or 2) to apply if the user confirms. The dialog opens with the current
	 * themeColor. If it is dismissed without confirming, skinIndex and themeColor stay unchanged.
	 */
	private void showColorDialog(final int index) {
		MXChangeThemeColorDialog changeThemeColorDialog = new MXChangeThemeColorDialog(
				SystemChangeSkinActivity.this, themeColor);
		changeThemeColorDialog.setYesOnclickListener(null,
				new MXChangeThemeColorDialog.onYesOnclickListener() {
					@Override
					public void onYesClick(String color) {
						// 选择
						Toast.makeText(SystemChangeSkinActivity.this,
								getString(R.string.change_skin_change_success),
								Toast.LENGTH_SHORT).show();
						// Both fields are set before applyThemeColor, because it reads skinIndex
						// and takes the new color.
						themeColor = color;
						skinIndex = index;
						applyThemeColor(themeColor);
						// The color is saved without its "#"; for example, "#3A7BD5" is stored as
						// "3A7BD5".
						ThemeSkinHelper.getInstance().saveLocalThemeColor(
								SystemChangeSkinActivity.this, skinIndex,
								themeColor.replace("#", ""));
						// Relaunching after saving makes the new skin take effect across the app.
						MXKit.getInstance().reLaunchApp(
								SystemChangeSkinActivity.this);
					}
				});
		changeThemeColorDialog.show();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_left_button:
			finishWithSlideOut();
			break;
		case R.id.title_right_button:
			// 保存，主题生效
			ThemeSkinHelper.getInstance().saveLocalThemeColor(this, skinIndex,
					themeColor.replace("#", ""));
			// 重启app
			MXKit.getInstance().reLaunchApp(this);
			break;
		case R.id.tvDefault: // 默认
			Toast.makeText(this, getString(R.string.change_skin_change_success),
					Toast.LENGTH_SHORT).show();
			// The saved default color comes from "group-4", while applyThemeColor draws the
			// default title bar from "group-3".
			themeColor = "#"
					+ ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(
							this, "group-4");
			skinIndex = 0;
			applyThemeColor(themeColor);
			ThemeSkinHelper.getInstance().saveLocalThemeColor(this, skinIndex,
					themeColor.replace("#", ""));
			// 重启app
			MXKit.getInstance().reLaunchApp(this);
			break;
		case R.id.tvColor: // 彩色
			showColorDialog(1);
			break;
		case R.id.tvSimple: // 简约
			showColorDialog(2);
			break;
		default:
			break;
		}

	}

	/**
	 * Must run before applyThemeColor, which dereferences every view field assigned here.
	 */
	private void init() {
		setContentView(R.layout.system_change_skin);

		titleBar = findViewById(R.id.system_title);
		titleDivider = (MXThemeTitleBarDivideView) findViewById(R.id.system_title_divide);
		titleText = (MXThemeTitleBarTextView) findViewById(R.id.title_name);
		View rightBtn = findViewById(R.id.title_right_button);
		titleText.setText(R.string.change_skin_setting_title);
		// The right title button is hidden, so the only title action is the left back button.
		rightBtn.setVisibility(View.GONE);
		titleLeftButton = (MXThemeTitleBarImageButton) findViewById(R.id.title_left_button);

		defaultButton = (TextView) findViewById(R.id.tvDefault);
		simpleButton = (TextView) findViewById(R.id.tvSimple);
		colorButton = (TextView) findViewById(R.id.tvColor);

		titleLeftButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);
		simpleButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are bound first; the saved style and color are then loaded and applied to them.
		init();

		skinIndex = MXThemeSkinPreferenceUtil
				.getThemeTitlebarStyle(SystemChangeSkinActivity.this);

		themeColor = MXThemeSkinPreferenceUtil
				.getCurrentThemeColor(SystemChangeSkinActivity.this);

		applyThemeColor(themeColor);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. Other keys return false without reaching the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isThemeChanged()) {
				// Finishing happens only on the positive button; the negative listener is null, so
				// cancel simply keeps the screen open.
				DialogHelper.showConfirmDialog(SystemChangeSkinActivity.this, getString(R.string.mx_system_tip), getString(R.string.change_skin_exit_hint), getString(R.string.mx_ok), getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishWithSlideOut();
					}
				}, null, true);
			} else {
				finishWithSlideOut();
			}
			return true;
		}
		return false;
	}
}
