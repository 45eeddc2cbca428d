/*
 * Full-screen input screen that collects one text string and one color and returns them to the
 * caller. The caller may prefill both through "edit_text_str" and "edit_text_color"; the color
 * otherwise starts from the colorpicker_red resource. The editor's text color follows each
 * CustomSeekBar selection. Confirming with non-empty text returns both values with RESULT_OK, and
 * cancelling returns RESULT_CANCELED. In both cases the soft keyboard is hidden before the screen
 * finishes.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.im.view.CustomSeekBar;

public class ConversationDrawTextItemActivity extends BaseActivity implements View.OnClickListener {

    private TextView cancelButton;

    private TextView okButton;

    private EditText textEditor;

    private String initialText;

    private CustomSeekBar colorSeekBar;

    /**
     * Holds the current text color. It starts from the intent or the default, is overwritten by
     * every seek bar selection, and is the value OK returns.
     */
    private int textColor;

    private void hideKeyboard() {
        // Guards calls made before initView has found the editor.
        if (textEditor != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
        }
    }

    private void handleIntentData() {
        // The colorpicker_red resource is used when the caller sends no color, as on a fresh
        // add-text launch.
        textColor = getIntent().getIntExtra("edit_text_color", getResources().getColor(R.color.colorpicker_red));
        initialText = getIntent().getStringExtra("edit_text_str");
    }

    private void initView() {
        cancelButton = (TextView) findViewById(R.id.edit_item_cancel);
        cancelButton.setOnClickListener(this);
        okButton = (TextView) findViewById(R.id.edit_item_ok);
        okButton.setOnClickListener(this);
        textEditor = (EditText) findViewById(R.id.edt_text);

        textEditor.setText(initialText);
        textEditor.setTextColor(textColor);
        textEditor.requestFocus();

        // The keyboard is shown 500 ms later on the main looper, after requestFocus, so
        // showSoftInput runs once the window has had time to appear; SHOW_FORCED keeps it up until
        // it is explicitly hidden.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(textEditor, InputMethodManager.SHOW_FORCED);
            }
        }, 500);

        colorSeekBar = (CustomSeekBar) findViewById(R.id.color_seekbar);
        colorSeekBar.setOnColorSeekListener(new CustomSeekBar.ColorSeekListener() {
            @Override
            public void onColorSelected(int textColor) {
                // The parameter shadows the field, so the outer instance is named to store it, and
                // the editor previews the new color at once.
                ConversationDrawTextItemActivity.this.textColor = textColor;
                textEditor.setTextColor(ConversationDrawTextItemActivity.this.textColor);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.edit_item_cancel) {
            setResult(RESULT_CANCELED, new Intent());
            hideKeyboard();
            ConversationDrawTextItemActivity.this.finish();
        } else if (id == R.id.edit_item_ok) {
            // Empty text is rejected with a toast and the screen stays open, so a RESULT_OK reply
            // always carries non-empty text.
            if (TextUtils.isEmpty(textEditor.getText().toString())) {
                KitCommonUtils.showToast(this, "请输入文字", Toast.LENGTH_SHORT);
                return;
            }

            Intent data = new Intent();
            data.putExtra("edit_text_str", textEditor.getText().toString());
            data.putExtra("edit_text_color", textColor);
            setResult(RESULT_OK, data);
            hideKeyboard();
            ConversationDrawTextItemActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_drawtext_item);
        handleIntentData();
        initView();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Assigning replaces every flag in these attributes with FLAG_KEEP_SCREEN_ON alone,
        // including the fullscreen flag set earlier in onCreate.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(params);
    }
}
