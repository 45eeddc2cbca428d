/*
 * Shows one user's step history as a line chart under a pull-to-zoom cover image with a blurred
 * copy behind it. The owner of the page can replace that cover by camera or gallery, crop it, and
 * upload it. onCreate builds the views first, then initData, then loadData. The server's
 * StepRecord fills stepHistory, which refreshChart reads each time the week/month toggle flips;
 * refreshChart passes the data through buildLineData, setupChart and setupAxes, then
 * updateStepsText. Photo replacement works across activity results: the capture path is kept in
 * AppSessionState and read back in onActivityResult. fromGallery decides whether cancelling the
 * crop reopens the gallery.
 */
package com.welbefen.kit.health;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.bean.StepRecord;
import com.welbefen.kit.health.view.BlurUtil;
import com.welbefen.kit.health.view.CustomMarkerView;
import com.welbefen.kit.health.view.PullToZoomScrollViewEx;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.welbefen.kit.internal.common.view.crop.Crop;
import com.welbefen.kit.internal.common.view.crop.ImageCropper;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.CacheManager;
import unnamed.DateUtil;
import unnamed.HealthApi;
import io.reactivex.functions.Consumer;

public class MainPageActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell camera results apart from gallery results; crop
     * results use Crop.REQUEST_CROP.
     */
    private static final int REQUEST_TAKE_PHOTO = 12;
    private static final int REQUEST_PICK_PHOTO = 14;
    private PullToZoomScrollViewEx scrollView;
    private View zoomView;
    private LineChart lineChart;
    private ImageButton leftButton;
    private TextView titleText;
    /**
     * Set to "month" in loadData and sent with the page request.
     */
    private String periodType;
    private int userId;
    private TextView stepsText;
    private ImageView blurImage;
    private ImageView originImage;
    private RoundImageView avatarImage;
    private TextView stepsMineText;
    private TextView stepsOthersText;
    private ToggleButton dateToggle;
    private View emptyView;
    private TextView topContentText;
    private LinearLayout actionButtons;
    /**
     * Target file for the next camera shot or gallery copy, replaced by prepareCaptureFile on each
     * pick.
     */
    private File imageFile = null;
    /**
     * True while the current pick came from the gallery, so a cancelled crop goes back to the
     * gallery instead of ending the flow.
     */
    private boolean fromGallery = false;

    /**
     * Daily step counts from the last server response, oldest first; the week view takes the last
     * seven and the month view takes all of them.
     */
    private List<Integer> stepHistory = new ArrayList<>();
    private enum DateType {
        MONTH,WEEK
    }

    /**
     * Shows the step count of the last day of the period.
     */
    private void updateStepsText(LineData data,DateType type) {
        // Index 6 is the last of the seven week points. Index 29 is the last month point when the
        // history holds 30 values.
        ILineDataSet dataSet = data.getDataSetByIndex(0);
        if (type == DateType.MONTH) {
            stepsText.setText((int)dataSet.getYValForXIndex(29) + "");
        } else {
            stepsText.setText((int)dataSet.getYValForXIndex(6) + "");
        }
    }

    /**
     * type is the number of x labels to make (7 for the week, the history size for the month).
     * data becomes the y values, with entry i at x index i.
     */
    private LineData buildLineData(int type, List<Integer> data) {
        // X-axis labels count back day by day from today; the first label also carries the month
        ArrayList<String> xVals = new ArrayList<String>();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/dd");
            SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd");

            int startDay, endDay;
            Calendar calculateDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            // Any type other than 7 counts back 29 days, so the month labels start 29 days before
            // today. endDay is always the day after startDay and is used only to see whether the
            // month changes between them.
            if (type == 7){
                startDay = calculateDate.get(Calendar.DAY_OF_MONTH) - 6;
                endDay = calculateDate.get(Calendar.DAY_OF_MONTH) - 5;
            } else {
                startDay = calculateDate.get(Calendar.DAY_OF_MONTH) - 29;
                endDay = calculateDate.get(Calendar.DAY_OF_MONTH) - 28;
            }

            // The Calendar is lenient, so a zero or negative day rolls back into the previous
            // month: on March 3 of a non-leap year, -3 becomes February 25.
            calculateDate.set(Calendar.DATE, startDay);
            endDate.set(Calendar.DATE, endDay);
            String dateStart = simpleDateFormat.format(calculateDate.getTime());
            String dateEnd = simpleDateFormat.format(endDate.getTime());

            // Day-of-month of the first label, used below with startDay to find where the month
            // ends.
            int num = Integer.parseInt(simpleDateFormatDay.format(calculateDate.getTime()));

            // Month numbers are read from the "M/dd" strings, so m1 differs from m2 only when the
            // first day is the last day of its month.
            String m1 = dateStart.substring(0,dateStart.indexOf("/"));
            String m2 = dateEnd.substring(0,dateEnd.indexOf("/"));

            int currentMonth = Integer.parseInt(m1);

            // Begins one below the first day because the loop adds one before each label.
            int day = Integer.parseInt(simpleDateFormatDay.format(calculateDate.getTime())) - 1;
            boolean changeMonth = !m1.equals(m2);
            // Week example for March 3, non-leap year: startDay is -3, num is 25, and num -
            // startDay is 28 (February's length). The labels are February 25, 26, 27, 28, 1, 2, 3.
            // When startDay is positive, num equals startDay, the reset target is 0, and it is
            // never reached.
            for (int i = 0; i < type; i++) {
                day++;

                if (i == 0){
                    if (MXAPI.getInstance(this).isChinaLanguage(this)){
                        xVals.add(currentMonth + getResources().getString(R.string.mx_chat_health_my_home_page_month) + day);
                    }else {
                        xVals.add(DateUtil.formatMonth(currentMonth));
                    }

                    // When the period starts on the last day of a month, the series
                    // restarts counting at 1 on the second label.
                    if (changeMonth){
                        day = 0;
                    }

                }else {
                    xVals.add("" + (day));
                    // start again at day 1 after the last day of the month
                    if (day == (num - startDay)) {
                        day = 0;
                    }
                }
            }
        } catch (Exception e){
            // On a parse or format error the labels built so far are kept and the chart still gets
            // its data.
            e.printStackTrace();
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        // Entry takes the value first and the x index second; null or empty data leaves the set
        // without points.
        if (data != null && data.size() != 0) {
            for (int i = 0; i < data.size(); i++) {
                int val = data.get(i);
                yVals.add(new Entry(val, i));
            }
        }

        LineDataSet dataSet = new LineDataSet(yVals, null);
        dataSet.setLineWidth(1.75f);
        dataSet.setCircleSize(2f);
        dataSet.setColor(Color.WHITE);
        dataSet.setCircleColor(Color.WHITE);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setHighlightEnabled(true);
        // The highlight line is transparent, so a tapped point shows only the marker view.
        dataSet.setHighLightColor(Color.TRANSPARENT);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(Color.rgb(245, 245, 245));

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(dataSet); // add the datasets

        // With no history the labels are dropped too, so the axis shows no dates.
        if (stepHistory == null || stepHistory.size() == 0) {
            xVals=new ArrayList<String>();
        }


        // create a data object with the datasets
        LineData ld = new LineData(xVals, dataSets);
        // Values are not drawn over the points; the selected value appears in the marker instead.
        ld.setDrawValues(false);
        return ld;
    }

    private void loadData() {
        // Always asks for the month period; the week view is cut from that same history.
        periodType = "month";
        HealthApi healthApi = new HealthApi();
        // The callback shows a progress dialog titled with the warning strings while the request
        // runs.
        healthApi.getHealthMainPage(userId, periodType, new ServiceCallback(this,true,getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // On failure the chart is hidden and the empty placeholder is shown.
                emptyView.setVisibility(View.VISIBLE);
                lineChart.setVisibility(View.GONE);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                lineChart.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // A null record still leaves the chart visible but does not redraw it.
                StepRecord stepRecord = (StepRecord) result;
                if (stepRecord == null) {
                    return;
                }
                if (result != null) {
                    // stepHistory is replaced here and read later by refreshChart and the toggle
                    // listener.
                    stepHistory = stepRecord.getStepList();
                }

                // The value from getDate is treated as a path relative to the server host and
                // shown in the round avatar view.
                String avatar = stepRecord.getDate();
                if (avatar != null && !"".equals(avatar)) {
                    String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
                    avatar = serverHost + avatar;

                    com.welbefen.kit.internal.core.imageloader.ImageLoader.getInstance().displayImage(avatar, avatarImage, Constant.defaultAvatarOptions);
                }

                /**
                 * 加载Blur背景
                 */
                String background = stepRecord.getTime();
                // The value from getTime is a server-relative path for the cover; the user's
                // access token is appended as mx_token.
                if (background != null && !"".equals(background)) {
                    String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
                    UserToken user = null;
                    try {
                        user = MXPreferenceEngine.getInstance(mContext).getUserToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    background = serverHost + background + "?mx_token=" + user.getAccess_token();
                    com.welbefen.kit.internal.core.imageloader.ImageLoader.getInstance().displayImage(background, originImage, new ImageLoadingListener.Impl() {
                        @Override
                        public void onLoadCompleted(ImageView v, Drawable d) {
                            originImage.setImageDrawable(d);
                            // Expects a BitmapDrawable; the blurred copy uses radius 10, the same
                            // as the default cover set in initViews.
                            Bitmap bp = ((BitmapDrawable) d).getBitmap();
                            bp = BlurUtil.blur(bp, 10);
                            blurImage.setImageBitmap(bp);
                        }
                    });
                }
                // The first drawing after loading is always the week view, whatever the toggle
                // shows.
                refreshChart(DateType.WEEK);
                lineChart.invalidate();

            }
        });

        // Checked means month, unchecked means week; each flip rebuilds the chart from the stored
        // stepHistory.
        dateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    refreshChart(DateType.MONTH);
                }else {
                    refreshChart(DateType.WEEK);
                }
                lineChart.invalidate();
            }
        });
    }

    /**
     * Builds the chart data for the chosen period, applies chart and axis settings, and updates
     * the headline step count.
     */
    private void refreshChart(DateType type){
        LineData data = null;
        if (type == DateType.WEEK) {
            // The week view passes seven labels and only the last seven counts.
            data = buildLineData(7, getLastWeekScores());
        }else if (type == DateType.MONTH){
            // The month view uses as many labels as there are stored days.
            data = buildLineData(stepHistory.size(), stepHistory);
        }
        setupChart(lineChart, data, type,Color.WHITE);
        // Runs after setupChart so the headline reads the same data the chart now shows.
        updateStepsText(data,type);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        // The three inflated parts go into the scroll view as header, stretchable zoom area and
        // scrolling content.
        View headView = LayoutInflater.from(this).inflate(R.layout.mx_health_main_page_head_view, null, false);
        zoomView = LayoutInflater.from(this).inflate(R.layout.mx_health_main_page_zoom_view, null, false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.mx_health_main_page_content_view, null, false);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        /**
         * 设置Blur背景
         */
        Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_health_main_page_cover);
        // The bundled cover and its blurred copy fill both images before any server cover arrives.
        final Bitmap blurbp = BlurUtil.blur(bp, 10);
        // These views live inside the inflated parts, so they are looked up only after the scroll
        // view has been given them.
        emptyView = scrollView.getRootView().findViewById(R.id.view_empty);
        dateToggle = (ToggleButton)scrollView.getRootView().findViewById(R.id.toggle_mx_health_page_main_page_date);
        stepsMineText = (TextView)scrollView.getRootView().findViewById(R.id.tv_mx_health_main_page_steps_mime);
        stepsOthersText = (TextView)scrollView.getRootView().findViewById(R.id.tv_mx_health_main_page_steps_others);
        blurImage = (ImageView)scrollView.getZoomView().findViewById(R.id.activity_main_blur_img);
        originImage = (ImageView)scrollView.getZoomView().findViewById(R.id.activity_main_origin_img);
        avatarImage = (RoundImageView)scrollView.getHeaderView().findViewById(R.id.iv_user_head);
        actionButtons = (LinearLayout)scrollView.getHeaderView().findViewById(R.id.ll_action_button);
        blurImage.setImageBitmap(blurbp);
        originImage.setImageBitmap(bp);
        ((PullToZoomScrollViewEx.InternalScrollView) scrollView.getPullRootView()).setOnScrollViewChangedListener(new PullToZoomScrollViewEx.ScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The scroll offset is divided by 4 and scaled from 255 down: 200 px gives alpha
                // 127, and 400 px gives alpha 0.
                t = t / 4;
                int alpha = (int) (255 - t * 2.55);
                originImage.setImageAlpha(alpha);
            }
        });

    }

    /**
     * Gets a fresh capture file and asks the camera to write the full-size photo into it.
     */
    private void openCamera() {
        fromGallery = false;
        prepareCaptureFile();
        // The path is kept in AppSessionState because onActivityResult reads it back from there,
        // not from imageFile.
        AppSessionState.getInstance().setSubtitle(imageFile.getAbsolutePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileUtil supplies the Uri the camera app writes to.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(this, imageFile));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * @return the last seven entries of the step history, or null if there is none
     */
    private List<Integer> getLastWeekScores() {
        // Returns null for an empty history; buildLineData then makes a set with no points.
        if (stepHistory == null || stepHistory.size() == 0) {
            return null;
        }
        List<Integer> data = new ArrayList<>();
        // Copies the last seven values in order and needs at least seven; for a 30-day history it
        // copies indices 23 to 29.
        for (int i = stepHistory.size() - 7; i < stepHistory.size(); i++) {
            data.add(stepHistory.get(i));
        }
        return data;
    }

    /**
     * 初始化图表坐标轴
     *
     */
    private void setupAxes(LineChart chart, LineData data,DateType type) {
        // X labels sit at the bottom in white with no grid; both y axes stay hidden and serve only
        // for scale and the limit line.
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.rgb(255, 255, 255));
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setSpaceBetweenLabels(0);
        // In the month view four labels are skipped between shown ones, so every fifth day is
        // labelled; the week view labels every day.
        if (type == DateType.MONTH) {
           xAxis.setLabelsToSkip(4);
        }else {
            xAxis.setLabelsToSkip(0);
        }
        xAxis.setAvoidFirstLastClipping(true);

        YAxis leftAxis;//左边y轴
        YAxis rightAxis;//右边y轴
        leftAxis = chart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawGridLines(false);

        leftAxis.setDrawAxisLine(false);

        rightAxis = chart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTextColor(Color.WHITE);

        // The fixed maximum from the previous call is cleared first so the chart can measure the
        // new data's own range.
        leftAxis.resetAxisMaxValue();
        rightAxis.resetAxisMaxValue();
        // The data was set in setupChart; this recomputes the range so getYChartMax reflects it.
        chart.notifyDataSetChanged();
        // Low ranges keep a 20000 ceiling so small counts are not stretched: a peak of 8000 is
        // drawn against 20000, while a peak of 25000 keeps the automatic maximum.
        if (chart.getYChartMax() < 20000) {
            leftAxis.setAxisMaxValue(20000);
            rightAxis.setAxisMaxValue(20000);
        }
        chart.setData(data);
        chart.invalidate();

        // Dashed green reference line at 10000 steps on the right axis, drawn behind the data.
        LimitLine ll = new LimitLine(10000, "1W");
        ll.enableDashedLine(10, 10, 0);
        ll.setTextSize(8);
        ll.setTextColor(Color.rgb(77, 192, 148));
        ll.setLineColor(Color.rgb(77, 192, 148));
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        rightAxis.addLimitLine(ll);
        rightAxis.setDrawLimitLinesBehindData(true);

    }

    /**
     * 初始化图表
     */
    private void setupChart(LineChart lineChart, LineData data,DateType type, int index) {
        // Applies display and touch settings, attaches the marker view for tapped points, then
        // hands off to setupAxes.
        lineChart.setDrawBorders(false);
        lineChart.setNoDataText(null);
        lineChart.setDescription(null);
        lineChart.setNoDataTextDescription(null);
        lineChart.setDrawGridBackground(false);
        // The mask keeps the colour's RGB and sets its alpha to 0x70.
        lineChart.setGridBackgroundColor(Color.rgb(77, 192, 148) & 0x70FFFFFF);
        lineChart.setTouchEnabled(true);
        // Touch stays on for selecting points, but dragging and zoom are off, so the chart is
        // fixed in place.
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setData(data);
        // The marker view shows the tapped point's value.
        CustomMarkerView mv = new CustomMarkerView(this, R.layout.custom_main_page_marker_view);
        mv.setPadding(10, 0, 10, 0);
        lineChart.setMarkerView(mv);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onNothingSelected() {
            }
        });
        // The legend is turned off; the styling below has no visible effect while it stays off.
        Legend l = lineChart.getLegend();
        l.setEnabled(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(7f);
        l.setTextColor(Color.WHITE);
        setupAxes(lineChart, data,type);
    }

    /**
     * Packs the user id, display name and first-place flag under the extra keys that initData
     * reads back.
     */
    public static void start(Context context, int userId, String userName, boolean isFirstPlace) {
        Intent intent = new Intent(context, MainPageActivity.class);
        intent.putExtra("health_main_page_user_id", userId);
        intent.putExtra("health_main_page_user_name", userName);
        intent.putExtra("health_main_page_is_first_place", isFirstPlace);
        context.startActivity(intent);
    }

    private void initData() {
        // A missing id becomes -1.
        userId = getIntent().getIntExtra("health_main_page_user_id", -1);
        String userName = getIntent().getStringExtra("health_main_page_user_name");
        boolean isFirstPlace = getIntent().getBooleanExtra("health_main_page_is_first_place", false);
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            // Viewing one's own page shows the period toggle and the "mine" text, and makes the
            // cover clickable for replacement. Any other user's page gets a title with their name
            // and no toggle.
            if (userId == account.getCurrentIdentity().getId()) {
                titleText.setText(R.string.mx_chat_health_my_home_page);
                dateToggle.setVisibility(View.VISIBLE);
                stepsMineText.setVisibility(View.VISIBLE);
                stepsOthersText.setVisibility(View.GONE);

                // Clears any click handler on the action button row.
                actionButtons.setOnClickListener(null);


                // Tapping the cover lets the user replace the background image
                zoomView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new MXDialog.Builder(MainPageActivity.this).setTitle(getString(R.string.mx_chat_health_my_home_page_change_background_image)).setItems(new String[]{getString(R.string.mx_chat_health_my_home_page_take_a_picture), getString(R.string.mx_chat_health_my_home_page_select_from_phone_album)}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index
                                // position
                                // of the selected item
                                if (which == 0) {
                                    openCamera();
                                } else {
                                    openGallery(true);
                                }

                            }
                        }).show();
                    }

                });

            } else {
                // The given user name is put in front of the suffix string; a null name would
                // appear as the text "null".
                titleText.setText(userName+getResources().getString(R.string.mx_chat_health_others_page));
                dateToggle.setVisibility(View.GONE);
                stepsMineText.setVisibility(View.GONE);
                stepsOthersText.setVisibility(View.VISIBLE);
            }
            // The cover text has a version for the viewer's own page and one for others; without
            // the flag the text is left as is.
            if (isFirstPlace){
                if (userId == account.getCurrentIdentity().getId()) {
                    topContentText.setText(R.string.mx_chat_health_my_home_take_cover_me);
                }else {
                    topContentText.setText(R.string.mx_chat_health_my_home_take_cover);
                }

            }
        }
    }

    /**
     * Leaves imageFile unchanged when external storage is not mounted. Otherwise it deletes the
     * previous file and creates an empty one in the kit cache root, named by the current time in
     * milliseconds.
     */
    public void prepareCaptureFile() {
        // Checks if a volume containing external storage is available for read
        // and write.
        String state = Environment.getExternalStorageState();

        // MEDIA_MOUNTED is the only state in which the storage can be read and written.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return;
        }

        // Empty any old files.
        if (imageFile != null) {
            imageFile.delete();
        }

        // A millisecond name keeps two picks from sharing a file unless they happen in the same
        // millisecond.
        imageFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), System.currentTimeMillis() + "");
        try {
            imageFile.createNewFile();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * A capture file is prepared even for gallery picks, because the chosen image is rotated and
     * saved into it before cropping.
     */
    public void openGallery(boolean allowSelectOriginal) {
        fromGallery = true;
        prepareCaptureFile();
        AppSessionState.getInstance().setSubtitle(imageFile.getAbsolutePath());
        Intent intent = new Intent(this, GalleryActivity.class);
        // Asks the gallery for a single image without its edit step; the chosen path comes back as
        // the "single_path" extra.
        intent.putExtra("is_multi_select", false);
        intent.putExtra("MX_NO_IMAGEEDIT", true);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /**
     * Decodes the cropped file off the main path, uploads it, and only on success shows the new
     * image as both sharp and blurred cover.
     */
    public void uploadAvatar(final String path){
        com.welbefen.kit.internal.core.imageloader.ImageLoader.getInstance().loadImageAsync(this,"file://"+path,Bitmap.class).doOnNext(
                new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // A file that cannot be decoded is not uploaded.
                        if (bitmap == null) {
                            return;
                        }
                        HealthApi healthApi = new HealthApi();
                         // The upload sends the file path, not the decoded bitmap; the bitmap is
                         // kept only for display.
                         healthApi.uploadMainPageAvatar(path,  new ServiceCallback(MainPageActivity.this,
                                 true,MainPageActivity.this.getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)){
                            @Override
                            public void failure(MXError error) {
                                // On failure the decoded bitmap is released because nothing will
                                // display it.
                                bitmap.recycle();
                                super.failure(error);
                            }

                            @Override
                            public void success(Object result) {
                                // The blurred copy uses radius 10, the same as the other covers.
                                originImage.setImageBitmap(bitmap);
                                Bitmap blurbp = BlurUtil.blur(bitmap, 10);

                                blurImage.setImageBitmap(blurbp);
                                KitCommonUtils.showToast(MainPageActivity.this,getString(R.string.mx_tip_handle_success),0);
                            }
                        });
                    }
                }
        ).subscribe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 6709 is the request code of the crop screen
        if (resultCode == RESULT_OK) {
            // The flow for picking a cover takes two results. A camera or gallery result rotates
            // the image by its EXIF data, writes it into the capture path and starts the cropper
            // on that file. The crop result then uploads the file.
            if (requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_PICK_PHOTO || requestCode == Crop.REQUEST_CROP) {

                // The capture path comes back from AppSessionState, set by openCamera or
                // openGallery before they launched.
                final String path = AppSessionState.getInstance().getSubtitle();
                if (requestCode == REQUEST_TAKE_PHOTO) {
                    fromGallery = false;
                    com.welbefen.kit.internal.core.imageloader.ImageLoader.getInstance().loadImageAsync(this, "file://" + path, Bitmap.class).doOnNext(
                            new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) throws Exception {
                                    if (bitmap == null) {
                                        return;
                                    }
                                    // The rotated image overwrites the photo as JPEG, so the
                                    // cropper sees it upright.
                                    bitmap = ImageUtil.rotateBitmap(bitmap, ImageUtil.readExifRotation(path));
                                    ImageUtil.saveBitmapAsJpeg(bitmap, path);

                                    // The cropper reads and writes the same file, so after
                                    // cropping the path holds the final image.
                                    ImageCropper.create(Uri.fromFile(new File(path)), Uri.fromFile(new File(path))).withDefaults().start(MainPageActivity.this);
                                }
                            }
                    ).subscribe();
                }
                if (requestCode == REQUEST_PICK_PHOTO ) {
                    // An empty or missing selection ends the flow without cropping.
                    final String selectImagPath = data.getStringExtra("single_path");
                    if (selectImagPath != null && !"".equals(selectImagPath)) {
                        fromGallery = true;
                        com.welbefen.kit.internal.core.imageloader.ImageLoader.getInstance().loadImageAsync(this, "file://" + selectImagPath, Bitmap.class).doOnNext(
                                new Consumer<Bitmap>() {
                                    @Override
                                    public void accept(Bitmap bitmap) throws Exception {
                                        if (null == bitmap || bitmap.isRecycled()) {
                                            return;
                                        }
                                        bitmap = ImageUtil.rotateBitmap(bitmap, ImageUtil.readExifRotation(selectImagPath));
                                        // The rotated image is saved to the capture path, which
                                        // the crop reads and writes.
                                        ImageUtil.saveBitmapAsJpeg(bitmap, path);
                                        ImageCropper.create(Uri.fromFile(new File(path)), Uri.fromFile(new File(path))).withDefaults().start(MainPageActivity.this);
                                    }
                                }
                        ).subscribe();
                    }
                }

                // The cropped image is uploaded from the same path that was saved before cropping.
                if (requestCode == Crop.REQUEST_CROP) {
                    uploadAvatar(path);
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the crop of a gallery image reopens the gallery; cancelling a camera crop
            // ends the flow.
            if (requestCode == Crop.REQUEST_CROP) {
                if (fromGallery) {
                    openGallery(true);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the header from the current display so the cover stays half the screen
        // height: a 1920 px tall display gives a 960 px header.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth,
                mScreenHeight / 2);
        scrollView.setHeaderLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        // The scroll view must be found before initViews, which fills it and looks up views inside
        // it.
        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
        initViews();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        //手动设置拉伸图片的高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth,
                mScreenHeight / 2);
        // The zoom header is half the screen height, and parallax is off so it does not shift
        // while scrolling.
        scrollView.setHeaderLayoutParams(params);
        scrollView.setParallax(false);
        // These views are looked up after initViews because they belong to the content and header
        // it attached.
        lineChart = (LineChart) findViewById(R.id.lineChart);
        stepsText = (TextView) findViewById(R.id.tv_activity_main_steps);
        leftButton = (ImageButton) findViewById(R.id.mx_health_header_left);
        titleText = (TextView) findViewById(R.id.mx_health_header_title);
        topContentText = (TextView) findViewById(R.id.tv_activity_main_page_top_content);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // initData needs the views found above, and loadData runs after it so the request uses the
        // user id it read.
        initData();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs a use event and an end event for the "running_man" mini app when the screen is
        // destroyed.
        EventRecordHelper.getInstance().addMiniAppUsedEvent(this, "running_man");
        EventRecordHelper.getInstance().addMiniAppEndEvent(this, "running_man");
    }
}
