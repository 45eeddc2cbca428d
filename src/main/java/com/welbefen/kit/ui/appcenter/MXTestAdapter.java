package com.welbefen.kit.ui.appcenter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;

import java.util.List;

/**
 * Shows each string in the single text view of one mx_test_item_layout row.
 */
public class MXTestAdapter extends BaseQuickAdapter<String, MXTestAdapter.TextViewHolder>
{
    public MXTestAdapter(@Nullable List<String> data)
    {
        super(R.layout.mx_test_item_layout, data);
    }

    @Override
    protected void convert(TextViewHolder baseViewHolder, String s)
    {
        baseViewHolder.textView.setText(s);
    }

    static class TextViewHolder extends BaseViewHolder
    {

        TextView textView;

        public TextViewHolder(View itemView)
        {
            super(itemView);
            textView = itemView.findViewById(R.id.mx_test_text);
        }
    }
}
