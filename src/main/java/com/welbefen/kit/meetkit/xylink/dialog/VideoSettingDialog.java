/*
 * Shows a full-width dialog at the bottom of the screen with three video-size buttons. Tapping a
 * button dismisses the dialog, passes that button's size string to the NemoSDK singleton, and then
 * reports the same string to the optional listener. onStart styles the window and onViewCreated
 * wires the buttons.
 */
package com.welbefen.kit.meetkit.xylink.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.valvirex.sdk.otf.NemoSDK;
import com.welbefen.kit.R;

public class VideoSettingDialog extends DialogFragment {

    public interface VideoSelectListener {
        void onVideoSelected(String videoSize);
    }

    /**
     * Optional; every click checks it for null, and onDestroy clears it.
     */
    private VideoSelectListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_setting_video, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference keeps the host from being held once the fragment is destroyed.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        if (window != null) {
            // A transparent background and zero decor padding let the inflated layout fill the
            // width edge to edge.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.dimAmount = 0.35f;
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each handler dismisses with state loss allowed, so a tap after the host has saved its
        // state does not throw. The SDK is then configured before the listener hears of the
        // choice.
        view.findViewById(R.id.video180).setOnClickListener(clickedView -> {
            dismissAllowingStateLoss();
            NemoSDK.getInstance().setVideoConfiguration("320_180");
            if (listener != null) {
                listener.onVideoSelected("320_180");
            }
        });
        view.findViewById(R.id.video360).setOnClickListener(clickedView -> {
            dismissAllowingStateLoss();
            NemoSDK.getInstance().setVideoConfiguration("640_360");
            if (listener != null) {
                listener.onVideoSelected("640_360");
            }
        });
        view.findViewById(R.id.video720).setOnClickListener(clickedView -> {
            dismissAllowingStateLoss();
            NemoSDK.getInstance().setVideoConfiguration("1280_720");
            if (listener != null) {
                listener.onVideoSelected("1280_720");
            }
        });
    }

    public void setListener(VideoSelectListener listener) {
        this.listener = listener;
    }
}
