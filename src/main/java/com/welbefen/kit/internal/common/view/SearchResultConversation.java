/*
 * Shows one section of conversation search hits. setHeader fills the title row, and setResults
 * rebuilds one row per Conversation and shows the section, or hides it when there are none. A tap
 * on a row posts a Message to the handler given by setHandler, with the conversation as obj. Taps
 * made while no handler is set are dropped.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.util.List;

/**
 * One section of the conversation search: a header and the hits below it, each a conversation
 * (its highlighted name, and for message hits the highlighted message). A tap sends the
 * conversation to the handler, with what = 1 for a message hit and 0 for a conversation hit.
 */
public class SearchResultConversation extends LinearLayout {
    private Handler handler;
    private final TextView header;
    private final LinearLayout rows;

    public SearchResultConversation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(12);
        header = new TextView(context);
        header.setTextColor(Color.GRAY);
        header.setPadding(pad, pad / 2, pad, pad / 2);
        addView(header);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows);
        // Hidden until setResults gets at least one result.
        setVisibility(GONE);
    }

    /**
     * Converts dp to whole pixels; the int cast drops the fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The section title; a tap on it runs the listener (e.g. to show all hits). */
    public void setHeader(String title, View.OnClickListener listener) {
        header.setText(title);
        header.setOnClickListener(listener);
    }

    public void setResults(List<Conversation> results, final boolean messageHits) {
        // Old rows are removed first, so repeated calls replace the list rather than add to it.
        rows.removeAllViews();
        // Null and empty lists both hide the whole section, header included.
        if (results == null || results.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        int pad = dp(12);
        for (final Conversation conversation : results) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            TextView name = new TextView(getContext());
            String hitName = conversation.getSearchHitName();
            // The search hit name is HTML with the highlighting when present; otherwise the plain
            // conversation_name, and if that is null, getName.
            name.setText(!TextUtils.isEmpty(hitName) ? Html.fromHtml(hitName)
                    : conversation.getConversation_name() != null ? conversation.getConversation_name() : conversation.getName());
            name.setTextColor(Color.BLACK);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(name);
            // Only message hits with non-empty text get a second line; conversation hits show the
            // name alone.
            if (messageHits && !TextUtils.isEmpty(conversation.getLast_msg_text())) {
                TextView message = new TextView(getContext());
                message.setText(Html.fromHtml(conversation.getLast_msg_text()));
                message.setTextColor(Color.GRAY);
                message.setSingleLine(true);
                message.setEllipsize(TextUtils.TruncateAt.END);
                row.addView(message);
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler is read at tap time, so one set after setResults still gets the
                    // taps.
                    if (handler != null) {
                        // messageHits is captured per setResults call, so every row of one section
                        // sends the same what.
                        handler.sendMessage(handler.obtainMessage(messageHits ? 1 : 0, conversation));
                    }
                }
            });
            rows.addView(row);
        }
        setVisibility(VISIBLE);
    }
}
