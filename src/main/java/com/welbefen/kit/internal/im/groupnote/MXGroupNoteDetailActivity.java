/*
 * Shows a group note's detail in a fragment chosen by card type and submits the user's reply
 * edits. onCreate reads the solitaire id and card type from the intent, starts with the complete
 * button disabled, and builds noteLoader, whose listener forwards loading changes to
 * detailFragment. On complete, submitReplies gathers updated, added and deleted replies from the
 * fragment into one JSON body. postReplies sends that body, then, when there are deletions,
 * deleteReplies issues one request per reply on a worker thread and closes the screen from the
 * main thread. noteLoader is resumed in onResume and released in onDestroy.
 */
package com.welbefen.kit.internal.im.groupnote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.groupnote.bean.GroupNoteReply;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ActivityResourceHolder;
import unnamed.NoteLoadListener;
import unnamed.CallSolitaireFragment;
import unnamed.HttpRequestClient;
import unnamed.AbstractExportFragment;
import unnamed.GroupNoteDetailFragment;
import unnamed.GroupNoteApi;

public class MXGroupNoteDetailActivity extends BaseActivity {
    private AbstractExportFragment detailFragment;
    private ImageButton closeButton;
    private Button completeButton;
    private String solitaireId;
    private String cardType;
    private ProgressBar loadingView;
    private ActivityResourceHolder noteLoader;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_chat_group_note_detail_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        closeButton = (ImageButton) findViewById(R.id.header_close_btn);
        completeButton = (Button) findViewById(R.id.header_complete_view);
        loadingView = (ProgressBar) findViewById(R.id.mx_loading_view);
        // Nothing in this class calls setSubmitEnabled with true; it is public so code outside the
        // activity can enable the button.
        setSubmitEnabled(false);

        closeButton.setOnClickListener(v -> {
            finish();
        });
        completeButton.setOnClickListener(v -> {
            submitReplies();
        });
        solitaireId = getIntent().getStringExtra("solitaire_id");
        cardType = getIntent().getStringExtra("card_type");

        // The listener passes each loading change to the fragment together with this activity. The
        // null check covers calls made before loadDetailFragment assigns detailFragment, which
        // happens after build().
        noteLoader = new ActivityResourceHolder.Builder(this).withDefaults()
                .setListener(new NoteLoadListener.Listener() {
                    @Override public void onLoadChanged(boolean isLoading) {
                        if (detailFragment != null) {
                            detailFragment.loadData(MXGroupNoteDetailActivity.this, isLoading);
                        }
                    }
                }).build();

        loadDetailFragment(true);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The field is nulled after release so release is not repeated. onResume uses noteLoader
        // without a check, which holds because only onDestroy clears it.
        if (noteLoader != null) {
            noteLoader.release();
            noteLoader = null;
        }
    }

    @Override protected void onResume() {
        super.onResume();
        noteLoader.resume();
    }

    /**
     * Only the list from getReplies is passed on for deletion, getNames supplies new reply texts
     * and getReplyMap supplies edited replies. When all three are empty it returns with no request
     * and no spinner.
     */
    private void submitReplies() {
        AbstractExportFragment fragment = detailFragment;
        if (fragment == null) {
            return;
        }
        List<GroupNoteReply> deleteList = fragment.getReplies();
        List<String> addList = fragment.getNames();
        Map<String, GroupNoteReply> updateMap = fragment.getReplyMap();
        if (addList.isEmpty() && updateMap.isEmpty() && deleteList.isEmpty()) {
            return;
        }
        // Example body with one edit and one addition:
        // {"solitaireId":"s1","replies":[{"replyId":7,"replyContent":"edited"},{"replyContent":"new"}]}.
        // Edited entries carry replyId while new ones carry only content. With only deletions, the
        // replies array is empty but it is still sent before the deletes.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("solitaireId", solitaireId);
        JSONArray array = new JSONArray();
        for (GroupNoteReply note : updateMap.values()) {
            if (note == null) {
                continue;
            }
            long replyId = note.getReplyId();
            String content = note.getEditReplyContent();
            // An edit that cleared the text is sent as an empty string rather than skipped, unlike
            // empty additions below, which are dropped.
            if (TextUtils.isEmpty(content)) {
                content = "";
            }
            JSONObject object = new JSONObject();
            object.put("replyId", replyId);
            object.put("replyContent", content);
            array.add(object);
        }

        for (String reply : addList) {
            if (TextUtils.isEmpty(reply)) {
                continue;
            }
            JSONObject object = new JSONObject();
            object.put("replyContent", reply);
            array.add(object);
        }
        jsonObject.put("replies", array);
        postReplies(jsonObject.toJSONString(), deleteList);
    }

    /**
     * When enabling, the text colour comes from the skin and title-bar settings in priority order.
     * A changed skin uses the theme's "group-1" colour. Title-bar style 1 uses -1, opaque white as
     * an ARGB int, and style 2 uses -16777216, opaque black. Any other style falls back to
     * "group-1". Disabled always means gray text.
     */
    public void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            completeButton.setEnabled(true);
            if (MXThemeSkinPreferenceUtil.getManagerChangeSkin(this)) {
                completeButton.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
            } else if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this) == 1) {
                completeButton.setTextColor(-1);
            } else if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this) == 2) {
                completeButton.setTextColor(-16777216);
            } else {
                completeButton.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
            }
        } else {
            completeButton.setEnabled(false);
            completeButton.setTextColor(getResources().getColor(R.color.gray_100));
        }
    }

    /**
     * A null list closes the screen at once. Otherwise each non-null reply gets its own POST with
     * a replyID form field, sent one after another on a worker thread. Every reply is attempted
     * whatever the earlier results were, and the screen closes after the loop.
     */
    private void deleteReplies(List<GroupNoteReply> list) {
        if (list == null) {
            loadingView.setVisibility(View.GONE);
            finish();
            return;
        }
        ThreadHelper.runOnWorker(() -> {
            for (GroupNoteReply reply : list) {
                if (reply == null) {
                    continue;
                }
                RequestConfig requestConfig = new RequestConfig();
                requestConfig.setMethod(MXMethod.POST);
                requestConfig.setParams(null);
                requestConfig.setUploadFiles(null);
                requestConfig.applyInterface(MXInterface.DELETE_GROUP_SOLITAIRE_REPLY);
                List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                formParams.add(new BasicNameValuePair("replyID", String.valueOf(reply.getReplyId())));
                requestConfig.setFormParams(formParams);
                Object object = null;
                try {
                    // Inside the lambda, this is the activity, which the request client and
                    // ErrorHandler receive as their context.
                    object = new HttpRequestClient().request(this, requestConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A thrown exception is turned into an MXError whose silent flag copies the
                    // request's. The null check below then replaces a missing response with error
                    // code -1000.
                    object = ErrorHandler.handleException(this, requestConfig, e);
                    ((MXError) object).setSilent(requestConfig.isSilent());
                }

                if (object == null) {
                    MXError error = new MXError();
                    error.setErrorCode(-1000);
                    error.setMessage(getString(R.string.mx_error_server, String.valueOf(error.getErrorCode())));
                    object = error;
                }
                boolean isError = object instanceof MXError;
            }
            // The view and finish() calls are posted back to the main thread because this code
            // runs on the worker.
            ThreadHelper.runOnMain(() -> {
                loadingView.setVisibility(View.GONE);
                finish();
            });
        });
    }

    /**
     * "Solitaire_sign" selects CallSolitaireFragment. "Solitaire", any other value or a missing
     * card type all use GroupNoteDetailFragment.
     */
    private void loadDetailFragment(boolean isFirst) {
        if (TextUtils.equals(cardType, "Solitaire")) {
            detailFragment = GroupNoteDetailFragment.newInstance(solitaireId);
        } else if (TextUtils.equals(cardType, "Solitaire_sign")) {
            detailFragment = CallSolitaireFragment.newInstance(solitaireId);
        } else {
            detailFragment = GroupNoteDetailFragment.newInstance(solitaireId);
        }
        showFragment(detailFragment);
    }

    /**
     * Deletions run only after the send succeeds. Without deletions, success hides the spinner and
     * closes the screen here. With deletions, success hands over to deleteReplies, which hides the
     * spinner and closes after the deletes. A failed send in either branch only hides the spinner
     * and keeps the screen open.
     */
    private void postReplies(String content, List<GroupNoteReply> list) {
        if (list == null || list.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
            GroupNoteApi api = new GroupNoteApi();
            api.send(content, new ServiceCallback(this) {
                @Override public void failure(MXError error) {
                    super.failure(error);
                    loadingView.setVisibility(View.GONE);
                }

                @Override public void success(Object object) {
                    super.success(object);
                    loadingView.setVisibility(View.GONE);
                    finish();
                }
            });
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        GroupNoteApi api = new GroupNoteApi();
        api.send(content, new ServiceCallback(this) {
            @Override public void failure(MXError error) {
                super.failure(error);
                loadingView.setVisibility(View.GONE);
            }

            @Override public void success(Object object) {
                super.success(object);
                deleteReplies(list);
            }
        });
    }

    /**
     * The detail fragment goes into this activity's own container. It is shown once from onCreate,
     * so the replace only ever meets an empty container here.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mx_note_detail_contain, fragment);
        transaction.commit();
    }

    /**
     * Both extras are read back in onCreate. A null cardType falls through to the default detail
     * fragment.
     */
    public static void startDetail(Context context, String solitaireId, String cardType) {
        Intent intent = new Intent(context, MXGroupNoteDetailActivity.class);
        intent.putExtra("solitaire_id", solitaireId);
        intent.putExtra("card_type", cardType);
        context.startActivity(intent);
    }

}
