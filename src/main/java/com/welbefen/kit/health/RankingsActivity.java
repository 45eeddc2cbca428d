/*
 * Shows one day's step ranking: a zoomable header with the leader's blurred photo, the current
 * user's own row, an optional list of people who liked them, and the ranking list. onCreate reads
 * the intent's JSON parameter to pick the mode and date, builds the views, and then calls
 * loadData. loadData sends the day, today's locally stored step count and mode-specific values to
 * HealthApi.getRanking. The response fills selfRecord, likeList and rankingList through
 * fillUserInfo, and the add*Items methods then inflate one row per entry into the three
 * containers. Like taps go to praise, which marks the entry as liked before posting and reverts on
 * failure, and scrolling drives header fading and shrinking through onScrollChanged.
 */
package com.welbefen.kit.health;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.bean.DeviceInfo;
import com.welbefen.kit.health.bean.HealthProfile;
import com.welbefen.kit.health.bean.SportRecord;
import com.welbefen.kit.health.setting.HealthSettingActivity;
import com.welbefen.kit.health.view.BlurUtil;
import com.welbefen.kit.health.view.PullToZoomScrollViewEx;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.logutils.MXLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;
import unnamed.HealthApi;
import unnamed.PreferenceStore;
import unnamed.StepCodec;

/**
 * 排行榜
 */
public class RankingsActivity extends BaseActivity implements PullToZoomScrollViewEx.ScrollListener {

    private ImageButton backButton;
    private TextView titleText;
    private ImageButton settingButton;
    private PullToZoomScrollViewEx scrollView;
    private LinearLayout firstLayout;
    private ImageView firstAvatar;
    private TextView firstText;
    private ProgressBar loadingBar;

    /**
     * Zoom-header images: blurImage gets the blurred leader photo, and originImage gets the
     * unblurred one that fades out as the page scrolls.
     */
    private ImageView blurImage;
    private ImageView originImage;
    private LinearLayout oneselfLayout;
    private LinearLayout praiseLayout;
    /**
     * Container for the liked-by rows, hidden when likeList is empty. Row-local variables with the
     * same name in the add methods shadow this field.
     */
    private LinearLayout rankingsLayout;
    /**
     * Made visible only after a non-null ranking response arrives.
     */
    private RelativeLayout top100Layout;

    /**
     * Height of every inflated row in dp, converted to pixels with WindowUtils.dip2px as each row
     * is added.
     */
    private final int itemHeightDp = 75;
    /**
     * A third of the screen height in pixels, set in initZoomView and again on configuration
     * change.
     */
    private int headerHeight;

    /**
     * Divides the scroll factor (0 to 1) into a shrink amount, so the first-place block scales
     * down at most to 1 - 1/8 = 0.875.
     */
    private final float scaleDivisor = 8;
    /**
     * Header height is the screen height divided by this, e.g. 1920 px gives 640 px.
     */
    private final int headerDivisor = 3;

    /**
     * Scroll distance past zoomStartY over which the first-place block fades from alpha 1 to 0,
     * e.g. 213 - 71 = 142 px for a 640 px header.
     */
    private float zoomRange;
    /**
     * Scroll offset where shrinking ends and fading begins: the header height minus a third of it,
     * e.g. 640 - 213 = 427 px.
     */
    private float zoomStartY;

    /**
     * Entries parsed from the response's ranking array; showFirstPlace treats index 0 as first
     * place.
     */
    private List<HealthProfile> rankingList = new ArrayList<>();
    /**
     * Filled only in like mode, from the response's like_me array.
     */
    private List<HealthProfile> likeList = new ArrayList<>();
    /**
     * The current user's own entry, filled from the response's me object before any row is built.
     */
    private HealthProfile selfRecord = new HealthProfile();

    private HealthApi rankingService;
    private String rankingParam;
    /**
     * The type from the intent parameter. "like" or "ranking" selects a mode; anything else, or
     * null, gives today's plain ranking.
     */
    private String rankType;

    /**
     * Set only in like mode. Its setters hold the liker's values, e.g. sensorType holds
     * like_userid.
     */
    private DeviceInfo likeInfo;
    /**
     * Set only in ranking mode: distance holds the rank, calories the step count and startDate the
     * date from the intent parameter.
     */
    private SportRecord rankingInfo;
    /**
     * Day whose ranking is requested, in yyyy-MM-dd form. It comes from the intent in like or
     * ranking mode and is today otherwise.
     */
    private String rankDate;

    private MXAppInfo appInfo;


    /**
     * Start and end values of the last scale and alpha animations. Each scroll event moves the old
     * end value into the start, so the next animation continues from where the previous one
     * stopped.
     */
    private float headerScaleStart = 1.0f;
    private float headerScale = 1.0f;
    private float blurScaleStart = 1.0f;
    private float blurScale = 1.0f;
    private float prevAlpha = 1.0f;
    private float currentAlpha = 1.0f;

    /**
     * Glide options for every avatar: stored on disk as source data, the default avatar as
     * placeholder and on error, and corners rounded with a 200 px radius.
     */
    private RequestOptions avatarOptions;

    /**
     * Fades the first-place block over 100 ms. fillAfter keeps the final alpha once the animation
     * ends instead of snapping back.
     */
    private void animateFirstAlpha(float fromAlpha, float toAlpha) {
        AlphaAnimation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnim.setDuration(100);
        alphaAnim.setFillAfter(true);
        firstLayout.startAnimation(alphaAnim);
    }

    /**
     * Scales the first-place block around its centre over 100 ms. The header pair drives the X
     * axis and the blur pair the Y axis; onScrollChanged always gives both pairs the same values.
     */
    private void animateScale(float headerScaleStart, float headerScale, float blurScaleStart, float blurScale) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(headerScaleStart, headerScale, blurScaleStart, blurScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setFillAfter(true);
        firstLayout.startAnimation(scaleAnimation);
    }

    /**
     * Fills the zoom header from rankingList's first entry, so it must run after parseRankingList;
     * an empty list leaves the header untouched. The background uses the entry's image_url field
     * and the avatar uses its avatar_url field.
     */
    private void showFirstPlace() {
        if(rankingList.size()>0) {
            loadBlurBackground(rankingList.get(0).getAvatarUrl());
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(rankingList.get(0).getLoginName()), firstAvatar, avatarOptions);
            // When the user's own name matches the leader's, a self-specific text replaces the
            // formatted name text. An empty own name always takes the formatted path.
            if (!TextUtils.isEmpty(selfRecord.getRealName()) && selfRecord.getRealName().equals(rankingList.get(0).getRealName())) {
                firstText.setText(getString(R.string.mx_chat_health_my_home_take_cover_me));
            } else {
                firstText.setText(String.format(getString(R.string.mx_health_first_text), rankingList.get(0).getRealName()));
            }
        }
    }

    /**
     * Inflates one row for the current user into oneselfLayout. Under fillUserInfo's mapping,
     * height holds the rank, age the like count, weight the step count and stepGoal the user id.
     */
    private void addSelfItem() {
        if(selfRecord==null){
            MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
            if(currentUser!=null){
                selfRecord.setLoginName(currentUser.getAvatarUrl());
                selfRecord.setRealName(currentUser.getName());
                selfRecord.setStepGoal(currentUser.getId());
            }
        }
        View view = View.inflate(this, R.layout.mx_health_rankings_item, null);
        TextView rankNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_num);
        ImageView avatarImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_avatar);
        TextView nameText = (TextView) view.findViewById(R.id.mx_health_rankings_item_name);
        TextView rankText = (TextView) view.findViewById(R.id.mx_health_rankings_item_rank_num);
        LinearLayout praiseLayout = (LinearLayout) view.findViewById(R.id.mx_health_rankings_item_praise_layout);
        TextView praiseNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_praise_num);
        ImageView praiseImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_praise_img);
        TextView stepCountText = (TextView) view.findViewById(R.id.mx_health_rankings_item_step_count);
        praiseImg.setTag(selfRecord);
        view.setTag(selfRecord);
        // The own row hides the position number but keeps its space, since INVISIBLE is used
        // rather than GONE.
        rankNumText.setVisibility(View.INVISIBLE);

        ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(selfRecord.getLoginName()), avatarImg, avatarOptions);

        nameText.setText(selfRecord.getRealName());

        // A rank of 0 removes the rank text from the layout; any other value is shown through the
        // ranking-number format.
        if(selfRecord.getHeight()==0){
            rankText.setVisibility(View.GONE);
        }else{
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(String.format(getString(R.string.mx_health_ranking_num),selfRecord.getHeight()));
        }
        praiseNumText.setText(String.valueOf(selfRecord.getAge()));

        // On the own row the like icon shows whether anyone liked the user (count above 0), not
        // whether the user liked anyone.
        if (selfRecord.getAge() > 0) {
            praiseImg.setSelected(true);
        } else {
            praiseImg.setSelected(false);
        }
        // Step counts of 10000 or more get the larger-count colour, while 9999 still gets the
        // smaller one; every row builder applies the same rule.
        if(selfRecord.getWeight()>9999){
            stepCountText.setTextColor(getResources().getColor(R.color.mx_health_bigger_text_color));
        }else{
            stepCountText.setTextColor(getResources().getColor(R.color.mx_health_smaller_text_color));
        }
        stepCountText.setText(String.valueOf(selfRecord.getWeight()));
        oneselfLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.dip2px(this, itemHeightDp)));
        // In ranking mode the rank and step count from the intent parameter replace the server
        // values just set, e.g. an intent with ranking 3 and step 8000 shows those two numbers.
        if(TextUtils.equals(rankType,"ranking")){
            rankText.setText(String.format(getString(R.string.mx_health_ranking_num),rankingInfo.getDistance()));
            stepCountText.setText(String.valueOf(rankingInfo.getCalories()));
        }
        // Tapping the own row's like area opens the like list for rankDate instead of posting a
        // like.
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthPraiseActivity.start(RankingsActivity.this,rankDate);
            }
        });

        // The row's tag is selfRecord, which openUserDetail reads back.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserDetail(v);
            }
        });
    }

    /**
     * Adds one row per liker to the section container. The section shows only when likeList is
     * non-empty, and likeList stays empty outside like mode.
     */
    private void addLikeItems() {
        if (likeList.size() == 0) {
            praiseLayout.setVisibility(View.GONE);
        } else {
            praiseLayout.setVisibility(View.VISIBLE);
        }
        for (HealthProfile like : likeList) {
            View view = View.inflate(this, R.layout.mx_health_rankings_item, null);
            TextView rankNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_num);
            ImageView avatarImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_avatar);
            TextView nameText = (TextView) view.findViewById(R.id.mx_health_rankings_item_name);
            TextView rankText = (TextView) view.findViewById(R.id.mx_health_rankings_item_rank_num);
            // This local name shadows the praiseLayout field; this.praiseLayout further down
            // refers to the section container.
            LinearLayout praiseLayout = (LinearLayout) view.findViewById(R.id.mx_health_rankings_item_praise_layout);
            TextView praiseNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_praise_num);
            ImageView praiseImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_praise_img);
            TextView stepCountText = (TextView) view.findViewById(R.id.mx_health_rankings_item_step_count);
            praiseImg.setTag(like);
            view.setTag(like);
            rankNumText.setVisibility(View.INVISIBLE);

            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(like.getLoginName()), avatarImg, avatarOptions);

            nameText.setText(like.getRealName());

            if(like.getHeight()== 0){
                rankText.setVisibility(View.GONE);
            }else{
                rankText.setVisibility(View.VISIBLE);
                rankText.setText(String.format(getString(R.string.mx_health_ranking_num),like.getHeight()));
            }
            praiseNumText.setText(String.valueOf(like.getAge()));

            // For other people the icon reflects has_like, meaning whether the current user
            // already liked them.
            if (like.isVip()) {
                praiseImg.setSelected(true);
            } else {
                praiseImg.setSelected(false);
            }
            if(like.getWeight()>9999){
                stepCountText.setTextColor(getResources().getColor(R.color.mx_health_bigger_text_color));
            }else{
                stepCountText.setTextColor(getResources().getColor(R.color.mx_health_smaller_text_color));
            }
            stepCountText.setText(String.valueOf(like.getWeight()));
            this.praiseLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.dip2px(this, itemHeightDp)));
            // The captured views and the profile stored as praiseImg's tag let praise find this
            // row's entry and update its count.
            praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praise(praiseImg, praiseNumText);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserDetail(v);
                }
            });
        }
    }

    /**
     * Handles a tap on a row's like area, using the profile stored as praiseImg's tag. Nothing
     * happens without a logged-in user. The user's own row opens the like list instead, and an
     * entry already marked as liked is ignored.
     */
    private void praise(final ImageView praiseImg, final TextView praiseNumText) {
        final HealthProfile praise = (HealthProfile) praiseImg.getTag();
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if(currentUser!=null){
            if(currentUser.getId()==praise.getStepGoal()){
                HealthPraiseActivity.start(RankingsActivity.this,rankDate);
            }else{
                if (!praise.isVip()) {
                    // The entry is marked before the request, so a second tap while the request is
                    // pending finds isVip true and sends nothing. The icon is only selected once
                    // the server answers.
                    praise.setVip(true);
                    rankingService.postPraise(praise.getStepGoal(), rankDate, new ServiceCallback(this) {
                        @Override
                        public void success(Object response) {
                            super.success(response);
                            if (response == null)
                                return;
                            JSONObject resp = (JSONObject) response;
                            // The displayed count is the server's like_count, not a local
                            // increment.
                            String likeCount = resp.getString("like_count");
                            praiseImg.setSelected(true);
                            praiseNumText.setText(likeCount);
                            praise.setVip(true);
                        }

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                            // Failure clears the mark and the icon so the user can tap again.
                            praise.setVip(false);
                            praiseImg.setSelected(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds one row per ranking entry to rankingsLayout in response order. The position number is
     * visible and taken from the ranking field, and the separate rank text is removed.
     */
    private void addRankingItems() {
        for (HealthProfile rank : rankingList) {
            View view = View.inflate(this, R.layout.mx_health_rankings_item, null);
            TextView rankNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_num);
            ImageView avatarImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_avatar);
            TextView nameText = (TextView) view.findViewById(R.id.mx_health_rankings_item_name);
            TextView rankText = (TextView) view.findViewById(R.id.mx_health_rankings_item_rank_num);
            LinearLayout praiseLayout = (LinearLayout) view.findViewById(R.id.mx_health_rankings_item_praise_layout);
            TextView praiseNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_praise_num);
            ImageView praiseImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_praise_img);
            TextView stepCountText = (TextView) view.findViewById(R.id.mx_health_rankings_item_step_count);
            praiseImg.setTag(rank);
            view.setTag(rank);
            rankNumText.setVisibility(View.VISIBLE);
            rankNumText.setText(String.valueOf(rank.getHeight()));

            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(rank.getLoginName()), avatarImg, avatarOptions);

            nameText.setText(rank.getRealName());
            rankText.setVisibility(View.GONE);
            praiseNumText.setText(String.valueOf(rank.getAge()));

            // On the user's own row the icon shows whether they received likes, and on other rows
            // whether they gave one. With no logged-in user, every row uses the latter.
            MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
            if(currentUser!=null){
                if(rank.getStepGoal()==currentUser.getId()){
                    if (rank.getAge() > 0) {
                        praiseImg.setSelected(true);
                    } else {
                        praiseImg.setSelected(false);
                    }
                }else {
                    if (rank.isVip()) {
                        praiseImg.setSelected(true);
                    } else {
                        praiseImg.setSelected(false);
                    }
                }

            }else{
                if (rank.isVip()) {
                    praiseImg.setSelected(true);
                } else {
                    praiseImg.setSelected(false);
                }
            }
            if(rank.getWeight()>9999){
                stepCountText.setTextColor(getResources().getColor(R.color.mx_health_bigger_text_color));
            }else{
                stepCountText.setTextColor(getResources().getColor(R.color.mx_health_smaller_text_color));
            }
            stepCountText.setText(String.valueOf(rank.getWeight()));
            rankingsLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.dip2px(this, itemHeightDp)));
            praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praise(praiseImg, praiseNumText);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserDetail(v);
                }
            });
            // In ranking mode the own row's step count is replaced by the step value from the
            // intent parameter.
            if(TextUtils.equals(rankType,"ranking")){
                if(currentUser!=null) {
                    if (rank.getStepGoal() == currentUser.getId()) {
                        stepCountText.setText(String.valueOf(rankingInfo.getCalories()));
                    }
                }
            }
        }
    }

    /**
     * Loads the image into the zoom header. On completion it passes the bitmap through
     * BlurUtil.blur for blurImage and puts the unblurred drawable in originImage; the cast
     * requires the loader to deliver a BitmapDrawable.
     */
    private void loadBlurBackground(String url) {
        ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(url), blurImage, new ImageLoadingListener.Impl() {

            @Override
            public void onLoadCompleted(ImageView imageView, Drawable loadedImage) {
                Bitmap blurBitmap = BlurUtil.blur(((BitmapDrawable) loadedImage).getBitmap(), 10);
                blurImage.setImageBitmap(blurBitmap);
                originImage.setImageDrawable(loadedImage);
            }
        });
    }

    /**
     * Requests the ranking for rankDate. On success it fills the three data sets and then builds
     * the own row, like rows, ranking rows and header in that order; the progress bar shows until
     * either callback runs.
     */
    private void loadData() {
        // Fallback for when handleIntent left no date.
        if(TextUtils.isEmpty(rankDate)){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            rankDate = DateUtil.formatNow(format);
        }
        PreferenceStore mStore = new PreferenceStore(this);
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        long userId = 0;
        if(currentUser!=null){
            userId = currentUser.getId();
        }
        // Stored steps are kept per user by appending the user id to the key, with 0 when nobody
        // is logged in. StepCodec.decode gives the stored date at index 0 and the count at index
        // 1.
        String steps = mStore.getString(HealthPrefKeys.spTodayStep+userId,StepCodec.defaultValue());
        String[] array = StepCodec.decode(steps);
        String curDate = array[0];
        // 本地步数只在记录日期为今天时上报
        String curSteps = TextUtils.equals(curDate, DateUtil.getToday()) ? array[1] : null;
        // Like mode sends the liker's id, kept in sensorType, as a string. Ranking mode sets
        // hasStep, and other modes send neither.
        String sensorType = null;
        boolean hasStep = false;
        if(TextUtils.equals(rankType,"like")) {
            sensorType = String.valueOf(likeInfo.getSensorType());
        }else if(TextUtils.equals(rankType,"ranking")){
            hasStep = true;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String reqDate = DateUtil.formatNow(format);
        // Local steps are also dropped when the page shows a day other than today, e.g. an older
        // date from a like or ranking parameter sends no steps even if today's count is stored.
        if(!TextUtils.equals(rankDate,reqDate)){
            curSteps = null;
        }
        loadingBar.setVisibility(View.VISIBLE);
        rankingService.getRanking(rankDate, curSteps,sensorType,hasStep, new ServiceCallback(this) {
            @Override
            public void success(Object response) {
                super.success(response);
                loadingBar.setVisibility(View.GONE);
                // A null response only hides the progress bar, and no rows are added.
                if (response == null)
                    return;
                top100Layout.setVisibility(View.VISIBLE);
                JSONObject resp = (JSONObject) response;
                // Parsing must finish before the rows are built: showFirstPlace reads
                // rankingList.get(0), and the row builders read selfRecord and likeList.
                fillUserInfo(selfRecord, resp.getJSONObject("me"));
                parseLikeList(resp.getJSONArray("like_me"));
                parseRankingList(resp.getJSONArray("ranking"));

                addSelfItem();
                addLikeItems();
                addRankingItems();
                showFirstPlace();
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Order matters. avatarOptions must exist before any avatar loads, and handleIntent sets the
     * rankType and rankDate that loadData uses. findViewById binds scrollView before initZoomView
     * uses it, and initZoomView creates the containers that loadData's callback fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_health_rankings);
        avatarOptions = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.mx_default_icon_avatar)
                .placeholder(R.drawable.mx_default_icon_avatar)
                .transform(new RoundedCorners(200));
        handleIntent();
        rankingService = new HealthApi();
        findViewById();
        initZoomView();
        bindListeners();
        loadData();
    }

    /**
     * Records a usage event and an end event under the running_man id each time the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventRecordHelper.getInstance().addMiniAppUsedEvent(this,"running_man");
        EventRecordHelper.getInstance().addMiniAppEndEvent(this,"running_man");
    }

    /**
     * Back closes the screen. Settings opens HealthSettingActivity with the appInfo from the
     * intent, which is null when start was used.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthSettingActivity.start(RankingsActivity.this,appInfo,null);
            }
        });
    }

    /**
     * Binds the header and first-place views from the activity layout and sets the title. The row
     * containers live in the scroll content and are bound in initZoomView.
     */
    private void findViewById() {
        backButton = (ImageButton) findViewById(R.id.mx_health_header_left);
        titleText = (TextView) findViewById(R.id.mx_health_header_title);
        settingButton = (ImageButton) findViewById(R.id.mx_health_header_right);
        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
        firstLayout = (LinearLayout) findViewById(R.id.mx_health_first);
        firstAvatar = (ImageView) findViewById(R.id.mx_health_first_avatar);
        firstText = (TextView) findViewById(R.id.mx_health_first_text);
        loadingBar = (ProgressBar) findViewById(R.id.mx_health_first_loading);
        titleText.setText(R.string.mx_health_app_rankings);
        settingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Installs the zoom header and content layouts into the pull-to-zoom view, registers this
     * activity for scroll callbacks and sizes the header to a third of the screen. With a 1920 px
     * screen and integer division, headerHeight is 640, zoomRange is 213 - 71 = 142 and zoomStartY
     * is 640 - 213 = 427.
     */
    private void initZoomView() {
        View zoomView = View.inflate(this, R.layout.mx_health_main_page_zoom_view, null);
        View contentLayout = View.inflate(this, R.layout.mx_health_rankings_content_layout, null);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentLayout);
        oneselfLayout = (LinearLayout) contentLayout.findViewById(R.id.mx_health_oneself_layout);
        praiseLayout = (LinearLayout) contentLayout.findViewById(R.id.mx_health_parise_layout);
        rankingsLayout = (LinearLayout) contentLayout.findViewById(R.id.mx_health_rankings_layout);
        top100Layout = (RelativeLayout) contentLayout.findViewById(R.id.mx_health_top_100_img);

        blurImage = (ImageView) scrollView.getZoomView().findViewById(R.id.activity_main_blur_img);
        originImage = (ImageView) scrollView.getZoomView().findViewById(R.id.activity_main_origin_img);

        PullToZoomScrollViewEx.InternalScrollView scrollView_internal = (PullToZoomScrollViewEx.InternalScrollView) scrollView.getPullRootView();
        scrollView_internal.setOnScrollViewChangedListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenHeight = displayMetrics.heightPixels;

        int mScreenWidth = displayMetrics.widthPixels;

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, mScreenHeight / headerDivisor);
        headerHeight = mScreenHeight / headerDivisor;
        scrollView.setHeaderLayoutParams(headerParams);
        scrollView.setParallax(false);
        zoomRange = (headerHeight / 3 - (headerHeight / 3)/ 3);

        zoomStartY = (headerHeight - (headerHeight / 3));
    }

    /**
     * Opens the main page of the user whose profile is the clicked row's tag. The flag passed is
     * true only for an entry whose ranking field is 1.
     */
    private void openUserDetail(View view){
        HealthProfile profile = (HealthProfile) view.getTag();
        boolean isVip = profile.getHeight()==1;
        MainPageActivity.start(this,profile.getStepGoal(),profile.getRealName(),isVip);
    }

    /**
     * Maps the scroll offset t to header effects. Below zoomStartY, the factor t / zoomStartY
     * fades originImage and shrinks the first-place block. From zoomStartY on, the factor is 1,
     * scale reaches 0.125 and the block fades over zoomRange instead.
     */
    @Override
    @TargetApi(16)
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        float scale = 0;
        double factor = 0;
        if (t < zoomStartY) {
            factor = (double) t / zoomStartY;
        } else {
            factor = 1;
        }
        // Alpha is 255 at the top and 0 once t reaches zoomStartY, e.g. t = 200 with zoomStartY
        // 427 gives factor 0.468 and alpha 135.
        originImage.setImageAlpha((int) (255 - 255 * factor));
        scale = (float) (factor / scaleDivisor);
        headerScaleStart = headerScale;
        blurScaleStart = blurScale;
        headerScale = 1 - scale;
        blurScale = 1 - scale;
        // scale is factor / 8, so it reaches 0.125 only when factor is 1, that is t >= zoomStartY.
        // With the 427 and 142 example, t = 500 gives alpha 1 - 73/142 ≈ 0.49 and t = 569 gives 0.
        if (scale >= 0.125f) {
            prevAlpha = currentAlpha;
            currentAlpha = 1 - (t - zoomStartY) / zoomRange;
            animateFirstAlpha(prevAlpha, currentAlpha);
        } else {
            // Below the threshold, e.g. at t = 200, scale is about 0.059, so the block animates
            // from its last size to about 0.94.
            animateScale(headerScaleStart, headerScale, blurScaleStart, blurScale);
        }
    }

    /**
     * Reads appInfo and the JSON ranking_param. An absent or unparsable parameter, or an unknown
     * type, leaves no mode and uses today's date; a parse error is only logged.
     */
    private void handleIntent(){
        Intent intent = getIntent();
        appInfo = (MXAppInfo) intent.getSerializableExtra("health_mx_app_info");
        rankingParam = intent.getStringExtra("ranking_param");
        if(!TextUtils.isEmpty(rankingParam)) {
            JSONObject rankObject = null;
            try {
                rankObject = JSON.parseObject(rankingParam);
            }catch (Exception e){
                MXLog.e("mx_app_warning",e);
            }
            rankType = rankObject != null ? rankObject.getString("type") : null;
            // Like mode stores the liker's name, avatar, id and date in the DeviceInfo fields
            // model, brand, sensorType and version, and the like date becomes rankDate.
            if(TextUtils.equals("like",rankType)){
                likeInfo = new DeviceInfo();
                likeInfo.setModel(rankObject.getString("like_username"));
                likeInfo.setBrand(rankObject.getString("like_avatar"));
                likeInfo.setSensorType(rankObject.getInteger("like_userid"));
                likeInfo.setVersion(rankObject.getString("like_date"));
                rankDate = likeInfo.getVersion();
            }else if(TextUtils.equals("ranking",rankType)){
                // Ranking mode stores the rank, champion avatar, champion id, date and steps in
                // SportRecord, and the date becomes rankDate.
                rankingInfo = new SportRecord();
                rankingInfo.setDistance(rankObject.getInteger("ranking"));
                rankingInfo.setSportName(rankObject.getString("champion_avatar"));
                rankingInfo.setDuration(rankObject.getInteger("champion_userid"));
                rankingInfo.setStartDate(rankObject.getString("date"));
                rankingInfo.setCalories(rankObject.getInteger("step"));
                rankDate = rankingInfo.getStartDate();
            }else{
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                rankDate = DateUtil.formatNow(format);
            }
        }else{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            rankDate = DateUtil.formatNow(format);
        }
    }


    /**
     * Copies one user's JSON object into a profile with a fixed mapping: account_id to stepCount,
     * user_name to realName, step_count to weight, like_count to age, running_date to gender,
     * avatar_url to loginName, has_like to vip, image_url to avatarUrl, user_id to stepGoal and
     * ranking to height. Any exception, such as a null object or a missing numeric key unboxed
     * from null, is logged and leaves the later fields unset.
     */
    private void fillUserInfo(HealthProfile profile,JSONObject object) {
        if (profile == null)
            return;
        try {
            profile.setStepCount(object.getInteger("account_id"));
            profile.setRealName(object.getString("user_name"));
            profile.setWeight(object.getInteger("step_count"));
            profile.setAge(object.getInteger("like_count"));
            profile.setGender(object.getString("running_date"));
            profile.setLoginName(object.getString("avatar_url"));
            profile.setVip(object.getBoolean("has_like"));
            profile.setAvatarUrl(object.getString("image_url"));
            profile.setStepGoal(object.getInteger("user_id"));
            profile.setHeight(object.getInteger("ranking"));
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }

    }

    /**
     * Appends liker profiles only in like mode. A null or empty array, or any other mode, leaves
     * likeList unchanged.
     */
    private void parseLikeList(JSONArray likeArray){
        if(likeArray==null)
            return;
        if (!TextUtils.equals(rankType, "like")) {
            return;
        }
        if(likeArray.size()==0)
            return;
        for(int i=0;i<likeArray.size();i++){
            HealthProfile like = new HealthProfile();
            JSONObject object = likeArray.getJSONObject(i);
            fillUserInfo(like,object);
            likeList.add(like);
        }

    }

    /**
     * Appends one profile per array element in server order, so element 0 becomes the first place
     * shown in the header.
     */
    private void parseRankingList(JSONArray rankingArray) {
        if(rankingArray==null)
            return;
        for(int i=0;i<rankingArray.size();i++){
            HealthProfile ranking = new HealthProfile();
            JSONObject object = rankingArray.getJSONObject(i);
            fillUserInfo(ranking,object);
            rankingList.add(ranking);
        }

    }

    /**
     * 启动排行榜页面方法
     *
     * @param context 上下文
     * @param param   排行榜参数
     */
    public static void start(final Context context, final String param) {

        Intent intent = new Intent(context, RankingsActivity.class);
        // The extra is added only when the parameter is non-empty; without it, handleIntent falls
        // back to today's ranking.
        if(!TextUtils.isEmpty(param))
            intent.putExtra("ranking_param",param);
        context.startActivity(intent);

    }

    /**
     * Works like start but also passes appInfo, which the settings button forwards. A null appInfo
     * is left out of the intent.
     */
    public static void startWithInfo(final Context context, final String param, MXAppInfo appInfo) {
        Intent intent = new Intent(context, RankingsActivity.class);
        if(!TextUtils.isEmpty(param))
            intent.putExtra("ranking_param",param);
        if(appInfo != null)
            intent.putExtra("health_mx_app_info",appInfo);
        context.startActivity(intent);
    }

    /**
     * Resizes the header to a third of the new screen height, e.g. a 1080 px tall screen gives a
     * 360 px header.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenHeight = displayMetrics.heightPixels;
        int mScreenWidth = displayMetrics.widthPixels;
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, mScreenHeight / headerDivisor);
        headerHeight = mScreenHeight / headerDivisor;
        scrollView.setHeaderLayoutParams(headerParams);
    }

}
