/*
 * A screen for renaming a group. It shows the current name from the "group_name" extra. On OK it
 * rejects a blank entry, otherwise calls GroupService.renameGroup with the "group_id" extra. A
 * successful rename returns the new name with RESULT_OK and finishes. The back key and the left
 * title button finish without setting a result. onCreate creates groupService before initView so
 * the OK handler never sees it null.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.GroupService;
import com.welbefen.kit.internal.core.service.ViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

public class WorkcircleSettingChangeNameActivity extends BaseActivity {

    private EditText nameInput = null;

    private ImageButton leftButton = null;

    private MXThemeTitleBarButton rightButton = null;

    private TextView titleView = null;

    private GroupService groupService = null;

    /**
     * Default of -999 when no "group_id" extra is given; that value is passed on to renameGroup
     * unchanged.
     */
    private int groupId = -999;

    private void initView() {
        setContentView(R.layout.mx_conversation_message_setting_change_name);

        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_work_circle_setting_change_title);

        String name = getIntent().getStringExtra("group_name");

        nameInput = (EditText) findViewById(R.id.changed_name);
        // A missing or empty name leaves the input empty.
        if (name != null && !"".equals(name)) {
            nameInput.setText(name);
            nameInput.setSelection(name.length());
        }
        groupId = getIntent().getIntExtra("group_id", -999);

        rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        rightButton.setText(R.string.mx_ok);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final String newName = nameInput.getText().toString();
                // Only blank entries are rejected, and the name is sent untrimmed, so " Team "
                // keeps its spaces.
                if ("".equals(newName.trim())) {
                    KitCommonUtils.showToastResId(WorkcircleSettingChangeNameActivity.this, R.string.mx_create_group_name_hint, Toast.LENGTH_SHORT);
                } else {
                    groupService.renameGroup(groupId, newName, new ViewCallBack(
                            WorkcircleSettingChangeNameActivity.this, true,
                            WorkcircleSettingChangeNameActivity.this.getResources().getString(R.string.mx_warning_dialog_title),
                            WorkcircleSettingChangeNameActivity.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                        @Override
                        public void success(Object object) {

                            Intent data = new Intent();
                            // Returned under the same "group_name" key the screen was started
                            // with.
                            data.putExtra("group_name", newName);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }
                    });
                }
            }
        });

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with the default canceled result.
                WorkcircleSettingChangeNameActivity.this.finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before initView, whose OK handler uses it.
        groupService = new GroupService();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and consumes the key, so no result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
