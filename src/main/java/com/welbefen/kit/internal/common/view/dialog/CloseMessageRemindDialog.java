/*
 * Builds a bottom sheet asking whether to stop notifications. It stacks a gray explanatory line, a
 * red close row, a 6 dp divider and a blue cancel row in the container that the parent dialog
 * inflates. The rows are added in onCreate after super.onCreate, since the container exists only
 * from then on. Only the close row reports out, to the OnCloseNotificationListener set through
 * setOnCloseNotificationListener.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;

public class CloseMessageRemindDialog extends ContentVerticalBaseBottomDialog {
	public interface OnCloseNotificationListener {
		public void onCloseNotification();
	}

	private OnCloseNotificationListener listener;

	public CloseMessageRemindDialog(@NonNull Context context) {
		super(context);

	}

	private void setupChildView() {
		// getDimension returns pixels as a float, and the cast drops the fraction, so 12.75
		// becomes 12.
		int padding = (int) getContext().getResources().getDimension(R.dimen.mx_bottom_popup_window_item_padding);
		// The explanatory text sets no max lines, so unlike the action rows it can wrap. Its size
		// comes from a dimen resource, which the builder applies in pixels.
		TextView helper = new ContentVerticalBaseBottomDialog.TextViewBuilder(getContext()).setEllipsize(TextUtils.TruncateAt.END).setTextColorRes(R.color.gray_90).setTextSize(R.dimen.mx_small_prompt_font_size).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).setPadding(WindowUtils.dip2px(getContext(),18f)).setText(R.string.mx_never_receive_notification).build();
		addView(helper);
		TextView closeMessageRemind = new ContentVerticalBaseBottomDialog.TextViewBuilder(getContext()).setMaxLines(1).setEllipsize(TextUtils.TruncateAt.END).setTextColorRes(R.color.mx_common_red).setTextSize(R.dimen.mx_main_font_size).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).setBackgroundResource(R.drawable.mx_list_item_selector).setPadding(padding).setText(R.string.mx_close_notification).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, the tap does nothing and the dialog stays open, because
				// dismiss sits inside the check.
				if (listener != null) {
					listener.onCloseNotification();
					dismiss();
				}
			}
		}).build();
		addView(closeMessageRemind);
		// A plain view with a 6 dp height and a gray fill serves as the gap between the close and
		// cancel rows.
		View v = new View(getContext());
		v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mx_gray_200));
		v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.dip2px(getContext(), 6f)));
		addView(v);
		TextView cancel = new ContentVerticalBaseBottomDialog.TextViewBuilder(getContext()).setMaxLines(1).setEllipsize(TextUtils.TruncateAt.END).setTextColorRes(R.color.blue_70).setTextSize(R.dimen.mx_main_font_size).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).setBackgroundResource(R.drawable.mx_list_item_selector).setPadding(padding).setText(R.string.mx_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the sheet and never calls the listener.
				dismiss();
			}
		}).build();
		addView(cancel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupChildView();
	}

	public void setOnCloseNotificationListener(OnCloseNotificationListener listener) {
		this.listener = listener;
	}
}
