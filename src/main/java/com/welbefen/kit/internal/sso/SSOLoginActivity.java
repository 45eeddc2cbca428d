/*
 * Shows a single sign-on consent screen with the host app's and the requesting app's labels and
 * icons, plus the signed-in identity's name and avatar. onCreate reads the current user's identity
 * id, then takes the calling app's appId and package name from the launching Intent and fills the
 * views. Tapping login asks the app center manager for an SSO token for that identity and app.
 * Success or failure is wrapped as JSON, broadcast only to the requesting package, and then the
 * screen closes. Cancel closes the screen without sending anything.
 */
package com.welbefen.kit.internal.sso;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import org.json.JSONObject;

import unnamed.CacheManager;

public class SSOLoginActivity extends BaseActivity implements
		View.OnClickListener
{

	private TextView titleName;
	private Button cancelButton;
	private ImageView loginIconView;
	private TextView loginAppNameView;
	private ImageView appIconView;
	private TextView appNameView;
	private ImageView userIconView;
	private TextView userNameView;
	private Button loginButton;
	private ProgressBar loadingBar;

	/**
	 * Set from the launching Intent's "appId" and "package_name" extras in handleIntent;
	 * targetPackage both selects which app's label and icon are shown and restricts who receives
	 * the result broadcast.
	 */
	private String appId;
	/**
	 * Identity of the signed-in user; stays 0 when no user or current identity is cached at
	 * onCreate.
	 */
	private int identityId;
	private String targetPackage;

	/**
	 * Owner values come from this app's own package and target values from the package named by
	 * the Intent, so handleIntent must run before this. A failed lookup yields a null label and
	 * icon.
	 */
	private void bindAppInfo()
	{
		String ownerPackageName = getPackageName();
		PackageManager pm = getPackageManager();
		String ownerAppName = loadAppLabel(pm, ownerPackageName);
		Drawable ownerAppIcon = loadAppIcon(pm, ownerPackageName);
		String targetAppName = loadAppLabel(pm, targetPackage);
		Drawable targetAppIcon = loadAppIcon(pm, targetPackage);
		String title = ownerAppName + "登录";
		titleName.setText(title);
		appIconView.setBackground(ownerAppIcon);
		appNameView.setText(ownerAppName);
		loginIconView.setBackground(targetAppIcon);
		loginAppNameView.setText(targetAppName);
	}

	/**
	 * The spinner stays visible until sendResultBroadcast hides it. Both callbacks cast the result
	 * to String and send it under "msg", with "state" set to "fail" or "success".
	 */
	private void requestSsoToken()
	{
		loadingBar.setVisibility(View.VISIBLE);
		MXUIEngine.getInstance().getAppCenterManager().getAppSSOToken(this, identityId, appId, new MXCommonCallBack() {
			@Override public void mxError(Object o)
			{
				String result = (String) o;
				JSONObject resultInfo = new JSONObject();
				try
				{
					resultInfo.put("state", "fail");
					resultInfo.put("msg", result);
				} catch (Exception ex)
				{
					MXLog.e("mx_app_warning", ex);
				}
				sendResultBroadcast(resultInfo.toString());
			}

			@Override public void onSuccess(Object o)
			{
				String result = (String) o;
				JSONObject resultInfo = new JSONObject();
				try
				{
					resultInfo.put("state", "success");
					resultInfo.put("msg", result);
				} catch (Exception ex)
				{
					MXLog.e("mx_app_warning", ex);
				}

				sendResultBroadcast(resultInfo.toString());
			}
		});
	}

	/**
	 * setPackage limits delivery to receivers in the requesting app, so the token JSON goes only
	 * there; the activity finishes after each result it sends.
	 */
	private void sendResultBroadcast(String result)
	{
		loadingBar.setVisibility(View.GONE);
		Intent intent = new Intent();
		intent.putExtra("data",result);
		intent.setAction("com.welbefen.kit.appcenter.sso");
		intent.setPackage(targetPackage);
		sendBroadcast(intent);
		finish();
	}

	private void handleIntent()
	{
		appId = getIntent().getStringExtra("appId");
		targetPackage = getIntent().getStringExtra("package_name");

	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_sso_login_layout);
		titleName = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.title_left_button).setVisibility(View.GONE);
		cancelButton = (Button) findViewById(R.id.btn_mx_system_title_cancel);
		cancelButton.setVisibility(View.VISIBLE);
		loginIconView = (ImageView) findViewById(R.id.mx_sso_login_icon);
		loginAppNameView = (TextView) findViewById(R.id.mx_sso_login_app_name);
		appIconView = (ImageView) findViewById(R.id.mx_app_icon);
		appNameView = (TextView) findViewById(R.id.mx_app_name);
		userIconView = (ImageView) findViewById(R.id.mx_app_user_icon);
		userNameView = (TextView) findViewById(R.id.mx_app_user_name);
		loginButton = (Button) findViewById(R.id.mx_sso_login_btn);
		loadingBar = (ProgressBar) findViewById(R.id.mx_sso_first_loading);
		// The identity is read before handleIntent and bindAppInfo; the same null checks are
		// repeated below before the name and avatar are shown.
		UserAccount user = CacheManager.getInstance().getCurrentUser();
		if (user != null && user.getCurrentIdentity() != null)
		{
			identityId = user.getCurrentIdentity().getId();
		}
		handleIntent();
		bindAppInfo();
		if (user != null && user.getCurrentIdentity() != null)
		{
			userNameView.setText(user.getCurrentIdentity().getName());
			// The avatar is drawn with corners rounded by 10 pixels through Glide's RoundedCorners
			// transform.
			RequestOptions options = new RequestOptions().transform(new RoundedCorners(10));
			ImageLoader.getInstance().displayImage(user.getCurrentIdentity().getAvatar_url(), userIconView, options);
		}
		loginButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Returns null, after logging, when the package cannot be found; bindAppInfo passes that null
	 * straight to setBackground.
	 */
	public Drawable loadAppIcon(PackageManager pm, String packageName)
	{
		try
		{
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			return appInfo.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e)
		{
			MXLog.e("mx_app_warning", e);
		}
		return null;
	}

	public String loadAppLabel(PackageManager pm, String packageName)
	{
		try
		{
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			return appInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e)
		{
			MXLog.e("mx_app_warning", e);
		}
		return null;
	}

	/**
	 * Views are told apart by id: the login button starts the token request, and the title cancel
	 * button just finishes with no broadcast.
	 */
	@Override public void onClick(View v)
	{
		if (v.getId() == R.id.mx_sso_login_btn)
		{
			requestSsoToken();

		} else if (v.getId() == R.id.btn_mx_system_title_cancel)
		{
			finish();
		}

	}

}
