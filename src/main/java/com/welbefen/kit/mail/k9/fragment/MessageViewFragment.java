/*
 * Shows one mail message and drives its TNEF attachment handling. onActivityCreated takes a
 * MessageReference from saved state or arguments, and displayMessage asks MessagingController to
 * load that message. The nested MessageViewListener receives header, body, failure and attachment
 * events and posts its UI work through MessageViewHandler onto the main looper. When the message
 * holds a TNEF attachment, the fragment downloads that attachment, writes it locally and extracts
 * it into a per-uid folder under the kit's mail download root; progress is kept per uid as
 * "attr_tnef_state_" and "attr_tnef_count_" key values, so a later visit can skip the work or
 * report the earlier failure. The host activity must implement MessageViewFragmentListener, which
 * receives the reply, forward, removal, subject and progress calls.
 */
package com.welbefen.kit.mail.k9.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.ChooseFolder;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.MessageReference;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.controller.MailSyncListener;
import com.welbefen.kit.mail.k9.crypto.PgpController;
import com.welbefen.kit.mail.k9.crypto.PgpData;
import com.welbefen.kit.mail.k9.helper.AttachmentFileHelper;
import com.welbefen.kit.mail.k9.helper.StringHelper;
import com.welbefen.kit.mail.k9.helper.TextMatchUtils;
import com.welbefen.kit.mail.k9.helper.FilePickerHelper;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.MailAttachmentInfo;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Part;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.mail.k9.mail.TaskQueue;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.mail.k9.view.AttachmentView;
import com.welbefen.kit.mail.k9.view.MessageHeader;
import com.welbefen.kit.mail.k9.view.SingleMessageView;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.openintents.openpgp.OpenPgpSignatureResult;

import unnamed.AttachmentAdapter;
import unnamed.AttachmentWriteCallback;

public class MessageViewFragment extends Fragment implements View.OnClickListener, PgpController.Listener, ConfirmDialogFragment.Listener {

    /**
     * Stores the reference under ARG_REFERENCE. onActivityCreated reads it back only when there is
     * no saved instance state.
     */
    public static MessageViewFragment newInstance(MessageReference reference) {
        MessageViewFragment fragment = new MessageViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_REFERENCE, reference);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Used to temporarily store the destination folder for refile operations if a confirmation
     * dialog is shown.
     */
    private String mDstFolder;
    /**
     * Identifies the shown message by account uuid, folder name and uid. Every load callback in
     * MessageViewListener compares those three fields with its arguments and drops events for any
     * other message.
     */
    private MessageReference mMessageReference;
    /**
     * The no-argument instance uses the looper of the thread that creates the fragment. onCreate
     * replaces it with one on the activity's main looper, so runnables posted from listener
     * callbacks run on the UI thread.
     */
    MessageViewHandler handler = new MessageViewHandler();
    /**
     * Stays null until loadMessageForViewBodyAvailable assigns it. Reply, forward, flag, copy and
     * delete paths check it for null and do nothing until a body has arrived.
     */
    private Message mMessage;
    private MessagingController mController;
    private Account mAccount;
    private MessageViewFragmentListener mFragmentListener;
    /**
     * Replaced by a fresh instance when displayMessage is asked to reset it, and restored from
     * saved state in onActivityCreated. Reply and forward hand it to the listener as it stands.
     */
    private PgpData mPgpData;

    /**
     * Package-visible so the TNEF helper classes (SaveAttachmentsTask, TnefExtractCallback) can
     * reach the adapter.
     */
    AttachmentAdapter attachmentAdapter;
    private GridView attachmentGrid;
    private RelativeLayout parsingLayout;
    private ProgressBar normalProgress;
    private ProgressBar errorProgress;
    private TextView parseText;
    /**
     * Built anew by each downloadAttachments call. Each finished attachment write in
     * loadAttachmentFinished calls runNext on it, so queued downloads start one after another.
     */
    private TaskQueue attachmentTasks;
    private TextView retryText;
    private ImageView replyButton;
    private TextView replyText;
    private ImageView replyAllButton;
    private TextView replyAllText;
    private ImageView forwardButton;
    private TextView forwardText;
    private LayoutInflater inflater;
    private SingleMessageView messageView;
    private ScrollView scrollView;


    private LinearLayout optionMenu;
    /**
     * {@code true} after {@link #onCreate(Bundle)} has been executed.
     */
    private boolean mInitialized = false;

    /**
     * Holds the application context set in onAttach, not the activity. It is used for key-value
     * storage, strings and toasts.
     */
    Context context;

    /**
     * One listener instance is shared by every controller call this fragment makes, so all load
     * results pass through the same reference checks.
     */
    private MessageViewListener mMessageViewListener = new MessageViewListener();
    /**
     * Initial, empty list handed to the adapter in onCreateView; later lists replace it through
     * setAttachments.
     */
    private List<LocalStore.LocalAttachmentPart> attachments = new ArrayList<>();
    private long lastUpdateTime;

    /**
     * STATE_REFERENCE and ARG_REFERENCE share a key, but they live in different bundles: saved
     * instance state and fragment arguments.
     */
    private static final String STATE_REFERENCE = "reference";
    private static final String STATE_PGP_DATA = "pgpData";
    private static final String ARG_REFERENCE = "reference";

    /**
     * Built lazily on the first authentication failure and reused, so repeated failures show the
     * same dialog instead of stacking new ones.
     */
    private AlertDialog authErrorDialog;

    /**
     * Switches the fragment to a new message. It resolves the account from the reference's uuid,
     * optionally starts a fresh PgpData, clears the view and starts the asynchronous load. Results
     * arrive later through mMessageViewListener.
     */
    private void displayMessage(MessageReference reference, boolean resetPgpData) {
        mMessageReference = reference;
        if (MXMail.DEBUG) {
            String output = "MessageView displaying message " + mMessageReference;
        }
        MXLog.log("mxmail", "[MessageView displaying message = ]" + mMessageReference);
        // getActivity() must be non-null here, which holds because callers run after the fragment
        // is attached.
        mAccount = AccountManager.getInstance(getActivity().getApplicationContext()).getAccount(this.mMessageReference.accountUuid);
        if (resetPgpData) {
            mPgpData = new PgpData();
        }

        // Both views are reset before the load starts, so no header or body of the previous
        // message remains visible while the new one loads.
        messageView.resetView();
        messageView.resetHeaderView();

        // Returns before the message is available; headers, body, completion or failure are
        // delivered to mMessageViewListener's callbacks.
        mController.loadMessageForView(mAccount, mMessageReference.folderName, mMessageReference.uid, mMessageViewListener);

        // Call registered listeners
        mFragmentListener.onMessageChanged(mMessage);
    }

    /**
     * Guarded because it can run from posted runnables at a time when no listener has been
     * attached.
     */
    private void setProgressVisible(boolean visible) {
        if (mFragmentListener != null) {
            mFragmentListener.setProgress(visible);
        }
    }


    private void setSubject(String subject) {
        if (mFragmentListener != null) {
            mFragmentListener.displayMessageSubject(subject);
        }
    }


    /**
     * Opens the ChooseFolder screen with the account, current folder, last selected folder and the
     * message reference. onActivityResult reads back the chosen folder and the echoed reference,
     * keyed by requestCode.
     */
    private void startChooseFolder(int requestCode) {
        Intent intent = new Intent(getActivity(), ChooseFolder.class);
        intent.putExtra("com.fsck.k9.ChooseFolder_account", mAccount.getUuid());
        intent.putExtra("com.fsck.k9.ChooseFolder_curfolder", mMessageReference.folderName);
        intent.putExtra("com.fsck.k9.ChooseFolder_selfolder", mAccount.getLastSelectedFolderName());
        intent.putExtra("com.fsck.k9.ChooseFolder_message", mMessageReference);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the fragment tag used both to show and to find a dialog. For example, id 5 gives
     * "dialog-5"; Locale.US keeps the digits ASCII regardless of device locale.
     */
    private String dialogTag(int dialogId) {
        return String.format(Locale.US, "dialog-%d", dialogId);
    }

    /**
     * Creates a dialog fragment for one of three ids and shows it under dialogTag(dialogId). The
     * attachment progress dialog is created and targeted, but the method returns before show, so
     * only the delete and spam confirmations ever appear.
     */
    private void showDialog(int dialogId) {
        MXLog.d("MXMail", "[showDialog]dialogId:" + dialogId);
        DialogFragment fragment;

        if (dialogId == R.id.mx_dialog_confirm_delete) {
            String title = getString(R.string.mx_mail_dialog_confirm_delete_title);
            String message = getString(R.string.mx_mail_dialog_confirm_delete_message);
            String confirmText = getString(R.string.mx_mail_dialog_confirm_delete_confirm_button);
            String cancelText = getString(R.string.mx_mail_dialog_confirm_delete_cancel_button);

            fragment = ConfirmDialogFragment.create(dialogId, title, message,
                                                    confirmText, cancelText);
        } else if (dialogId == R.id.mx_dialog_confirm_spam) {
            String title = getString(R.string.mx_mail_dialog_confirm_spam_title);
            // Quantity 1 selects the single-message form of the plural string.
            String message = getResources().getQuantityString(R.plurals.mx_mail_dialog_confirm_spam_message, 1);
            String confirmText = getString(R.string.mx_mail_dialog_confirm_spam_confirm_button);
            String cancelText = getString(R.string.mx_mail_dialog_confirm_spam_cancel_button);

            fragment = ConfirmDialogFragment.create(dialogId, title, message, confirmText, cancelText);
        } else if (dialogId == R.id.mx_dialog_attachment_progress) {
            String message = getString(R.string.mx_mail_dialog_attachment_progress_title);
            fragment = AttachmentProgressFragment.create(null, message);

        } else {
            // Any id other than the three handled above is rejected with an unchecked exception.
            throw new RuntimeException("Called showDialog(int) with unknown dialog id.");
        }

        // Lets ConfirmDialogFragment report back to onDialogConfirmed, with dialogId passed as the
        // requestCode.
        fragment.setTargetFragment(this, dialogId);
        if (dialogId == R.id.mx_dialog_attachment_progress) {
            return;
        }
        fragment.show(getFragmentManager(), dialogTag(dialogId));
    }

    /**
     * Dismisses the dialog shown under dialogTag(dialogId). It does nothing when there is no
     * fragment manager, when this fragment is being removed or detached, or when no dialog with
     * that tag is found.
     */
    private void removeDialog(final int dialogId) {
        MXLog.d("MXMail", "[removeDialog]dialogId:" + dialogId);
        FragmentManager fm = getFragmentManager();

        if (fm == null || isRemoving() || isDetached()) {
            return;
        }

        // Make sure the "show dialog" transaction has been processed when we call
        // findFragmentByTag() below. Otherwise the fragment won't be found and the dialog will
        // never be dismissed.
        fm.executePendingTransactions();

        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(dialogTag(dialogId));
        if (fragment != null) {
            // Any exception from dismiss is logged and swallowed, so a failed dismissal never
            // propagates to the caller.
            try {
                fragment.dismiss();
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    /**
     * Callbacks the host activity must provide; onAttach casts the activity to this type and fails
     * if it does not implement it.
     */
    public interface MessageViewFragmentListener {
        public void onMessageRemoved(MessageReference ref);

        /**
         * extraDataToDownloadList carries the files extracted from a TNEF attachment when
         * forwarding such a message, and is null for a plain forward.
         */
        public void onForward(Message message, PgpData pgpData, List<MailAttachmentInfo> extraDataToDownloadList);

        public void onReply(Message message, PgpData pgpData);

        public void onReplyAll(Message message, PgpData pgpData);

        public void onMessageChanged(Message message);

        public void onDeleteStarted();

        public void messageHeaderViewAvailable(MessageHeader messageHeader);

        public void displayMessageSubject(String text);

        public void setProgress(boolean visible);
    }

    /**
     * Clears loadingAttachments on the caller's thread right away, then posts the UI change.
     * errorType 999 is the state TnefExtractCallback stores when extraction produced no files; it
     * shows an empty attachment grid. Types 1 and 2 show the error bar, the matching text, the
     * retry link and restored menu buttons. Any other value sets a null text through
     * getTnefErrorText.
     */
    final void onTnefFailed(final int errorType) {
        loadingAttachments = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorType == 999) {
                    showAttachments(new ArrayList<LocalStore.LocalAttachmentPart>());
                } else {
                    normalProgress.setVisibility(View.GONE);
                    errorProgress.setVisibility(View.VISIBLE);
                    errorProgress.setIndeterminateDrawable(null);
                    parseText.setText(getTnefErrorText(errorType));
                    retryText.setVisibility(View.VISIBLE);
                    updateMenuButtons();
                }
            }
        });
    }

    /**
     * Maps stored TNEF states to text: 1 is the download failure, 2 is the parse failure, and
     * anything else gives null. parseTnefIfNeeded also uses it for logging.
     */
    private String getTnefErrorText(int errorType) {
        if (errorType == 1) {
            return getString(R.string.mx_mail_message_tnef_download_failure);
        } else if (errorType == 2) {
            return getString(R.string.mx_mail_message_tnef_parse_failure);
        }
        return null;

    }

    /**
     * Swaps the parsing layout for the grid and makes the given list the adapter's data. An empty
     * list yields a count of 0 and an empty grid.
     */
    final void showAttachments(List<LocalStore.LocalAttachmentPart> AttachmentLists) {
        parsingLayout.setVisibility(View.GONE);
        attachmentGrid.setVisibility(View.VISIBLE);
        messageView.setAttachmentCount(AttachmentLists.size());
        attachmentAdapter.setAttachments(AttachmentLists);
        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Enters the TNEF loading state. Setting loadingAttachments makes the option menu ignore
     * reply, reply-all and forward taps, and the grey text and disabled icons signal this until
     * updateMenuButtons restores them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showTnefLoading() {
        loadingAttachments = true;
        parsingLayout.setVisibility(View.VISIBLE);
        attachmentGrid.setVisibility(View.GONE);
        normalProgress.setVisibility(View.VISIBLE);
        errorProgress.setVisibility(View.GONE);
        parseText.setText(getString(R.string.mx_mail_message_attachment_parse_loading));
        retryText.setVisibility(View.GONE);
        replyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_30));
        replyAllText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_30));
        forwardText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_30));
        replyButton.setBackgroundResource(R.drawable.mx_mail_menu_reply_disabled);
        replyAllButton.setBackgroundResource(R.drawable.mx_mail_menu_reply_all_disabled);
        forwardButton.setBackgroundResource(R.drawable.mx_mail_menu_forward_disabled);
    }

    /**
     * Request codes for startActivityForResult. They are checked only after the account's crypto
     * provider has declined the result.
     */
    private static final int REQUEST_MOVE_FOLDER = 1;
    private static final int REQUEST_COPY_FOLDER = 2;
    private static final int REQUEST_FORWARD_FILE_PICK = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crypto provider sees every result first; if it reports the result as handled,
        // nothing below runs.
        if (mAccount.getCryptoProvider().onActivityResult(this, requestCode, resultCode, data, mPgpData)) {
            return;
        }
        // Cancelled or failed results are ignored for all request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_MOVE_FOLDER || requestCode == REQUEST_COPY_FOLDER) {
            if (data == null) {
                return;
            }

            final String destFolder = data.getStringExtra("com.fsck.k9.ChooseFolder_newfolder");
            final MessageReference ref = (MessageReference) data.getParcelableExtra("com.fsck.k9.ChooseFolder_message");
            // Applies the choice only when the echoed reference equals the shown one, so a result
            // for a message that is no longer displayed is dropped.
            if (mMessageReference.equals(ref)) {
                mAccount.setLastSelectedFolderName(destFolder);
                switch (requestCode) {
                    case REQUEST_MOVE_FOLDER:
                        // The listener is told of the removal with a null reference before the
                        // move request is issued.
                        mFragmentListener.onMessageRemoved(null);
                        moveMessage(ref, destFolder);
                        break;
                    case REQUEST_COPY_FOLDER:
                        // The copy request is routed through replyToFolder, which calls
                        // copyMessage on the controller.
                        replyToFolder(ref, destFolder);
                        break;
                }

            }
        } else if (requestCode == REQUEST_FORWARD_FILE_PICK && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            final Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            String file_path = uri.getPath();

            if (file_path != null && attachmentView != null) {
                attachmentView.saveFile(new File(file_path));
            }
        }
    }

    /**
     * Set by onChooseFile when the user asks where to save an attachment. Both the picker callback
     * and onActivityResult save into it.
     */
    private AttachmentView attachmentView;

    /**
     * Turns every entry in the extraction folder (download root followed by folderName) into a
     * LocalAttachmentPart with Content-Type and Content-Disposition headers built from the file
     * name and length. folderName must be all digits, because each part id is
     * Long.parseLong(folderName + i). For example, folderName "42" and the fourth entry (i = 3)
     * give id 423.
     */
    final List<LocalStore.LocalAttachmentPart> loadAttachmentsFromDir(final String folderName) {
        String newPath = MXKit.getInstance().getKitConfiguration().getMailDownloadRootOut() + folderName;
        File dir = new File(newPath);
        File[] files = dir.listFiles();
        List<LocalStore.LocalAttachmentPart> list = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, and the method then
        // returns an empty list.
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                // Directory entries are kept as well: their path is rebuilt from the folder path
                // and the entry name, so they are wrapped like files.
                File f = files[i].isFile() ? files[i] : null;
                if (files[i].isDirectory()) {
                    String sourcePath = newPath + "/" + files[i].getName();
                    f = new File(sourcePath);
                }
                MXLog.log("mxmail", "[MessageViewFragment][createLocalPartByFile] source file path {} ", f != null ? f.getAbsolutePath() : "");
                try {
                    LocalStore.AttachmentDataSource source = new LocalStore.AttachmentDataSource(Uri.parse(f != null ? f.getAbsolutePath() : null), getActivity().getApplication());
                    // The trailing true and the concatenated id follow the scheme described above.
                    // Only MessagingException is caught, so a parse failure of the id leaves the
                    // loop.
                    LocalStore.LocalAttachmentPart bp = new LocalStore.LocalAttachmentPart(source, Long.parseLong(folderName + i), true);
                    String mimeType = MimeTypeUtil.getMimeTypeByFileName(f != null ? f.getName() : null);
                    bp.setEncoding(MimeTypeUtil.getEncodingForType(mimeType));
                    // The MIME type comes from the file name's extension, and the quoted name lets
                    // the adapter show the original file name.
                    bp.setHeader("Content-Type", String.format("%s;\r\n name=\"%s\"", mimeType, f != null ? f.getName() : null));
                    bp.addHeader("Content-Disposition", String.format(Locale.US, "attachment;\r\n filename=\"%s\";\r\n size=%d", f.getName(), f.length()));
                    list.add(bp);
                } catch (MessagingException ex) {
                    MXLog.log("mxmail", "[MessageViewFragment][createLocalPartByFile] create bp failed {} ", ex);
                }
            }
        }
        return list;
    }

    /**
     * Restores normal label colours and state-list backgrounds on the reply, reply-all and forward
     * buttons. It is called once TNEF work ends, whether it succeeded or failed.
     */
    final void updateMenuButtons() {
        replyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.mx_mail_message_tab_text_color));
        replyAllText.setTextColor(ContextCompat.getColor(getActivity(), R.color.mx_mail_message_tab_text_color));
        forwardText.setTextColor(ContextCompat.getColor(getActivity(), R.color.mx_mail_message_tab_text_color));

        Drawable replyDrawable = getResources().getDrawable(R.drawable.mx_mail_menu_reply);
        Drawable replyDrawable_selected = getResources().getDrawable(R.drawable.mx_mail_menu_reply_select);
        // SRC_IN replaces the selected drawable's colours with the current theme colour while
        // keeping its shape; the unselected drawable keeps its own colours.
        replyDrawable_selected.setColorFilter(ThemeUtils.currentColor(getActivity()), PorterDuff.Mode.SRC_IN);
        StateListDrawable replyBtnBg = ThemeUtils.addStateDrawable(getActivity(), replyDrawable,
                                                                   replyDrawable_selected, android
                                                                           .R.attr.state_selected);

        replyButton.setBackground(replyBtnBg);

        Drawable replyAllDrawable = getResources().getDrawable(R.drawable.mx_mail_menu_reply_all);
        Drawable replyAllDrawable_selected = getResources().getDrawable(R.drawable
                                                                                .mx_mail_menu_reply_all_select);
        replyAllDrawable_selected.setColorFilter(ThemeUtils.currentColor(getActivity()), PorterDuff
                .Mode.SRC_IN);
        StateListDrawable replyAllBtnBg = ThemeUtils.addStateDrawable(getActivity(),
                                                                      replyAllDrawable, replyAllDrawable_selected,
                                                                      android.R.attr.state_selected);
        replyAllButton.setBackground(replyAllBtnBg);

        Drawable forwardDrawable = getResources().getDrawable(R.drawable.mx_mail_menu_forward);
        Drawable forwardDrawable_selected = getResources().getDrawable(R.drawable
                                                                               .mx_mail_menu_forward_select);
        forwardDrawable_selected.setColorFilter(ThemeUtils.currentColor(getActivity()), PorterDuff
                .Mode.SRC_IN);
        StateListDrawable forwardBtnBg = ThemeUtils.addStateDrawable(getActivity(), forwardDrawable,
                                                                     forwardDrawable_selected,
                                                                     android.R.attr.state_selected);
        forwardButton.setBackground(forwardBtnBg);
    }

    /**
     * Decides how to handle the first attachment, treated as the TNEF container. If the original
     * file exists, the attachment is recorded as saved and the extracted entry count equals the
     * stored count, the extracted list is shown at once. Otherwise a nonzero stored state is
     * reported through onTnefFailed, and only state 0 starts a new download. For example, a stored
     * count of "3" with three extracted entries shows without network; with two it goes on.
     */
    private void parseTnefIfNeeded(Message message, SingleMessageView messageView) {
        // Assumes the list has at least one entry; callers reach here only after isTnefMessage has
        // matched the list.
        LocalStore.LocalAttachmentPart attachment = messageView.getAttachmentLists().get(0);
        if (attachment == null || message.getUid() == null) {
            MXLog.log("mxmail", "[MessageViewFragment] [needDownloadByLastStatement] " +
                    "attachment is null or message uid is null!");
            return;
        }
        String tnef_count_str = MXAPI.getInstance(context).getValue(context, "attr_tnef_count_" + mMessage.getUid());
        // A missing value counts as 0. So a saved original with an empty extraction folder and no
        // stored count matches (0 == 0) and shows an empty list.
        int currentTnefCount = TextUtils.isEmpty(tnef_count_str) ? 0 : Integer.parseInt(tnef_count_str);

        File originFile = MXMail.getAttachFile(message, AttachmentFileHelper.getInstance().getAttachmentName(attachment));
        List<LocalStore.LocalAttachmentPart> list = loadAttachmentsFromDir(message.getUid());
        if (originFile != null && AttachmentFileHelper.getInstance().isAttachmentSaved(context, mAccount, attachment)
                && list.size() == currentTnefCount) {
            MXLog.log("mxmail", "[MessageViewFragment] [needDownloadByLastStatement] No need to " +
                    "parse with exist tnef file {} ", originFile.getAbsolutePath());
            showAttachments(list);
            return;
        }
        String state = MXAPI.getInstance(context).getValue(context, "attr_tnef_state_" + message.getUid());
        int last_state = TextUtils.isEmpty(state) ? 0 : Integer.parseInt(state);
        MXLog.log("mxmail", "[MessageViewFragment] [needDownloadByLastStatement] last tnef attachment state {} " +
                "", getTnefErrorText(last_state));
        // A stored failure (1 or 2) or an empty result (999) is reported without trying again; the
        // retry link is the way to force a new download.
        if (last_state != 0) {
            onTnefFailed(last_state);
            return;
        }
        // The URI is computed only for the log line below.
        Uri uri = AttachmentProvider.getAttachmentUri(mAccount, attachment.getAttachmentId());
        MXLog.log("mxmail", "[MessageViewFragment] [needDownloadByLastStatement] before parse uri {}",
                  uri != null ? uri.toString() : "");
        // add is false here; forwardWithAttachmentCheck passes true when the user chooses to add
        // the attachments.
        startDownloadTnef(attachment, false);
    }

    /**
     * Does nothing when no body has loaded. Otherwise it tells the listener that deletion started,
     * asks the controller to delete, and 200 ms later on the main looper expunges the folder when
     * it is trash or deleted, then reports the removal.
     */
    private void deleteMessage() {
        if (mMessage != null) {
            mFragmentListener.onDeleteStarted();
            mController.deleteMessage(mMessageReference, null);
            new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
                                                                       @Override
                                                                       public void run() {
                                                                           if (isSpecialFolder(mMessageReference.folderName)) {
                                                                               mController.expunge(mAccount, mMessageReference.folderName, mMessageViewListener, null);
                                                                           }
                                                                           mFragmentListener.onMessageRemoved(mMessageReference);
                                                                       }
                                                                   }
                    , 200);
        }
    }

    /**
     * Shows the loading state, then asks the adapter to download the TNEF part with a listener
     * that records failure as state 1 or, on success, hands the downloaded part to startParseTnef.
     * A MessagingException while clearing the body is only logged, and the download still starts.
     */
    private void startDownloadTnef(final LocalStore.LocalAttachmentPart attachment, final boolean add) {
        showTnefLoading();
        MXLog.log("mxmail", "[MessageViewFragment] [startDownloadTnefAttachment] start download tnef file");

        try {
            attachment.setBody(null);
        } catch (MessagingException mex) {
            MXLog.log("mxmail", "[MessageViewFragment] [startDownloadTnefAttachment] set local part body null to" +
                    " continue fetching");
        }

        attachmentAdapter.downloadWithListener(attachment, false, new MailSyncListener() {
            @Override
            public void loadAttachmentFailed(Account account, Message message, Part part, Object tag, String typeMessage) {
                MXLog.log("mxmail", "[MessageViewFragment] [startDownloadTnefAttachment] download tnef file from " +
                        "remote failure {} ", typeMessage);
                // Persisting 1 makes later visits show the download error through
                // parseTnefIfNeeded instead of retrying on their own.
                MXAPI.getInstance(context).saveKeyValue(context, "attr_tnef_state_" + message.getUid(), String.valueOf(1));
                onTnefFailed(1);
            }

            @Override
            public void loadAttachmentFinished(Account account, final Message message, Part part, Object tag) {
                MXLog.log("mxmail", "[MessageViewFragment] [startDownloadTnefAttachment] download tnef file from " +
                        "remote succeed");
                final LocalStore.LocalAttachmentPart downloadedPart = (LocalStore.LocalAttachmentPart) part;
                MXLog.log("mxmail", "[MessageViewFragment] [needDownloadByLastStatement] save file new uri  {}",
                          AttachmentProvider.getAttachmentUri(mAccount, downloadedPart.getAttachmentId()).toString());

                // Continues only if the downloaded part's id matches one of the message view's
                // attachments. If none matches, nothing further runs and the loading state stays.
                List<LocalStore.LocalAttachmentPart> list = messageView.getAttachmentLists();
                int attachmentCount = list.size();
                for (int i = 0; i < attachmentCount; i++) {
                    long id = list.get(i).getAttachmentId();
                    if (downloadedPart != null && downloadedPart.getAttachmentId() == id) {
                        MXLog.log("mxmail", "[MessageViewFragment] [needDownloadByLastStatement] save file uri " +
                                "form message {}", AttachmentProvider.getAttachmentUri(mAccount, list.get(i).getAttachmentId()).toString());
                        // Passes both the original attachment, whose name locates the written
                        // file, and the downloaded part, which is the one actually written.
                        startParseTnef(message, attachment, downloadedPart, add);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Writes the downloaded part to local storage through the adapter. TnefParseCallback then
     * extracts the written file. If the write cannot start, the menu buttons are restored, but
     * loadingAttachments is not cleared here.
     */
    private void startParseTnef(Message originMessage, LocalStore.LocalAttachmentPart originAttachment,
                                LocalStore.LocalAttachmentPart attachment, boolean add) {
        try {
            MXLog.log("mxmail", "[MessageViewFragment] [startParseAttachment] start parse tnef file...");

            attachmentAdapter.cancelTimerAndWrite(attachment, false, new TnefParseCallback(this, originMessage, originAttachment));
        } catch (MessagingException e) {
            MXLog.log("mxmail", "[MessageViewFragment] [startParseAttachment] parse message exception {} ", e);
            updateMenuButtons();
        }
    }

    /**
     * True from showTnefLoading until onTnefFailed or TnefExtractCallback.onTnefExtracted clears
     * it. While true, reply, reply-all and forward taps are ignored and onResume does not start
     * another parse.
     */
    boolean loadingAttachments = false;

    /**
     * This executor just calls the submitted task synchronously.
     */
    final Executor directExecutor = new Executor() {
        // Used by downloadAttachments' TaskQueue, so each queued download starts on whichever
        // thread calls runNext.
        @Override
        public void execute(Runnable r) {
            r.run();
        }
    };

    /**
     * Creates the main-looper handler and gets the controller before any view or load exists.
     * isCreated reports mInitialized, which is set last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MessageViewHandler(getActivity().getMainLooper());
        setHasOptionsMenu(true);
        mController = MessagingController.getInstance(getActivity().getApplication());
        mInitialized = true;
    }

    /**
     * Inflates the message layout with the message-view theme and wires the option menu,
     * attachment grid, TNEF progress views and message view. mFragmentListener must already be set
     * by onAttach, because the header view is handed to it before returning.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context searchContext = inflater.getContext();
        // Wrapping the inflater's context with the message-view theme makes every view in this
        // layout take that theme's attributes.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(searchContext, MXMail.getK9ThemeResourceId(MXMail
                                                                                                                  .getK9MessageViewTheme()));
        this.inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = this.inflater.inflate(R.layout.mx_mail_message, container, false);

        optionMenu = (LinearLayout) view.findViewById(R.id.mx_message_list_option_menu);
        setupOptionMenu();

        attachmentGrid = (GridView) view.findViewById(R.id.gv_mx_mail_message);
        // On first creation mMessage and mAccount are still null;
        // loadMessageForViewHeadersAvailable and loadMessageForViewFinished give the adapter the
        // account and message later.
        attachmentAdapter = new AttachmentAdapter(getActivity(), this.mMessage, mAccount, mController,
                                                  this.mMessageViewListener, attachments);
        attachmentGrid.setAdapter(attachmentAdapter);

        parsingLayout = (RelativeLayout) view.findViewById(R.id.rl_mail_message_attachment_parsing);
        normalProgress = (ProgressBar) view.findViewById(R.id.progressbar_attachment_normal);
        errorProgress = (ProgressBar) view.findViewById(R.id.progressbar_attachment_error);
        parseText = (TextView) view.findViewById(R.id.tv_mx_mail_message_parse_text);

        retryText = (TextView) view.findViewById(R.id.tv_mx_mail_message_tnef_retry);
        // Retry starts a fresh download of the first attachment, whatever state was stored for it.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.log("mxmail", "[MessageViewFragment] [needDownloadByLastStatement] click to retry download" +
                        " or transfer tnef file");
                if (messageView == null || messageView.getAttachmentLists() == null) {
                    return;
                }
                startDownloadTnef(messageView.getAttachmentLists().get(0), false);
            }
        });

        replyButton = (ImageView) view.findViewById(R.id.btn_mx_mail_button_reply);
        replyText = (TextView) view.findViewById(R.id.tv_mx_mail_button_reply);
        replyAllButton = (ImageView) view.findViewById(R.id.btn_mx_mail_button_reply_all);
        replyAllText = (TextView) view.findViewById(R.id.tv_mx_mail_button_reply_all);
        forwardButton = (ImageView) view.findViewById(R.id.btn_mx_mail_button_forward);
        forwardText = (TextView) view.findViewById(R.id.tv_mx_mail_button_forward);

        messageView = (SingleMessageView) view.findViewById(R.id.message_view);
        scrollView = (ScrollView) view.findViewById(R.id.sv_mail_message);
        // When an AttachmentView asks where to save, the file picker opens under
        // REQUEST_FORWARD_FILE_PICK and the view is remembered. The chosen path then reaches
        // saveFile through either the picker callback or onActivityResult.
        messageView.setAttachmentCallback(new AttachmentView.AttachmentCallback() {
            FilePickerHelper.FilePickerCallback pickerCallback = new FilePickerHelper.FilePickerCallback() {
                @Override
                public void onFilePicked(String path) {
                    attachmentView.saveFile(new File(path));
                }

                @Override
                public void onCancel() {
                }
            };

            @Override
            public void onChooseFile(AttachmentView view) {
                FilePickerHelper.getInstance().pickFile(MessageViewFragment.this, null,
                                              REQUEST_FORWARD_FILE_PICK, pickerCallback);
                attachmentView = view;
            }
        });
        messageView.setAttachmentClickListener(this);
        messageView.getDownloadRemainderButton().setOnClickListener(this);
        MessageHeader header = messageView.getMessageHeaderView();
        // The header can ask for the body to be scrolled fully to the bottom of the enclosing
        // ScrollView.
        header.setOnScrollToBottomListenerListener(new MessageHeader.ScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        // Hands the header to the activity once it exists; the activity may use it before any
        // message has loaded.
        mFragmentListener.messageHeaderViewAvailable(messageView.getMessageHeaderView());

        return view;
    }

    /**
     * Re-checks attachments whenever the fragment resumes, but only once a message and its
     * attachment list exist. A non-TNEF message just refreshes the grid. For a TNEF message,
     * stored state 999 (already known empty) and a parse in progress are both left alone;
     * otherwise parseTnefIfNeeded decides whether to show, report or download.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mMessage == null || messageView.getAttachmentLists() == null) {
            return;
        }

        if (!MimeTypeUtil.isTnefMessage(mMessage, messageView.getAttachmentLists())) {
            MXLog.log("mxmail", "[MessageViewFragment] [onResume] normal message no need to parse");
            attachmentAdapter.notifyDataSetChanged();
            return;
        }

        String tnef_state_str = MXAPI.getInstance(context).getValue(context, "attr_tnef_state_" + mMessage.getUid());
        int last_state = TextUtils.isEmpty(tnef_state_str) ? 0 : Integer.parseInt(tnef_state_str);
        if (last_state == 999) {
            return;
        }

        if (loadingAttachments) {
            return;
        }
        parseTnefIfNeeded(mMessage, messageView);
    }

    /**
     * Wires the bottom option menu. Reply, reply-all and forward are ignored while
     * loadingAttachments is true; delete is always enabled and asks for confirmation first.
     * Forwarding a TNEF message goes through forwardWithAttachmentCheck so the extracted files can
     * be attached.
     */
    private void setupOptionMenu() {
        LinearLayout option_reply_all = (LinearLayout) optionMenu.findViewById(R.id
                                                                                       .mx_message_list_option_reply_all);
        LinearLayout option_reply = (LinearLayout) optionMenu.findViewById(R.id
                                                                                   .mx_message_list_option_reply);
        LinearLayout option_forward = (LinearLayout) optionMenu.findViewById(R.id
                                                                                     .mx_message_list_option_forward);
        LinearLayout option_delete = (LinearLayout) optionMenu.findViewById(R.id
                                                                                    .mx_message_list_option_delete);

        option_reply_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingAttachments) {
                    return;
                }

                replyAll();
            }
        });
        option_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingAttachments) {
                    return;
                }
                if (MimeTypeUtil.isTnefMessage(mMessage, messageView.getAttachmentLists())) {
                    MXLog.log("mxmail", "[MessageViewFragment] [initOptionMenu] click to forward tnef format " +
                            "message");
                    forwardWithAttachmentCheck();
                } else {
                    forward();
                }
            }
        });
        option_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingAttachments) {
                    return;
                }
                reply();
            }
        });

        option_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.log("mxmail", "[MessageListFragment] [onCreateView] click the delete button in the bottom " +
                        "option manually");
                confirmDelete();
            }
        });
    }

    /**
     * Forwards a TNEF message with its extracted files. If the original TNEF file is missing or
     * not recorded as saved, a non-cancellable dialog lets the user either forward without
     * attachments through MessageCompose or download and parse the attachment first (add = true).
     * When the file is in place, the listener receives the list built from the extraction folder.
     */
    private void forwardWithAttachmentCheck() {
        final List<MailAttachmentInfo> list = collectDownloadedAttachments();
        final List<LocalStore.LocalAttachmentPart> lists = messageView.getAttachmentLists();
        // lists.get(0) relies on the TNEF check in the option menu, which only routes here when
        // there is an attachment.
        if (MXMail.getAttachFile(mMessage, AttachmentFileHelper.getInstance().getAttachmentName(lists.get(0))) == null ||
                !AttachmentFileHelper.getInstance().isAttachmentSaved(context, mAccount, lists.get(0))) {
            MXDialog.Builder dialog = new MXDialog.Builder(getActivity());
            dialog.setMessage(getString(R.string.mx_mail_message_compose_attachments_skipped_toast));
            dialog.setNegativeButton(R.string.mx_mail_forward_attachment_warning_skip, new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Skipping forwards straight to the compose screen with only the decrypted
                    // text, without going through the listener.
                    MessageCompose.actionForward(getActivity(), mAccount, mMessage, mPgpData.getDecryptedData());
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(R.string.mx_mail_forward_attachment_warning_add, new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 从服务器下载可解析的TNEF文件
                    startDownloadTnef(lists.get(0), true);
                    dialog.dismiss();
                }
            });
            Dialog warningDialog = dialog.create();
            // Not cancellable, so the dialog closes only through one of its two buttons.
            warningDialog.setCancelable(false);
            warningDialog.show();
            return;
        }

        if (mMessage != null) {
            mFragmentListener.onForward(mMessage, mPgpData, list);
        }
    }

    /**
     * Fetches the rest of a partially downloaded message. It returns early when the message is
     * already fully downloaded or the button is hidden. Otherwise it switches the adapter to
     * size-only display, disables the button and records each attachment's store data. A
     * MessagingException while collecting is only printed, and the remote load still runs.
     */
    private void downloadRemainder() {
        if (mMessage.isSet(Flag.X_DOWNLOADED_FULL)) {
            return;
        }
        if (!messageView.isDownloadRemainderVisible()) {
            return;
        }
        attachmentAdapter.setShowSizeOnly(true);
        Button downloadRemainder = messageView.getDownloadRemainderButton();
        downloadRemainder.setEnabled(false);

        try {
            List<Part> attachments = MimeTypeUtil.collectAttachments(mMessage);
            HashMap<Integer, String> mStoreData = new HashMap<>();
            for (int i = 0; i < attachments.size(); i++) {
                // Maps attachment index to that part's store-data header values joined with
                // commas; index 0 holds the first attachment's values.
                String attachmentStoreData = StringHelper.join(attachments.get(i)
                                                                    .getHeader("X-Android-Attachment-StoreData"), ',');
                mStoreData.put(i, attachmentStoreData);
                AccountManager.getInstance(getActivity()).setAttachmentStoreData(mStoreData);
            }
        } catch (MessagingException mex) {
            mex.printStackTrace();
        }

        // Results arrive through the same listener as the first load, so the reference checks and
        // view updates apply unchanged.
        mController.loadMessageForViewRemote(mAccount, mMessageReference.folderName, mMessageReference.uid, mMessageViewListener);
    }

    /**
     * Called from UI thread when user select Delete
     */
    public void confirmDelete() {
        // Builds its own MXDialog instead of using showDialog, so onDialogConfirmed is not
        // involved; confirming deletes and then shows the delete toast.
        MXDialog.Builder dialog = new MXDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.mx_mail_dialog_confirm_delete_title));
        dialog.setMessage(getString(R.string.mx_mail_dialog_confirm_delete_message));
        dialog.setPositiveButton(R.string.mx_mail_dialog_confirm_delete_confirm_button, new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteMessage();
                KitCommonUtils.showToast(context, R.string.mx_mail_message_delete_toast, 1);
            }
        });
        dialog.setNegativeButton(R.string.mx_mail_dialog_confirm_delete_cancel_button, new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Keeps the application context for later key-value and toast calls, and requires the activity
     * to implement MessageViewFragmentListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity != null) {
            context = activity.getApplicationContext();
        }
        try {
            mFragmentListener = (MessageViewFragmentListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's class name so the missing interface is visible in the
            // error.
            throw new ClassCastException(activity.getClass() + " must implement MessageViewFragmentListener");
        }
    }

    /**
     * Handles taps routed here by the message view. R.id.download views are AttachmentViews and
     * start their own download, R.id.download_remainder fetches the rest of the message, and other
     * ids are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.download) {
            AttachmentView attachment = (AttachmentView) view;
            attachment.downloadAttachment();
        } else if (view.getId() == R.id.download_remainder) {
            downloadRemainder();
        }
    }

    /**
     * Saves only the reference and PGP data; onActivityCreated restores both and reloads the
     * message from them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(STATE_REFERENCE, mMessageReference);
        outState.putSerializable(STATE_PGP_DATA, mPgpData);
    }

    /**
     * Shows the authentication-failure dialog, built once and reused. Its confirm button opens
     * account setup for the current account. Any exception while building or showing is printed
     * and swallowed.
     */
    private void showAuthErrorDialog() {
        try {
            if (authErrorDialog == null) {
                MXLog.log("mxmail", "[MessageListFragment][showAuthErrorDialog] init auth failed dialog");
                MXDialog.Builder dialog = new MXDialog.Builder(getActivity());
                dialog.setTitle(getString(R.string.mx_mail_error_dialog_title));
                dialog.setMessage(getString(R.string.mx_mail_check_mail_fail_authentication_error));
                dialog.setPositiveButton(R.string.mx_mail_auth_failed_dialog_login_again, new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AccountSetupBasics.startWithInvalidAccount(getActivity(), mAccount, true);
                    }
                });
                dialog.setNegativeButton(R.string.mx_mail_cancel_action, new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                authErrorDialog = dialog.create();
            }
            MXLog.log("mxmail", "[MessageListFragment][showAuthErrorDialog] dialog is showing");
            authErrorDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs UI work on the looper it was built with; onCreate builds it on the main looper.
     */
    final class MessageViewHandler extends Handler {

        public MessageViewHandler() {
        }

        public MessageViewHandler(Looper looper) {
            super(looper);
        }

        /**
         * Posts the toast to this handler's looper and always uses the long length.
         */
        private void showToast(final String message, final int duration) {
            post(new Runnable() {
                public void run() {
                    KitCommonUtils.showTextToast(getActivity(), message, Toast.LENGTH_LONG);
                }
            });
        }


        /**
         * Returns silently when the fragment is no longer attached to an activity.
         */
        public void showConnectError() {
            Context appContext = getActivity();
            if (appContext == null) {
                return;
            }
            showToast(appContext.getString(R.string.mx_mail_status_connect_error),
                      Toast.LENGTH_LONG);
        }

        public void fetchingAttachment() {
            Context appContext = getActivity();
            if (appContext == null) {
                return;
            }

        }

        public void showInvalidIdError() {
            Context appContext = getActivity();
            if (appContext == null) {
                return;
            }
            showToast(appContext.getString(R.string.mx_mail_status_invalid_id_error),
                      Toast.LENGTH_LONG);
        }

        public void showNetworkError() {
            Context appContext = getActivity();
            if (appContext == null) {
                return;
            }
            showToast(appContext.getString(R.string.mx_mail_status_network_error),
                      Toast.LENGTH_LONG);
        }

        /**
         * Lets non-UI callers toggle the host's progress indicator on this handler's looper.
         */
        public void postProgress(final boolean progress) {
            post(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(progress);
                }
            });

        }
    }

    /**
     * Receives the controller's load events for messages and attachments. Each callback first
     * checks that the event belongs to the shown message, then posts the UI work through handler.
     */
    final class MessageViewListener extends MailSyncListener {
        public MessageViewListener() {
        }

        @Override
        public void loadAttachmentFailed(Account account, final Message message, Part part, Object tag, final String reason) {
            MXLog.log("mxmail", "[MessageViewFragment] [loadAttachmentFailed] load attachment failed reason {} " +
                    "with message uid {} ", reason, message.getUid());
            if (message != null && mMessage != message) {
                MXLog.log("mxmail", "[MessageViewFragment] [loadAttachmentFailed] message uid {} ", message.getUid());
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (MessageViewFragment.this.isVisible() && !TextUtils.isEmpty(reason)
                            && TextMatchUtils.matches(reason, MXMail.PASSWORD_ERROR_MESSAGE)) {
                        if (MXMail.getInstance().getForwardAttachmentListener() != null) {
                            MXMail.getInstance().getForwardAttachmentListener().onAuthError(true);
                        }
                        showAuthErrorDialog();
                        return;
                    }
                    if (!KitCommonUtils.isNetworkAvailable(context)) {
                        MXLog.log("mxmail", "[MessageViewFragment] [loadAttachmentFailed] network error with " +
                                "message uid {} ", message.getUid());
                        handler.showNetworkError();
                    } else {
                        MXLog.log("mxmail", "[MessageViewFragment] [loadAttachmentFailed] connect error with " +
                                "message uid {} ", message.getUid());
                        handler.showConnectError();
                    }
                }
            });
        }

        @Override
        public void loadAttachmentFinished(Account account, Message message, final Part part, final Object tag) {
            // tag is an Object[] whose first element is the download flag and whose optional
            // second element is the silent flag (false when absent). For example, {true} writes
            // the file, {false} opens it, and {false, true} does nothing. An attachment is acted
            // on only when its id matches an entry in the message view's list.
            if (!mMessage.equals(message)) {
                MXLog.log("mxmail", "[MessageViewFragment] [loadAttachmentFinished] message not equals to original");
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object[] params = (Object[]) tag;
                        boolean download = (Boolean) params[0];
                        boolean silent = params.length > 1 ? (Boolean) params[1] : false;
                        LocalStore.LocalAttachmentPart attachment = (LocalStore.LocalAttachmentPart) part;
                        List<LocalStore.LocalAttachmentPart> attachmentLists = messageView.getAttachmentLists();
                        int size = attachmentLists.size();
                        for (int i = 0; i < size; i++) {
                            long id = attachmentLists.get(i).getAttachmentId();
                            if (attachment != null && attachment.getAttachmentId() == id) {
                                if (download) {
                                    try {
                                        MXLog.log("mxmail", "[MessageViewFragment] [loadAttachmentFinished] start " +
                                                "write file {} ", attachmentLists.get(i));
                                        // Once the write completes, runNext starts the next
                                        // download queued by downloadAttachments.
                                        attachmentAdapter.cancelTimerAndWrite(attachmentLists.get(i), silent,
                                                new AttachmentWriteCallback() {
                                            @Override
                                            public void onTnefWritten(long length, boolean added) {
                                                attachmentTasks.runNext();
                                            }

                                            @Override
                                            public void onError() {
                                            }
                                        });
                                    } catch (MessagingException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (silent) {
                                        // This return also skips the notifyDataSetChanged call at
                                        // the end of the runnable.
                                        return;
                                    }
                                    MXLog.log("mxmail", "[MessageViewFragment] [loadAttachmentFinished] file " +
                                            "already download and open it");
                                    attachmentAdapter.openAttachment(attachment, context);
                                }
                            }
                        }
                    } catch (Exception e) {
                        MXLog.log("mxmail", "[MessageViewFragment] [loadAttachmentFinished] ex {} ", e);
                    }
                    attachmentAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void loadAttachmentStarted(Account account, Message message, Part part, Object tag, final boolean requiresDownload) {

            // Uses equals on mMessage, so mMessage must already be set when an attachment load
            // starts.
            if (!mMessage.equals(message)) {
                String output = "[MessageViewFragment] [loadAttachmentStarted]mMessage uid:" + mMessage.getUid() + "|" +
                        "message uid:" + message.getUid();
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (requiresDownload) {
                        MXLog.log("mxmail", "[MessageViewFragment] [loadAttachmentStarted] start fetch download");
                        handler.fetchingAttachment();
                    }
                }
            });
        }

        @Override
        public void loadMessageForViewHeadersAvailable(final Account account, String folder, final String uid, Message message) {
            if (message != null) {
                MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewHeadersAvailable] load message " +
                        "subject {} with messageUid {} ", message.getSubject(), uid);
            }
            if (!mMessageReference.uid.equals(uid)
                    || !mMessageReference.folderName.equals(folder)
                    || !mMessageReference.accountUuid.equals(account.getUuid())) {
                MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewHeadersAvailable] reference is not" +
                        " equals to message with messageUid {} ", uid);
                return;
            }

            final Message clone = message.clone();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (clone.isSet(Flag.X_DOWNLOADED_FULL) || clone.isSet(Flag.X_DOWNLOADED_PARTIAL)) {

                    } else {
                        MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewHeadersAvailable] clone " +
                                "message flag is full or partial with messageUid {} ", uid);
                        String downloading = context.getString(R.string.mx_mail_message_view_downloading);
                        messageView.showStatusMessage(downloading);
                    }

                    messageView.setHeaders(clone, account);
                    attachmentAdapter.setAccount(mAccount);
                    String subject = clone.getSubject();
                    MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewHeadersAvailable] clone " +
                            "message subject {} with messageUid {} ", subject, uid);
                    // A null or empty subject shows the "no subject" string instead.
                    if (subject == null || subject.equals("")) {
                        setSubject(context.getString(R.string.mx_mail_general_no_subject));
                    } else {
                        setSubject(clone.getSubject());
                    }
                    // Tapping the flag in the header calls toggleFlagged, which flips FLAGGED and
                    // redraws the headers.
                    messageView.setOnFlagListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleFlagged();
                        }
                    });
                }
            });
        }

        @Override
        public void loadMessageForViewFinished(Account account, String folder, String uid, final Message message) {
            if (message != null) {
                MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewFinished] load message " +
                        "body finished with uid {} ", uid);
            }

            if (!mMessageReference.uid.equals(uid)
                    || !mMessageReference.folderName.equals(folder)
                    || !mMessageReference.accountUuid.equals(account.getUuid())) {
                MXLog.log("mxmail", "[MessageViewFragment][loadMessageForViewFinished] reference is not " +
                        "equals to message with uid {} ", uid);
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(false);

                    if (MimeTypeUtil.isTnefMessage(message, messageView.getAttachmentLists())) {
                        MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewFinished] tnef " +
                                "format message");
                        parsingLayout.setVisibility(View.VISIBLE);
                        attachmentGrid.setVisibility(View.GONE);
                        // The adapter is given mMessage, which loadMessageForViewBodyAvailable
                        // set, rather than the message argument.
                        attachmentAdapter.setMessage(mMessage);

                        parseTnefIfNeeded(message, messageView);
                    } else {
                        attachmentAdapter.setMessage(mMessage);
                        attachmentAdapter.setAttachments(messageView.getAttachmentLists());
                        attachmentAdapter.notifyDataSetChanged();
                    }

                    messageView.setShowDownloadButton(message);

                    if (!MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
                        return;
                    }
                    // forceDownload false applies the size limit, so only attachments at or under
                    // it are queued.
                    downloadAttachments(false, attachmentAdapter.getAttachments(), new MXCommonCallBack() {
                        @Override
                        public void onSuccess(Object o) {

                        }

                        @Override
                        public void mxError(Object o) {

                        }
                    });
                }
            });


        }

        @Override
        public void loadMessageForViewFailed(Account account, String folder, final String uid, final Throwable t) {

            if (t != null && t.getCause() != null) {
                MXLog.log("mxmail", "[MessageViewFragment][loadMessageForViewFailed] uid {} and throw message {} ",
                          uid, t.getStackTrace().toString());
            }

            if (!mMessageReference.uid.equals(uid)
                    || !mMessageReference.folderName.equals(folder)
                    || !mMessageReference.accountUuid.equals(account.getUuid())) {
                MXLog.log("mxmail", "[MessageViewFragment][loadMessageForViewFailed] reference is not " +
                        "equals to message with uid {} ", uid);
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(false);
                    if (t instanceof IllegalArgumentException) {
                        MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewFailed] illegal " +
                                "exception with uid {} ", uid);
                        handler.showInvalidIdError();
                    } else {
                        MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewFailed] uid {} ", uid);
                        if (!KitCommonUtils.isNetworkAvailable(context)) {
                            MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewFailed] network error" +
                                    " with uid {} ", uid);
                            handler.showNetworkError();
                        } else {
                            MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewFailed] any reason " +
                                    "with  uid {} ", uid);
                            KitCommonUtils.showTextToast(context, context.getString(R.string
                                                                                 .mx_mail_message_view_status_attachment_loading), Toast
                                                       .LENGTH_SHORT);
                        }
                    }
                    if (mMessage == null || mMessage.isSet(Flag.X_DOWNLOADED_PARTIAL)) {
                        KitCommonUtils.showTextToast(context, context.getString(R.string
                                                                             .mx_mail_message_view_status_attachment_loading), Toast
                                                   .LENGTH_SHORT);
                    }
                }
            });
        }

        @Override
        public void loadMessageForViewBodyAvailable(final Account account, String folder, String uid, final Message message) {
            if (message != null) {
                MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewBodyAvailable] load message " +
                        "subject {} with messageUid {} ", message.getSubject(), uid);
            }

            if (!mMessageReference.uid.equals(uid)
                    || !mMessageReference.folderName.equals(folder)
                    || !mMessageReference.accountUuid.equals(account.getUuid())) {
                MXLog.log("mxmail", "[MessageViewFragment] [loadMessageForViewBodyAvailable] reference is " +
                        "not equals to message with messageUid {} ", uid);
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MXLog.d("MXMail", "[" + "loadMessageForViewBodyAvailable" + "]" + "mMessage change to " +
                                "" + message);
                        // Assigned before needsSubjectFix, which reads mMessage rather than the
                        // argument.
                        mMessage = message;

                        if (needsSubjectFix()) {
                            MXLog.log("mxmail", "[MessageViewFragment][loadMessageForViewBodyAvailable] Fix no " +
                                    "subject text!");
                            mController.loadMessageForViewRemote(mAccount, mMessageReference.folderName,
                                           mMessageReference.uid, null);
                        } else {
                            // The cast requires the controller to deliver a
                            // LocalStore.LocalMessage here.
                            messageView.setMessage(account, (LocalStore.LocalMessage) message, mPgpData, mController, mMessageViewListener);
                            mFragmentListener.onMessageChanged(mMessage);
                        }

                    } catch (MessagingException e) {
                        MXLog.log("mxmail", "[MessageViewFragment][loadMessageForViewBodyAvailable] ex {} ", e);
                    }
                }
            });
        }

        @Override
        public void loadMessageForViewStarted(Account account, String folder, String uid) {
            if (mMessageReference.uid.equals(uid)
                    && mMessageReference.folderName.equals(folder)
                    && mMessageReference.accountUuid.equals(account.getUuid())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgressVisible(true);
                    }
                });
            }
        }

    }

    /**
     * Returns true only when the message is fully downloaded and has an empty preview, an empty
     * subject and no TO recipients. If reading the recipients throws, noReceipt stays false and
     * the result is false.
     */
    private boolean needsSubjectFix() {
        MXLog.log("mxmail", "[MessageViewFragment][loadMessageForViewBodyAvailable] Fix no subject text!");
        boolean noReceipt = false;
        try {
            if (mMessage.getRecipients(Message.RecipientType.TO) == null
                    || mMessage.getRecipients(Message.RecipientType.TO).length == 0) {
                noReceipt = true;
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        if (mMessage.isSet(Flag.X_DOWNLOADED_FULL)
                && TextUtils.isEmpty(mMessage.getPreview())
                && TextUtils.isEmpty(mMessage.getSubject())
                && noReceipt) {
            MXLog.log("mxmail", "[MessageViewFragment][loadMessageForViewBodyAvailable] preview and subject and " +
                    "receiptTo detail is null");
            return true;
        }
        return false;
    }

    /**
     * Queues a download for each attachment whose size does not exceed the limit read from the
     * mx_mail_maximum_auto_download_message_size string, unless forceDownload is set. For example,
     * if the limit were 1000, a 1500-byte attachment would be skipped, and forced downloads take
     * every attachment. Queued runnables run one at a time through directExecutor.
     */
    public void downloadAttachments(boolean forceDownload, List<LocalStore.LocalAttachmentPart> attachments, MXCommonCallBack
            callBack) {
        // The queue is replaced before the null check, so even a null list discards the previous
        // queue reference.
        attachmentTasks = new TaskQueue(directExecutor, callBack);
        boolean autoDownload = false;

        if (attachments == null) {
            return;
        }

        for (int i = 0; i < attachments.size(); i++) {
            int size = attachmentAdapter.getAttachmentSize(attachments.get(i));

            // The limit string must parse as an int; it is read again for each attachment.
            if (!forceDownload && size > Integer.parseInt(context.getResources().getString(R.string.mx_mail_maximum_auto_download_message_size))) {
                continue;
            }


            autoDownload = true;
            final LocalStore.LocalAttachmentPart attachment = attachments.get(i);
            attachmentTasks.add(new Runnable() {
                public void run() {
                    attachmentAdapter.startDownload(attachment, true);
                }
            });
        }
        // When nothing qualified, the queue is left unstarted.
        if (!autoDownload) {
            return;
        }

        // Starts the first download. Later ones start from the write callback in
        // loadAttachmentFinished.
        attachmentTasks.runNext();
    }

    @Override
    public void onPgpDataReady(PgpData pgpData) {
        Account account = mAccount;
        LocalStore.LocalMessage message = (LocalStore.LocalMessage) mMessage;
        MessagingController controller = mController;
        MessageViewListener listener = mMessageViewListener;
        try {
            messageView.setMessage(account, message, pgpData, controller, listener);
        } catch (MessagingException e) {
            MXLog.e("MXMail", "displayMessageBody failed", e);
        }
    }

    /**
     * Wraps the decrypted text and signature result in a new PgpData for rendering only; mPgpData
     * keeps its earlier value.
     */
    public void onDecryptedBody(String decryptedData, OpenPgpSignatureResult signatureResult) {
        try {
            PgpData data = new PgpData();
            data.setDecryptedData(decryptedData);
            data.setSignatureResult(signatureResult);
            messageView.setMessage(mAccount, (LocalStore.LocalMessage) mMessage, data, mController, mMessageViewListener);
        } catch (MessagingException e) {
            MXLog.e("MXMail", "displayMessageBody failed", e);
        }
    }

    /**
     * Public entry for showing another message; PGP data is always reset.
     */
    public void showMessage(MessageReference messageReference) {
        displayMessage(messageReference, true);
    }

    /**
     * Checks first that the account can copy, then that this message can. An unsynced message gets
     * a toast, and only then does the folder chooser open; it does nothing before a body has
     * loaded.
     */
    public void startCopy() {
        if (!mController.isCopyCapable(mAccount)) {
            return;
        }

        if (mMessage != null) {
            if (!mController.isMessageCopyCapable(mMessage)) {
                KitCommonUtils.showToast(getActivity(), R.string
                        .mx_mail_move_copy_cannot_copy_unsynced_message, Toast.LENGTH_LONG);
                return;
            }
            startChooseFolder(REQUEST_COPY_FOLDER);
        }
    }

    public void startMove() {
        if (!mController.isMoveCapable(mAccount)) {
            return;
        }

        if (mMessage != null) {
            if (!mController.isMessageMoveCapable(mMessage)) {
                KitCommonUtils.showToast(getActivity(), R.string
                        .mx_mail_move_copy_cannot_copy_unsynced_message, Toast.LENGTH_LONG);
                return;
            }
            startChooseFolder(REQUEST_MOVE_FOLDER);
        }
    }

    /**
     * The listener hears of the removal with a null reference before the controller is asked to
     * move the message.
     */
    private void moveToFolder(String dstFolder) {
        String srcFolder = mMessageReference.folderName;
        Message message = mMessage;
        mFragmentListener.onMessageRemoved(null);
        mController.moveMessage(mAccount, srcFolder, message, dstFolder, null);
    }

    public void updateSubject() {
        if (mMessage != null) {
            setSubject(mMessage.getSubject());
        }
    }

    public MessageReference getMessageReference() {
        return mMessageReference;
    }

    /**
     * Moves the message to dstFolder after checking account and message capability. "-NONE-" means
     * there is no folder, and the method returns. A move to the spam folder asks for confirmation
     * when MXMail.confirmSpam() is set, keeping the target in mDstFolder until the user confirms.
     */
    public void moveOrMarkSpam(String dstFolder) {
        if (!mController.isMoveCapable(mAccount)) {
            return;
        }

        if (!mController.isMessageMoveCapable(mMessage)) {
            KitCommonUtils.showToast(getActivity(), R.string
                    .mx_mail_move_copy_cannot_copy_unsynced_message, Toast.LENGTH_LONG);
            return;
        }

        if ("-NONE-".equalsIgnoreCase(dstFolder)) {
            return;
        }

        if (mAccount.getSpamFolderName().equals(dstFolder) && MXMail.confirmSpam()) {
            mDstFolder = dstFolder;
            MXDialog.Builder dialog = new MXDialog.Builder(getActivity());
            dialog.setTitle(getString(R.string.mx_mail_dialog_confirm_spam_title));
            dialog.setMessage(getResources().getQuantityString(R
                                                                       .plurals.mx_mail_dialog_confirm_spam_message, 1));
            dialog.setPositiveButton(R.string.mx_mail_dialog_confirm_spam_confirm_button, new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    moveToFolder(mDstFolder);
                    mDstFolder = null;
                }
            });
            dialog.setNegativeButton(R.string.mx_mail_dialog_confirm_spam_cancel_button, new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        } else {
            moveToFolder(dstFolder);
        }
    }

    /**
     * True for the account's trash folder, its deleted folder, or any folder named "Deleted
     * Messages" in any letter case; null is always false. For example, "deleted messages" returns
     * true.
     */
    public boolean isSpecialFolder(String folderName) {
        return (folderName != null && folderName.equals(mAccount.getTrashFolderName()) ||
                (folderName != null && folderName.equals(mAccount.getDeletedFolderName()))
                || "Deleted Messages".equalsIgnoreCase(folderName));
    }

    /**
     * Copies the current message from its folder into destFolder; ref is not read.
     */
    public void replyToFolder(MessageReference ref, String destFolder) {
        mController.copyMessage(mAccount, mMessageReference.folderName, mMessage, destFolder, null);
    }

    /**
     * Moves the current message from its folder into destFolder; ref is not read.
     */
    public void moveMessage(MessageReference ref, String destFolder) {
        mController.moveMessage(mAccount, mMessageReference.folderName, mMessage, destFolder, null);
    }

    public void reply() {
        if (mMessage != null) {
            mFragmentListener.onReply(mMessage, mPgpData);
        }
    }

    public void replyAll() {
        if (mMessage != null) {
            mFragmentListener.onReplyAll(mMessage, mPgpData);
        }
    }

    public void forward() {
        if (mMessage != null) {
            mFragmentListener.onForward(mMessage, mPgpData, null);
        }
    }

    public void refresh() {
        messageView.refresh();
    }

    public void printMessage() {
        if (mMessage != null) {
            mController.print(getActivity(), mAccount, mMessage);
        }
    }

    /**
     * True only when the message is not already in the archive folder and the account has an
     * archive folder.
     */
    public boolean canReplyAll() {
        return !mMessageReference.folderName.equals(mAccount.getArchiveFolderName())
                && mAccount.hasArchiveFolder();
    }

    /**
     * True only when the message is not already in the spam folder and the account has a spam
     * folder.
     */
    public boolean canMarkSpam() {
        return !mMessageReference.folderName.equals(mAccount.getSpamFolderName())
                && mAccount.hasSpamFolder();
    }

    public boolean canMove() {
        return mController.isMoveCapable(mAccount);
    }

    public void moveToArchive() {
        moveOrMarkSpam(mAccount.getArchiveFolderName());
    }

    public void moveToSpam() {
        moveOrMarkSpam(mAccount.getSpamFolderName());
    }

    /**
     * Reads the current FLAGGED state, asks the controller to set the opposite, then redraws the
     * headers from mMessage.
     */
    public void toggleFlagged() {
        if (mMessage != null) {
            boolean newState = !mMessage.isSet(Flag.FLAGGED);
            mController.setFlag(mAccount, mMessage.getFolder().getName(),
                           new Message[]{mMessage}, Flag.FLAGGED, newState);
            messageView.setHeaders(mMessage, mAccount);
        }
    }

    /**
     * Flips SEEN the same way, then refreshes the headers, the subject and the listener.
     */
    public void toggleSeen() {
        if (mMessage != null) {
            mController.setFlag(mAccount, mMessage.getFolder().getName(),
                           new Message[]{mMessage}, Flag.SEEN, !mMessage.isSet(Flag.SEEN));
            messageView.setHeaders(mMessage, mAccount);
            setSubject(mMessage.getSubject());
            mFragmentListener.onMessageChanged(mMessage);
        }
    }

    public boolean isHeaderDetailsShown() {
        return messageView.getMessageHeaderView().isDetailsShown();
    }

    public void toggleHeaderDetails() {
        messageView.getMessageHeaderView().toggleDetails();
    }

    public boolean isFlagged() {

        if (mMessage != null) {
            return mMessage.isSet(Flag.FLAGGED);
        } else {
            return false;
        }
    }

    public boolean isSeen() {

        if (mMessage != null) {
            return mMessage.isSet(Flag.SEEN);
        } else {
            return false;
        }
    }

    /**
     * Receives results from dialogs shown through showDialog, whose target request code is the
     * dialog id.
     */
    @Override
    public void onDialogConfirmed(int requestCode) {
        if (requestCode == R.id.mx_dialog_confirm_delete) {
            deleteMessage();
        } else if (requestCode == R.id.mx_dialog_confirm_spam) {
            // Uses the folder kept by moveOrMarkSpam, then clears it.
            moveToFolder(mDstFolder);
            mDstFolder = null;
        }
    }

    @Override
    public void onDialogCancelled(int requestCode) {
    }

    @Override
    public void onDialogDismissed(int requestCode) {
    }

    /**
     * Builds forward attachments from the TNEF extraction folder (download root followed by the
     * uid), one per file or directory entry. Each entry gets its name and a URI string. A missing
     * folder gives an empty list.
     */
    private List<MailAttachmentInfo> collectDownloadedAttachments() {
        String output_path = MXKit.getInstance().getKitConfiguration().getMailDownloadRootOut() + mMessage.getUid();
        File file = new File(output_path);
        List<MailAttachmentInfo> list = new ArrayList<>();
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                File f = null;
                if (files[i].isFile()) {
                    f = files[i];
                }
                if (files[i].isDirectory()) {
                    String sourcePath = output_path + "/" + files[i].getName();
                    f = new File(sourcePath);
                }
                if (f != null) {
                    MailAttachmentInfo mailAttachmentInfo = new MailAttachmentInfo();
                    mailAttachmentInfo.setFileName(f.getName());
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(getActivity(), KitCommonUtils.getFileProviderAuthority(getActivity()), new File(f.getAbsolutePath()));
                    } else {
                        uri = Uri.parse("file://" + f.getAbsolutePath());
                    }
                    mailAttachmentInfo.setFilePath(uri.toString());
                    list.add(mailAttachmentInfo);
                }
            }
        }
        return list;
    }

    /**
     * Probes the attachment's provider URI by opening and closing a stream. Any exception,
     * including a null stream, means it cannot be opened.
     */
    public boolean canOpenAttachment(Context context, LocalStore.LocalAttachmentPart oldPart) {
        Uri uri = AttachmentProvider.getAttachmentUri(mAccount, oldPart.getAttachmentId());
        try {
            context.getContentResolver().openInputStream(uri).close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void dispatchKeyEvent(KeyEvent event) {
        messageView.handleKeyEvent(event);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Returns the controller's copy capability for the current account.
     */
    public boolean isAccountBusy() {
        return mController.isCopyCapable(mAccount);
    }

    public boolean isCreated() {
        return mInitialized;
    }

    /**
     * Does nothing before the first downloadAttachments call. Exceptions from cancel are printed
     * and swallowed.
     */
    public void cancelAttachmentTasks() {
        if (attachmentTasks == null) {
            return;
        }
        try {
            attachmentTasks.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onCreateView, so messageView exists when displayMessage resets it. Saved state
     * wins over the arguments, and PGP data is reset only when none was restored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mPgpData = (PgpData) savedInstanceState.get(STATE_PGP_DATA);
            mMessageReference = (MessageReference) savedInstanceState.get(STATE_REFERENCE);
        } else {
            mMessageReference = getArguments().getParcelable(ARG_REFERENCE);
        }

        displayMessage(mMessageReference, mPgpData == null);

    }


}
