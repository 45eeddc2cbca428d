/*
 * Backs the chat location picker with an AMap MapView. It serves as the map's location source,
 * follows camera moves, and turns nearby POI searches and keyword tips into MXLocationData lists
 * pushed to ChatManager's refresh listener. getMapView must run first, since it creates mapView
 * and, through initMap, aMap, which the lifecycle, marker and screenshot methods use. The first
 * good fix zooms and centers the map; each finished camera move then reverse-geocodes the center
 * and searches POIs around it, unless addMarker has pinned a fixed marker. Screenshots are scaled
 * and returned as Base64.
 */
package com.welbefen.client.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welbefen.client.R;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.plugin.android.dignostic.DiagnosticActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfigUtils;
import unnamed.AppUtils;
import unnamed.BitmapEncoder;

public class LocationMapAdapter
		implements LocationSource, AMapLocationListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener,
		Inputtips.InputtipsListener, ChatManager.LocationMessageAdapter {

	private Context context;

	private OnLocationChangedListener locationChangedListener = null;

	private AMapLocationClient locationClient = null;

	private AMapLocationClientOption locationClientOption = null;

	/**
	 * POIs of the current result set; cleared on every location fix and on each successful POI
	 * result before the new page is added.
	 */
	private List<PoiItem> nearbyPoiItems = new ArrayList<PoiItem>();

	private List<PoiItem> searchedPoiItems = new ArrayList<PoiItem>();

	/**
	 * Copy of the latest input tips, rebuilt on each onGetInputtips call.
	 */
	private List<Tip> tips = new ArrayList<Tip>();

	private String selectedPoiName = null;

	private String searchKeyword = null;

	private ChatManager chatManager;

	private String regeocodeAddress = null;

	private AMap aMap = null;

	private MapView mapView;

	/**
	 * Reused output of convertPoiItems: the same instance is cleared and refilled on every
	 * conversion, so a list handed out earlier changes along with it.
	 */
	private List<MXLocationData> nearbyLocationData = new ArrayList<MXLocationData>();
	private List<MXLocationData> tipLocationData = new ArrayList<MXLocationData>();

	private Marker marker;

	/**
	 * A list click can set this false so that the next finished camera move skips its search; that
	 * move then sets it back to true.
	 */
	private Boolean autoRefresh = true; // 是否开启自动刷新

	/**
	 * Filled in by the reverse-geocode callback with the formatted address and the camera-center
	 * position.
	 */
	private PoiItem centerPoi; // 中心点

	private double centerLatitude, centerLongitude;

	/**
	 * Gates onLocationChanged, so only the first result after initMap moves the camera or reports
	 * a failure.
	 */
	private Boolean needLocate = true;

	private double markerLatitude, markerLongitude;

	/**
	 * Current POI page; at 1 or below, convertPoiItems reads the first item as the center entry.
	 */
	private int pageNumber = 1;

	/**
	 * Set by addMarker and never cleared in this class; while true, camera moves start no refresh.
	 */
	private boolean markerFixed = false;

	private DiagnosticActivity.TestMapResultCallBack testResultCallBack;

	public LocationMapAdapter(Context context) {
		super();
		this.context = context;
		chatManager = MXUIEngine.getInstance().getChatManager();
	}

	/**
	 * Places the pin at the view's pixel center, replacing any earlier marker; e.g. a 1080x1920
	 * map gives (540, 960). It then tells the refresh listener that a refresh is coming.
	 */
	private void addCenterMarker() {
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		if (marker != null) {
			marker.remove();
		}
		MarkerOptions markerOptions = new MarkerOptions();
		marker = aMap.addMarker(markerOptions);
		marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_red_pin));
		marker.setPositionByPixels(width / 2, height / 2);
		marker.setDraggable(true);
		ChatManager.OnMapAdapterRefreshListener onMapAdapterRefreshListener = chatManager
				.getOnMapAdapterRefreshListener();
		if (onMapAdapterRefreshListener != null) {
			onMapAdapterRefreshListener.beforeAdapterRefreshed(autoRefresh);
		}
	}

	/**
	 * Item 0 on page 1 is the center entry: its name comes from getAdName and its position from
	 * getEnter, as set on centerPoi, and its address is null. Other items use title, snippet and
	 * LatLonPoint. Items without a position are skipped, so three POIs whose first has no enter
	 * point yield two entries.
	 */
	private List<MXLocationData> convertPoiItems(List<PoiItem> poiItemList) {
		if (nearbyLocationData != null) {
			nearbyLocationData.clear();
		}
		for (int i = 0; i < poiItemList.size(); i++) {
			MXLocationData mxLocationData = new MXLocationData();
			// 如果是第一条
			if (i == 0 && pageNumber <= 1) {
				if (poiItemList.get(0).getEnter() == null) {
					continue;
				} else {
					mxLocationData.setMXLatitude(poiItemList.get(0).getEnter().getLatitude());
					mxLocationData.setMXLongitide(poiItemList.get(0).getEnter().getLongitude());
					mxLocationData.setMXLocationName(poiItemList.get(0).getAdName());
					mxLocationData.setMXLocationAddress(null);
				}
			} else {
				mxLocationData.setMXLocationName(poiItemList.get(i).getTitle());
				mxLocationData.setMXLocationAddress(poiItemList.get(i).getSnippet());
				if (poiItemList.get(i).getLatLonPoint() == null) {
					continue;
				} else {
					mxLocationData.setMXLatitude(poiItemList.get(i).getLatLonPoint().getLatitude());
					mxLocationData.setMXLongitide(poiItemList.get(i).getLatLonPoint().getLongitude());
				}
			}
			nearbyLocationData.add(mxLocationData);
		}
		return nearbyLocationData;
	}

	private void initMap(MapView mapView) {
		// needLocate is set before the test, so the block runs on every call and the next good fix
		// recenters the map.
		needLocate = true;
		if (aMap == null || needLocate == true) {
			aMap = mapView.getMap();
			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setScaleControlsEnabled(true);
			uiSettings.setZoomControlsEnabled(false);
			uiSettings.setMyLocationButtonEnabled(true);
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon));
			myLocationStyle.strokeColor(Color.argb(80, 100, 149, 237));
			myLocationStyle.radiusFillColor(Color.argb(80, 100, 149, 237));
			myLocationStyle.strokeWidth(1.0f);
			aMap.setMyLocationStyle(myLocationStyle);
			// Registers this adapter as the map's location source, so the map calls activate and
			// deactivate, and as its camera listener.
			aMap.setLocationSource(this);
			aMap.setMyLocationEnabled(true);
			aMap.clear();
			aMap.setOnCameraChangeListener(this);
		}
	}

	/**
	 * Asynchronous nearby search with an empty keyword, type and city, 20 results per page. If the
	 * search object can't be built, the error is logged and no result is delivered.
	 */
	private void searchPoi(LatLonPoint point, int pageIndex) {
		PoiSearch.Query mQuery = new PoiSearch.Query("", "", "");
		mQuery.setPageSize(20);
		mQuery.setPageNum(pageIndex);
		PoiSearch poiSearch;
		try {
			poiSearch = new PoiSearch(context, mQuery);
		} catch (AMapException e) {
			MXLog.log("error", "[LocationMapAdapter][searchPoi] search unavailable: {}", e.getErrorMessage());
			return;
		}
		poiSearch.setBound(new PoiSearch.SearchBound(point, 3200 * 3000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int code) {
		// Failed or null results leave all lists unchanged.
		if (code != AMapException.CODE_AMAP_SUCCESS || result == null) {
			return;
		}
		if (searchedPoiItems != null) {
			nearbyPoiItems.clear();
		}
		searchedPoiItems = result.getPois();
		nearbyPoiItems.addAll(searchedPoiItems);
		List<MXLocationData> mxLocationDataList = convertPoiItems(nearbyPoiItems);
		ChatManager.OnMapAdapterRefreshListener onMapAdapterRefreshListener = chatManager
				.getOnMapAdapterRefreshListener();
		if (onMapAdapterRefreshListener != null) {
			onMapAdapterRefreshListener.onAdapterRefreshed(mxLocationDataList, pageNumber);
		}
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		locationChangedListener = onLocationChangedListener;
		// A client is made only when none exists; deactivate nulls it, so the next activate builds
		// a new one. The cache is off, the mode is high accuracy, and fixes come back to this
		// adapter's onLocationChanged.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(context);
			locationClientOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			locationClientOption.setLocationCacheEnable(false);
			locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationOption(locationClientOption);
			locationClient.startLocation();
		}
	}

	@Override
	public void addMarker(double latitude, double longitude) {
		// Pins the marker at the given coordinates. From here on, camera moves don't refresh, and
		// a later first fix centers on this position instead of the fix.
		markerFixed = true;
		if (marker != null) {
			marker.remove();
		}
		MarkerOptions markerOptions = new MarkerOptions();
		marker = aMap.addMarker(markerOptions);
		marker.setPosition(new LatLng(latitude, longitude));
		marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_red_pin));
		marker.setDraggable(true);
		markerLatitude = latitude;
		markerLongitude = longitude;
	}

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// Rebuilt from tipList whatever rCode is. A null list gives an empty result, and tips
		// without a point are dropped; the result then goes to onInputAdapterRefreshed.
		tipLocationData.clear();
		tips.clear();
		if (tipList != null) {
			tips.addAll(tipList);
		}
		for (int i = 0; i < tips.size(); i++) {
			Tip currentTip = tips.get(i);
			if (currentTip == null || currentTip.getPoint() == null) {
				continue;
			}
			String tipName = currentTip.getName();
			String tipAddress = currentTip.getAddress();
			double currentLatitude = currentTip.getPoint().getLatitude();
			double currentLongitude = currentTip.getPoint().getLongitude();
			// 添加搜索匹配结果列表
			MXLocationData mxLocationData = new MXLocationData();
			mxLocationData.setMXLocationName(tipName);
			mxLocationData.setMXLocationAddress(tipAddress);
			mxLocationData.setMXLatitude(currentLatitude);
			mxLocationData.setMXLongitide(currentLongitude);
			tipLocationData.add(mxLocationData);
		}
		ChatManager.OnMapAdapterRefreshListener onMapAdapterRefreshListener = chatManager
				.getOnMapAdapterRefreshListener();
		if (onMapAdapterRefreshListener != null) {
			onMapAdapterRefreshListener.onInputAdapterRefreshed(tipLocationData);
		}
	}

	@Override
	public void deactivate() {
		// Stops and destroys the client and drops the reference, so a later activate starts over.
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;

	}

	@Override
	public View getMapView(Context context, Bundle bundle,
			DiagnosticActivity.TestMapResultCallBack testMapResultCallBack) {
		mapView = new MapView(context);
		mapView.onCreate(bundle);
		if (testMapResultCallBack != null) {
			// A null callback keeps any callback set earlier.
			testResultCallBack = testMapResultCallBack;
		}
		initMap(mapView);
		return mapView;
	}

	@Override
	public void getScreenShot(ChatManager.LocationMessageScreenShotListener locationMessageScreenShotListener) {
		takeScreenShot(aMap, locationMessageScreenShotListener);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// While a marker is fixed, panning raises no refresh; otherwise the listener is told
		// before the data changes.
		if (markerFixed) {
			return;
		}
		// 开始滑动刷新数据
		ChatManager.OnMapAdapterRefreshListener onMapAdapterRefreshListener = chatManager
				.getOnMapAdapterRefreshListener();
		if (onMapAdapterRefreshListener != null) {
			onMapAdapterRefreshListener.beforeAdapterRefreshed(autoRefresh);
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		if (markerFixed) {
			return;
		}
		// Each finished move restarts at page 1 and records the camera target as the center. It
		// then runs, asynchronously, a reverse geocode within 200 m and a POI search at that
		// point.
		if (autoRefresh) {
			pageNumber = 1;
			centerPoi = new PoiItem(null, null, null, null);
			LatLng latlng = cameraPosition.target;
			centerLatitude = latlng.latitude;
			centerLongitude = latlng.longitude;
			GeocodeSearch geocodeSearch;
			try {
				geocodeSearch = new GeocodeSearch(context);
			} catch (AMapException e) {
				MXLog.log("error", "[LocationMapAdapter][onCameraChangeFinish] geocode unavailable: {}", e.getErrorMessage());
				return;
			}
			geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				@Override
				public void onGeocodeSearched(GeocodeResult geocodeResult, int code) { }

				@Override
				public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
					// A null result reports failure to the diagnostic callback if one is set, and
					// otherwise only logs it.
					if (regeocodeResult == null) {
						// 获取当前位置失败
						if (testResultCallBack != null) {
							testResultCallBack.fail(context.getResources().getString(R.string.diagosis_server_check_fail), "");
						} else {
							MXLog.log("error","[LocationMapAdapter][onRegeocodeSearched] get location failed code {}", code);
						}
						return;
					}
					if (testResultCallBack != null) {
						testResultCallBack.success(context.getResources().getString(R.string.diagosis_server_check_success));
					}
					// On success, the formatted address and the center position are stored on
					// centerPoi, which is appended to nearbyPoiItems; selectedPoiName then takes
					// the name of that list's first item.
					regeocodeAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
					centerPoi.setAdName(regeocodeAddress);
					centerPoi.setEnter(new LatLonPoint(centerLatitude, centerLongitude));
					nearbyPoiItems.add(centerPoi);
					selectedPoiName = nearbyPoiItems.get(0).getAdName();

				}
			});
			geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(
					new LatLonPoint(centerLatitude, centerLongitude), 200, "autonavi"));
			searchPoi(new LatLonPoint(centerLatitude, centerLongitude), pageNumber);// 发起POI查询
		} else {
			// A move started by a list click with autoRefresh false skips this search once and
			// re-enables it.
			autoRefresh = true;
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) { }

	@Override
	public List<MXLocationData> onInputDataChange(String keywords) {
		// A null or empty keyword starts no search and returns the previous tips. New tips arrive
		// later through onGetInputtips().
		if ((keywords != null) && (keywords.length() != 0)) {
			searchTips(keywords);
		}
		return tipLocationData;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Every fix, good or failed, clears nearbyPoiItems first.
		nearbyPoiItems.clear();
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				// Zoom 18 is applied, then the camera animates to the fix, or to the fixed marker
				// if addMarker ran. needLocate then turns false, so later fixes only clear the
				// list.
				if (needLocate == true) {
					if (locationChangedListener != null) {
						locationChangedListener.onLocationChanged(amapLocation);
					}
					aMap.moveCamera(CameraUpdateFactory.zoomTo((float) 18));// 缩放级别
					if (!markerFixed) {
						addCenterMarker();
						aMap.animateCamera(CameraUpdateFactory.changeLatLng(
								new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())
						));
					} else {
						aMap.animateCamera(CameraUpdateFactory.changeLatLng(
								new LatLng(markerLatitude, markerLongitude)));
					}
					needLocate = false;
				}
			} else {
				// Failure is shown once per initMap: to the diagnostic callback with the error
				// text if one is set, otherwise it is logged and shown as a toast.
				if (needLocate == true) {
					String errorInfo = "定位失败," + amapLocation.getErrorCode()
							+ ": " + amapLocation.getErrorInfo();
					MXLog.e("LocationMapAdapetr", errorInfo);
					if (testResultCallBack != null) {
						testResultCallBack.fail(context.getResources().getString(R.string.diagosis_server_check_fail), errorInfo);
					} else {
						MXLog.log("error", "[LocationMapAdapter][onLocationChanged] errorCode is not 0 and get location failed {} ", errorInfo);
						AppUtils.showToastMessage(context,context.getResources().getString(R.string.located_faild) + "", Toast.LENGTH_SHORT);
					}
					needLocate = false;
				}
			}
		}

	}

	@Override
	public void onMapCreate() {
	}

	@Override
	public void onMapDestroy() {
		// Needs getMapView to have run, because aMap and mapView are used directly here.
		aMap.clear();
		mapView.onDestroy();

		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
	}

	@Override
	public void onMapPause() {
		mapView.onPause();
	}

	@Override
	public void onMapResume() {
		mapView.onResume();
		// A new list-click listener is registered on every resume. A click animates to the item
		// and stores its autoRefresh flag for the next camera finish. A page change searches the
		// last center at the new page; pageNumber is stored right after the asynchronous search
		// starts, and convertPoiItems reads it when the results arrive.
		chatManager.setMapListItemClickListener(new ChatManager.OnMapListItemClickListener() {
			@Override
			public void onMapItemClick(double latitude, double longitude, boolean autoRefresh) {
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(
						new LatLng(latitude, longitude)));
				LocationMapAdapter.this.autoRefresh = autoRefresh;
			}

			@Override
			public void onPageNumerChangeListener(int pageNumber) {
				searchPoi(new LatLonPoint(centerLatitude, centerLongitude), pageNumber);
				LocationMapAdapter.this.pageNumber = pageNumber;
			}
		});
	}

	@Override
	public void onMapSaveInstance(Bundle bundle) {
		mapView.onSaveInstanceState(bundle);
	}

	public void takeScreenShot(AMap amap, final ChatManager.LocationMessageScreenShotListener locationMessageScreenShotListener) {
		amap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
			@Override
			public void onMapScreenShot(Bitmap bitmap) {
				// A null bitmap ends here, so the listener is never called for it.
				if (bitmap == null) {
					return;
				}
				Matrix matrix = new Matrix();
				// The scale comes from app config and is applied to both axes. Quality is read
				// with 15 as the given default, and the scaled bitmap is sent to the listener as
				// Base64.
				float scale = AppConfigUtils.getFloat(context, "map_location_screen_short_scale");

				matrix.setScale(scale, scale);
				Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				int quality = AppConfigUtils.getInt(context, "map_location_screen_short_quality", 15);
				String resultBitmapBase64String = BitmapEncoder.encodeToBase64(resizeBitmap, quality);
				locationMessageScreenShotListener.onFinish(resultBitmapBase64String);
			}

			@Override
			public void onMapScreenShot(Bitmap bitmap, int i) {
			}

		});
	}

	/**
	 * 根据关键字搜索输入提示
	 */
	public void searchTips(String keyword) {
		// City limiting is on with an empty city; results arrive later in onGetInputtips.
		InputtipsQuery inputquery = new InputtipsQuery(keyword, "");
		inputquery.setCityLimit(true);
		Inputtips inputTips = new Inputtips(context, inputquery);
		inputTips.setInputtipsListener(this);
		inputTips.requestInputtipsAsyn();
	}

}
