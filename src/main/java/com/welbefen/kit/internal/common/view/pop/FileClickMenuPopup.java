/*
 * Shows a bottom menu of file actions: view remotely, download and save to cloud storage. The
 * constructor chooses which buttons appear from two integer codes: viewAction controls the
 * storage-save button, and downloadAction controls the remote-view and download pair. A code that
 * matches no branch leaves those buttons as the layout defines them. Remote view opens the file's
 * owa URL in the in-app web page, storage save launches the cloud drive app, and download does
 * nothing itself but passes the tap to the listener set through setClickListener. Each button
 * closes the popup after acting.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

public class FileClickMenuPopup extends PopupWindow {

  private Context context;
  private View contentView = null;
  private TextView remoteViewBtn = null;
  private TextView downloadBtn = null;
  private TextView storageSaveBtn = null;
  /**
   * Set by the host through setClickListener and called on download taps; while it is null, the
   * download button only closes the popup.
   */
  private View.OnClickListener clickListener;

  public FileClickMenuPopup(Context context, final FilePO file, int viewAction, int downloadAction) {
    super(context);
    this.context = context;
    LayoutInflater inflater = LayoutInflater.from(this.context);
    contentView = inflater.inflate(R.layout.mx_file_click_pop_menu_layout, null);

    remoteViewBtn = (TextView) contentView.findViewById(R.id.remote_view_btn);
    downloadBtn = (TextView) contentView.findViewById(R.id.download_btn);
    storageSaveBtn = (TextView) contentView.findViewById(R.id.btn_storage_save);

    setContentView(contentView);
    setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
    setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    setAnimationStyle(R.style.mx_popup_animation);
    setFocusable(true);
    setOutsideTouchable(true);
    setTouchable(true);
    setBackgroundDrawable(new BitmapDrawable());

    contentView.setClickable(true);
    contentView.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        dismiss();
      }
    });

    contentView.setFocusableInTouchMode(true);
    contentView.setOnKeyListener(new View.OnKeyListener() {

      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && FileClickMenuPopup.this.isShowing()) {
          FileClickMenuPopup.this.dismiss();
          return true;
        } else {
          return false;
        }
      }
    });

    // Only 5 and 6 change the storage-save button; any other value keeps the layout's visibility.
    if (viewAction == 5){
      storageSaveBtn.setVisibility(View.VISIBLE);
    }else if(viewAction == 6){
      storageSaveBtn.setVisibility(View.GONE);
    }

    // Each matched code sets both buttons. Code 4 also relabels the download button with the
    // look-file string, yet a tap still goes to clickListener as a download would.
    if (downloadAction == 1) {
      remoteViewBtn.setVisibility(View.VISIBLE);
      downloadBtn.setVisibility(View.VISIBLE);
    } else if (downloadAction == 2) {
      remoteViewBtn.setVisibility(View.VISIBLE);
      downloadBtn.setVisibility(View.GONE);
    } else if (downloadAction == 3) {
      remoteViewBtn.setVisibility(View.GONE);
      downloadBtn.setVisibility(View.VISIBLE);
    } else if (downloadAction == 4) {
      remoteViewBtn.setVisibility(View.GONE);
      downloadBtn.setVisibility(View.VISIBLE);
      downloadBtn.setText(R.string.mx_chat_file_look);
    } else if (downloadAction == 7) {
      remoteViewBtn.setVisibility(View.GONE);
      downloadBtn.setVisibility(View.GONE);
    }


    remoteViewBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        String owaUrl = file.getOwa_url();
        // A relative value such as "/view?id=1" gets the configured server host prepended. Empty
        // values and values already starting with "http" (which includes "https") are passed on
        // unchanged.
        if(!TextUtils.isEmpty(owaUrl) && !owaUrl.startsWith("http")){
          owaUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + owaUrl;
        }
        MXWebActivity.loadUrl(context, owaUrl);
        FileClickMenuPopup.this.dismiss();
      }
    });

    downloadBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The tapped button view itself is passed to the host's listener.
        if(clickListener != null) {
          clickListener.onClick(view);
        }
        FileClickMenuPopup.this.dismiss();

      }
    });

    storageSaveBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        UrlAppLaunchHelper.getInstance().launchCloudDriveApp(context, file.getId(), 1000);
        FileClickMenuPopup.this.dismiss();
      }
    });

  }

  /**
   * Must be called before the download button is tapped, or that tap only closes the popup.
   */
  public void setClickListener(View.OnClickListener clickListener){
      this.clickListener = clickListener;
  }
}
