/*
 * Wraps a SeekBar with a label that shows the current value and moves over the thumb. Every
 * progress change is passed to an optional ProgressCallback; the label appears when the user drags
 * and becomes invisible again when the touch ends.
 */
package com.welbefen.kit.meetkit.xylink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welbefen.kit.R;

public class CustomTextSeekBar extends LinearLayout {
    private Context context;
    private SeekBar seekBar;
    private TextView seekText;
    /**
     * Recomputed on each change from the bar width minus its start and end padding.
     */
    private float trackWidth;
    /**
     * Actually holds the label's width, used to centre it on the thumb.
     */
    private float thumbWidth;
    private ProgressCallback listener;

    public CustomTextSeekBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CustomTextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CustomTextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private void initView() {
        View.inflate(context, R.layout.layout_custom_seekbarview, this);
        seekText = (TextView) findViewById(R.id.seek_text);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // The callback fires for both user and programmatic changes, before the label
                // moves.
                if (null != listener) {
                    listener.onProgressChanged(progress);
                }
                if (fromUser) {
                    seekText.setVisibility(View.VISIBLE);
                }
                seekText.setText(String.valueOf(progress));
                // Label x = paddingStart - labelWidth/2 + (trackWidth/max) * progress; e.g. width
                // 320 with 10 px padding each side gives track 300, max 100 gives 3 per step,
                // label width 20 at progress 50 gives 10 - 10 + 150 = 150.
                trackWidth = seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd();
                thumbWidth = seekText.getWidth();
                float max = Math.abs(seekbar.getMax());//获得最大值
                float per = trackWidth / max;
                float offset = seekBar.getPaddingStart() - thumbWidth / 2 + per * progress;
                seekText.setX(offset);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                seekText.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Adding 0.5 before truncating rounds positive results to nearest, e.g. 10 dp at density 2.75
     * gives 27.5 + 0.5, which becomes 28.
     */
    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public void setCallback(ProgressCallback listener) {
        this.listener = listener;
    }

    /**
     * When the value changes the listener runs with fromUser false, so the label text and position
     * update but its visibility does not.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public interface ProgressCallback {
        void onProgressChanged(int progress);
    }
}
