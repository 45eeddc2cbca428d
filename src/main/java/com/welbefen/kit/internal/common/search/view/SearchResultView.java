/*
 * Provides the base section for one category of search results: a header label, a container of
 * rows and a "more" button. showHeader must be called first, because it inflates the section and
 * sets resultContainer and moreButton, which bindItem and updateMoreVisibility rely on.
 * renderResults clears old rows, binds at most getShowResultNum() non-null items through the
 * subclass's bindItem, and shows the "more" button only when more results exist than fit.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;

import java.util.List;

public abstract class SearchResultView extends LinearLayout {

    protected View headerView = null;
    protected Context context;
    protected ImageView divider;
    private TextView headerLabel = null;
    private TextView moreButtonText;
    protected LinearLayout resultContainer = null;
    protected LinearLayout moreButton = null;
    protected Handler handler = null;
    protected ProgressBar loadingView;

    /**
     * The section itself takes no clicks, long clicks or focus, so touches reach the rows and the
     * more button.
     */
    public SearchResultView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * Removes every child first, so calling it again replaces the whole section and drops the rows
     * that were bound before.
     */
    public void showHeader(String headerStr, String moreLabel, OnClickListener clickListener) {
        this.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.mx_conversation_search_result, null);
        headerLabel = (TextView) headerView.findViewById(R.id.search_result_label);
        resultContainer = (LinearLayout) headerView.findViewById(R.id.search_result_container);
        moreButton = (LinearLayout) headerView.findViewById(R.id.search_more_btn);
        moreButtonText = (TextView) headerView.findViewById(R.id.mx_search_more_btn);
        headerLabel.setText(headerStr);
        moreButtonText.setText(moreLabel);
        moreButton.setOnClickListener(clickListener);
        this.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract void bindItem(final BaseSearchResult item);

    /**
     * Compares the full list size, not the bound count, against the display limit: with a limit of
     * 3, a list of 5 shows the more button, while a list of 3 hides it.
     */
    protected void updateMoreVisibility(List<BaseSearchResult> result) {
        if (result.size() <= CommonSearchEngine.getInstance().getShowResultNum()) {
            moreButton.setVisibility(View.GONE);
            // a single result hides the item divider
            if (result.size() == 1 && divider != null) {
                divider.setVisibility(View.INVISIBLE);
            } else if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty list hides the whole section after clearing it.
     */
    public void renderResults(List<BaseSearchResult> result) {
        if (resultContainer != null) {
            resultContainer.removeAllViews();
        }
        if (result == null || result.isEmpty()) {
            this.setVisibility(View.GONE);
        } else {
            BaseSearchResult item;
            // Binds indices 0 through limit minus 1, so a limit of 3 binds at most 3 rows; null
            // items are skipped but still use up a slot.
            for (int i = 0; i < result.size() && i <= CommonSearchEngine.getInstance().getShowResultNum() - 1; i++) {
                item = result.get(i);
                if (item == null) {
                    continue;
                }
                bindItem(item);
            }

            this.setVisibility(View.VISIBLE);
            updateMoreVisibility(result);

        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLoadingView(ProgressBar loadingView) {
        this.loadingView = loadingView;
    }
}
