/*
 * Shows a debug screen with device info (SDK level, display density, screen size in pixels) and
 * switches for web debugging and debug logging. Tapping the Android-version row five times opens a
 * password dialog, and a correct password makes a button visible that copies two database files
 * from the app's databases folder to external storage. The web-debug flag and output address are
 * stored through MXPreferenceEngine only when Save is pressed. The debug-log switch writes through
 * MXSharePreferenceEngine as soon as it changes. onCreate fills every field from stored values and
 * wires all the listeners.
 */
package com.welbefen.kit.internal.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DebugActivity extends RootActivity {

	/**
	 * Shown or hidden by the web-debug checkbox listener.
	 */
	private LinearLayout webDebugOutputAddressContainer;
	private CheckBox webDebugCheckBox;
	private EditText webDebugOutputAddressInput;
	/**
	 * Assigned in onCreate, which runs before the version row can be tapped, so the dialog's OK
	 * handler can use it.
	 */
	private Button exportDbButton;
	private CheckBox debugLogCheckBox;
	/**
	 * Counts taps on the version row and is reset to zero when it reaches five, so every fifth tap
	 * opens the dialog.
	 */
	private int clickCount = 0;
	// 密码
    private String debugPassword = "sjk";


    /**
     * Copies CONVERSATION_CIPHERED.db from the databases folder under the configured ROM cache
     * path into a file of the same name, replacing any existing one. On Android 10 (Q) and later
     * the target is the app-specific external files dir; on earlier versions it is the shared
     * external storage root. An open, read or write failure reaches the caller as IOException.
     */
    private static void exportConversationDb(Context context) throws IOException {


        FileInputStream ins = new FileInputStream(new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/CONVERSATION_CIPHERED.db"));

        File sd = Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q?context.getExternalFilesDir(null):Environment.getExternalStorageDirectory();
        FileOutputStream out = new FileOutputStream(new File(sd, "CONVERSATION_CIPHERED.db"));
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks and writes only the bytes actually read, so the last partial
        // chunk is not padded.
        while ((length = ins.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }

        out.flush();
        out.close();
        ins.close();
    }

    /**
     * Does the same copy as exportConversationDb, for PREFERENCE_CIPHERED.db instead; the two
     * methods differ only in the file name.
     */
    private static void exportPreferenceDb(Context context) throws IOException {
        FileInputStream ins = new FileInputStream(new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/PREFERENCE_CIPHERED.db"));

        File sd = Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q?context.getExternalFilesDir(null):Environment.getExternalStorageDirectory();
        FileOutputStream out = new FileOutputStream(new File(sd, "PREFERENCE_CIPHERED.db"));
        byte[] buffer = new byte[1024];
        int length;
        while ((length = ins.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }

        out.flush();
        out.close();
        ins.close();
    }

	/**
	 * Builds and shows a cancelable MXDialog whose content view holds a password field. Any
	 * exception thrown while building or showing it is caught and only printed.
	 */
	private void showPasswordDialog() {
		try {
			MXDialog.Builder builder = new MXDialog.Builder(DebugActivity.this);
			// 设置dialog标题
			builder.setTitle("任意门");
			// 设置dialog消息
			builder.setMessage("请输入密码");

			View content = View.inflate(DebugActivity.this, R.layout.mx_action_dialog_dimensiondoor, null);
			final EditText passwordInput = (EditText) content.findViewById(R.id.dimensiondoor_pwd);

			builder.setView(content);
			// 设置PositiveButton
			builder.setPositiveButton(R.string.mx_ok,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String inputPassword = passwordInput.getText().toString();
							// An empty or wrong entry shows a toast and returns before the export
							// button is touched and before dismiss is called.
							if( TextUtils.isEmpty(inputPassword) || !inputPassword.equals(debugPassword)){
								KitCommonUtils.showToast(DebugActivity.this, "密码错误",0);
								return;
							}
							// Making the export button visible is the only effect of a correct
							// password.
							exportDbButton.setVisibility(View.VISIBLE);

							dialog.dismiss();
						}

					});
			// 设置NegativeButton
			builder.setNegativeButton(R.string.mx_cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// dialog消失
							dialog.dismiss();
						}

					});

			Dialog alertDialog = builder.create();
			alertDialog.setCancelable(true);
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mx_activity_debug);

		LinearLayout androidVersionContainer = (LinearLayout) findViewById(R.id.android_version_container);
		androidVersionContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 连续点击5次弹出密码框
				clickCount++;
				// Taps one to four only increment the count. The fifth resets it to 0 and opens
				// the dialog, so five more taps are needed to open it again.
				if( clickCount >= 5){
					clickCount = 0;
					showPasswordDialog();
				}

			}
		});

		exportDbButton  =  (Button)findViewById(R.id.debug_export_db);
		Button saveButton  =  (Button)findViewById(R.id.debug_btn_save);
		TextView androidVersionTv  =  (TextView)findViewById(R.id.android_version);
		TextView screenDensityTv  =  (TextView)findViewById(R.id.screen_density);
		TextView screenWidthTv  =  (TextView)findViewById(R.id.screen_width);
		TextView screenHeightTv  =  (TextView)findViewById(R.id.screen_height);

		webDebugCheckBox = (CheckBox) findViewById(R.id.mx_web_debug);
        debugLogCheckBox = (CheckBox) findViewById(R.id.mx_debug_log);
		webDebugOutputAddressContainer = (LinearLayout) findViewById(R.id.mx_web_debug_output_address_container);
		webDebugOutputAddressInput = (EditText) findViewById(R.id.mx_web_debug_output_address);


		// These values are applied before the change listeners are attached below. The setChecked
		// calls therefore trigger neither listener.
		boolean isWebDebugChecked = MXPreferenceEngine.getInstance(this).getWebDebugFlag();

        boolean isDebugLogChecked = MXSharePreferenceEngine.isDebugEnable(this);

		String webDebugOutputAddress = MXPreferenceEngine.getInstance(this).getWebDebugOutputAddress();

		webDebugCheckBox.setChecked(isWebDebugChecked);
        debugLogCheckBox.setChecked(isDebugLogChecked);
		webDebugOutputAddressInput.setText(webDebugOutputAddress);


		exportDbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


			    // Looks for an existing CONVERSATION.db in the export directory and deletes it if
			    // present. Both branches then run the export, and a failure is only printed.
			    File sd = Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q?v.getContext().getExternalFilesDir(null):Environment.getExternalStorageDirectory();
			    File conversationDb = new File(sd,"CONVERSATION.db");
			    if( !conversationDb.exists()){
                    try {
                        exportConversationDb(DebugActivity.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
			        conversationDb.delete();
                    try {
                        exportConversationDb(DebugActivity.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Recomputes the same directory. LOCALCACHE.db is deleted if present, then the
                // preference database is exported.
                sd = Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q?v.getContext().getExternalFilesDir(null):Environment.getExternalStorageDirectory();
                File preferenceDb = new File(sd,"LOCALCACHE.db");
                if( !preferenceDb.exists()){
                    try {
                        exportPreferenceDb(DebugActivity.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    preferenceDb.delete();
                    try {
                        exportPreferenceDb(DebugActivity.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

			}
		});




		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is saved before the address is checked. If the box is checked and the
				// address is empty, true is stored, the error toast shows, and the previously
				// stored address stays in place.
				boolean currentWebDebugChecked = webDebugCheckBox.isChecked();
				MXPreferenceEngine.getInstance(DebugActivity.this).saveWebDebugFlag(currentWebDebugChecked);
				if( currentWebDebugChecked ){
					String address = webDebugOutputAddressInput.getText().toString();
					if( TextUtils.isEmpty(address)){
						KitCommonUtils.showToast(DebugActivity.this, "web检测输出地址不能为空",0);
						return;
					}
					// The address is stored only while web debug is checked, so unchecking keeps
					// the old stored address.
					MXPreferenceEngine.getInstance(DebugActivity.this).saveWebDebugOutputAddress(address);

				}
                KitCommonUtils.showToast(DebugActivity.this, "保存成功",0);

			}
		});

		webDebugCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if( isChecked){
					webDebugOutputAddressContainer.setVisibility(View.VISIBLE);
				}else {
					webDebugOutputAddressContainer.setVisibility(View.GONE);
				}
			}
		});

        debugLogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                // Persists at once, unlike the web-debug settings, which need Save.
                MXSharePreferenceEngine.setDebugEnable(DebugActivity.this, isChecked);
            }
        });


		// Shown as plain numbers; density is the display scale factor, for example 2.0 or 3.0.
		androidVersionTv.setText(""+Integer.valueOf(Build.VERSION.SDK_INT));
		screenDensityTv.setText(""+getResources().getDisplayMetrics().density);
		int screenWidth = WindowUtils.getScreenWidth(this);
		int screenHeight = WindowUtils.getScreenHeight(this);
		screenWidthTv.setText(""+screenWidth);
		screenHeightTv.setText(""+screenHeight);

	}
}
