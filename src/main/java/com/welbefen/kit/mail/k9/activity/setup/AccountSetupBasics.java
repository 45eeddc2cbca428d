/*
 * Lets the user enter an email address and password to add a mail account, either building server
 * URIs from a provider looked up by domain or falling back to a guessed IMAP/SMTP manual setup.
 * The init button runs performAutoSetup, which either re-credentials an existing account through
 * resetAccount or asks MailApiService for a Provider, after which finishAutoSetup builds the store
 * and transport URIs and starts checkSettingsInBackground. The background thread checks incoming
 * settings first, and onCheckSettingsDone then chains the outgoing check and finally saves the
 * account, enables mail services and finishes. Failures come back as handler-posted dialogs or
 * through CertificateErrorRunnable. The shared flags manualSetupRequested and checkedIncoming
 * decide whether a dialog button opens manual setup, deletes the account, or starts the next
 * check.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.MailApiService;
import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.EmailValidator;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.fragment.ErrorDialogFragment;
import com.welbefen.kit.mail.k9.helper.SafeClickListener;
import com.welbefen.kit.mail.k9.helper.TextValidator;
import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.AuthenticationFailedException;
import com.welbefen.kit.mail.k9.mail.CertificateValidationException;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;
import com.welbefen.kit.mail.k9.mail.LoginExtraInfo;
import com.welbefen.kit.mail.k9.mail.Transport;
import com.welbefen.kit.mail.k9.mail.MailUriParser;
import com.welbefen.kit.mail.k9.mail.ServerSettings;
import com.welbefen.kit.mail.k9.view.ClientCertificateSpinner;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityResourceHolder;
import unnamed.CacheManager;

public class AccountSetupBasics extends K9Activity implements View.OnClickListener,
        TextWatcher, CompoundButton.OnCheckedChangeListener, ClientCertificateSpinner.ClientCertificateChangedListener,
        ErrorDialogFragment.DialogCallbacks {
    /**
     * Intent and saved-state keys; EXTRA_ACCOUNT carries an account UUID both in launch intents
     * and in the saved instance Bundle, and EXTRA_ACCOUNT_EMAIL pre-fills the address field.
     */
    private static final String EXTRA_TOAST_INFO = "com.fsck.k9.AccountSetupBasics.toast.info";
    private static final String EXTRA_CHANGE_PASSWORD = "com.fsck.k9.AccountSetupBasics.changepassword";
    private static final String EXTRA_INVALID_ACCOUNT = "com.fsck.k9.AccountSetupBasics.invalid.account";
    private static final String EXTRA_ACCOUNT = "com.fsck.k9.AccountSetupBasics.account";
    private static final String EXTRA_ACCOUNT_EMAIL = "com.fsck.k9.AccountSetupBasics.account.email";
    /**
     * Id passed to showDialog for the provider note; onCreateDialog builds that dialog only when a
     * provider with a note is loaded.
     */
    private static final int DIALOG_ID_NOTE = 1;
    private static final String EXTRA_PROVIDER = "com.fsck.k9.AccountSetupBasics.provider";
    private static final String EXTRA_CHECKED_INCOMING = "com.fsck.k9.AccountSetupBasics.checkedIncoming";

    private EditText emailEditText;
    private EditText passwordEditText;

    private boolean passwordVisible = false;
    /**
     * Account being set up, package-visible because CertificateErrorRunnable and
     * ManualSetupCancelListener read it directly. performAutoSetup reloads it from the intent, and
     * finishAutoSetup or onManualSetup may replace it with a new one.
     */
    Account account;
    /**
     * Provider settings returned for the typed domain; finishAutoSetup, onCreateDialog and the
     * outgoing completion step read it, so it is kept across recreation through
     * onSaveInstanceState.
     */
    private Provider provider;
    private EmailValidator helper = new EmailValidator();

    /**
     * Loading dialog from showLoadingDialog; error paths and the final success step dismiss it,
     * and CertificateErrorRunnable reaches it directly.
     */
    Dialog progressDialog;

    public static final int DIALOG_NOTE = 1;

    private String accountUuid;

    /**
     * When true, failure dialogs neither open AccountSetupActivity nor delete the account.
     * resetAccount and onCertificateAccepted set it; finishAutoSetup and a first successful
     * incoming check clear it.
     */
    boolean manualSetupRequested;

    /**
     * Marks that the incoming check already succeeded in this attempt, so an INCOMING completion
     * starts the outgoing check only once; performAutoSetup resets it and it survives recreation.
     */
    private boolean checkedIncoming = false;

    private TextView titleView;

    private ImageButton backButton;

    private Button initButton;
    
    private ImageView passwordVisibilityIcon;
	
	private RelativeLayout realEmailLayout;
	
	private View realEmailDivider;
	
	private EditText realEmailEditText;
	
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted to it from
	 * the check thread run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	private ActivityResourceHolder loadingHandle;
    
	/**
	 * Shows a cancelable loading dialog and keeps it in progressDialog for later dismissal;
	 * performAutoSetup calls this before choosing any branch.
	 */
	private void showLoadingDialog(){
    	  MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(getString(R.string.mx_warning_dialog_title));
        builder.setView(View.inflate(this, R.layout.mx_mail_action_dialog_loading, null));
       progressDialog = builder.create();
       progressDialog.setCancelable(true);
       progressDialog.show();
	}
	
	private String[] splitEmail(String account){
		String[] results = new String[2];
		String[] split = account.split("@");
		results[0] = split.length > 0 ? split[0] : "";
		results[1] = split.length > 1 ? split[1] : "";
		return results;
	}
	
    /**
     * Applies passwordVisible: the icon's selected state follows it, and the field switches
     * between plain and masked display.
     */
    private void updatePasswordVisibility(){
    	if(passwordVisible){
    		passwordVisibilityIcon.setSelected(true);
    		passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    	}else{
    		passwordVisibilityIcon.setSelected(false);
    		passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	}
    	CharSequence text = passwordEditText.getText();
        // Put cursor at the end
        if (text != null) {
            passwordEditText.setSelection(text.length());
        }
    }
	
	/**
	 * Shows the separate login-name row only when the typed address's domain is one of the current
	 * user's configured login domains, and fills it with the stored login name. Without a cached
	 * user nothing changes, an empty address hides the row, and a missing extra-info map leaves
	 * the visibility as it was.
	 */
	private void updateRealEmailVisibility(String account){
		UserAccount currentMXUser = CacheManager.getInstance().getCurrentUser();
		if(currentMXUser == null){
			return;
		}
		if(TextUtils.isEmpty(account)){
			realEmailLayout.setVisibility(View.GONE);
			realEmailEditText.setVisibility(View.GONE);
			realEmailDivider.setVisibility(View.GONE);
			return;
		}
		String[] accountSpliter = splitEmail(account);
		HashMap<String, LoginExtraInfo> mxLoginExtra = MXMail.getLoginExtraInfoHashMap();
		if(mxLoginExtra != null){
			// Extra info is keyed by the user's account id converted to a string.
			LoginExtraInfo loginExtra = mxLoginExtra.get(String.valueOf(currentMXUser.getAccount_id()));
			String realMailUsername = loginExtra == null ? null : loginExtra.getmStrMailUserName();
			List<String> loginDomains = loginExtra == null ? null : loginExtra.getmStrMailDomains();
			MXLog.log("mxmail", "[AccountSetupBasics] get login extra username is {} and domain  is {} ", realMailUsername, ListLogFormatter.format(loginDomains));
			if(loginDomains != null && loginDomains.contains(accountSpliter[1])){
				realEmailLayout.setVisibility(View.VISIBLE);
				realEmailEditText.setVisibility(View.VISIBLE);
				realEmailDivider.setVisibility(View.VISIBLE);
				realEmailEditText.setText(realMailUsername);
			}else{
				realEmailLayout.setVisibility(View.GONE);
				realEmailEditText.setVisibility(View.GONE);
				realEmailDivider.setVisibility(View.GONE);
			}			
		}						
	}

    /**
     * Enables the init button only when both fields are non-empty and the address passes
     * EmailValidator; it runs on password edits, certificate or checkbox changes, and once from
     * onPostCreate.
     */
    private void updateNextButtonState() {
        // Cheap sanity check that the email address looks like it might work -
        // not by any means perfect.
        String account = emailEditText.getText().toString();

        boolean valid = TextValidator.isNotEmpty(emailEditText)
                && TextValidator.isNotEmpty(passwordEditText)
                && helper.isValidEmail(account);
        initButton.setEnabled(valid);
    }


    @Override
    public void onClientCertificateChanged(String alias) {
        updateNextButtonState();
    }

    /**
     * Called from CertificateAcceptListener after the user accepts an untrusted chain: stores the
     * certificate for the given direction and reruns the same check. Setting manualSetupRequested
     * means a later failure dialog neither deletes the account nor opens manual setup. The recheck
     * starts even when storing the certificate threw.
     */
    final void onCertificateAccepted(X509Certificate certificate,
            final CheckDirection direction) {
        try {
            account.acceptCertificate(direction, certificate);
            account.setCertificateAccepted(true);
        } catch (CertificateException e) {
            showErrorDialogWithManualSetup(
                    R.string.mx_mail_account_setup_failed_dlg_certificate_message_fmt,
                    (e.getMessage() == null ? ""
                            : e.getMessage()));
        }
        manualSetupRequested = true;
        checkSettingsInBackground(direction);
    }

    /**
     * Posts the certificate dialog to the main thread, because handleCertificateException runs on
     * the check thread.
     */
    private void showCertificateError(final int messageId,
            final CertificateValidationException exception,
            final CheckDirection direction) {
        handler.post(new CertificateErrorRunnable(this, exception, messageId, direction));
    }

    /**
     * Plain launch with no extras: the form starts empty or pre-filled from the cached user, and
     * performAutoSetup finds no account UUID.
     */
    public static void start(final Context context) {
        final Intent intent = new Intent(context, AccountSetupBasics.class);
        context.startActivity(intent);
    }

    /**
     * Launches for an existing account, falling back to the default account when none is given;
     * the UUID extra makes performAutoSetup go through resetAccount. FLAG_ACTIVITY_NEW_TASK allows
     * starting from a non-Activity context.
     */
    public static void startWithAccount(final Context context,
            final Account account) {
        final Intent intent = new Intent(context, AccountSetupBasics.class);
        Account accountToSet = (account == null) ? AccountManager
                .getInstance(context).getDefaultAccount() : account;
        intent.putExtra(EXTRA_ACCOUNT, accountToSet.getUuid());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same launch as startWithAccount, additionally putting the invalid-account flag into the
     * intent.
     */
    public static void startWithInvalidAccount(final Context context,
            final Account account, final boolean isInvalidAccount) {
        final Intent intent = new Intent(context, AccountSetupBasics.class);
        Account accountToSet = (account == null) ? AccountManager
                .getInstance(context).getDefaultAccount() : account;
        intent.putExtra(EXTRA_ACCOUNT, accountToSet.getUuid());
        intent.putExtra(EXTRA_INVALID_ACCOUNT, isInvalidAccount);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Variant taking caller-chosen intent flags; the boolean goes under the change-password key,
     * and any exception while resolving the account or starting the activity is logged instead of
     * thrown.
     */
    public static void startWithFlags(final Context context,
            final Account account, final boolean isInvalidAccount,
            final int flags) {

        try {
            final Intent intent = new Intent(context,
                    AccountSetupBasics.class);
            Account accountToSet = (account == null) ? AccountManager
                    .getInstance(context).getDefaultAccount() : account;
            intent.putExtra(EXTRA_ACCOUNT, accountToSet.getUuid());
            intent.putExtra(EXTRA_CHANGE_PASSWORD, isInvalidAccount);
            intent.addFlags(flags);
            context.startActivity(intent);

        } catch (Exception e) {
        	MXLog.log("mxmail","[AccountSetupBasics] action new account ex {}",e.getMessage());
        }
    }

    /**
     * Launch that pre-fills the address field; onCreate prefers this email over the account UUID,
     * while performAutoSetup still acts on the UUID. setFlags replaces any flags with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static void startWithEmail(final Context context,
            final Account account, final String email) {
    	final Intent intent = new Intent(context, AccountSetupBasics.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Account accountToSet = (account == null) ? AccountManager
                .getInstance(context).getDefaultAccount() : account;
        intent.putExtra(EXTRA_ACCOUNT, accountToSet.getUuid());
        intent.putExtra(EXTRA_ACCOUNT_EMAIL, email);
        context.startActivity(intent);
    }

    /**
     * Exact, case-sensitive match of the typed text against each stored account's email, so an
     * address differing only in case counts as new.
     */
    private boolean accountExists(String strAccount) {
    	Account[] accounts = AccountManager.getInstance(this).getAccounts();
		int len = accounts.length;
		for(int i=0;i < len;i++){
			if(strAccount.equals(accounts[i].getEmail())){
				return true;
			}
		}    	
    	return false;
    }

    /**
     * Runs one settings check on a new background-priority thread. INCOMING checks the store,
     * switches background operations to ALWAYS, refreshes folders and syncs the inbox; OUTGOING
     * connects the transport and runs its check. Success goes to onCheckSettingsDone on this same
     * thread, while failures reach dialog helpers that post to the UI thread.
     */
    private void checkSettingsInBackground(final CheckDirection direction) {
        new Thread() {
            @Override
            public void run() {
            	// Fallback text for a caught exception that has no message.
            	String thExceptionMessage = "";
            	MXLog.i("MXMail", "[AccountSetupCheckSettings][onCreate][run]" + "mDirection");
            	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    MessagingController.getInstance(getApplication())
                            .prepareCheck(AccountSetupBasics.this,
                                    account, direction);
                	if (direction == CheckDirection.INCOMING) {
                        account.getStore().checkSettings();
                        MXMail.setBackgroundOps(MXMail.BACKGROUND_OPS.ALWAYS);
                        MessagingController.getInstance(getApplication())
                                .refreshFolders(account, true, null);
                        MessagingController.getInstance(getApplication())
                        .synchronizeFolder(account, account.getInboxFolderName(), null, null);
                    }
                	if (direction == CheckDirection.OUTGOING) {
                		MXLog.i("MXMail",
                                "[AccountSetupCheckSettings][onCreate][run]" + "mDirection is OUTGOING");
                		Transport transport = Transport
                                .getInstance(account, AccountSetupBasics.this);
                        transport.connect();
                        transport.checkSetting(null, null, null, 0L);
                        transport.connect();
                    }
                	MXLog.i("MXMail",
                            "[AccountSetupCheckSettings][onCreate][run]"
                                    + "setResult");
                    onCheckSettingsDone(direction);
                    return;
                } catch (AuthenticationFailedException afe) {
                    MXLog.e("MXMail",
                            "Error while testing settings", afe);
                    MXLog.log("mxmail", "[AccountSetupBasics] AuthenticationFailedException" + afe);
                    showErrorDialogWithOk(
                    					R.string.mx_mail_account_setup_failed_dlg_auth_message_fmt,
                    					afe.getMessage() == null ? thExceptionMessage : afe.getMessage());
                    return;
                } catch (CertificateValidationException cve) {
                    handleCertificateException(cve, direction);
                    return;
                }
                catch (Throwable t) {
                    MXLog.e("MXMail",
                            "Error while testing settings", t);
                    showErrorDialogWithManualSetup(
                                    R.string.mx_mail_account_setup_failed_dlg_server_message_fmt,
                                    (t.getMessage() == null ? thExceptionMessage : t
                                            .getMessage()));
                }
            }
        }.start();
    }

    /**
     * Chains the two checks: the first successful INCOMING result clears manualSetupRequested and
     * starts OUTGOING, and a repeated INCOMING result does nothing. A successful OUTGOING result
     * passes the provider's Exchange support to registerExchange, keys the account by its email,
     * saves it, enables mail services and hands off to the next screen. It runs on the check
     * thread.
     */
    private void onCheckSettingsDone(final CheckDirection direction) {
        if(direction == CheckDirection.INCOMING){
        	if(!checkedIncoming){
        		MXLog.log("mxmail", "[AccountSetupBasics] checked incoming finished, Now check outgoing");
        		checkedIncoming =true;
        		manualSetupRequested = false;
        		checkSettingsInBackground(CheckDirection.OUTGOING);
        	}
        }else if(direction == CheckDirection.OUTGOING){
        	MXLog.log("mxmail", "[AccountSetupBasics] checked outgoing finished");
        	if (provider != null) {
        		// A registration failure is only logged, so saving still proceeds.
        		try{
        			MailApiService.getInstance().registerExchange(account, provider.support_exchange, null);
        		}catch(Exception ex){
        			MXLog.log("mxmail", "[AccountSetupBasics][checkServerSettingsDone](Exchange) register exchange failed cause {} ", ex);
        		}
            }
        	// The account's UUID is replaced with its email address before initialization and
        	// saving.
        	account.setAccountUuid(account.getEmail());
            account.initialize(this);
            
            account.save(AccountManager.getInstance(this));
            MXLog.log("mxmail", "[MXMail][setServicesEnabled](Mail-available) enable service");
            MXMail.setMailServices(this, true);
            MXMail.setServicesEnabled(this);
			MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
			MXLog.i("Hyman_mail",
					"[AccountSetupBasics][onActivityResult]" + "currentUser:"
							+ currentUser);
			// With a signed-in user the account takes that user's name and goes straight to
			// AppLoadingActivity; otherwise AccountSetupNames asks for a name.
			if (currentUser != null) {
				account.setName(currentUser.getName());
				account.save(AccountManager.getInstance(this));
				AppLoadingActivity.startForAccountId(this,null, account.getEmail());
			} else {
				AccountSetupNames.start(this, account);
			}
			// Dismisses the loading dialog and finishes 1500 ms later, on the main thread through
			// handler.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!isFinishing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }	
					finish();
				}
			}, 1500);
        }
    }

    /**
     * Builds store and transport URIs from the provider templates and the typed credentials,
     * replaces any current account with a fresh one, names the special folders and starts the
     * INCOMING check. provider must be set before this runs.
     */
    private void finishAutoSetup() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String[] emailParts = splitEmail(email);
        // Unlike onManualSetup, the default login name here is the whole address; a filled
        // real-email field overrides it.
        String username = email;
        if(!TextUtils.isEmpty(realEmailEditText.getText().toString())){
        	username = realEmailEditText.getText().toString();
        }
        MXLog.log("mxmail", "[AccountSetupBasic][finishAutoSetup] email is {} and username is {} ", email, username);
        String domain = emailParts[1];
        URI incomingUri = null;
        URI outgoingUri = null;
        String incomingUserInfo = null;
        String outgoingUserInfo = null;
        String incomingUsername = null;

        try {
            String userEnc = URLEncoder.encode(username, "UTF-8");
            String passwordEnc = URLEncoder.encode(password, "UTF-8");
            incomingUsername = provider.incomingUsernameTemplate;
            incomingUsername = incomingUsername.replaceAll("\\$email", email);
            incomingUsername = incomingUsername.replaceAll("\\$user", userEnc);
            incomingUsername = incomingUsername.replaceAll("\\$domain",  domain);
            URI incomingUriTemplate = provider.incomingUriTemplate;

            incomingUserInfo = (new StringBuilder())
                    .append(incomingUsername).append(":").append(passwordEnc).toString();
            
            String outgoingUsername = null;

            // Only scheme, host and port come from the template; its path, query and fragment are
            // dropped.
            String newScheme = incomingUriTemplate.getScheme();
            String newHost = incomingUriTemplate.getHost();
            int newPort = incomingUriTemplate.getPort();
            incomingUri = new URI(newScheme, incomingUserInfo, newHost, newPort, null, null, null);
            // Because the URI includes the password, the logged text comes from
            // MXAPI.encryptString rather than from the URI itself.
            String log = MXAPI.getInstance(MXMail.app).encryptString("YOUR_LOG_ENCRYPTION_KEY", email, incomingUri.toString());
            MXLog.log("mxmail", "[AccountSetupBasics][finishAutoSetup] incomingUri: " + log);
            
            URI outgoingUriTemplate = provider.outgoingUriTemplate;
            // With an outgoing username template, SMTP credentials use the same substitution;
            // without one, the transport URI carries no user info.
            if (provider.outgoingUsernameTemplate != null) {
                outgoingUsername = provider.outgoingUsernameTemplate;
                outgoingUsername = outgoingUsername.replaceAll("\\$email", email);
                outgoingUsername = outgoingUsername.replaceAll("\\$user", userEnc);
                outgoingUsername = outgoingUsername.replaceAll("\\$domain", domain);
                outgoingUserInfo = outgoingUsername + ":" + passwordEnc;
                newScheme = outgoingUriTemplate.getScheme();
                newHost = outgoingUriTemplate.getHost();
                newPort = outgoingUriTemplate.getPort();
                outgoingUri = new URI(newScheme, outgoingUserInfo, newHost, newPort, null, null, null);
            } else {
                newScheme = outgoingUriTemplate.getScheme();
                newHost = outgoingUriTemplate.getHost();
                newPort = outgoingUriTemplate.getPort();
                outgoingUri = new URI(newScheme, null, newHost, newPort, null, null, null);
            }
            log = MXAPI.getInstance(MXMail.app).encryptString("YOUR_LOG_ENCRYPTION_KEY", email, outgoingUri.toString());
            MXLog.log("mxmail", "[AccountSetupBasics][finishAutoSetup] outgoingUri: " + log);
			// Any previously loaded account is deleted and a new one created, so each auto-setup
			// attempt starts from a fresh account.
			if(account != null) {
				AccountManager.getInstance(this).deleteAccount(account);
				account = null;
			}
            if(account == null){
            	account = AccountManager.getInstance(this).newAccount();	
            }            
            account.setName(getDefaultAccountNameSafe());
            account.setEmail(email);
            account.setStoreUri(incomingUri.toString());
            account.setTransportUri(outgoingUri.toString());
            
            account.setDraftsFolderName(
                    getString(R.string.mx_mail_special_mailbox_name_drafts));
            account.setOutboxFolderName(
                    getString(R.string.mx_mail_special_mailbox_name_outbox));
            account.setTrashFolderName(
                    getString(R.string.mx_mail_special_mailbox_name_trash));
            account.setArchiveFolderName(
                    getString(R.string.mx_mail_special_mailbox_name_archive));
            // Hosts ending in '.yahoo.com' get a fixed spam folder name instead of the localized
            // one; the template host is lowercased with Locale.US for the test.
            if (incomingUriTemplate.getHost().toLowerCase(Locale.US).endsWith(".yahoo.com")) {
                account.setSpamFolderName("Bulk Mail");
            } else {
                account.setSpamFolderName(getString(
                        R.string.mx_mail_special_mailbox_name_spam));
            }
            account.setSentFolderName(
                    getString(R.string.mx_mail_special_mailbox_name_sent));
            // The incoming protocol code is chosen by the URI scheme prefix; any other scheme
            // leaves it unchanged.
            if(incomingUri.toString().startsWith("imap")){
            	account.setIncomingProtocol(2);
            }else if(incomingUri.toString().startsWith("pop3")){
            	account.setIncomingProtocol(0);
            }
            // Cleared so failure dialogs from this attempt delete the new account or offer manual
            // setup.
            manualSetupRequested = false;
            checkSettingsInBackground(CheckDirection.INCOMING);
            return;
            
        } catch (UnsupportedEncodingException enc) {
        	MXLog.e("MXMail", "Couldn't urlencode username or password.", enc);
        	AccountManager.getInstance(this).deleteAccount(account);
        } catch (URISyntaxException use) {
        	AccountManager.getInstance(this).deleteAccount(account);
            onManualSetup();
            return;
        }
    }

    private String getDefaultAccountName() {
    	Account account = AccountManager.getInstance(this)
    	           .getDefaultAccount();
    	return account == null ? null : account.getDescription();
    }

    /**
     * Fragment tag per dialog id; id 5 gives 'dialog-5', and Locale.US keeps the digits ASCII.
     */
    private String getDialogTag(final int dialogId) {
        return String.format(Locale.US, "dialog-%d", dialogId);
    }

    /**
     * Button callback from ErrorDialogFragment: the setup-error dialog opens manual setup unless
     * it was already requested and then finishes; the OAuth-error dialog deletes the account
     * unless manual setup was requested.
     */
    @Override
    public void onDialogAction(final int messageResId) {
    	if (messageResId == R.id.mx_dialog_account_setup_error) {
            if (!manualSetupRequested) {
                AccountSetupActivity.startForAccount(
                        AccountSetupBasics.this, account, true);
            }
            finish();
        } else if (messageResId == R.id.mx_dialog_account_setup_oauth_error){
        	 account.getEmail();
             if(!manualSetupRequested){
             	AccountManager.getInstance(this).deleteAccount(account);
             }
        }
    }

    @Override
    public void onDialogCancelled(final int messageResId) {
    	if (messageResId == R.id.mx_dialog_account_setup_error) {
        }
    }

    @Override
    public void onDialogShown(final int messageResId) {
    }

    /**
     * Never returns null: gives an empty string when there is no default account, when it has no
     * description, or when the lookup throws.
     */
    private String getDefaultAccountNameSafe() {
        String defaultAccountName = null;
        try {
            defaultAccountName = getDefaultAccountName();
        } catch (Exception e) {
        	MXLog.e("MXMail", "Could not get default account name", e);
        }
        if (defaultAccountName == null) {
            defaultAccountName = "";
        }
        return defaultAccountName;
    }

    /**
     * Called on the check thread. Does nothing once the activity is finishing; with a certificate
     * chain the user may accept it, otherwise a manual-setup dialog shows the message.
     */
    private void handleCertificateException(
            final CertificateValidationException exception,
            final CheckDirection direction) {
        if (!isFinishing()) {
            MXLog.e("MXMail", "Error while testing settings",
                    exception);
            if (exception.getCertChain() != null) {
                showCertificateError(
                        R.string.mx_mail_account_setup_failed_dlg_certificate_message_fmt,
                        exception, direction);
            } else {
                showErrorDialogWithManualSetup(
                        R.string.mx_mail_account_setup_failed_dlg_server_message_fmt,
                        (exception.getMessage() == null ? ""
                                : exception.getMessage()));
            }
        }
    }

    /**
     * Set up ActionBar
     */
    private ActionBar actionBar;
    /**
     * Sets the custom action bar title and then hides the bar; it runs again on every
     * configuration change.
     */
    private void setupActionBar() {
        actionBar = getActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setIcon(R.drawable.mx_btn_back);
        actionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        actionBar.hide();
        TextView title = (TextView) actionBar.getCustomView()
                .findViewById(R.id.actionbar_title_first);
        title.setText(getString(R.string.mx_mail_option_add_mail_account));
        super.initActionBar();
    }

    /**
     * The address field gets its own watcher that only updates the login-name row, while the
     * password field uses this activity's TextWatcher, so password edits, not address edits,
     * recompute the init button state.
     */
    private void addTextWatchers() {
        emailEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence inputString, int arg1,
					int arg2, int arg3) {
				updateRealEmailVisibility(inputString.toString());
			}
        	
        });
        passwordEditText.addTextChangedListener(this);        
    }

    /**
     * Returns true when the real-email field is empty; otherwise only when the typed address
     * equals the signed-in user's email, and having no signed-in user counts as a mismatch.
     */
    private boolean isEmailMatchingAccount(){
    	String uiAccount = null;
    	MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
    	if (currentUser != null) {
			uiAccount = currentUser.getEmail();
    	}
    	if(TextUtils.isEmpty(realEmailEditText.getText().toString())){ // 未开启多邮箱登录
			return true;
		}else{ // 开启多邮箱登录，只允许登录与UI账号一致的邮箱
			String activeUserName = emailEditText.getText().toString();
			return (uiAccount == null || !uiAccount.equals(activeUserName)) ? false : true;
		}
    	
    }
    
    private void onManualSetup(){
    	String email = emailEditText.getText().toString();
		String[] emailParts = splitEmail(email);
		String username = emailParts[0];
		if(!TextUtils.isEmpty(realEmailEditText.getText().toString())){
			username = realEmailEditText.getText().toString();
		}
		MXLog.log("mxmail", "[AccountSetupBasics] [onManualSetup] real email user name is {} " , username);
        String domain = emailParts[1];
        MXLog.log("mxmail", "[AccountSetupBasics] [onManualSetup] domain is {} " , domain);
        AuthType authType = AuthType.PLAIN;
        String password = passwordEditText.getText().toString();
        // Reuses the current account only if it is still stored, because finishAutoSetup may
        // already have deleted it before falling back here.
        if(account == null || (AccountManager.getInstance(this).getAccountByUuid(account.getUuid()) == null)){
        	account = null;
        	account = AccountManager.getInstance(this).newAccount();
        }
        account.setName(getDefaultAccountNameSafe());
        account.setEmail(email);
		final ServerSettings incomingSettings = new ServerSettings("IMAP", "mail."
		        + domain, -1, ConnectionSecurity.SSL_TLS_REQUIRED, authType, username,
		        password, null);
		final ServerSettings outgoingSettings = new ServerSettings("SMTP", "mail."
		        + domain, -1, ConnectionSecurity.SSL_TLS_REQUIRED, authType, username,
		        password, null);
        
        String incomingUri = MailUriParser.createStoreUri(incomingSettings);
        String outgoingUri = Transport.createTransportUri(outgoingSettings);
        account.setStoreUri(incomingUri);
        account.setTransportUri(outgoingUri);
        account.setDraftsFolderName(
                getString(R.string.mx_mail_special_mailbox_name_drafts));
        account.setTrashFolderName(
                getString(R.string.mx_mail_special_mailbox_name_trash));
        account.setOutboxFolderName(
                getString(R.string.mx_mail_special_mailbox_name_outbox));
        account.setSentFolderName(
                getString(R.string.mx_mail_special_mailbox_name_sent));
        account.setArchiveFolderName(
                getString(R.string.mx_mail_special_mailbox_name_archive));
        // Unlike finishAutoSetup, this tests the typed domain itself and is case-sensitive.
        if (domain.endsWith(".yahoo.com")) {
            account.setSpamFolderName("Bulk Mail");
        } else {
            account.setSpamFolderName(
                    getString(R.string.mx_mail_special_mailbox_name_spam));
        }
        AccountSetupActivity.startForAccount(
                AccountSetupBasics.this, account, true);
        finish();
    }
    
    /**
     * Re-credentials an existing account: keeps host, port and security from its stored URIs,
     * swaps in the new login name and password, and starts the checks. Setting
     * manualSetupRequested means an incoming failure neither deletes the account nor opens manual
     * setup. Any exception is logged and no check starts.
     */
    private void resetAccount(){
    	try{
    		String email = emailEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            
            // Trim username.
            if (!email.isEmpty()) {
                email = email.trim();
            }
            
            // Trim password.
            if (!password.isEmpty()) {
                password = password.trim();
            }
    		
    		// A filled real-email field replaces the trimmed address as the login name, without
    		// trimming.
    		if(!TextUtils.isEmpty(realEmailEditText.getText().toString())){
    			email = realEmailEditText.getText().toString();
    		}    		
    		ServerSettings incomingSettings;
    		ServerSettings outgoingSettings;
    		
    		// Create IncomingServerSettings
    		incomingSettings = MailUriParser.decodeStoreUri(account
    				.getStoreUri());
    		incomingSettings = incomingSettings
    				.withCredentials(email, password);    		
    		account.setStoreUri(MailUriParser.createStoreUri(incomingSettings));

    		// Create OutgoingServerSettings
    		outgoingSettings = Transport
    				.decodeTransportUri(account.getTransportUri());
    		outgoingSettings = outgoingSettings
    				.withCredentials(email, password);
    		account.setTransportUri(Transport
    				.createTransportUri(outgoingSettings));
    		
    		manualSetupRequested = true;
    		checkSettingsInBackground(CheckDirection.INCOMING);
    		return;
    	}catch(Exception ex){
    		MXLog.e("mx_app_warning", ex);
    	}
    	
    }
    
    /**
     * Binds the in-layout title bar; its back button finishes without saving anything.
     */
    private void initViews(){
    	backButton = (ImageButton) this.findViewById(R.id.btn_mx_mail_message_setup_basics_back);    	
    
    	titleView = (TextView) this.findViewById(R.id.tv_mx_message_setup_basics_title);
    	backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
    		
    	});
    	titleView.setText(getString(R.string.mx_mail_option_add_mail_account));
    }

    /**
     * Shows an ErrorDialogFragment whose button reaches onDialogAction; only the two setup-error
     * ids are accepted and any other id throws. commitAllowingStateLoss lets the fragment be added
     * even after state was saved, and the dialog cannot be cancelled.
     */
    private void showErrorDialog(final int msgResId, final String errMessage) {
        MXLog.log("mxmail", "[AccountSetupBasics] show dialog fragment");
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogFragment fragment;
        if (msgResId == R.id.mx_dialog_account_setup_error) {
        	MXLog.log("mxmail", "[AccountSetupBasics] set up error");
            fragment = ErrorDialogFragment
                    .newInstance(
                            msgResId,
                            getString(R.string.mx_mail_account_setup_failed_dlg_title),
                            errMessage,
                            getString(R.string.mx_mail_account_setup_basics_manual_setup_action));
        } else if (msgResId == R.id.mx_dialog_account_setup_oauth_error) {
        	MXLog.log("mxmail", "[AccountSetupBasics] set up oauth error");
        	fragment = ErrorDialogFragment
                    .newInstance(
                            msgResId,
                            getString(R.string.mx_mail_account_setup_failed_dlg_title),
                            errMessage,
                            getString(R.string.mx_ok));
		} else {
            throw new RuntimeException(
                    "Called showDialog(int) with unknown dialog id.");
        }
        final FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        ft.add(fragment, getDialogTag(msgResId));
        ft.commitAllowingStateLoss();
        fragment.setCancelable(false);
    }


    /**
     * Posts a failure dialog to the main thread, so the check thread may call it; args fill the
     * message format. Its only button opens manual setup unless it was already requested, then
     * finishes the activity.
     */
    private void showErrorDialogWithManualSetup(final int messageResId, final Object... args) {
    	handler.post(new Runnable(){

			@Override
			public void run() {
				if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                MXDialog.Builder builder = new MXDialog.Builder(AccountSetupBasics.this);
                builder.setTitle(getString(R.string.mx_mail_account_setup_failed_dlg_title));
                builder.setMessage(getString(messageResId, args));
                builder.setNegativeButton(
                                getString(R.string.mx_mail_account_setup_basics_manual_setup_action),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        if(!manualSetupRequested){
                                        	
                                        	AccountSetupActivity.startForAccount(
                                                    AccountSetupBasics.this, account, true);
                                        }
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                if (!isFinishing()) {
                    builder.create().show();
                }
				
			}
    		
    	});
    }

    /**
     * Like showErrorDialogWithManualSetup, but the OK button deletes the account unless
     * manualSetupRequested is set, and it leaves the activity open for another attempt.
     */
    private void showErrorDialogWithOk(final int messageResId, final Object... args) {    	
    	handler.post(new Runnable(){

			@Override
			public void run() {
				if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                MXDialog.Builder builder = new MXDialog.Builder(AccountSetupBasics.this);
                builder.setTitle(getString(R.string.mx_mail_account_setup_failed_dlg_title));
                builder.setMessage(getString(messageResId, args));
                builder.setNegativeButton(
                        getString(R.string.mx_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int which) {
                            	account.getEmail();
                                if(!manualSetupRequested){
                                	AccountManager.getInstance(AccountSetupBasics.this).deleteAccount(account);
                                }
                                dialog.dismiss();
                            }
                        });
                if (!isFinishing()) {
                    builder.create().show();
                }
			}    		
    	});
    }

    /**
     * Only the password field registers this watcher.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateNextButtonState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean checked) {
        updateNextButtonState();
    }

    /**
     * Only the view with id manual_setup is handled.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.manual_setup) {
            onManualSetup();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupActionBar();
    }

    /**
     * Wires the form, then pre-fills the address: an email extra wins, else the address of the
     * account named by the UUID extra, else the real-email field is cleared. Text set here comes
     * before the watchers added in onPostCreate, so the login-name row is updated explicitly
     * further down.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_account_setup_basics);
        initViews();
        View pwdUnderline=findViewById(R.id.password_under_line);
        View accountUnderline=findViewById(R.id.account_under_line);
        emailEditText = ((EditText) findViewById(R.id.account_email));
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The underline takes the theme color while focused and the default line color
				// otherwise.
				accountUnderline.setBackgroundColor(hasFocus?MXThemeSkinPreferenceUtil.getThemeColor(AccountSetupBasics.this):ContextCompat.getColor(AccountSetupBasics.this, R.color.mx_mail_line_color));				
			}
		});
        passwordEditText = ((EditText) findViewById(R.id.account_password));
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				pwdUnderline.setBackgroundColor(hasFocus?MXThemeSkinPreferenceUtil.getThemeColor(AccountSetupBasics.this):ContextCompat.getColor(AccountSetupBasics.this, R.color.mx_mail_line_color));				
			}
		});
        passwordVisibilityIcon = (ImageView) findViewById(R.id.mx_mail_loginpassword_see);
        realEmailLayout = (RelativeLayout) findViewById(R.id.rl_account_email_real);
        realEmailEditText = (EditText) findViewById(R.id.account_email_real);
        realEmailDivider = findViewById(R.id.view_mail_account_email_real_divider);
        updatePasswordVisibility();
        passwordVisibilityIcon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				passwordVisible = !passwordVisible;
				updatePasswordVisibility();
			}        	
        });
        initButton = (Button) findViewById(R.id.init_btn);
        // The init button starts the whole auto-setup flow.
        initButton.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                performAutoSetup();
            }
        });
        String emailExtra = null;
        try{
        	accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        	emailExtra = getIntent().getStringExtra(EXTRA_ACCOUNT_EMAIL);
        	if(!TextUtils.isEmpty(emailExtra)){
        		emailEditText.setText(emailExtra);
        	}else if(!TextUtils.isEmpty(accountUuid)){
        		account = AccountManager.getInstance(this).getAccountByUuid(accountUuid);
        		if (account != null) {        			
        			emailEditText.setText(account.getEmail());
        		}
        	}else{
        		MXLog.log("mxmail", "[AccountSetupBasic][onCreate] clear real name");
        		realEmailEditText.setText("");
        	}
        }catch(Exception ex){
        	MXLog.e("mx_app_warning", ex);
        }        
        // First-account case: with no email extra and no stored accounts, the cached user's email
        // is filled in and focus moves to the password field.
        if(TextUtils.isEmpty(emailExtra) && AccountManager.getInstance(this).getAccounts().length < 1){
        	UserAccount currentMXUser = CacheManager.getInstance().getCurrentUser();
        	if(currentMXUser != null && !TextUtils.isEmpty(currentMXUser.getEmail())){
        		emailEditText.setText(currentMXUser.getEmail());
        		MXLog.log("mxmail", "[AccountSetupBasics] no extra email exist!");
        		// An empty argument hides the login-name row; the call below recomputes it for the
        		// filled address.
        		updateRealEmailVisibility(null);
        		passwordEditText.requestFocus();
        	}
        	
        }
        updateRealEmailVisibility(emailEditText.getText().toString());
        final String toastInfo = getIntent().getStringExtra(
                EXTRA_TOAST_INFO);
        if (!TextUtils.isEmpty(toastInfo)) {
            KitCommonUtils.showToast(this, toastInfo, Toast.LENGTH_LONG);
        }
        setupActionBar();
        loadingHandle = new ActivityResourceHolder.Builder(this).withDefaults().build();
    }

    /**
     * Provider note dialog: OK continues with finishAutoSetup and Cancel only closes it. Returns
     * null for any other id or when no note is loaded.
     */
    @Override
    public Dialog onCreateDialog(final int id) {
        if (id == DIALOG_ID_NOTE && provider != null
                && provider.note != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(provider.note).setPositiveButton(
                            getString(R.string.mx_mail_okay_action),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int which) {
                                    finishAutoSetup();
                                }
                            }).setNegativeButton(
                            getString(R.string.mx_mail_cancel_action), null);
            return builder.create();
        }
        return null;
    }

    /**
     * Releases the loading resource before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
    	if(loadingHandle != null){
			loadingHandle.release();
			loadingHandle = null;
		}
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
                return true;
        }
        return false;
    }
    
    /**
     * Watchers are added only after onCreate's pre-filling, and the button state is then computed
     * once for that pre-filled text.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        addTextWatchers();

        updateNextButtonState();
    }

    /**
     * Restores the account by UUID, the provider and the incoming-check flag written by
     * onSaveInstanceState; a missing flag reads as false.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(EXTRA_ACCOUNT)) {
            final String accountUuid = savedInstanceState
                    .getString(EXTRA_ACCOUNT);
            account = AccountManager.getInstance(this).getAccountByUuid(
                    accountUuid);
        }
        if (savedInstanceState.containsKey(EXTRA_PROVIDER)) {
            provider = (Provider) savedInstanceState
                    .getSerializable(EXTRA_PROVIDER);
        }
        checkedIncoming = savedInstanceState
                .getBoolean(EXTRA_CHECKED_INCOMING);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (account != null) {
            outState.putString(EXTRA_ACCOUNT, account.getUuid());
        }
        if (provider != null) {
            outState.putSerializable(EXTRA_PROVIDER, provider);
        }
        outState.putBoolean(EXTRA_CHECKED_INCOMING, checkedIncoming);
    }
    
    /**
     * Entry point of the init button. An account named by the intent UUID that still exists is
     * re-credentialed through resetAccount. Otherwise an already stored, unconfigured address that
     * passes isEmailMatchingAccount is refused with a toast, and any other address goes to a
     * provider lookup by domain.
     */
    @SuppressWarnings("unused")
	protected void performAutoSetup() {
    	showLoadingDialog();
    	checkedIncoming = false;
    	// The UUID is read from the intent on each attempt, so an account loaded earlier is
    	// replaced by this lookup's result.
    	accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
    	account = AccountManager.getInstance(this).getAccountByUuid(accountUuid);
    	if(!TextUtils.isEmpty(accountUuid) && account != null){
    		MXLog.log("mxmail", "[AccountSetupBasics] reset account");
			resetAccount();
			return;
    	}
        final String email = emailEditText.getText().toString();
        MXLog.log("mxmail", "[AccountSetupBasics] input email: " + email);
        final String password = passwordEditText.getText().toString();
        boolean configured = false;
        if (account != null) {
            configured = account.isConfigured();
        }
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        String uiAccount = null;
        if (currentUser != null) {
            uiAccount = currentUser.getEmail();
        }
        if (accountExists(email) && !configured 
        		&& isEmailMatchingAccount()) {
        	MXLog.log("mxmail", "[AccountSetupBasics] exist account is " + email);
        	KitCommonUtils.showToast(this, getString(R.string.mx_mail_account_exist_toast), Toast.LENGTH_LONG);
        	if (!isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        String[] emailParts = splitEmail(email);
        String domain = emailParts[1];     
        MXLog.log("mxmail", "[AccountSetupBasics] login mail is {} and domain is {}",email, domain);
        // Provider lookup: a 404 means no provider and leads to manual setup, while other errors
        // use the callback's default handling.
        MailApiService.getInstance().findProviderForDomain(this, domain, 
        		new ServiceCallback(this, false,    												
				    getResources().getString(R.string.mx_warning_dialog_title),
				    getResources().getString(R.string.mx_warning_dialog_in_progress)) {
        			
					@Override
					public void failure(MXError error) {
						MXLog.log("mxmail", "[AccountSetupBasics] find domain failed: " + error.getMessage());
						if(error.getErrorCode() == 404){
							MXLog.log("mxmail", "[AccountSetupBasics] find domain failed and onManualsetup");
							onManualSetup();
						}else{
							super.failure(error);
						}
						
					}
					
					@Override
					public void success(Object object) {
						MXLog.log("mxmail", "[AccountSetupBasics] find provider for domain succeed!");
						// A null result keeps any provider from an earlier attempt or from
						// restored state; manual setup runs only when none exists.
						if(object != null){
							provider = (Provider)object;
						}
						if(provider == null){
							MXLog.log("mxmail", "[AccountSetupBasics] no default settings for account" + domain);
							onManualSetup();
							return;
						}
						// The provider's avatar URL is stored under 'mail_slidingMenu' followed by
						// the address.
						if (provider.avatar_url != null) {
							MXSharePreferenceUtils sp = new MXSharePreferenceUtils(mContext);
							MXLog.log("mxmail", "[SlidingMenu] save avatar url is {} with account {} ", provider.avatar_url,email);
			                sp.saveString("mail_slidingMenu" + email, provider.avatar_url);
			            }
						 // A provider note must be confirmed first; the dialog is created on the
						 // UI thread and its OK button calls finishAutoSetup.
						 if (provider.note != null) {
							 MXLog.log("mxmail", "[AccountSetupBasics] show note dialog");							 
							 runOnUiThread(new Runnable(){
								@Override
								public void run() {
									showDialog(DIALOG_ID_NOTE);
								} 								 
							 });
						 } else {                
							 MXLog.log("mxmail", "[AccountSetupBasics] finishAutoSetup");
							 finishAutoSetup();
						 }
						
						
					}
        			
        });
    }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * Provider settings for a domain, filled from the lookup result. Username templates take
	 * $email, $user and $domain placeholders, and only the scheme, host and port of the URI
	 * templates are used. Serializable so it can be kept in the saved instance Bundle.
	 */
	public static class Provider implements Serializable {
        /**
         * Fixed so a saved Bundle still deserializes into this class.
         */
        private static final long serialVersionUID = 8511656164616538989L;

        public String avatar_url;
        public String id;
        public String label;
        public String domain;
        public String note;

        public URI incomingUriTemplate;
        public String incomingUsernameTemplate;

        public URI outgoingUriTemplate;
        public String outgoingUsernameTemplate;
        
        /**
         * Passed to registerExchange after the outgoing check succeeds.
         */
        public boolean support_exchange;        
    }
}
