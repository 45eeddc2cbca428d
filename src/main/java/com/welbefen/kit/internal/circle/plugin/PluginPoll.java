/*
 * Renders a poll card inside a message row, showing either a selectable option list or a
 * percentage result list, and submits the user's choices. createView inflates the card and stores
 * its views. bindMessage then reads the vote from the message and derives the choice mode, the
 * allowed counts and the earlier selection. From the start and end dates, whether the user has
 * voted and whether results are visible, it picks the panel to show. showOptions and showRates
 * swap between the two panels and rewire the buttons. submitVote validates the selection, sends it
 * through VoteService and, on success, stores the returned vote on the message and notifies the
 * listener.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.ArrayList;

import unnamed.CacheManager;
import unnamed.MessageActionListener;

public class PluginPoll extends MessagePlugin {
    MessagePO message;
    WBVoteAttachmentPO vote;
    TextView titleText;
    LinearLayout rateView;
    LinearLayout radioGroup;
    Button voteButton;
    Button modifyButton;
    TextView countText;
    TextView countdownText;
    TextView timeTitle;
    TextView countTitle;
    /**
     * Set to whichever panel showOptions or showRates drew last.
     */
    PanelType panelType;
    /**
     * Whether the vote lets users see results; it controls the result link in the option panel and
     * whether that link gets a click handler.
     */
    boolean showResult = true;
    RelativeLayout rateLayout;
    RelativeLayout optionLayout;
    /**
     * maxQuantity and minQuantity are kept as the vote's strings and default to "1". A value of
     * "0" or the resource's no-limit text means no bound; any other value is parsed as an integer.
     */
    private String maxQuantity;
    public View itemView;
    /**
     * Option indexes already chosen, split from the vote's comma-separated select_index, so "1,3"
     * becomes ["1","3"]; the array is empty when select_index is null.
     */
    private String[] selectedIndexes;
    TextView resultButton;
    private boolean singleChoice = true;
    private boolean canModify;
    private boolean hasVoted;
    private String minQuantity;
    public Context context;
    MessageActionListener listener;
    /**
     * Options currently picked in the option panel. showOptions resets the list and refills it
     * from selectedIndexes, clicks change it, and submitVote sends it.
     */
    ArrayList<WBVoteOptionPO> selectedOptions;
    ImageView verticalLine;
    VoteService voteService;
    ArrayList<WBVoteOptionPO> options;
    int userId;

    public PluginPoll(Context context, MessageActionListener listener) {
        this.context = context;
        this.listener = listener;
        voteService = new VoteService();
        userId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    enum PanelType {
        RATE, OPTION
    }

    /**
     * A linear search with TextUtils.equals, so a null entry matches a null str.
     */
    private boolean containsString(String[] array, String str) {
        for (String tmp : array)
            if (TextUtils.equals(tmp, str)) {
                return true;
            }
        return false;
    }

    /**
     * True only while now is before the end date. An end date that formats to null or empty parses
     * to 0, so the vote then counts as expired.
     */
    private boolean isNotExpired() {
        long currentTime = System.currentTimeMillis();
        long end = parseDate(vote.getEnd_date());
        if (currentTime < end) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null start date counts as already started; otherwise the vote has started once now reaches
     * the parsed start.
     */
    private boolean isStarted() {
        long currentTime = System.currentTimeMillis();
        if (vote.getStart_date() == null)
            return true;
        long start = parseDate(vote.getStart_date());
        if (currentTime >= start) {
            return true;
        } else {
            return false;
        }
    }

    private void showModifyDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.mx_prompt_info));
        builder.setMessage(R.string.mx_can_not_modify);
        builder.setPositiveButton(R.string.mx_ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitVote();
            }
        });
        builder.setNegativeButton(R.string.mx_cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Serves both the vote and modify buttons. Enabled gives the blue frame with name-colored
     * text; disabled gives the grey solid background with white text.
     */
    private void setVoteButtonState(Button voteButton, boolean isEnable) {
        voteButton.setEnabled(isEnable);

        if (isEnable) {
            int green = R.color.mx_text_circle_name_color;
            voteButton.setBackground(context.getResources().getDrawable(R.drawable.mx_btn_circle_blue_frame_normal));
            voteButton.setTextColor(context.getResources().getColor(green));
        } else {
            voteButton.setBackground(context.getResources().getDrawable(R.drawable.mx_btn_circle_grey_solid_bg));
            voteButton.setTextColor(context.getResources().getColor(R.color.mx_white));
        }
    }

    /**
     * Attaches a handler to each row currently in radioGroup, so it has to run after showOptions
     * adds the rows. The handlers read singleChoice, selectedOptions and maxQuantity at click
     * time, not at binding time.
     */
    private void bindOptionClicks(LinearLayout radioGroup, boolean isStarted) {
        final boolean voteStarted = isStarted;

        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = radioGroup.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Before the start date, a click only shows the not-started toast and changes
                    // nothing.
                    if (!voteStarted) {
                        KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_toast_vote_unStart), 0);
                        return;
                    }
                    // In single choice, the previous pick is unchecked by using its option index
                    // as the row position in radioGroup, and the clicked row's option then
                    // replaces it.
                    if (singleChoice) {
                        if (selectedOptions.size() != 0) {
                            int index = selectedOptions.get(0).getIndex();
                            selectedOptions.clear();
                            LinearLayout selectedItem = (LinearLayout) radioGroup.getChildAt(index);
                            ImageView radio = (ImageView) selectedItem.findViewById(R.id.mx_vote_option_img_radio);
                            setCheckState(radio, false);
                        }
                        WBVoteOptionPO option = (WBVoteOptionPO) v.getTag();
                        selectedOptions.add(option);
                        ImageView radio = (ImageView) v.findViewById(R.id.mx_vote_option_img_radio);
                        setCheckState(radio, true);
                    } else {
                        // Multiple choice toggles the clicked option, but refuses an addition with
                        // a toast once the cap is reached. With maxQuantity "2" and two options
                        // picked, a third click only shows the limit toast.
                        ImageView checkbox = (ImageView) v.findViewById(R.id.mx_vote_option_img_check);
                        WBVoteOptionPO option = (WBVoteOptionPO) v.getTag();
                        if (selectedOptions.contains(option)) {
                            selectedOptions.remove(option);
                            setCheckState(checkbox, false);
                        } else {
                            if (!TextUtils.equals("0", maxQuantity) && !TextUtils.equals(context.getResources().getString(R.string.mx_poll_option_no_limit), maxQuantity) && selectedOptions.size() >= Integer.parseInt(maxQuantity)) {
                                KitCommonUtils.showToast(context, String.format(context.getResources().getString(R.string.mx_toast_max_limit_count), maxQuantity), Toast.LENGTH_SHORT);
                            } else {
                                selectedOptions.add(option);
                                setCheckState(checkbox, true);
                            }
                        }
                    }

                    // The vote button ends up enabled exactly when at least one option is picked.
                    if (selectedOptions.isEmpty()) {

                        setVoteButtonState(voteButton, false);
                        voteButton.setEnabled(false);

                    } else {
                        setVoteButtonState(voteButton, true);
                        voteButton.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * A checked image uses the complete-checkbox drawable tinted with the current theme color
     * through SRC_IN; an unchecked image uses the plain checkbox drawable.
     */
    private void setCheckState(ImageView imageView, boolean isCheck) {
        if (isCheck) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.mx_task_status_checkbox_bg_complete);
            drawable.setColorFilter(ThemeUtils.currentColor(context), PorterDuff.Mode.SRC_IN);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.mx_task_status_checkbox_bg));
        }
    }

    /**
     * Normalizes the string to the yyyy-M-d HH:mm:ss pattern before parsing, and returns 0 when
     * formatting yields null or empty.
     */
    private long parseDate(String str) {
        str = DateUtils.formatDateString(str, "yyyy-M-d HH:mm:ss");
        if (str == null || "".equals(str)) {
            return 0;
        }
        long date = DateUtils.parseSimpleDateTime(str);
        return date;
    }

    /**
     * Nothing is updated when the message has no vote. Otherwise the order matters: the choice
     * mode, limits and selectedIndexes must be set before showOptions or showRates read them.
     */
    @Override
    public void bindMessage(MessagePO data, boolean isInvite) {
        this.message = data;
        vote = data.getMessageItemPO().getVoteVO();
        if (vote == null) {
            return;
        }

        // Reset to enabled first; the panel method called below settles its final state.
        setVoteButtonState(voteButton, true);

        Resources res = context.getResources();
        String countStr = String.format(res.getString(R.string.mx_ballot_count), String.valueOf(vote.getUsers_voted()));
        titleText.setText("#" + vote.getTitle() + "#");
        options = vote.getOptions();
        showResult = vote.isSee_result();
        canModify = vote.isCan_modify();
        hasVoted = vote.isHas_voted();
        // Missing limits default to "1", so a vote that has neither limit is single choice.
        minQuantity = vote.getMin_option_quantity() == null ? "1" : vote.getMin_option_quantity();
        maxQuantity = vote.getMax_option_quantity() == null ? "1" : vote.getMax_option_quantity();
        String selectId = vote.getSelect_index();
        selectedIndexes = new String[0];
        if (selectId != null)
            if (selectId.contains(",")) {
                selectedIndexes = selectId.split(",");
            } else {
                selectedIndexes = new String[]{selectId};
            }
        selectedOptions = new ArrayList<WBVoteOptionPO>();

        // Single choice applies only when both limits are exactly "1"; min "1" with max "3" gives
        // checkboxes.
        if (TextUtils.equals(maxQuantity, "1") && TextUtils.equals(minQuantity, "1")) {
            singleChoice = true;
        } else {
            singleChoice = false;
        }
        // An open, started vote shows results if the user voted and results are visible, a locked
        // option list if the user voted without visible results, and an editable list if not
        // voted. An open vote that has not started shows a disabled list. An expired vote shows
        // results with the modify button hidden.
        if (isNotExpired()) {
            String end = DateUtils.formatDateString(vote.getEnd_date(), "yyyy-M-d HH:mm");

            if (isStarted()) {
                timeTitle.setText(res.getString(R.string.mx_vote_countdown));
                countdownText.setText(end);

                countTitle.setText(res.getString(R.string.mx_vote_number));
                countText.setText(countStr);
                if (hasVoted) {
                    if (showResult) {
                        showRates(options, false, false);
                    } else {
                        showOptions(options, true, true);
                    }
                } else {
                    showOptions(options, true, false);
                }
            } else {
                // Before the start, the labels shift: the time row shows the start date and the
                // count row shows the end date in place of the ballot count.
                String start = DateUtils.formatDateString(vote.getStart_date(), "yyyy-M-d HH:mm");
                timeTitle.setText(res.getString(R.string.mx_vote_startup));
                countdownText.setText(start);
                countTitle.setText(res.getString(R.string.mx_vote_countdown));
                countText.setText(end);
                showOptions(options, false, false);

            }

        } else {
            timeTitle.setText(res.getString(R.string.mx_vote_countdown));
            countdownText.setText(R.string.mx_vote_countdown_closed);
            countTitle.setText(res.getString(R.string.mx_vote_number));
            countText.setText(countStr);
            modifyButton.setVisibility(View.GONE);
            showRates(options, true, false);
        }

        // The modify button always reopens an editable option list, and this handler is set on
        // every bind whatever the state.
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(options, true, false);
            }
        });

        // The result link gets a handler only when results are visible, and that handler shows the
        // rates with a back button.
        if (showResult) {
            resultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRates(options, false, true);
                }
            });
        }
    }

    /**
     * Inflates the poll layout with no parent, adds it to convertView and keeps the views that
     * bindMessage and the panel methods write to, so it must run first.
     */
    @Override
    public void createView(View container, RelativeLayout convertView) {
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_message_type_poll_item, null);

        rateView = (LinearLayout) itemView.findViewById(R.id.vote_rate);
        modifyButton = (Button) itemView.findViewById(R.id.vote_modify_button);
        radioGroup = (LinearLayout) itemView.findViewById(R.id.vote_radio_group);
        voteButton = (Button) itemView.findViewById(R.id.vote_button);
        countTitle = (TextView) itemView.findViewById(R.id.vote_count_title);
        countText = (TextView) itemView.findViewById(R.id.vote_count);
        countdownText = (TextView) itemView.findViewById(R.id.vote_countdown);
        timeTitle = (TextView) itemView.findViewById(R.id.vote_time_title);
        titleText = (TextView) itemView.findViewById(R.id.vote_title);
        rateLayout = (RelativeLayout) itemView.findViewById(R.id.vote_rate_layout);
        optionLayout = (RelativeLayout) itemView.findViewById(R.id.vote_option_layout);
        resultButton = (TextView) itemView.findViewById(R.id.view_vote_result);

        verticalLine = (ImageView) itemView.findViewById(R.id.mx_vote_v_line);
        convertView.addView(itemView);

    }


    /**
     * Rebuilds the option panel from scratch. started enables interaction, and voted draws the
     * locked state, whose button reopens the panel unlocked.
     */
    public void showOptions(final ArrayList<WBVoteOptionPO> options, final boolean started, final boolean voted) {
        panelType = PanelType.OPTION;
        rateLayout.setVisibility(View.GONE);
        optionLayout.setVisibility(View.VISIBLE);
        modifyButton.setVisibility(View.GONE);
        selectedOptions.clear();


        // The result link and its divider appear only when the vote has started and results are
        // visible.
        if (started) {
            if (!showResult) {
                verticalLine.setVisibility(View.INVISIBLE);
                resultButton.setVisibility(View.INVISIBLE);
            } else {
                verticalLine.setVisibility(View.VISIBLE);
                resultButton.setVisibility(View.VISIBLE);
            }
            if (voted) {
                if (canModify) {
                    setVoteButtonState(voteButton, true);
                    voteButton.setEnabled(true);
                    voteButton.setText(R.string.mx_vote_modify);
                } else {
                    setVoteButtonState(voteButton, false);
                    voteButton.setEnabled(false);
                    voteButton.setText(R.string.mx_is_voted);
                }
            } else {
                setVoteButtonState(voteButton, true);
                voteButton.setEnabled(true);
                voteButton.setText(R.string.mx_vote);
            }
        } else {
            verticalLine.setVisibility(View.INVISIBLE);
            resultButton.setVisibility(View.INVISIBLE);
            setVoteButtonState(voteButton, false);
            voteButton.setEnabled(false);
            voteButton.setText(R.string.mx_toast_vote_unStart);
        }


        // Rows are rebuilt on every call, and each row gets its option as a tag so the click
        // handlers can retrieve it.
        LinearLayout radioGroup = this.radioGroup;
        radioGroup.removeAllViews();

        if (options == null) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            WBVoteOptionPO option = options.get(i);
            LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mx_message_type_poll_radio_button_item, null);
            ImageView radio = (ImageView) item.findViewById(R.id.mx_vote_option_img_radio);
            ImageView check = (ImageView) item.findViewById(R.id.mx_vote_option_img_check);
            TextView text = (TextView) item.findViewById(R.id.mx_vote_option_text);
            item.findViewById(R.id.divide);
            text.setText(option.getName());

            // Each row holds both a radio image and a checkbox image. singleChoice decides which
            // one is visible, and both start unchecked.
            if (singleChoice) {
                setCheckState(radio, false);
                setCheckState(check, false);
                radio.setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
            } else {
                setCheckState(radio, false);
                setCheckState(check, false);
                radio.setVisibility(View.GONE);
                check.setVisibility(View.VISIBLE);
            }

            radioGroup.addView(item);
            // Options whose index appears in selectedIndexes start checked and are added to
            // selectedOptions; select_index "2" checks the option with index 2.
            if (containsString(selectedIndexes, "" + option.getIndex())) {
                if (singleChoice) {
                    setCheckState(radio, true);
                    radio.setVisibility(View.VISIBLE);
                    check.setVisibility(View.GONE);
                } else {
                    setCheckState(check, true);
                    radio.setVisibility(View.GONE);
                    check.setVisibility(View.VISIBLE);
                }
                selectedOptions.add(option);
            }
            item.setTag(option);
        }

        // In voted mode the rows get no click handlers, so the selection cannot change until the
        // vote button reopens the panel as unvoted.
        if (!voted) {
            bindOptionClicks(radioGroup, started);
        }

        // This overrides the button state set above: with nothing selected, or with a vote that
        // cannot be modified, the button is disabled, and otherwise it is enabled.
        if (selectedOptions.size() == 0) {
            setVoteButtonState(voteButton, false);
            voteButton.setEnabled(false);
        } else if (voted && !canModify) {
            setVoteButtonState(voteButton, false);
            voteButton.setEnabled(false);
        } else {
            setVoteButtonState(voteButton, true);
            voteButton.setEnabled(true);
        }

        // In voted mode the button redraws the panel with voted false while keeping started;
        // otherwise it submits.
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voted) {
                    showOptions(options, started, false);
                } else {
                    submitVote();
                }
            }
        });
    }

    /**
     * hideButton removes the modify button. Otherwise isShowBack turns it into a back button, and
     * without isShowBack its label and enabled state follow canModify. Its click handler is set in
     * bindMessage.
     */
    public void showRates(ArrayList<WBVoteOptionPO> options, boolean hideButton, boolean isShowBack) {
        panelType = PanelType.RATE;
        optionLayout.setVisibility(View.GONE);
        rateLayout.setVisibility(View.VISIBLE);
        if (hideButton) {
            modifyButton.setVisibility(View.GONE);
        } else {
            if (isShowBack) {
                modifyButton.setVisibility(View.VISIBLE);
                modifyButton.setText(R.string.mx_back);
                modifyButton.setEnabled(true);
                setVoteButtonState(modifyButton, true);
            } else {
                if (canModify) {
                    modifyButton.setVisibility(View.VISIBLE);
                    modifyButton.setText(R.string.mx_vote_modify);
                    modifyButton.setEnabled(true);
                    setVoteButtonState(modifyButton, true);
                } else {
                    modifyButton.setVisibility(View.VISIBLE);
                    modifyButton.setText(R.string.mx_is_voted);
                    modifyButton.setEnabled(false);
                    setVoteButtonState(modifyButton, false);
                }
            }
        }

        LinearLayout rateView = this.rateView;
        rateView.removeAllViews();

        // Percentages are taken against the vote's total voter count, and 0 voters gives 0 for
        // every option.
        int total = vote.getUsers_voted();
        if (options == null) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            WBVoteOptionPO option = options.get(i);
            View rate = LayoutInflater.from(context).inflate(R.layout.mx_common_progress_bar, null);
            String optionName = option.getName();
            // 计算所占比例
            double rateInt = 0;
            if (total != 0) {
                // Rounded to one decimal: 1 of 3 voters gives 33.333, times 10 is 333.33, rounded
                // to 333, divided by 10.0 is 33.3. The bar gets 33 and the label shows 33.3%.
                rateInt = Math.round(((double) option.getUsers_count() * 100 / (double) total) * 10) / 10.0;
            }
            TextView desc = (TextView) rate.findViewById(R.id.option_desc);
            ProgressBar progressBar = (ProgressBar) rate.findViewById(R.id.progress_bar);
            TextView rateText = (TextView) rate.findViewById(R.id.rate);
            progressBar.setProgress((int) rateInt);
            desc.setText(optionName);
            rateText.setText(rateInt + "%");
            rateView.addView(rate);
        }
    }

    /**
     * Checks in order that the vote is still open, that something is selected and that the minimum
     * count is met, showing a toast and stopping at the first failure. For example, minQuantity
     * "2" with one pick is refused.
     */
    public void submitVote() {
        if (!isNotExpired()) {
            KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_toast_vote_expired), 0);
            return;
        }
        if (selectedOptions.size() == 0) {
            KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_toast_vote_select_needed), Toast.LENGTH_SHORT);
            return;
        }
        if (!(TextUtils.equals("0", minQuantity) || TextUtils.equals(context.getResources().getString(R.string.mx_poll_option_no_limit), minQuantity)) && selectedOptions.size() < Integer.parseInt(minQuantity)) {
            String str = String.format(context.getResources().getString(R.string.mx_toast_min_limit_count), minQuantity);
            KitCommonUtils.showToast(context, str, Toast.LENGTH_SHORT);
            return;
        }

        // The vote is read again from the message for its API url.
        final WBVoteAttachmentPO data = message.getMessageItemPO().getVoteVO();

        // 封装信息：
        StringBuilder paramter = new StringBuilder();
        // Indexes are joined with a comma after each one, so options 0 and 2 give "0,2,".
        for (WBVoteOptionPO option : selectedOptions) {
            paramter.append(option.getIndex());
            paramter.append(",");
        }
        // hasVoted is sent along with the joined indexes. The ServiceCallback receives the
        // context, true, and the warning title and in-progress text, and failure only defers to
        // it.
        voteService.vote(data.getApi_url(), paramter.toString(), hasVoted, new ServiceCallback(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {

                super.failure(error);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                String promptMsg = null;

                // Only a returned WBVoteAttachmentPO replaces the message's vote and triggers
                // messageDataChange. Any other result leaves the message unchanged and passes a
                // null prompt to the toast.
                if (obj instanceof WBVoteAttachmentPO) {
                    WBVoteAttachmentPO newVote = (WBVoteAttachmentPO) obj;
                    message.getMessageItemPO().setVoteVO(newVote);
                    listener.messageDataChange(message);
                    promptMsg = mContext.getResources().getString(R.string.mx_toast_vote_success);
                }
                KitCommonUtils.showToast(mContext, promptMsg, Toast.LENGTH_SHORT);
            }
        });
    }
}
