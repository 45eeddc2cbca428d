/*
 * Read-only screen that shows the API level, display density, screen width and screen height as
 * text. onCreate inflates the layout and then calls init, which looks up the views, fills them
 * once and wires the back button to finish.
 */
package com.welbefen.kit.plugin.android.dev;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class PhoneDetailsActivity extends RootActivity {

	private MXVariableTextView title_name;
	private ImageButton mx_title_back_btn;

	/**
	 * Needs the mx_phone_details layout in place already, because every findViewById lookup here
	 * would return null without it.
	 */
	public void init() {
		TextView android_version = (TextView) findViewById(R.id.android_version);
		TextView screen_density = (TextView) findViewById(R.id.screen_density);
		TextView screen_width = (TextView) findViewById(R.id.screen_width);
		TextView screen_height = (TextView) findViewById(R.id.screen_height);
		title_name = (MXVariableTextView) findViewById(R.id.title_name);
		mx_title_back_btn = (ImageButton) findViewById(R.id.title_left_button);
		mx_title_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Concatenating with an empty string gives the decimal text, so an SDK_INT of 28 is shown
		// as "28".
		Integer currentapiVersion = android.os.Build.VERSION.SDK_INT;
		android_version.setText(currentapiVersion + "");
		// A float concatenates with its decimal point, so a density of 3 is shown as "3.0".
		float density = getResources().getDisplayMetrics().density;
		screen_density.setText(density + "");

		int screenWidth = WindowUtils.getScreenWidth(this);
		int screenHeight = WindowUtils.getScreenHeight(this);
		screen_width.setText(screenWidth + "");
		screen_height.setText(screenHeight + "");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_phone_details);
		init();
	}
}
