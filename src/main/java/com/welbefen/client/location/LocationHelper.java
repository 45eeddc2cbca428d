/*
 * Runs one-shot location requests through the AMap location client and hands one result to an
 * OnceLocationCallBack. locate picks battery-saving mode, or high-accuracy mode when GPS is
 * requested. In the GPS case it first checks the GPS provider; if GPS is off, it shows a dialog
 * that can open the system location settings instead of locating. Otherwise startGpsLocation
 * applies the option and attaches a listener that retries on error code 12, then delivers one
 * result and stops the client.
 */
package com.welbefen.client.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welbefen.client.R;
import com.welbefen.client.location.callBack.OnceLocationCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

public class LocationHelper {

	private static LocationHelper instance;

	/**
	 * Request code passed to startActivityForResult when the settings screen is opened, so the
	 * calling Activity can recognise the return.
	 */
	public static int gpsRequestCode = 100;

	/**
	 * Lazily creates one shared helper; retryCount lives on it, so every request made through this
	 * instance uses the same counter.
	 */
	public static LocationHelper getInstance(){
		if(instance == null){
			instance = new LocationHelper();
		}

		return instance;
	}

	public static boolean isGpsEnabled(Context context){
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Counts code-12 results for the running request; reset to 0 each time startGpsLocation
	 * begins.
	 */
	private int retryCount = 0;
	private void startGpsLocation(final AMapLocationClient locationClient,final AMapLocationClientOption mLocationOption,
								  final OnceLocationCallBack callBack) {

		MXLog.log("web_error", "[LocationHelp][startGpsLocation] ");
		retryCount = 0;
		mLocationOption.setHttpTimeOut(30000);
		mLocationOption.setNeedAddress(false);
		locationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				MXLog.log("web_error", "[MXLocation]locationClient onLocationChanged retryTimes:{}", retryCount);
				MXLog.log("web_error", "[MXLocation]locationClient onLocationChanged loc:{}", aMapLocation);
				// A null result is ignored without counting, so the listener stays registered and
				// keeps waiting.
				if(aMapLocation == null){
					return;
				}

				// 错误码 12 时最多重试 20 次
				if(retryCount >=20 || aMapLocation.getErrorCode() != 12){
					// Any code other than 12 is passed on at once. For code 12, 20 consecutive
					// results raise retryCount to 20, and the 21st is passed on even if it is
					// still code 12. The listener is then unregistered and the client stopped, so
					// the callback fires once per request.
					MXLog.log("web_error", "[MXLocation]locationClient onLocationChanged getErrorCode:{}", aMapLocation.getErrorCode());
					callBack.onLocationChanged(aMapLocation);
					locationClient.unRegisterLocationListener(this);
					locationClient.stopLocation();
				}else{
					retryCount ++;
				}

			}
		});
		//设置定位参数
		locationClient.setLocationOption(mLocationOption);
		locationClient.stopLocation();
		// 启动定位
		locationClient.startLocation();
	}


	public void locateOnce(final Context context, final OnceLocationCallBack callBack) {
		locate(context,false,callBack);
	}

	public void locate(final Context context,Boolean needGps, final OnceLocationCallBack callBack){
		final AMapLocationClient locationClient = new AMapLocationClient(context);
		//初始化定位参数
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		if(needGps) {
			// With GPS off, no location is started and the callback is not called. The settings
			// button casts context to Activity, so context must be an Activity here.
			if(!LocationHelper.isGpsEnabled(context)){
				MXLog.log("web_error", "[MXLocation]Gps not Enable");
				MXDialog.Builder builder = new MXDialog.Builder(context)
						.setMessage(context.getString(R.string.location_gps_enable_message))
						.setNegativeButton(context.getString(R.string.cancel),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(context.getString(R.string.title_setting),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								((Activity)context).startActivityForResult(intent,gpsRequestCode);
							}
						});
				builder.create();
				builder.setCancelable(false);
				builder.show();
			}else {
				// 设置高精度定位模式
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				startGpsLocation(locationClient,mLocationOption,callBack);
			}
		}else{
			//设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			startGpsLocation(locationClient,mLocationOption,callBack);
		}

	}

}
