/*
 * Lets the user pick a location on a map supplied by the ChatManager's location adapter, browse a
 * paged list of nearby results, or search by keyword, and then returns the choice. onCreate runs
 * initView, then handleLocationData (which obtains the adapter, adds its map view and registers
 * the refresh callbacks), then HandleInputData, then adapter.onMapCreate, so every later lifecycle
 * call can forward to the adapter. The selection fields are filled from row 0 after each refresh
 * and from list clicks, and the send button reads them. When the intent carries
 * "start_location_from_js", the choice goes to the OnArbitrarilySelectLocationListener; otherwise
 * it is returned to ConversationActivity as an activity result carrying a map screenshot.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.internal.common.bean.LocationInfo;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationActivity extends RootActivity implements View.OnClickListener,
		IXListViewListener {
	private TextView cancel, send;
	private ProgressBar progressBar;
	private LinearLayout locationMap;
	private ImageView shadow; // point to shadow image
	private LinearLayout searchButton;
	private ListView inputList; // input map list
	private MXVariableEditText inputKeyWords; // search input
	private InputMethodManager inputManager;
	private ProgressBar sendingBar;
	private ImageView removeButton;
	private MXVariableTextView searchCancel;
	private RelativeLayout title;
	private View mapView;
	private FrameLayout map_Container;
	private XListView listView = null;
	private LocationListAdapter listAdapter;
	private InputListAdapter inputListAdapter;
	private Boolean isFirstLoc = true;// 只是首次定位
	public Boolean isRefreshList = true;
	/**
	 * Nearby results backing listAdapter: the list is cleared when page 1 arrives and appended for
	 * later pages, so it holds every loaded page in order.
	 */
	private List<MXLocationData> datas = new ArrayList<MXLocationData>();
	/**
	 * Search suggestions backing inputListAdapter; the contents are replaced on each suggestion
	 * refresh.
	 */
	private List<MXLocationData> inputListDatas = new ArrayList<MXLocationData>();
	/**
	 * Last page requested; it starts at 1 and is reset to 1 whenever a page 1 or lower arrives.
	 */
	private int pageNumber = 1;
	private List<MXLocationData> newDatas = new ArrayList<MXLocationData>();
	/**
	 * UI selected location data (location name , latitude, longitude)
	 */
	private String locationName;
	/**
	 * Together with locationName, latitude and longitude, this is the current selection. After any
	 * non-empty refresh, including load-more pages, these fields hold row 0, and list clicks
	 * overwrite them.
	 */
	private String locationAddress;
	private String imagebase64;
	private double latitude;
	private double longitude;
	private RelativeLayout searchInput;
	/***
	 * send listener
	 */
	private ChatManager chatManager;
	/**
	 * Map implementation taken from the ChatManager in handleLocationData; onCreate, onDestroy,
	 * onPause, onResume, onSaveInstanceState and the send path all call it.
	 */
	private ChatManager.LocationMessageAdapter adapter;
	/**
	 * openByJs is true when js starts selecting a location
	 */
	private boolean openByJs;
	/**
	 * autoLocation failed.
	 */
	private boolean getLocationFailed;

	/***
	 * handle input layout
	 */
	private void HandleInputData() {
		// Only onTextChanged acts. Blank text hides the clear button and spinner; any other text
		// switches from the map to the suggestion list and asks the adapter to query, with the
		// results arriving in onInputAdapterRefreshed.
		inputKeyWords.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is trimmed, so input of only spaces counts as blank; this branch leaves
				// the suggestion list and map visibility as they are.
				if (s.toString().trim().length() == 0) {
					removeButton.setVisibility(View.GONE);
					sendingBar.setVisibility(View.GONE);
				} else {
					sendingBar.setVisibility(View.VISIBLE);
					removeButton.setVisibility(View.VISIBLE);
					shadow.setVisibility(View.GONE);
					inputList.setVisibility(View.VISIBLE);
					locationMap.setVisibility(View.GONE);
					// The query is skipped while no map adapter has been obtained.
					if (adapter != null) {
						/***
						 * request query input data map
						 */
						adapter.onInputDataChange(s.toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * used imp related action for map
	 */
	private void handleLocationData(Bundle bundle) {
		/***
		 * get message adapter and handle UI event,this adapter UI is map
		 */
		if (chatManager.getLocationMapAdapterLisener() == null)
			return;
		// Reached only when the listener exists, so adapter is always taken from it here.
		if (chatManager.getLocationMapAdapterLisener() != null)
			adapter = chatManager.getLocationMapAdapterLisener().getAdapter();
		// The adapter builds the map view from the saved-state bundle, which is null on a first
		// start, and it is placed into the map FrameLayout.
		mapView = adapter.getMapView(LocationActivity.this, bundle, null);
		map_Container.addView(mapView);
		// Registers the callbacks through which the map adapter reports location progress, nearby
		// result pages and search suggestions.
		chatManager
				.setOnMapAdapterRefreshListener(new ChatManager.OnMapAdapterRefreshListener() {
					@Override
					public void beforeAdapterRefreshed(boolean isRefreshing) {
						// True means a location lookup is in progress: a spinner is shown, send is
						// disabled and the list is hidden. False marks a failure, which cancel
						// reports to the JS listener when openByJs is set.
						if (isRefreshing) {
							getLocationFailed = false;
							progressBar.setVisibility(View.VISIBLE);
							send.setClickable(false);
							listView.setVisibility(View.GONE);
						} else {
							getLocationFailed = true; // location failed
							progressBar.setVisibility(View.GONE);
							send.setClickable(true);
							listView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					/**
					 * refresh adapter event
					 */
					public void onAdapterRefreshed(List<MXLocationData> datas,int pageNo) {
						listView.setVisibility(View.VISIBLE);
						// A page number of 1 or lower starts a fresh result set, so the next
						// onLoadMore increments pageNumber to 2.
						if (pageNo <= 1) {
							LocationActivity.this.datas.clear();
							pageNumber = 1;
						}
						// Ends the list's load-more indicator for this page.
						listView.stopLoadMore();
						LocationActivity.this.datas.addAll(datas);
						// A new adapter is made only for the first page. Later pages work because
						// datas is the same list object the adapter holds, so notifyDataSetChanged
						// shows the appended rows.
						if (pageNo <= 1) {
							listAdapter = new LocationListAdapter(
									LocationActivity.this,
									LocationActivity.this.datas);
							listView.setAdapter(listAdapter);
						}
						listAdapter.notifyDataSetChanged();
						progressBar.setVisibility(View.GONE);
						// With no rows, the previous selection and the clickability of send stay
						// unchanged.
						if (LocationActivity.this.datas == null
								|| LocationActivity.this.datas.size() == 0) {
						} else {
							// Item 0 becomes the default selection. locationAddress takes item
							// 0's address, or its name when the address is empty.
							locationName = LocationActivity.this.datas.get(0)
									.getMXLocationName();
							locationAddress = LocationActivity.this.datas
									.get(0).getMXLocationAddress();
							if (TextUtils.isEmpty(locationAddress)) {
								locationAddress = locationName;
							}
							imagebase64 = LocationActivity.this.datas.get(0)
									.getMXLocationImage();
							latitude = LocationActivity.this.datas.get(0)
									.getMXLatitude();
							longitude = LocationActivity.this.datas.get(0)
									.getMXLongitide();
							send.setClickable(true);
						}
						/***
						 * list item on click listener
						 */
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// A click at index datas.size() is ignored; with 20 rows that is
								// position 20, one past the last data row.
								if (position == LocationActivity.this.datas
										.size()) {
									return;
								}
								if (listAdapter == null)
									return;
								// Installing a one-entry map leaves the checkmark only on the
								// clicked row; for example, clicking position 3 maps only 3 to
								// true.
								listAdapter
										.setShowMap(new HashMap<Integer, Boolean>());
								HashMap<Integer, Boolean> showMap = new HashMap<Integer, Boolean>();
								showMap.put(position, true);
								listAdapter.setShowMap(showMap);// create new
																// map
								listAdapter.notifyDataSetChanged();
								locationName = LocationActivity.this.datas
										.get(position).getMXLocationName();
								locationAddress = LocationActivity.this.datas
										.get(position).getMXLocationAddress();
								if (TextUtils.isEmpty(locationAddress)) {
									// if address is empty , use name
									locationAddress = locationName;
								}
								imagebase64 = LocationActivity.this.datas.get(
										position).getMXLocationImage();
								latitude = LocationActivity.this.datas.get(
										position).getMXLatitude();
								longitude = LocationActivity.this.datas.get(
										position).getMXLongitide();
								// Moves the map through the ChatManager's item click listener;
								// false marks a nearby-list pick, while search suggestions pass
								// true.
								ChatManager.OnMapListItemClickListener listener = chatManager
										.getMapListItemClickListener();
								if (listener != null)
									listener.onMapItemClick(
											LocationActivity.this.datas.get(
													position).getMXLatitude(),
											LocationActivity.this.datas.get(
													position).getMXLongitide(),
											false);
							}
						});
					}

					@Override
					/**
					 * refresh map input
					 */
					public void onInputAdapterRefreshed(List<MXLocationData> datas) {
						// Each suggestion refresh builds a fresh InputListAdapter over
						// inputListDatas and hides the spinner that onTextChanged showed.
						inputListDatas.clear();
						LocationActivity.this.inputListDatas.addAll(datas);
						inputList.setVisibility(View.VISIBLE);
						inputListAdapter = new InputListAdapter(
								LocationActivity.this, inputListDatas);
						inputList.setAdapter(inputListAdapter);
						sendingBar.setVisibility(View.GONE);
						inputListAdapter.notifyDataSetChanged();
						/***
						 * list item on click
						 */
						inputList
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// A suggestion can only be picked once listAdapter exists,
										// that is, after nearby results have loaded at least once.
										if (listAdapter == null)
											return;
										// Closes the keyboard and search UI before asking the map
										// to move; the selection fields are not set here.
										inputManager.hideSoftInputFromWindow(
												view.getWindowToken(), 0);
										inputList.setVisibility(View.GONE);
										locationMap.setVisibility(View.VISIBLE);
										// Clearing the text fires onTextChanged with blank input,
										// which hides the clear button and the spinner.
										inputKeyWords.setText("");
										shadow.setVisibility(View.GONE);
										searchInput.setVisibility(View.GONE);
										searchButton.setVisibility(View.VISIBLE);
										title.setVisibility(View.VISIBLE);
										ChatManager.OnMapListItemClickListener listener = chatManager
												.getMapListItemClickListener();
										if (listener != null) {
											listener.onMapItemClick(
													LocationActivity.this.inputListDatas
															.get(position)
															.getMXLatitude(),
													LocationActivity.this.inputListDatas
															.get(position)
															.getMXLongitide(),
													true);
											listAdapter.notifyDataSetChanged();
										}
									}
								});
					}
				});
	}

	/***
	 * hide search input layout
	 * 
	 * @param v
	 */
	private void hideSearchLayout(View v) {
		// Restores the map, the list and the search button, clears the query (which runs the
		// watcher's blank branch) and hides the keyboard using the clicked view's window token.
		searchButton.setVisibility(View.VISIBLE);
		map_Container.setVisibility(View.VISIBLE);
		mapView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		inputKeyWords.setText("");
		searchInput.setPressed(false);
		locationMap.setVisibility(View.VISIBLE);
		searchInput.setVisibility(View.GONE);
		shadow.setVisibility(View.GONE);
		inputList.setVisibility(View.GONE);
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/***
	 * initialize views
	 */
	private void initView() {
		// Pull-to-refresh is off and load-more is on, with this activity as the listener, so
		// scrolling to the end calls onLoadMore.
		listView = (XListView) findViewById(R.id.list);
		listView.setPullRefreshEnable(false);
		listView.setHasMore(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		cancel = (TextView) findViewById(R.id.cancel);
		send = (TextView) findViewById(R.id.send);
		searchInput = (RelativeLayout) findViewById(R.id.input_keyword);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		title = (RelativeLayout) findViewById(R.id.title_bar);
		shadow = (ImageView) findViewById(R.id.shadow);
		locationMap = (LinearLayout) findViewById(R.id.location_map);
		searchButton = (LinearLayout) findViewById(R.id.search_btn);
		inputList = (ListView) findViewById(R.id.input_list);
		inputKeyWords = (MXVariableEditText) findViewById(R.id.search_input);
		searchCancel = (MXVariableTextView) findViewById(R.id.cancel_btn);
		removeButton = (ImageView) findViewById(R.id.remove_icon);
		sendingBar = (ProgressBar) findViewById(R.id.sending_bar);
		inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		searchCancel.setOnClickListener(this);
		map_Container = (FrameLayout) findViewById(R.id.map);
		cancel.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchInput.setOnClickListener(this);
		send.setOnClickListener(this);
		// Send stays disabled until a refresh yields a row or the location lookup reports failure.
		send.setClickable(false);
		removeButton.setOnClickListener(this);
		shadow.setOnClickListener(this);
		// Must be set before handleLocationData, which reads the map adapter listener from it.
		chatManager = MXUIEngine.getInstance().getChatManager();
		// In JS mode, send is relabelled as OK and the choice skips the screenshot and activity
		// result.
		openByJs = getIntent().getBooleanExtra("start_location_from_js", false);
		if (openByJs) {
			send.setText(getString(R.string.mx_ok));
		}
	}

	/**
	 * Returns true when either the GPS or the network provider is enabled; one of them is enough.
	 */
	public final static boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 判断是否打开gps和网络的定位
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		return gps || network;
	}

	/***
	 * 显示搜索界面
	 */
	private void showSearchLayout() {
		// Shows the search input over a clickable shadow (tapping it calls hideSearchLayout) and
		// forces the soft keyboard open.
		searchButton.setVisibility(View.GONE);
		searchInput.setVisibility(View.VISIBLE);
		shadow.setVisibility(View.VISIBLE);
		shadow.setClickable(true);
		inputKeyWords.requestFocus();
		inputManager.showSoftInput(inputKeyWords, InputMethodManager.SHOW_FORCED);
	}

	/***
	 * click event handle
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel) {
			// Positioning failure is reported only when the screen was opened from JS and the last
			// location attempt failed.
			if (openByJs && getLocationFailed) {
				MXUIEngine.getInstance()
						.getChatManager()
						.getOnArbitrarilySelectLocationListener()
						.onPositioningFailure();
			}
			finish();
		} else if (id == R.id.send) {
			if (openByJs) {
				// Only the name and address go to the JS listener; coordinates and the image are
				// not passed, and no activity result is set.
				LocationInfo locationInfo = new LocationInfo();
				locationInfo.setLocationAddress(locationAddress);
				locationInfo.setLocationName(locationName);
				MXLog.log("web_error",
						"[LocationActivity] select location info is {}",
						locationInfo.toString());
				MXUIEngine.getInstance().getChatManager()
						.getOnArbitrarilySelectLocationListener()
						.onSelectLocation(locationInfo);
				finish();
				return;
			}
			final Intent intent = new Intent(LocationActivity.this,
					ConversationActivity.class);
			sendingBar.setVisibility(View.VISIBLE);
			// The result is built only in the screenshot callback. The extras carry the image
			// path, name, address and coordinates, and the activity then finishes with RESULT_OK.
			adapter.getScreenShot(new ChatManager.LocationMessageScreenShotListener() {
				@Override
				public void onFinish(String imagePath) {
					intent.putExtra("amap_location_image", imagePath);
					intent.putExtra("amap_location_title", locationName);
					intent.putExtra("amap_location_small_title",
							locationAddress);
					intent.putExtra("amap_location_latitude", latitude);
					intent.putExtra("amap_location_longitude", longitude);
					setResult(RESULT_OK, intent);
					finish();
					sendingBar.setVisibility(View.GONE);
				}
			});
		} else if (id == R.id.search_btn) {
			showSearchLayout();
		} else if (id == R.id.cancel_btn) {
			hideSearchLayout(v);
		} else if (id == R.id.remove_icon) {
			inputKeyWords.setText("");
		} else if (id == R.id.shadow) {
			hideSearchLayout(v);
		}
	}

	/**
	 * show map view
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_map_location_activity);
		initView();
		handleLocationData(savedInstanceState);
		HandleInputData();
		// Relies on the preceding steps: initView provides the views and chatManager, and
		// handleLocationData sets adapter.
		adapter.onMapCreate();
	}

	/**
	 * on destroy view
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.onMapDestroy();
	}

	/**
	 * Left empty because pull-to-refresh is disabled in initView.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * list load more event
	 */
	@Override
	public void onLoadMore() {
		// pageNumber starts at 1 and is reset when page 1 arrives, so the next load-more asks for page 2.
		pageNumber++;
		// The next page is requested through the item click listener, and its rows come back
		// through onAdapterRefreshed with a pageNo above 1, which appends them.
		ChatManager.OnMapListItemClickListener listener = chatManager
				.getMapListItemClickListener();
		if (listener != null)
			listener.onPageNumerChangeListener(pageNumber);
	}

	/**
	 * pause map
	 */
	@Override
	protected void onPause() {
		super.onPause();
		adapter.onMapPause();
	}

	/**
	 * resume map
	 */
	@Override
	protected void onResume() {
		super.onResume();
		adapter.onMapResume();
	}

	/**
	 * map save instance
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map state saved here returns as the bundle that onCreate passes to getMapView.
		adapter.onMapSaveInstance(outState);
	}

	private List<MXLocationData> adapterList = new ArrayList<MXLocationData>();

	/**
	 * open gps
	 */
	public final void openGPS() {
		// Opens the system location source settings with request code 0.
		Intent GPSIntent = new Intent();
		GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		startActivityForResult(GPSIntent, 0);
	}
}
