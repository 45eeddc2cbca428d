/*
 * Report screen for one message passed as a MessagePO under MESSAGE_KEY_EXTRA. onCreate shows the
 * sender's name with the name part coloured, builds a one-line quoted preview of the message, and
 * loads the report reasons from VoteService into a grid. Picking a reason that is not a
 * placeholder sets selectedReasonType and changes the submit button's colour. Submitting sends the
 * report, and on success finishWithResult marks the message and returns it with RESULT_OK. After
 * layout, onTextLaidOut shortens the preview until it fits in three lines.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.AnnouceAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.ErrorReasonPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.PersonCacheManager;

public class MessageErrorPostActivity extends BaseActivity implements SpannableTextView.OnLayoutListener{
    /**
     * onCreate reads the message from this extra without a null check, so callers must always
     * supply it.
     */
    public final static String MESSAGE_KEY_EXTRA = "message_key";

    // 控件
    private ImageButton backButton;
    private TextView titleView;

    private TextView nameView;
    private SpannableTextView contentView;
    private GridView reasonGrid;
    private Button submitButton;

    // 数据
    private MessagePO message = null;
    /**
     * Replaced as a whole by the server's list; the adapter reads this field on every call, so
     * reassigning it and notifying is enough.
     */
    private List<ErrorReasonPO> reasons = new ArrayList<ErrorReasonPO>();
    private ReasonAdapter reasonAdapter;
    // 用户选择的举报原因
    private int selectedReasonType = -999;
    /**
     * Stays RESULT_CANCELED unless submitting succeeds; only then does finishWithResult call
     * setResult.
     */
    private int resultCode = RESULT_CANCELED;
    /**
     * The coloured sender prefix, kept apart from contentText so that trimming in onTextLaidOut
     * never cuts into it.
     */
    private String quoteHeader;
    // 截取消息原始内容
    private String contentText = "";

    /**
     * On success with non-null data the grid is redrawn with the server's reasons; on failure
     * reasons stays empty, the grid shows nothing and no reason can be picked.
     */
    private void loadErrorReasons() {
        VoteService service = new VoteService();
        service.getErrorReasons(new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                if (data != null) {
                    reasons = (List<ErrorReasonPO>) data;
                    reasonAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * With RESULT_OK the message's item is set to state 1, its body text is replaced by the
     * localized report-done string, and the message goes back under the extra "message"; otherwise
     * setResult is not called, so the caller sees RESULT_CANCELED. Always returns true.
     */
    private boolean finishWithResult() {
        if (resultCode == RESULT_OK) {
            Intent result = new Intent();
            if (message != null) {
                message.getMessageItemPO().setState(1);
                message.getMessageItemPO().getBody()
                        .setRich(getResources().getString(R.string.mx_work_circle_comment_error_text));
                result.putExtra("message", message);
            }
            setResult(resultCode, result);
        }
        finish();
        return true;
    }

    /**
     * Builds contentText step by step. The body's rich text comes first, then the vote, task,
     * activity and announcement blocks each overwrite contentText with "[label]title", so the last
     * one present wins and the body text is dropped. The share label and one label per attachment
     * are appended after that.
     */
    private void buildQuoteContent(String sendName) {
        // When the sender is not cached, sendName is empty and the header is just the coloured
        // colon.
        quoteHeader = "<font color=\"#1a85fe\">" + sendName + "：</font>";
        //微博正文
        WBTextBodyPO bodyPO = message.getMessageItemPO().getBody();
        if (bodyPO != null && !TextUtils.isEmpty(bodyPO.getRich())) {
            contentText += bodyPO.getRich();
        }

        //微博附件
        WBVoteAttachmentPO voteVO = message.getMessageItemPO().getVoteVO();
        WBTaskAttachmentPO taskVO = message.getMessageItemPO().getTaskVO();
        ActivityAttachmentPO activityVO = message.getMessageItemPO().getActivityVO();
        AnnouceAttachmentPO announceVO = message.getMessageItemPO().getAnnouceVO();
        //投票
        if (voteVO != null) {
            // Example: a body "hi" with both a vote and a task ends as "[task label]task title",
            // since the task branch runs after the vote branch.
            contentText = "[" + getResources().getString(R.string.mx_vote) + "]" + voteVO.getTitle();
        }
        //任务
        if (taskVO != null) {
            contentText = "[" + getResources().getString(R.string.mx_work_circle_comment_error_type_task) + "]" + taskVO.getTitle();
        }
        //活动
        if (activityVO != null) {
            contentText = "[" + getResources().getString(R.string.mx_work_circle_comment_error_type_activity) + "]" + activityVO.getTitle();
        }
        //公告
        if (announceVO != null) {
            contentText = "[" + getResources().getString(R.string.mx_work_circle_comment_error_type_Annoucement) + "]" + announceVO.getTitle();
        }
        //分享
        if (message.getMessageItemPO().getGraphVO() != null) {
            contentText += ("[" + getResources().getString(R.string.mx_work_circle_comment_error_type_share) + "]");
        }

        ArrayList<WBNormalMessageAttachmentPO> attachments = message.getMessageItemPO().getAttachments();
        // Each attachment adds one label by file type: image and video get their own labels, and
        // every other type gets the generic attachment label. For example, two images and a PDF
        // give "[picture][picture][attachment]".
        if (attachments.size() != 0) {
            for (WBNormalMessageAttachmentPO attachment : attachments) {
                if (attachment.getFileType() == FileType.IMAGE) {
                    contentText += "[" + getResources().getString(R.string.mx_app_panel_item_picture) + "]";
                } else if (attachment.getFileType() == FileType.VIDEO) {
                    contentText += "[" + getResources().getString(R.string.mx_app_panel_item_video) + "]";
                } else {
                    contentText += "[" + getResources().getString(R.string.mx_work_circle_comment_error_type_attachment) + "]";
                }
            }

        }
        // The preview is set untrimmed here; the layout listener registered at the end of onCreate
        // shortens it.
        contentView.setRichText(quoteHeader + contentText);
    }

    /**
     * Sends the message id and the chosen reason type. On success it records the click event
     * "mx_circles_report" with an empty map, sets RESULT_OK, shows a toast and finishes with the
     * result. On failure only the base callback runs and the screen stays open.
     */
    private void submitReport() {
        VoteService service = new VoteService();
        service.reportMessage(message.getMessageItemPO().getId(), selectedReasonType, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                HashMap m = new HashMap();
                MXKit.getInstance().callBackClickNumberEvent(mContext, "mx_circles_report", m);
                resultCode = RESULT_OK;
                KitCommonUtils.showToast(MessageErrorPostActivity.this,
                        MessageErrorPostActivity.this.getResources().getString(R.string.mx_work_circle_comment_error_post_success),
                        Toast.LENGTH_SHORT);
                finishWithResult();
            }
        });
    }

    /**
     * -999 means no reason chosen. Only the text colour changes here; the button stays clickable
     * and its click handler does the same -999 check.
     */
    private void updateSubmitButton()
    {
        if (selectedReasonType == -999) {
            submitButton.setTextColor(getResources().getColor(R.color.mx_app_add_confirm_disable));
        } else {
            submitButton.setTextColor(getResources().getColor(R.color.mx_white));
        }
    }

    /**
     * Runs once the preview is laid out. Above eight lines the text is cut to half its length;
     * from four to eight lines four characters are cut; each pass then appends "...". The header
     * is re-prefixed on every pass, so only the message text shrinks.
     */
    @Override
    public void onTextLaidOut(TextView textView) {
        // 内容超过三行时逐步截短
        while (contentView.getLineCount() > 3) {
            // For example, 100 characters on ten lines become 50 + 3 = 53. In the smaller-cut
            // branch each pass takes off four characters, including the dots added before, and
            // adds three back, so the text shrinks by one character per pass: 53 becomes 52.
            if (contentView.getLineCount() > 8) {
                contentText = contentText.substring(0, contentText.length() / 2);
                contentText += "...";
                contentView.setRichText(quoteHeader + contentText);
            } else {
                contentText = contentText.substring(0, contentText.length() - 4);
                contentText += "...";
                contentView.setRichText(quoteHeader + contentText);
            }
        }
        // Removed so that later layouts of the view do not shorten the text again.
        contentView.removeOnLayoutListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_message_error_post);

        // 初始化控件
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        titleView.setText(R.string.mx_work_circle_comment_error);

        nameView = (TextView) findViewById(R.id.mx_message_error_name);
        contentView = (SpannableTextView) findViewById(R.id.mx_message_error_content);
        reasonGrid = (GridView) findViewById(R.id.mx_message_error_reason);
        submitButton = (Button) findViewById(R.id.post_error_btn);

        // 获取数据
        message = (MessagePO) getIntent().getSerializableExtra(MESSAGE_KEY_EXTRA);
        // name starts with the title string; when the sender is cached, the sender's name is
        // appended and end is the combined length. The colour span runs from the prefix length to
        // end, for example from 4 to 7 for a 4-character prefix and a 3-character name; these
        // offsets are then applied to the formatted string built from name.
        String name = getString(R.string.mx_work_circle_comment_error);
        int end ;
        // Looks the sender up in the person cache by the message's sender id; the result is null
        // when the sender is not cached, and then no span is set.
        CachePerson sender = PersonCacheManager.getInstance().getCachePerson(MessageErrorPostActivity.this, message.getMessageItemPO().getSender_id());
        if (sender != null) {
            name += sender.getName();
            end = name.length();
        } else {
            end = 1;
        }

        SpannableString senderName = new SpannableString(getResources().getString(R.string.mx_work_circle_comment_error_senderName, name));
        if (sender != null) {
            senderName.setSpan(new ForegroundColorSpan(Color.parseColor("#1a85fe")), getString(R.string.mx_work_circle_comment_error).length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        nameView.setText(senderName);
        // Passes the bare name, not the prefixed one, so the quote header shows only the sender.
        buildQuoteContent(sender != null ? sender.getName() : "");
        reasonAdapter = new ReasonAdapter();
        reasonGrid.setAdapter(reasonAdapter);
        loadErrorReasons();
        // Placeholder cells ignore clicks. A real pick redraws the grid so that the checked radio
        // follows the chosen type, and updates the button colour.
        reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (reasons.get(position).isPlaceHolder()) {
                    return;
                }
                selectedReasonType = reasons.get(position).getType();
                reasonAdapter.notifyDataSetChanged();
                updateSubmitButton();
            }
        });

        updateSubmitButton();
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedReasonType != -999) {
                    submitReport();
                }
            }
        });
        // Registered after the preview text has been set; onTextLaidOut removes it after its first
        // trim.
        contentView.setOnLayoutListener(this);
    }

    // 举报原因列表适配器
    class ReasonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public Object getItem(int position) {
            return reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and does not reuse convertView. The check image is
            // always hidden because only one reason can be chosen.
            View view = View.inflate(MessageErrorPostActivity.this, R.layout.mx_message_error_reason, null);
            ImageView radio = (ImageView) view.findViewById(R.id.mx_vote_option_img_radio);
            ImageView check = (ImageView) view.findViewById(R.id.mx_vote_option_img_check);
            TextView options_text = (TextView) view.findViewById(R.id.mx_vote_option_text);
            radio.setVisibility(View.VISIBLE);
            check.setVisibility(View.GONE);
            options_text.setText(reasons.get(position).getContent());
            // Rows are matched by type, not by position, so every reason sharing the chosen type
            // shows as checked.
            if (selectedReasonType == reasons.get(position).getType()) {
                radio.setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_radio_button_checked));
            } else {
                radio.setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_radio_button_unchecked));
            }

            // Placeholder rows keep their grid cell but hide both the radio and the text.
            if (reasons.get(position).isPlaceHolder()) {
                radio.setVisibility(View.GONE);
                options_text.setVisibility(View.GONE);
            } else {
                radio.setVisibility(View.VISIBLE);
                options_text.setVisibility(View.VISIBLE);
            }
            return view;
        }

    }
}
