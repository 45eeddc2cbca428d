/*
 * Builds a bottom popup menu of share and page actions for a web view and lays its entries out as
 * swipeable grid pages with dot indicators. The constructor turns the optional JSON setting string
 * into groups of ShareAppInfo entries through loadShareItems, then buildPages turns each group
 * into a five-column grid page with a blank page on each side. Taps on built-in entries post
 * numbered messages to the Handler given through setHandler, and taps on custom entries pass their
 * key to the web manager's pop listeners; each tap dismisses the popup. shareGroups, pageViews and
 * dotViews are shared state that buildPages rebuilds from the current groups.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.ShareAppInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.CacheManager;
import unnamed.GridPagerAdapter;
import unnamed.ShareAppAdapter;

public class ShareMenuPopup extends PopupWindow {

    private static final int MAX_PAGES = 4;
    private Context context;
    private View contentView;
    private LinearLayout dotContainer;
    /**
     * Pager pages in display order: a blank page, one grid per share group, then another blank
     * page; each buildPages call replaces this list.
     */
    private List<View> pageViews = new ArrayList<View>();
    /**
     * One indicator per entry of pageViews at the same index, so a pager position can be used
     * directly as a dot index.
     */
    private List<ImageView> dotViews = new ArrayList<ImageView>();
    private WrapContentHeightViewPager viewPager;
    private TextView cancelButton;
    /**
     * Receives the message codes for built-in entries; it stays null until setHandler is called,
     * so it must be set before a built-in entry is tapped.
     */
    private Handler handler = null;
    /**
     * Read once in the constructor; custom entries use it to reach the pop listeners.
     */
    private WebManager webManager;
    /**
     * Each inner list becomes one grid page; the built-in menu is a single group, while JSON
     * settings are split into groups of at most eight.
     */
    private List<List<ShareAppInfo>> shareGroups;

    /**
     * Inflates the share panel layout and fills shareGroups from settingItems, where null selects
     * the built-in menu and anything else is read as a JSON array. It then builds the pages and
     * makes the layout the popup content, full width and as tall as its content.
     */
    public ShareMenuPopup(Context context, String settingItems) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_webview_bottom_share_menu, null);
        webManager = MXUIEngine.getInstance().getWebManager();
        viewPager = (WrapContentHeightViewPager) contentView.findViewById(R.id.app_share_panel_flipper);
        dotContainer = (LinearLayout) contentView.findViewById(R.id.share_app_panel_dot);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Items must be loaded before buildPages, which reads shareGroups to decide how many grid
        // pages to create.
        loadShareItems(settingItems);
        buildPages();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mx_webview_bottom_share_panel));
    }

    /**
     * Gives the dot at position the selected drawable and every other dot from index 1 on the
     * normal one; index 0 is skipped because that dot belongs to the hidden leading blank page. A
     * position of 0 leaves every visible dot unselected, which onPageSelected then corrects.
     */
    private void highlightDot(int position) {
        for (int i = 1; i < dotViews.size(); i++) {
            if (position == i) {
                dotViews.get(i).setBackgroundResource(R.drawable.mx_d2);
            } else {
                dotViews.get(i).setBackgroundResource(R.drawable.mx_d1);
            }
        }
    }

    /**
     * Finds the app shown in this popup's context: the web manager maps the context's hash code to
     * an app id, and the app config is fetched for that id and the current user's identity.
     * Returns null when there is no web manager, no current user or identity, no config, or no app
     * info in it.
     */
    private AppInfo getCurrentAppInfo(){
        WebManager webManager = MXUIEngine.getInstance().getWebManager();
        if (webManager == null){
            return null;
        }
        String appId = webManager.getCurrentAppId(String.valueOf(context.hashCode()));
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null){
            return null;
        }
        int identityId = user.getCurrentIdentity().getId();
        AppConfig appConfig = AppCenterController.getInstance().getAppconfig(context, appId, identityId);
        if (appConfig != null && appConfig.getAppInfo() != null){
            return appConfig.getAppInfo();
        }
        return null;
    }

    /**
     * Reads a string resource by name and treats it as on only when it is exactly "true"; a
     * missing resource (null) or any other text, such as "TRUE", counts as off.
     */
    private boolean isConfigFlagOn(String name){
        String value = ResourceUtils.getStringByName(context, name);
        if (value == null){
            return false;
        }
        return (value.equals("true") ? true : false);
    }

    /**
     * 是否是常用应用
     */
    private boolean isCommonUse(AppInfo appInfo){
        // Only the exact value "Y" counts; null or any other value means not common.
        return "Y".equals(appInfo.getCommonUse());
    }

    /**
     * 是否是html5应用
     */
    private boolean isHtml5App(){
        WebManager webManager = MXUIEngine.getInstance().getWebManager();
        if (webManager == null){
            return false;
        }
        // Uses the same context hash code key as getCurrentAppInfo to pick the app; the type match
        // ignores case, so "HTML5" also counts.
        String appId = webManager.getCurrentAppId(String.valueOf(context.hashCode()));
        String appType = AppcenterUtils.getAPPType(context, appId);
        return "html5".equalsIgnoreCase(appType);
    }

    /**
     * Replaces shareGroups. With null settings it builds one group of built-in actions in a fixed
     * order, dropping each one whose disable flag resource is "true". With a JSON array it builds
     * entries from the array and splits them into pages of eight.
     */
    private void loadShareItems(String settingItems) {
        this.shareGroups = new ArrayList<List<ShareAppInfo>>();
        if (settingItems == null) {
            shareGroups.clear();
            List<ShareAppInfo> shareToAppInfos = new ArrayList<ShareAppInfo>();

            if (!isConfigFlagOn("mx_web_share_to_chat_disable"))
                shareToAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_FRIENDS, "mx_shareto_friends",
                        context.getResources().getString(R.string.mx_readerapp_alert_share_to_conversation)));
            if (!isConfigFlagOn("mx_web_share_to_sns_disable"))
                shareToAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_CIRCLE, "mx_shareto_circle",
                        context.getResources().getString(R.string.mx_readerapp_alert_share_to_timeline_newline)));
            if (!isConfigFlagOn("mx_web_collection_disable"))
                shareToAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.COLLECTION_LINK, "mx_collection_link", context
                        .getResources().getString(R.string.mx_readerapp_alert_collection)));
            //判断是否是默认的应用
            AppInfo appInfo = getCurrentAppInfo();
            // This entry sits between collection and open-in-browser in the grid, and it appears
            // only when the app was found and was not installed by default.
            if (appInfo != null && !appInfo.isIs_default_install()){
                //如果不是默认应用，根据是否常用的值。添加常用，或者取消常用的按钮
                if (isCommonUse(appInfo)){
                    shareToAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.REMOVECOMMON, "mx_remove_common",
                            context.getResources().getString(R.string.mx_readerapp_alert_browser_remove_common)));
                } else {
                    shareToAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.ADDCOMMON, "mx_add_common",
                            context.getResources().getString(R.string.mx_readerapp_alert_browser_add_common)));
                }
            }
            if (!isConfigFlagOn("mx_web_open_browser_disable"))
                shareToAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.OPEN_IN_BROWSER, "mx_open_in_browser",
                        context.getResources().getString(R.string.mx_readerapp_alert_open_browser)));
            if (!isConfigFlagOn("mx_web_font_style_disable"))
                shareToAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.ADJUST_FONTSIZE, "mx_adjust_size",
                        context.getResources().getString(R.string.mx_readerapp_alert_browser_font_size)));
            if (!isConfigFlagOn("mx_web_copy_link_disable"))
                shareToAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.COPY_LINK, "mx_copy_link",
                        context.getResources().getString(R.string.mx_readerapp_alert_copy_link)));
            // The reload entry has no disable flag and is added last, only for apps whose type is
            // html5.
            if (isHtml5App()) {
                shareToAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.RELOADAPP, "mx_reload_app",
                        context.getResources().getString(R.string.mx_readerapp_alert_browser_reload)));
            }
            // All built-in entries go into one group with no split at eight, so they share a
            // single grid page however many are enabled.
            shareGroups.add(shareToAppInfos);
        } else {
            shareGroups.clear();
            try {
                List<ShareAppInfo> socialShareAppInfos = new ArrayList<ShareAppInfo>();
                // Each array element must be an object with a key; a non-social element also needs
                // icon and title, otherwise getString throws and the catch below leaves
                // shareGroups empty.
                JSONArray result = new JSONArray(settingItems);
                for (int i = 0; i < result.length(); i++) {
                    String key = result.getJSONObject(i).getString("key");
                    // One socialShare element expands into five fixed entries in this order;
                    // listing it twice adds all five again.
                    if (TextUtils.equals(key, "socialShare")) {//如果是系统定义的，添加分享到第三方的按钮
                        socialShareAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_WX, "umeng_socialize_wechat",
                                context.getResources().getString(R.string.mx_shareto_wx)));
                        socialShareAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_WXCIRCLE, "umeng_socialize_wxcircle",
                                context.getResources().getString(R.string.mx_shareto_wxcircle)));
                        socialShareAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_WB, "umeng_socialize_sina", context.getResources()
                                .getString(R.string.mx_shareto_wb)));
                        socialShareAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_QQ, "umeng_socialize_qq", context.getResources().getString(R.string.mx_shareto_qq)));
                        socialShareAppInfos.add(new ShareAppInfo(Constant.ShareAppInfo_Type.SHARETO_QQZONE, "umeng_socialize_qzone",
                                context.getResources().getString(R.string.mx_shareto_qqzone)));
                    } else {
                        ShareAppInfo shareAppInfo = new ShareAppInfo();
                        shareAppInfo.setAppType(Constant.ShareAppInfo_Type.CUSTOM_TYPE);
                        shareAppInfo.setKey(key);
                        shareAppInfo.setAppicon(result.getJSONObject(i).getString("icon"));
                        shareAppInfo.setAppName(result.getJSONObject(i).getString("title"));
                        socialShareAppInfos.add(shareAppInfo);
                    }
                }
                // countShareGroups counts the entries in the current group, and a group is stored
                // when it reaches eight or when the last entry has been added. For example, ten
                // entries store a group of eight at index 7 and a group of two at index 9, giving
                // two grid pages; an empty array stores no group.
                List<ShareAppInfo> sgroup = null;
                int countShareGroups = 0;
                for (int index = 0; index < socialShareAppInfos.size(); index++) {
                    if (countShareGroups == 0) {
                        sgroup = new ArrayList<ShareAppInfo>();
                    }
                    if (countShareGroups < 8 && sgroup != null) {
                        sgroup.add(socialShareAppInfos.get(index));
                        countShareGroups++;
                    }
                    // && binds before ||, so the last-entry test applies only to a non-empty
                    // group; when the total is a multiple of eight both tests can hold at once,
                    // yet the group is still added only once.
                    if (countShareGroups == 8 || index == socialShareAppInfos.size() - 1 && !sgroup.isEmpty()) {
                        shareGroups.add(sgroup);
                        countShareGroups = 0;
                    }
                }
            } catch (JSONException e) {
                // Parsing errors are only logged. Entries are grouped only after the whole array
                // has been read, so a failure leaves shareGroups empty and buildPages then creates
                // no grid pages.
                MXLog.e("mx_app_warning", e);
            }
        }

    }

    /**
     * Rebuilds shareGroups as the built-in menu and drops any earlier JSON settings; the pager
     * shows the change only after buildPages runs again.
     */
    public void reloadShareItems() {
        loadShareItems(null);
    }

    /**
     * Page layout is index 0 blank, then 1..n with one grid per share group, then n + 1 blank.
     * Earlier pages and dots are discarded first, so pageViews and dotContainer hold only this build.
     */
    public void buildPages() {
        pageViews = new ArrayList<View>();
        dotContainer.removeAllViews();
        // 第一页空数据
        View view = new View(context);
        view.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(view);

        // 第2~(shareGroups.size()+1)的内容区域View
        GridView gridView;
        // Each group becomes a five-column grid, so a full JSON group of eight entries fills two
        // rows.
        for (int i = 0; i < shareGroups.size(); i++) {
            gridView = new NoScrollGridView(context);
            // Declared final so that this page's click listener reads entries from its own group
            // by the clicked position.
            final List<ShareAppInfo> group = shareGroups.get(i);
            gridView.setAdapter(new ShareAppAdapter(context, group));
            gridView.setNumColumns(5);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(0, 10, 0, 10);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            gridView.setGravity(Gravity.CENTER);
            pageViews.add(gridView);

            /*
             * 分享到，复制链接，添加/取消常用到版头，在浏览器中打开，调整字体大小
             */
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    // Each built-in type posts one fixed message code with no entry data, so the
                    // code alone tells the handler which action was chosen; every branch then
                    // dismisses the popup.
                    switch (group.get(position).getAppType()) {
                        case SHARETO_FRIENDS:
                            handler.sendEmptyMessage(0);
                            dismiss();
                            break;
                        case SHARETO_CIRCLE:
                            handler.sendEmptyMessage(1);
                            dismiss();
                            break;
                        case COLLECTION_LINK:
                            handler.sendEmptyMessage(6);
                            dismiss();
                            break;
                        case COPY_LINK:
                            handler.sendEmptyMessage(2);
                            dismiss();
                            break;
                        case OPEN_IN_BROWSER:
                            handler.sendEmptyMessage(3);
                            dismiss();
                            break;
                        case ADJUST_FONTSIZE:
                            handler.sendEmptyMessage(4);
                            dismiss();
                            break;
                        case SHARETO_WX:
                            handler.sendEmptyMessage(7);
                            dismiss();
                            break;
                        case SHARETO_WXCIRCLE:
                            handler.sendEmptyMessage(8);
                            dismiss();
                            break;
                        case SHARETO_WB:
                            handler.sendEmptyMessage(9);
                            dismiss();
                            break;
                        case SHARETO_QQ:
                            handler.sendEmptyMessage(10);
                            dismiss();
                            break;
                        case SHARETO_QQZONE:
                            handler.sendEmptyMessage(11);
                            dismiss();
                            break;
                        case ADDCOMMON:
                            handler.sendEmptyMessage(12);
                            dismiss();
                            break;
                        case REMOVECOMMON:
                            handler.sendEmptyMessage(13);
                            dismiss();
                            break;
                        case RELOADAPP:
                            handler.sendEmptyMessage(14);
                            dismiss();
                            break;
                        case CUSTOM_TYPE:
                            // Custom entries carry no message code. Their key from the settings
                            // JSON goes to every non-null pop listener registered with the web
                            // manager, and the popup closes even when none is registered.
                            List<WebManager.WebViewPopListener> lists = webManager.getPopListenerList();
                            if (lists != null && !lists.isEmpty()) {
                                for (WebManager.WebViewPopListener listener : lists) {
                                    if (listener != null)
                                        listener.onPopItemClickListener(group.get(position).getKey());
                                }
                            }
                            dismiss();
                            break;
                    }
                }
            });
        }// end for pages
        /*
         * 最后一页为fake页面，填充空数据，使轮播无缝
         */
        view = new View(context);
        view.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(view);
        LinearLayout.LayoutParams dotParams;
        /* 初始化指示器点视图 */
        dotViews = new ArrayList<ImageView>();
        // One dot per page, both blank pages included, keeps dot indexes equal to pager positions;
        // the two blank-page dots are hidden and dot 1, the first grid page, starts selected. For
        // example, two groups give four pages and four dots, two of them visible.
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView dotView = new ImageView(context);
            dotView.setBackgroundResource(R.drawable.mx_d1);
            dotParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dotParams.leftMargin = 10;
            dotParams.rightMargin = 10;
            // Sizes and margins are raw pixel values: an 8 by 8 dot with 10 pixels on each side.
            dotParams.width = 8;
            dotParams.height = 8;
            dotContainer.addView(dotView, dotParams);
            if (i == 0 || i == pageViews.size() - 1) {
                dotView.setVisibility(View.GONE);
            }
            if (i == 1) {
                dotView.setBackgroundResource(R.drawable.mx_d2);
            }
            dotViews.add(dotView);
        }
        /*** 如果只有一页，就不显示指示器 **/
        if (dotContainer.getChildCount() <= 3) {
            dotContainer.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new GridPagerAdapter(pageViews));
        // Position 1 is the first grid page; position 0 is the leading blank page.
        viewPager.setCurrentItem(1);/*** 默认加载第二页（第一页为fake页面），相当于第一个页面 **/
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The dot is updated before the edge checks, so the code below only has to correct
                // the case where a blank page was selected.
                highlightDot(position);
                // Two pages or fewer means there are no grid pages and no real page to move to.
                if (pageViews == null || pageViews.size() <= 2)
                    return;
                // Selecting a blank edge page moves the pager back to the neighbouring grid page:
                // position 0 goes to 1, and the last position goes to the one before it. With two
                // groups (pages 0 to 3), reaching page 3 sets page 2 and selects dot 2.
                if (position == dotViews.size() - 1 || position == 0) { // 跳转到真实的第一页或最后一页
                    if (position == 0) { // 由fake第一页跳转到真实的第一页
                        viewPager.setCurrentItem(position + 1);
                        dotViews.get(1).setBackgroundResource(R.drawable.mx_d2);
                    } else { // 由fake的最后一页跳转到真实的最后一页
                        viewPager.setCurrentItem(position - 1);
                        dotViews.get(position - 1).setBackgroundResource(R.drawable.mx_d2);
                    }
                }
            }
        });
    }// end buildPages

    /**
     * The click listeners read this field only at tap time, so it can be set before or after
     * buildPages, as long as it is set before the first built-in entry is tapped.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
