/*
 * Shows up to four rolling AI caption lines in one or two stacked ListViews, for a single language
 * or a two-language mode. Callers set the mode with setSubtitleLanguage and push captions through
 * addSubtitle. addSubtitle merges each caption by url into the shared subtitleInfos list, resizes
 * the lists for the current orientation, and restarts a 5-second timer that runs clearRunnable.
 * Both CaptionAdapter instances are handed that same list and differ only in which text field
 * their rows show. The child lists are looked up in onFinishInflate, so the view must be inflated
 * from a layout containing them before addSubtitle or clearSubtitles is called.
 */
package com.welbefen.kit.meetkit.xylink.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valvirex.sdk.model.AICaptionInfo;
import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.utils.DensityUtils;
import com.welbefen.kit.meetkit.xylink.utils.TextSpanUtils;

import io.reactivex.annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class SubtitleLayout extends LinearLayout {

    private static final String TAG = "SubtitleLayout";

    private final Logger logger = Logger.getLogger(TAG);

    private ListView chineseList;
    private ListView englishList;

    private CaptionAdapter chineseAdapter;
    private CaptionAdapter englishAdapter;
    private SubtitleHandler handler;

    /**
     * Shared caption list, trimmed to four entries by addSubtitle. After setCaptions both adapters
     * hold this same object, so any edit here appears in both lists once they are notified.
     */
    private final ArrayList<AICaptionInfo> subtitleInfos = new ArrayList<>();

    /**
     * "NO_LANGUAGE" hides captions and "DOUBLE" shows both lists. "Chinese" makes the first list
     * show zh text, and any other value makes it show en text.
     */
    private String language = "NO_LANGUAGE";

    /**
     * Maps a url to that url's earlier unfinished caption, so the caption can be found and
     * replaced after another url's caption has been added in between.
     */
    private final HashMap<String, AICaptionInfo> infoByUrl = new HashMap<>();

    /**
     * Posted by addSubtitle 5000 ms after the latest caption; the setVisibility(false) call hides
     * the view and empties the list again.
     */
    private final Runnable clearRunnable = () -> {
        subtitleInfos.clear();
        setBackground(null);
        setVisibility(false);
        chineseAdapter.notifyDataSetChanged();
        englishAdapter.notifyDataSetChanged();
    };

    /**
     * Only used for postDelayed and removeCallbacks of clearRunnable; handleMessage does nothing
     * beyond the default.
     */
    private static class SubtitleHandler extends Handler {
        private WeakReference<SubtitleLayout> activityRef;

        SubtitleHandler(SubtitleLayout activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    public SubtitleLayout(Context context) {
        this(context, null);
    }


    public SubtitleLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {

        chineseList = this.findViewById(R.id.subtitle_list);
        englishList = this.findViewById(R.id.subtitle_list_english);

        chineseAdapter = new CaptionAdapter();
        englishAdapter = new CaptionAdapter();
        handler = new SubtitleHandler(this);
        chineseList.setAdapter(chineseAdapter);
        englishList.setAdapter(englishAdapter);

        // With no captions yet this passes false, which sets the view to GONE.
        setVisibility(subtitleInfos.size() > 0 && !"NO_LANGUAGE".equals(language));

        updateLayoutParams();
    }

    /**
     * Returning true keeps every touch from reaching the lists, so the user cannot scroll them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Portrait sets the container to 94dp for English or DOUBLE and 96dp otherwise; landscape uses
     * 50dp. DOUBLE splits the height evenly between the lists (47+47dp or 25+25dp). Other modes
     * give the first list full height and collapse the second to 0.
     */
    private void updateLayoutParams() {

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsChinese = chineseList.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsEnglish = englishList.getLayoutParams();

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            chineseList.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(0), DensityUtils.dpToPx(10), DensityUtils.dpToPx(0));
            englishList.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(0), DensityUtils.dpToPx(10), DensityUtils.dpToPx(0));

            boolean isEnglish = language.equals("English") || language.equals("DOUBLE");

            if (layoutParams != null) {
                int targetHeight = isEnglish ? 94 : 96;

                layoutParams.height = DensityUtils.dpToPx(targetHeight);

                if (layoutParamsChinese != null && layoutParamsEnglish != null) {
                    if (language.equals("DOUBLE")) {
                        layoutParamsChinese.height = DensityUtils.dpToPx(47);
                        layoutParamsEnglish.height = DensityUtils.dpToPx(47);
                    } else {
                        layoutParamsChinese.height = LayoutParams.MATCH_PARENT;
                        layoutParamsEnglish.height = 0;
                    }
                }
            }
        } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chineseList.setPadding(DensityUtils.dpToPx(140), DensityUtils.dpToPx(0), DensityUtils.dpToPx(130), DensityUtils.dpToPx(0));
            englishList.setPadding(DensityUtils.dpToPx(140), DensityUtils.dpToPx(0), DensityUtils.dpToPx(130), DensityUtils.dpToPx(0));

            if (layoutParams != null) {
                layoutParams.height = DensityUtils.dpToPx(50);
            }


            if (layoutParamsChinese != null && layoutParamsEnglish != null) {
                if (language.equals("DOUBLE")) {
                    layoutParamsChinese.height = DensityUtils.dpToPx(25);
                    layoutParamsEnglish.height = DensityUtils.dpToPx(25);
                } else {
                    layoutParamsChinese.height = LayoutParams.MATCH_PARENT;
                    layoutParamsEnglish.height = 0;
                }
            }
        }

        // Delayed by 50 ms so the selection runs after the new sizes have gone through layout.
        chineseList.postDelayed(() -> chineseList.setSelection(chineseList.getBottom()), 50);
        englishList.postDelayed(() -> englishList.setSelection(englishList.getBottom()), 50);


    }

    public void clearSubtitles() {
        subtitleInfos.clear();

        chineseAdapter.notifyDataSetChanged();
        englishAdapter.notifyDataSetChanged();

        setVisibility(subtitleInfos.size() > 0 && !"NO_LANGUAGE".equals(language));
    }

    public boolean isSubtitleShown() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the live list rather than a copy; changes made by the caller reach both adapters.
     */
    public ArrayList<AICaptionInfo> getSubtitleInfoInfoList() {
        return subtitleInfos;
    }

    public void resetLanguage() {
        language = "NO_LANGUAGE";
        clearSubtitles();
    }


    /**
     * Merge example: the list holds A1 (url a, unfinished) and B1 arrives. a maps to A1, nothing
     * is stored for b, and the list becomes [A1, B1]. Then A2 arrives: b maps to B1, A1 is
     * removed, and the list becomes [B1, A2].
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void addSubtitle(AICaptionInfo info) {
        if (handler == null) {
            handler = new SubtitleHandler(this);
        }
        // Without a language the caption is dropped, any pending clear is cancelled, and the view
        // is hidden, which also empties the list.
        if (language.equals("NO_LANGUAGE")) {
            handler.removeCallbacks(clearRunnable);
            this.setVisibility(false);
            return;
        }

        this.setBackground(getResources().getDrawable(R.drawable.meeting_subtitle_bg));

        if (subtitleInfos.size() > 0) {
            AICaptionInfo last = subtitleInfos.get(subtitleInfos.size() - 1);
            // If the finished caption was never stored in infoByUrl, get returns null and the
            // remove call takes nothing out, so the finished line stays on screen.
            if (last.isEnd()) {
                AICaptionInfo aiCaptionInfo = infoByUrl.get(last.getUrl());
                infoByUrl.remove(last.getUrl());
                subtitleInfos.remove(aiCaptionInfo);
            } else if (info.getUrl().equals(last.getUrl())) {
                subtitleInfos.remove(subtitleInfos.size() - 1);
                infoByUrl.remove(last.getUrl());
            } else{
                infoByUrl.put(last.getUrl(), last);
                AICaptionInfo aiCaptionInfo = infoByUrl.get(info.getUrl());
                subtitleInfos.remove(aiCaptionInfo);
            }

        } else {
            // On an empty list only an unfinished caption is remembered, since a finished one has
            // no later update to replace it.
            if (!info.isEnd()) {
                infoByUrl.put(info.getUrl(), info);
            }
        }

        subtitleInfos.add(info);

        // At most one entry is added per call, so dropping the oldest keeps the list at four
        // lines.
        if (subtitleInfos.size() > 4) {
            subtitleInfos.remove(0);
        }


        if (language.equals("DOUBLE")) {
            englishList.setVisibility(View.VISIBLE);
            requestLayout();
            updateLayoutParams();
            chineseAdapter.setLanguage("zh");
            englishAdapter.setLanguage("en");
        } else {
            chineseAdapter.setLanguage("Chinese".equals(language) ? "zh" : "en");
            englishList.setVisibility(View.GONE);
            updateLayoutParams();
        }

        this.setVisibility(subtitleInfos.size() > 0);

        englishAdapter.setCaptions(subtitleInfos);
        chineseAdapter.setCaptions(subtitleInfos);

        englishAdapter.notifyDataSetChanged();
        chineseAdapter.notifyDataSetChanged();

        // Restarting the timer means the captions clear 5 seconds after the most recent caption,
        // not the first.
        handler.removeCallbacks(clearRunnable);
        handler.postDelayed(clearRunnable, 5000);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutParams();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * handler is null after a detach, and the detach also dropped the pending clear, so the clear
     * is rescheduled if captions are still held.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler == null) {
            handler = new SubtitleHandler(this);
            if (!subtitleInfos.isEmpty()) {
                handler.postDelayed(clearRunnable, 5000);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (handler != null) {
            // Drops the pending clearRunnable so it cannot run while the view is detached.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    /**
     * Only stores the mode; it takes effect on the next addSubtitle or layout update.
     */
    public void setSubtitleLanguage(String language) {
        this.language = language;
    }

    /**
     * Overloads View.setVisibility(int). Passing true shows the view only when the list holds
     * captions. Passing false also empties the list but does not notify the adapters.
     */
    public void setVisibility(boolean visibility) {
        logger.info("setVisibility: " + visibility + " subtitleInfos.size() ->" + subtitleInfos.size());
        this.setVisibility(visibility && subtitleInfos.size() > 0 ? VISIBLE : GONE);
        if (!visibility) {
            subtitleInfos.clear();
        }
    }

    /**
     * Each adapter renders every caption in the list; its language field ("zh" or "en") decides
     * which text of a caption the row shows.
     */
    class CaptionAdapter extends BaseAdapter {

        private ArrayList<AICaptionInfo> captions = new ArrayList<>();

        private String language;

        public void setLanguage(String language) {
            this.language = language;
        }

        /**
         * Keeps the caller's list reference instead of copying it, which is how both adapters end
         * up sharing subtitleInfos.
         */
        public void setCaptions(ArrayList<AICaptionInfo> captions) {
            this.captions = captions;
        }

        @Override
        public int getCount() {
            return captions.size();
        }

        @Override
        public Object getItem(int position) {
            return captions.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row through the ViewHolder stored in its tag and inflates a new row
         * only when none is passed in.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_subtitle_item, viewGroup, false);
                holder = new ViewHolder();
                holder.textView = view.findViewById(R.id.speak_content);
                view.setTag(holder);
            }
            AICaptionInfo captionInfo = captions.get(i);
            holder.bind(captionInfo);
            return view;
        }

        class ViewHolder {
            public TextView textView;

            @SuppressLint("SetTextI18n")
            public void bind(AICaptionInfo info) {
                if (info == null) {
                    return;
                }

                String dn = info.getDn();
                String prefixText = "";
                if (dn != null) {
                    if (dn.length() > 13) {
                        prefixText = dn.substring(0, 13) + "...：";
                    } else {
                        prefixText = dn + "：";
                    }
                }

                String finalText;

                if ("zh".equals(language)) {
                    // 中文 仅显示中文
                    finalText = "zh".equals(info.getTargetLang()) ? info.getTarget() : info.getSrc();
                } else if ("en".equals(language)) {

                    if (SubtitleLayout.this.language.equals("DOUBLE")) {
                        finalText = "en".equals(info.getTargetLang()) ? info.getTarget() : info.getSrc();
                        prefixText = ""; // 双语时英文行无 dn 前缀
                    } else {
                        // 英文 仅显示英文
                        finalText = "en".equals(info.getTargetLang()) ? info.getTarget() : info.getSrc();
                    }
                } else {
                    // 其他
                    finalText = "zh".equals(info.getTargetLang()) ? info.getTarget() : info.getSrc();
                }

                // Outside DOUBLE a caption without dn is not drawn; the method returns without
                // setting text, so a recycled row keeps any text it already showed.
                if (TextUtils.isEmpty(prefixText) && !SubtitleLayout.this.language.equals("DOUBLE")) {
                    return;
                }

                // An empty caption text also leaves the row unchanged, even when a prefix exists.
                if (TextUtils.isEmpty(finalText)) {
                    return;
                }

                // 设置带不同颜色的文本
                SpannableString spannableString = TextSpanUtils.createColoredText(
                        prefixText + finalText,
                        prefixText,
                        Color.parseColor("#99FFFFFF"),
                        false,
                        false
                );

                textView.setText(spannableString);

            }
        }
    }
}
