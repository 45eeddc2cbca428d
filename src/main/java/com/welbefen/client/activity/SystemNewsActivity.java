/*
 * Shows four fixed welcome pages in a ViewPager, with a four-dot indicator and a start button on
 * the last page. Tapping start, or dragging past the last page, calls goToLogin. goToLogin opens
 * the login screen chosen by configuration, resets account storage when needed and closes this
 * screen. The pager's page-change listener keeps the dots in step with the current page and tracks
 * arrival on the last page through lastPageReached.
 */
package com.welbefen.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.client.LoginActivity;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.login.EmployeeNumberActivity;
import com.welbefen.kit.MXConfigHelper;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.MXStatusBarUtils;

import java.util.ArrayList;

import unnamed.AccountStore;

public class SystemNewsActivity extends RootActivity {

	private ViewPager viewPager = null;
	private ImageView firstDot = null;
	private ImageView secondDot = null;
	private ImageView thirdDot = null;
	private ImageView fourthDot = null;
	private TextView startButton = null;

	/**
	 * Set once the pager rests on the last page; a further resting scroll callback on that page
	 * then triggers login.
	 */
	private boolean lastPageReached = false;
	private PermissionRequest permissionRequest;

	/**
	 * Chooses between the two login screens by configuration. The activity finishes after starting
	 * the next screen, so back does not return to the welcome pages.
	 */
	public void goToLogin() {

		Intent intent;
		if (MXConfigHelper.useDeprecatedLoginPage()) {
			intent = new Intent(SystemNewsActivity.this,
					LoginActivity.class);
		} else {
			intent = new Intent(SystemNewsActivity.this,
					EmployeeNumberActivity.class);
		}

		SystemNewsActivity.this.startActivity(intent);

		// Account storage is reset only when AccountStore reports it needs it, and before this
		// activity finishes.
		if (AccountStore.needsReset(this) == true) {
			AccountStore.reset(this);
		}

		SystemNewsActivity.this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the setting already holds while the base class is created.
		setImmersiveStatusBar(false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.whatsnew_viewpager);
		applyStatusBarStyle();
		MXStatusBarUtils.setStatusBarMode(this, true);

		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		firstDot = (ImageView) findViewById(R.id.dot_1);
		secondDot = (ImageView) findViewById(R.id.dot_2);
		thirdDot = (ImageView) findViewById(R.id.dot_3);
		fourthDot = (ImageView) findViewById(R.id.dot_4);

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		// Each page is inflated once and kept in pages; the adapter adds and removes these same
		// view instances instead of inflating new ones.
		final View first = layoutInflater.inflate(R.layout.system_welcome_1,
				null);
		final View second = layoutInflater.inflate(R.layout.system_welcome_2,
				null);
		final View third = layoutInflater.inflate(R.layout.system_welcome_3,
				null);
		final View fourth = layoutInflater.inflate(R.layout.system_welcome_4,
				null);

		// The start button lives in the fourth page's layout, so it is looked up on that inflated
		// view, not on the activity.
		startButton = (TextView) fourth.findViewById(R.id.start_btn);

		final ArrayList<View> pages = new ArrayList<View>();
		pages.add(first);
		pages.add(second);
		pages.add(third);
		pages.add(fourth);

		permissionRequest = new PermissionRequest(this);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToLogin();
			}
		});

		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// The view itself is the key returned by instantiateItem, so identity comparison
				// matches a page to its view.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {

				((ViewPager) container).removeView(pages.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pages.get(position));
				return pages.get(position);
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Example: landing on page 3 gives a callback with position 3 and 0 pixels, which
				// sets the flag. Dragging further on that last page sends another (3, 0) callback,
				// which calls goToLogin. Any scroll whose left page is not 3 clears the flag.
				if (arg0 == 3 && arg2 == 0 && lastPageReached) {
					goToLogin();
				} else if (arg0 == 3 && arg2 == 0) {
					lastPageReached = true;
				} else if (arg0 != 3) {
					lastPageReached = false;
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				// Exactly one dot is blue: the one for the selected page. Every other dot is gray.
				switch (arg0) {
				case 0:
					firstDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_blue));
					secondDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));
					thirdDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));
					fourthDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));
					break;
				case 1:
					firstDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));
					secondDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_blue));
					thirdDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));
					fourthDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));
					break;
				case 2:
					firstDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));
					secondDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));
					thirdDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_blue));
					fourthDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));

					break;
				case 3:
					firstDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));
					secondDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));
					thirdDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_gray));
					fourthDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dot_blue));
					break;
				default:
					break;
				}
			}

		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Records an activation event on every start, including a return from the background, not
		// only on first creation.
		EventRecordHelper.getInstance().addAppActivateEvent(this);
	}
}
