/*
 * Shows progress in a dialog whose content is a custom inflated layout rather than the stock
 * ProgressDialog view. The layout is inflated once at construction, installed by show(), and fed
 * by setProgress and setIndicator. The cancel button only forwards to the registered listener, so
 * dismissing is left to that listener.
 */
package com.welbefen.kit.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.ThemeUtils;

public class FullScreenProgressDialog extends ProgressDialog {

	private Context context;
	private ProgressBar progressBar;
	private TextView progressIndicator;
	private View dialogRoot;

	private OnUploadCancelListener onUploadCancelListener;

	public interface OnUploadCancelListener {
		public void onCancel();
	}

	public FullScreenProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initDialog();
	}

	public FullScreenProgressDialog(Context context) {
		super(context);
		this.context = context;
		initDialog();
	}

	private void initDialog() {
		// The context must be an Activity because its inflater is reached through a cast; the root
		// has no parent until show() attaches it.
		dialogRoot = ((Activity) context).getLayoutInflater().inflate(
				R.layout.mx_progressdialog, null);
		progressBar = (ProgressBar) dialogRoot
				.findViewById(R.id.progressBar);
		progressIndicator = (TextView) dialogRoot
				.findViewById(R.id.progressIndicator);

		Button cancelBtn = (Button) dialogRoot.findViewById(R.id.cancelBtn);
		cancelBtn.setTextColor(ThemeUtils.currentColor(context));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onUploadCancelListener != null) {
					onUploadCancelListener.onCancel();
				}
			}
		});
	}

	public void setIndicator(String indicator) {
		progressIndicator.setText(indicator);
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show() so it replaces the stock layout the superclass builds during its
		// first show.
		setContentView(dialogRoot);
	}

	@Override
	public void setProgress(int value) {
		// Drives only the custom bar, not the superclass progress value.
		progressBar.setProgress(value);
	}

	public void setOnUploadCancelListener(OnUploadCancelListener listener) {
		onUploadCancelListener = listener;
	}
}
