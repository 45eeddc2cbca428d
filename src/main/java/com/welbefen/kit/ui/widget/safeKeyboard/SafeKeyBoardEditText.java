/*
 * An EditText that takes input through a separate key-pad helper, KeyBoardDialogUtils, rather than
 * the system keyboard. init creates or adopts that helper and wires the focus, click and text
 * listeners. Gaining focus or a tap calls the helper's show, and the helper holds what was
 * entered, which getSafeText reads back in encrypted form and decrypts. A right-hand clear icon
 * appears only while the field has focus and text, and tapping it empties both the helper and the
 * field. Most public setters forward straight to the helper.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.SafeTextUtils;
import com.welbefen.kit.utils.ResourceUtils;

/**
 * 安全键盘：编辑框
 */
public class SafeKeyBoardEditText extends EditText {

	private SafeKeyBoardEventsListener mSafeKeyBoardEventsListener;

	private SafeKeyBoardClickListener mSafeKeyBoardClickListener;

	private SafeKeyBoardFocusChangeListener mSafeKeyBoardFocusChangeListener;

	/**
	 * Read by the focus listener at each focus gain and passed to the helper's show; the click
	 * path calls show without it.
	 */
	private boolean isUseDisorderOnce = false;

	/**
	 * Reloaded from the boolean resource on every init run, so a value from setRandomKey is lost
	 * if initIsUserDisorderOnce is called afterwards.
	 */
	public boolean randomKey = true;

	private Drawable mClearDrawable;

	private Context mContext;
	/**
	 * Mirrors the last focus state; afterTextChanged checks it, so text changes while unfocused
	 * never bring the clear icon back.
	 */
	public boolean hasFoucs;

	private KeyBoardDialogUtils mKeyBoardDialogUtils;

	public SafeKeyBoardEditText(Context context) {
		super(context);
		mContext = context;
		// Every constructor calls init with null, so each one builds its own helper.
		init(null);
	}

	public SafeKeyBoardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(null);
	}

	public SafeKeyBoardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init(null);
	}

	public void clearText() {
		if (null != mKeyBoardDialogUtils) {
			mKeyBoardDialogUtils.clearText();
			setText("");
		}
	}

	public void dismiss() {
		mKeyBoardDialogUtils.dismiss();
	}

	public String getSafeText() {
		String result = SafeTextUtils.decrypt(mKeyBoardDialogUtils.getEncryptContent());
		// A null decryption result becomes an empty string, so callers never get null.
		return (result == null ? "" : result);
	}

	/**
	 * 隐藏安全键盘事件
	 */
	public void hideSafeKeyBoardEvent() {
		if (mSafeKeyBoardEventsListener != null) {
			mSafeKeyBoardEventsListener.HideSafeKeyBoard();
		}
	}

	/**
	 * On the null path the view's context must be an Activity, or the cast throws
	 * ClassCastException.
	 */
	protected void init(KeyBoardDialogUtils mdu) {
		randomKey = ResourceUtils.getBooleanByNameOrDefault(getContext(), "mx_safe_keyboard_out_of_order_enabled", true);
		if (mdu == null) {
			mKeyBoardDialogUtils = new KeyBoardDialogUtils((Activity) mContext);
		} else {
			mKeyBoardDialogUtils = mdu;
		}
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				hasFoucs = hasFocus;
				// On focus the icon follows the current text; on blur it is always removed.
				if (hasFocus) {
					setClearIconVisible(getText().length() > 0);
				} else {
					setClearIconVisible(false);
				}
				if (mSafeKeyBoardFocusChangeListener != null) {
					mSafeKeyBoardFocusChangeListener.onFocusChange(v, hasFocus);
				}
				if (hasFocus) {
					// The keyboard opens only after the external focus listener has run, using the
					// current value of isUseDisorderOnce.
					mKeyBoardDialogUtils.show(SafeKeyBoardEditText.this, isUseDisorderOnce);
				}
			}
		});

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSafeKeyBoardClickListener != null) {
					mSafeKeyBoardClickListener.onClick(v);
				}
				mKeyBoardDialogUtils.show(SafeKeyBoardEditText.this);
			}
		});
		// Turning off long-click and text selection keeps the system selection actions from
		// opening on this field.
		setLongClickable(false);
		setTextIsSelectable(false);

		// Index 2 is the right drawable: an icon set in layout wins, otherwise the default clear
		// icon is used. It gets 20dp square bounds because setCompoundDrawables draws with the
		// bounds it is given.
		mClearDrawable = getCompoundDrawables()[2];
		if (null == mClearDrawable) {
			mClearDrawable = getResources().getDrawable(R.drawable.icon_login_clear);
		}
		int size = WindowUtils.dip2px(getContext(), 20);
		mClearDrawable.setBounds(0, 0, size, size);
		// The icon starts hidden; the focus and text listeners decide later.
		setClearIconVisible(false);

		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (hasFoucs) {
					setClearIconVisible(s.length() > 0);
				}
			}
		});
	}

	/**
	 * easy is defined the way of the order of the soft keyboard is disorder or
	 * not if true the character is disorder else false be not disorder
	 * 
	 * @param easy
	 **/
	public void initIsUserDisorderOnce(boolean easy) {
		isUseDisorderOnce = easy;
		// Re-runs init, which builds a new helper and registers the listeners again.
		init(null);
	}

	/**
	 * easy is defined the way of the order of the soft keyboard is disorder or
	 * not if true the character is disorder else false be not disorder
	 * 
	 * @param easy
	 * @param kdu
	 */
	public void initIsUserDisorderOnce(boolean easy, KeyBoardDialogUtils kdu) {
		isUseDisorderOnce = easy;
		mKeyBoardDialogUtils = kdu;
		// init keeps the given helper; passing null falls back to a new one, as in the
		// one-argument form.
		init(kdu);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// The hit zone is the strip between the text's right edge and the inner padding.
				// With width 300, paddingRight 10 and a 60px icon with no drawable padding,
				// getTotalPaddingRight is 70, so an x between 230 and 290 clears.
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				if (touchable) {
					clearText();
				}
			}
		}
		// The event still goes to super, so the same tap also fires the click listener that opens
		// the keyboard.
		return super.onTouchEvent(event);
	}

	protected void setClearIconVisible(boolean visible) {
		// Only the right slot changes; the other three drawables are passed back as they are.
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	/**
	 * 明文模式
	 * 
	 * @param isDisplayPlainText
	 */
	public void setIsDisplayPlainText(boolean isDisplayPlainText) {
		mKeyBoardDialogUtils.setIsDisplayPlainText(isDisplayPlainText);
	}

	/**
	 * 安全键盘随机键类型
	 * 
	 * 
	 * @param keyBoardRandomKey
	 *            {@link KeyboardRandomKey}
	 */
	public void setKeyboardRandomKey(@NonNull KeyboardRandomKey keyBoardRandomKey) {
		mKeyBoardDialogUtils.setKeyboardRandomKey(keyBoardRandomKey);
	}

	/**
	 * 安全键盘标题
	 * 
	 * @param keyboardTitle
	 */
	public void setKeyboardTitle(String keyboardTitle) {
		if (mKeyBoardDialogUtils != null) {
			mKeyBoardDialogUtils.setKeyboardTitle(keyboardTitle);
		}
	}

	public void setRandomKey(boolean b) {
		this.randomKey = b;
	}

	public void setSafeKeyBoardClickListener(SafeKeyBoardClickListener safeKeyBoardClickListener) {
		this.mSafeKeyBoardClickListener = safeKeyBoardClickListener;
	}

	/**
	 * 安全键盘显示/隐藏事件监听器
	 * 
	 * @param safeKeyBoardEventsListener
	 */
	public void setSafeKeyBoardEventsListener(SafeKeyBoardEventsListener safeKeyBoardEventsListener) {
		this.mSafeKeyBoardEventsListener = safeKeyBoardEventsListener;
	}

	/**
	 * 安全键盘编辑框焦点改变时的监听器
	 */
	public void setSafeKeyBoardFocusChangeListener(SafeKeyBoardFocusChangeListener safeKeyBoardFocusChangeListener) {
		this.mSafeKeyBoardFocusChangeListener = safeKeyBoardFocusChangeListener;
	}

	/**
	 * 键盘支持的模式
	 * 
	 * @param keyBoardSupportType
	 */
	public void setSupportType(int keyBoardSupportType) {
		mKeyBoardDialogUtils.setSupportType(keyBoardSupportType);
	}

	/**
	 * 显示安全键盘事件
	 */
	public void showSafeKeyBoardEvent() {
		if (mSafeKeyBoardEventsListener != null) {
			mSafeKeyBoardEventsListener.showSafeKeyBoard();
		}
	}

	// 安全键盘点击监听器接口
	public interface SafeKeyBoardClickListener {
		void onClick(View v);
	}

	// 安全键盘焦点监听器接口
	public interface SafeKeyBoardFocusChangeListener {
		void onFocusChange(View v, boolean hasFocus);
	}

	// 安全键盘显示/隐藏事件接口
	public interface SafeKeyBoardEventsListener {

		void HideSafeKeyBoard();

		void showSafeKeyBoard();
	}

}
