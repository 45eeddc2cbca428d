/*
 * Composes a poll post on top of the shared new-message screen. It inflates a poll form into the
 * parent's plugin area and collects a subject, a list of options, single or multiple choice with
 * minimum and maximum counts, change and result-viewing choices, start and stop times, and a share
 * switch. Options are added or edited in NewMessagePollItemActivity and come back through
 * onActivityResult, which updates the options list and rebuilds every row with refreshOptions.
 * Long-pressing a row lets PollOptionDeleteListener remove it by writing directly into this
 * activity's package-visible fields. Before sending, canSend runs validateForm and then
 * checkTimes; appendUploadedIds submits the form with createPoll and hands the created message
 * back to the caller.
 */
package com.welbefen.kit.internal.circle;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.wheel.DateWheelPicker;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.CacheManager;

public class NewMessagePollActivity extends NewMessageActivity {

    /**
     * Request codes that let onActivityResult tell a newly added option from an edited one; both
     * launch NewMessagePollItemActivity.
     */
    private static final int REQUEST_ADD_POLL_OPTION = 19991;
    private static final int REQUEST_EDIT_POLL_OPTION = 19992;


    /**
     * The two values pollType can hold. PollOptionDeleteListener compares against the literal
     * "select", so SELECT_TYPE must stay equal to it.
     */
    private static final String RADIO_TYPE = "radio";
    private static final String SELECT_TYPE = "select";

    private EditText subjectEdit;

    /**
     * Holds one inflated row per entry of options, in the same order, and the pickers read its
     * child count as the number of options. It is package-visible, like pollType, mostText,
     * leastText, mostOptions and leastOptions, because PollOptionDeleteListener changes these
     * directly.
     */
    LinearLayout optionsLayout;

    private RelativeLayout addOptionLayout;

    /**
     * The options sent with the poll. Rows in optionsLayout are rebuilt from this list, and the
     * same list instance is handed to each row's long-click listener, which removes entries from
     * it.
     */
    private List<WBVoteOptionPO> options = new ArrayList<WBVoteOptionPO>();


    private RelativeLayout typeLayout;

    private TextView typeText;

    /**
     * Starts as single choice, which matches the label and the hidden count rows that onCreate
     * sets up.
     */
    String pollType = NewMessagePollActivity.RADIO_TYPE;

    private LinearLayout mostLayout;

    TextView mostText;

    private LinearLayout leastLayout;

    TextView leastText;

    private RelativeLayout allowChangeLayout;

    private TextView allowChangeText;

    /**
     * True by default, which matches the label onCreate first shows, so an untouched form sends
     * true.
     */
    private boolean allowChange = true;

    private LinearLayout allowLookLayout;

    private TextView allowLookText;

    /**
     * The value passed to createPoll. It is parsed from the picked text plus ":00" with the
     * resource date pattern, and validateForm fills it with the current minute when it is empty.
     */
    private String startTime;

    /**
     * Raw picker text at minute precision; the time checks parse it after appending seconds.
     */
    private String startTimeDisplay;

    /**
     * Sent to createPoll like startTime, but validateForm requires it to be set.
     */
    private String stopTime;

    private String stopTimeDisplay;

    /**
     * True by default, matching the first label set in onCreate.
     */
    private boolean allowLookResult = true;

    /**
     * Limits on how many options a voter may pick: 1 and 1 for single choice. In multiple choice,
     * 0 means no limit, as set by showTypeDialog and the count picker.
     */
    int mostOptions = 1;

    int leastOptions = 1;

    private TextView confirmText;

    /**
     * Follows the share switch wired at the end of onCreate.
     */
    private boolean allowShare = true;

    private RelativeLayout startTimeLayout;

    private TextView startTimeText;

    /**
     * Checks, in order, that the subject is not blank, that there are at least two options and
     * that a stop time is chosen. It shows a toast and returns false at the first failure. As a
     * side effect, a missing start time is set to the current time at minute precision, so
     * startTime is present once the form passes.
     */
    private boolean validateForm() {
        String subject = subjectEdit.getText().toString();
        if (subject == null || subject.trim().length() == 0) {
            KitCommonUtils.showToastResId(this, R.string.mx_toast_vote_input_subject, Toast.LENGTH_SHORT);
            return false;
        }

        if (options.size() < 2) {
            KitCommonUtils.showToastResId(this, R.string.mx_toast_vote_two_item_at_lest, Toast.LENGTH_SHORT);
            return false;
        }

        if (stopTime == null || stopTime.trim().length() == 0) {
            KitCommonUtils.showToastResId(this, R.string.mx_toast_vote_stop_time_needed, Toast.LENGTH_SHORT);
            return false;
        }

        if (startTime == null || startTime.trim().length() == 0) {
            startTime = DateUtils.formatIsoDateTimeToMinute(System.currentTimeMillis());
        }

        return true;
    }

    /**
     * Rejects a stop time earlier than now or earlier than the chosen start. The stop minute is
     * tested at second 59 and the start at second 00. So a stop of 10:30 passes with a start of
     * 10:30, and also while the clock is still inside 10:30. A parse failure is only logged, and
     * the check passes.
     */
    @SuppressLint("SimpleDateFormat") private boolean checkStopTime() {
        SimpleDateFormat fmt;
        fmt = new SimpleDateFormat(getString(R.string.mx_date_format_y_m_d_h_m_s));
        try {
            Date stopDate = new Date(System.currentTimeMillis());
            if (fmt.parse(stopTimeDisplay + ":59").before(stopDate)) {
                String warn = getResources().getString(R.string.mx_toast_vote_stop_should_not_early_than_today);
                KitCommonUtils.showToast(this, warn, Toast.LENGTH_SHORT);
                return false;
            }
            // The start comparison is skipped when no start time has been picked.
            if (startTimeDisplay != "" && startTimeDisplay != null) {
                Date beginDate = fmt.parse(startTimeDisplay + ":00");
                if (fmt.parse(stopTimeDisplay + ":59").before(beginDate)) {
                    String warn = getResources().getString(R.string.mx_toast_vote_stop_should_not_early_than_vote_start);
                    KitCommonUtils.showToast(this, warn, Toast.LENGTH_SHORT);
                    return false;
                }
            }
        } catch (ParseException e) {
            MXLog.e("mx_app_warning", e);
        }
        return true;
    }

    /**
     * Rejects a start time earlier than now, testing the picked minute at second 00; a minute of
     * 10:30 is compared as 10:30:00. A parse failure is only logged, and the check passes.
     */
    @SuppressLint("SimpleDateFormat") private boolean checkStartTime() {
        SimpleDateFormat fmt;
        fmt = new SimpleDateFormat(getString(R.string.mx_date_format_y_m_d_h_m_s));
        try {
            Date beginDate = fmt.parse(startTimeDisplay + ":00");
            Date now = new Date(System.currentTimeMillis());
            if (beginDate.before(now)) {
                String warn = getResources().getString(R.string.mx_toast_vote_start_should_not_early_than_today);
                KitCommonUtils.showToast(this, warn, Toast.LENGTH_SHORT);
                return false;
            }
        } catch (ParseException e) {
            MXLog.e("mx_app_warning", e);
        }
        return true;
    }

    /**
     * Start is checked before stop, and the stop check runs only if the start check passed, so at
     * most one toast appears.
     */
    private boolean checkTimes() {
        return checkStartTime() && checkStopTime();
    }

    /**
     * Shows the choice list for one limit: type 0 sets the maximum through mostOptions and
     * mostText, and any other type sets the minimum. The no-limit label maps to 0, any other entry
     * is parsed as an integer, and the label then shows the picked text. If parsing throws, the
     * limit and its label stay unchanged and a toast appears instead.
     */
    private void showCountPicker(final List<String> counts, final int type) {
        String title;
        if (type == 0) {
            title = getResources().getString(R.string.mx_poll_most_option);
        } else {
            title = getResources().getString(R.string.mx_poll_least_option);
        }

        PollOptionSelectDialog.OptionSelectListener listener = new PollOptionSelectDialog.OptionSelectListener() {
            @Override public void onOptionSelected(PollOptionSelectDialog dialog, String data) {
                dialog.dismiss();
                try {
                    if (type == 0) {
                        if (TextUtils.equals(data, getResources().getString(R.string.mx_poll_option_no_limit))) {
                            mostOptions = 0;
                        } else {
                            mostOptions = Integer.parseInt(data);
                        }
                        mostText.setText(data);
                    } else {
                        if (TextUtils.equals(data, getResources().getString(R.string.mx_poll_option_no_limit))) {
                            leastOptions = 0;
                        } else {
                            leastOptions = Integer.parseInt(data);
                        }
                        leastText.setText(data);
                    }
                } catch (Exception e) {
                    KitCommonUtils.showToast(
                        NewMessagePollActivity.this, getResources().getString(R.string.mx_common_format_parse_err),
                        Toast.LENGTH_SHORT);
                }

            }
        };
        new PollOptionSelectDialog(this, title, counts, listener).show();

    }

    /**
     * Works only in multiple-choice mode with at least two option rows. It offers no limit plus
     * each count from 1 up to the current maximum, so the minimum cannot exceed the maximum. With
     * four options and mostOptions 3 the list is no limit, 1, 2, 3; in single-choice mode nothing
     * happens.
     */
    private void showLeastPicker() {
        List<String> counts = new ArrayList<String>();
        counts.add(getResources().getString(R.string.mx_poll_option_no_limit));
        if (TextUtils.equals(pollType, SELECT_TYPE)) {
            int count = optionsLayout.getChildCount();
            if (count < 2) {
                KitCommonUtils
                    .showToast(this, getResources().getString(R.string.mx_toast_vote_two_item_at_lest), Toast.LENGTH_SHORT);
                return;
            } else {
                for (int i = 1; i <= count; i++) {
                    int most = mostOptions;
                    // A maximum of 0 means no limit, so every count up to the option count is
                    // offered; with four options that gives no limit, 1, 2, 3, 4.
                    if (mostOptions == 0) {
                        most = count;
                    }
                    if (i <= most) {
                        counts.add(i + "");
                    }
                }
                showCountPicker(counts, 1);
            }
        } else {
            return;
        }
    }

    /**
     * Mirrors showLeastPicker: it lists no limit plus each count from the current minimum up to
     * the option count. With four options and leastOptions 2 the list is no limit, 2, 3, 4. A
     * minimum of 0 lets every count from 1 appear.
     */
    private void showMostPicker() {
        List<String> counts = new ArrayList<String>();
        counts.add(getResources().getString(R.string.mx_poll_option_no_limit));
        if (TextUtils.equals(pollType, SELECT_TYPE)) {
            int count = optionsLayout.getChildCount();
            if (count < 2) {
                KitCommonUtils
                    .showToast(this, getResources().getString(R.string.mx_toast_vote_two_item_at_lest), Toast.LENGTH_SHORT);
                return;
            } else {
                for (int i = 1; i <= count; i++) {
                    int least = leastOptions;
                    if (leastOptions == 0) {
                        least = 0;
                    }
                    if (i >= least) {
                        counts.add(i + "");
                    }
                }
                showCountPicker(counts, 0);
            }
        } else {
            return;
        }
    }

    /**
     * A two-item chooser: the first item sets allowChange true and the second sets it false, and
     * the label shows the matching text.
     */
    private void showAllowChangeDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(R.string.mx_poll_allow_change);
        builder.setItems(new String[] { getResources().getString(R.string.mx_poll_is_allow_change),
                                        getResources().getString(R.string.mx_poll_not_allow_change) },
                         new DialogInterface.OnClickListener() {

                             public void onClick(DialogInterface dialog, int which) {
                                 if (which == 0) {
                                     allowChange = true;
                                     allowChangeText.setText(R.string.mx_poll_is_allow_change);
                                 } else {
                                     allowChange = false;
                                     allowChangeText.setText(R.string.mx_poll_not_allow_change);
                                 }
                                 dialog.dismiss();
                             }
                         });
        builder.show();
    }

    /**
     * Reuses the two labels of the change dialog for the result-viewing choice; the first item
     * sets allowLookResult true.
     */
    private void showAllowLookDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(R.string.mx_poll_allow_look_result);
        builder.setItems(new String[] { getResources().getString(R.string.mx_poll_is_allow_change),
                                        getResources().getString(R.string.mx_poll_not_allow_change) },
                         new DialogInterface.OnClickListener() {

                             public void onClick(DialogInterface dialog, int which) {
                                 if (which == 0) {
                                     allowLookResult = true;
                                     allowLookText.setText(R.string.mx_poll_is_allow_change);
                                 } else {
                                     allowLookResult = false;
                                     allowLookText.setText(R.string.mx_poll_not_allow_change);
                                 }
                                 dialog.dismiss();
                             }
                         });
        builder.show();
    }

    /**
     * Opens only when there are at least two option rows. Choosing single choice hides the count
     * rows and resets both limits to 1. Choosing multiple choice shows them with the no-limit
     * label and both limits at 0, discarding any earlier picks.
     */
    private void showTypeDialog() {
        if (optionsLayout.getChildCount() < 2) {
            KitCommonUtils
                .showToast(this, getResources().getString(R.string.mx_toast_vote_two_item_at_lest), Toast.LENGTH_SHORT);
            return;
        }
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(R.string.mx_poll_type);
        builder.setItems(new String[] { getResources().getString(R.string.mx_poll_the_radio),
                                        getResources().getString(R.string.mx_poll_multi_select) },
                         new DialogInterface.OnClickListener() {

                             public void onClick(DialogInterface dialog, int which) {
                                 if (which == 0) {
                                     pollType = RADIO_TYPE;
                                     typeText.setText(R.string.mx_poll_the_radio);
                                     mostLayout.setVisibility(View.GONE);
                                     leastLayout.setVisibility(View.GONE);
                                     mostOptions = 1;
                                     leastOptions = 1;
                                 } else {
                                     pollType = SELECT_TYPE;
                                     typeText.setText(R.string.mx_poll_multi_select);
                                     mostLayout.setVisibility(View.VISIBLE);
                                     leastLayout.setVisibility(View.VISIBLE);
                                     mostText.setText(R.string.mx_poll_option_no_limit);
                                     leastText.setText(R.string.mx_poll_option_no_limit);
                                     mostOptions = 0;
                                     leastOptions = 0;
                                 }
                                 dialog.dismiss();
                             }
                         });
        builder.show();
    }

    /**
     * Runs the parent's handling of the uploaded ids, then passes them to createPoll together with
     * the form values. Option names go in list order, and the limits go as decimal strings, 0 for
     * no limit. The group comes from selectedGroup when needSendContact is set and a group is
     * selected, otherwise from selectedGroupId.
     */
    @Override public void appendUploadedIds(ArrayList<String> appendPOs) {
        super.appendUploadedIds(appendPOs);
        // Captured before the request so that success can report how long sending took.
        final long millis = System.currentTimeMillis();
        ArrayList<String> options = new ArrayList<String>();
        for (WBVoteOptionPO voteItem : this.options) {
            options.add(voteItem.getName());
        }
        // The sender name comes from the current identity of the cached user.
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        String theme = subjectEdit.getText().toString();
        int groupId=((needSendContact && selectedGroup != null) ? selectedGroup.getId() : selectedGroupId);
        serviceHelper.createPoll(
            this,
            groupId,
            user.getCurrentIdentity().getName(), theme, options, mostOptions + "", leastOptions + "", allowChange,
            allowLookResult, startTime, stopTime, appendPOs, selectedTopics, allowShare,
            new ServiceCallback(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources()
                .getString(R.string.mx_warning_dialog_in_progress)) {

                // Records the duration event, shows a toast and saves the group choice. It then
                // returns the first element of the returned list to the caller under "messagePO"
                // before finishing, so returnValue must be a list whose first item is
                // Serializable.
                @Override public void success(Object returnValue) {
                    long curMillis = System.currentTimeMillis();
                    HashMap<String, String> attributeMap = new HashMap<>();
                    MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_poll_send", attributeMap, DateUtils.ceilDifference(curMillis, millis));
                    KitCommonUtils.showToastResId(
                        NewMessagePollActivity.this, R.string.mx_message_create_complete_toast_poll, Toast.LENGTH_SHORT);
                    saveSelectedGroup();
                    Intent intent = new Intent();
                    intent.putExtra("messagePO", (Serializable) ((ArrayList) returnValue).get(0));
                    setResult(RESULT_OK, intent);
                    NewMessagePollActivity.this.finish();
                    refreshAttachments();
                }

                @Override public void failure(MXError exception) {
                    super.failure(exception);
                }
            });
    }

    /**
     * Rebuilds every row from the given list and labels each with its 1-based position, a dot and
     * the name, so the second option shows as "2." plus its name. Tapping a row opens the editor
     * with the option and its 0-based index. Long-pressing hands this same list to
     * PollOptionLongClickListener, and every caller shown passes the options field, so deletions
     * change that field.
     */
    public void refreshOptions(List<WBVoteOptionPO> options) {
        optionsLayout.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            final WBVoteOptionPO option = options.get(i);
            View itemView = LayoutInflater.from(this).inflate(R.layout.mx_new_message_poll_option_item, null);
            final TextView optionContent = ((TextView) itemView.findViewById(R.id.poll_option_item_content));
            final int index = i + 1;
            optionContent.setText(index + "." + option.getName());
            itemView.setOnLongClickListener(new PollOptionLongClickListener(this, options, option, itemView));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(NewMessagePollActivity.this, NewMessagePollItemActivity.class);
                    intent.putExtra("pollItemPO", option);
                    intent.putExtra("pollItemIndex", index - 1);
                    startActivityForResult(intent, REQUEST_EDIT_POLL_OPTION);
                }
            });
            optionsLayout.addView(itemView);
        }
    }

    /**
     * Validation runs first, so the time checks only run on a form that has a subject, two options
     * and a stop time.
     */
    @Override protected boolean canSend() {

        if (validateForm() && checkTimes()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The poll request itself is built in appendUploadedIds, not here.
     */
    @Override public void doSend() {
        checkNetworkAndUpload(false);
    }

    /**
     * An add result appends the returned option. An edit result replaces the entry at the returned
     * index, 0 if absent, by removing and then inserting, so the list length stays the same. Rows
     * are rebuilt only when the result is RESULT_OK.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADD_POLL_OPTION: {
                if (resultCode == RESULT_OK) {
                    WBVoteOptionPO pollItem = (WBVoteOptionPO) data.getSerializableExtra("pollItemPO");
                    options.add(pollItem);
                    refreshOptions(options);
                }
                break;
            }
            case REQUEST_EDIT_POLL_OPTION: {
                if (resultCode == RESULT_OK) {
                    WBVoteOptionPO pollItem = (WBVoteOptionPO) data.getSerializableExtra("pollItemPO");
                    int index = data.getIntExtra("pollItemIndex", 0);
                    options.remove(index);
                    options.add(index, pollItem);
                    refreshOptions(options);
                }
                break;
            }
        }
    }

    /**
     * Builds the poll form inside the parent's plugin container and wires each row to its picker
     * or dialog. Initial labels match the field defaults: single choice with the count rows
     * hidden, changes and result viewing allowed, and the default start text.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        leftTitleButton.setVisibility(View.VISIBLE);

        rightTitleButton.setVisibility(View.VISIBLE);

        rightTitleButton.setText(R.string.mx_send);

        // init the PollMessage view.
        RelativeLayout pluginRoot = (RelativeLayout) rootView.findViewById(R.id.plugin);
        View newMessagePollItem = LayoutInflater.from(this).inflate(R.layout.mx_new_message_sub_poll, null);
        pluginRoot.addView(newMessagePollItem);
        optionsLayout = (LinearLayout) newMessagePollItem.findViewById(R.id.poll_layout);
        subjectEdit = (EditText) newMessagePollItem.findViewById(R.id.poll_theme);
        addOptionLayout = (RelativeLayout) newMessagePollItem.findViewById(R.id.click_add);
        addOptionLayout.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View arg0) {
                Intent intent = new Intent(NewMessagePollActivity.this, NewMessagePollItemActivity.class);
                startActivityForResult(intent, REQUEST_ADD_POLL_OPTION);
            }
        });

        typeLayout = (RelativeLayout) newMessagePollItem.findViewById(R.id.poll_type_parent);
        typeText = (TextView) newMessagePollItem.findViewById(R.id.poll_type);
        mostLayout = (LinearLayout) newMessagePollItem.findViewById(R.id.poll_most_layout);
        mostText = (TextView) newMessagePollItem.findViewById(R.id.poll_most);
        leastLayout = (LinearLayout) newMessagePollItem.findViewById(R.id.poll_least_layout);
        leastText = (TextView) newMessagePollItem.findViewById(R.id.poll_least);

        typeText.setText(R.string.mx_poll_the_radio);
        mostLayout.setVisibility(View.GONE);
        leastLayout.setVisibility(View.GONE);

        typeLayout.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View arg0) {
                showTypeDialog();
            }
        });

        mostLayout.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View arg0) {
                showMostPicker();
            }
        });

        leastLayout.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View arg0) {
                showLeastPicker();
            }
        });

        allowChangeLayout = (RelativeLayout) newMessagePollItem.findViewById(R.id.poll_allow_change_layout);
        allowChangeText = (TextView) newMessagePollItem.findViewById(R.id.poll_allow_change);
        allowChangeText.setText(R.string.mx_poll_is_allow_change);
        allowChangeLayout.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                showAllowChangeDialog();
            }
        });

        allowLookLayout = (LinearLayout) newMessagePollItem.findViewById(R.id.poll_allow_look_result_layout);
        allowLookText = (TextView) newMessagePollItem.findViewById(R.id.poll_allow_look_result);
        allowLookText.setText(R.string.mx_poll_is_allow_change);
        allowLookLayout.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                showAllowLookDialog();
            }
        });

        startTimeLayout = (RelativeLayout) newMessagePollItem.findViewById(R.id.poll_start_time_layout);
        startTimeText = (TextView) newMessagePollItem.findViewById(R.id.poll_start_time);
        startTimeText.setText(R.string.mx_poll_default_start_time);
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The picked text is stored in startTimeDisplay before the check. If accepted, it
                // is shown and startTime is parsed from it with seconds 00; otherwise the label
                // reverts to the default start text and startTime keeps its previous value.
                DateWheelPicker.showDateHourPicker(NewMessagePollActivity.this, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        String dateText = (String) v.getTag();
                        String todayText = DateWheelPicker.replaceTodayText(NewMessagePollActivity.this, dateText);
                        startTimeDisplay = todayText;
                        if (checkStartTime()) {
                            startTimeText.setText(startTimeDisplay);
                            startTime = DateUtils
                                .parseDateTimeWithPattern(getString(R.string.mx_date_format_y_m_d_h_m_s), todayText + ":00");
                        } else {
                            startTimeText.setText(R.string.mx_poll_default_start_time);
                        }
                    }
                }, null);
            }
        });

        RelativeLayout confirmItem = (RelativeLayout) newMessagePollItem.findViewById(R.id.poll_confirm_item);
        confirmText = (TextView) confirmItem.findViewById(R.id.poll_confirm);
        confirmItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Works like the start picker, except that a rejected stop time leaves the label
                // and stopTime unchanged.
                DateWheelPicker.showDateHourPicker(NewMessagePollActivity.this, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        String dateText = (String) v.getTag();
                        String todayText = DateWheelPicker.replaceTodayText(NewMessagePollActivity.this, dateText);
                        stopTimeDisplay = todayText;
                        if (checkStopTime()) {
                            confirmText.setText(stopTimeDisplay);
                            stopTime = DateUtils
                                .parseDateTimeWithPattern(getString(R.string.mx_date_format_y_m_d_h_m_s), todayText + ":00");
                        }
                    }
                }, null);
            }
        });

        hideAtPersonBar();
        //support forward
        MXThemeSwitch switcher = (MXThemeSwitch) this.findViewById(R.id.switch_mx_allow_share);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                allowShare = isChecked;
            }
        });
    }
}
