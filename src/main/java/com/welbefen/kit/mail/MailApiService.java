/*
 * Wraps the mail module's server calls. It looks up mail server settings for a domain, forwards a
 * message through the server as a multipart form, registers and logs out Exchange accounts,
 * reports and fetches mail handling records, and zips and uploads the mail logs. Most request
 * methods build a RequestConfig and wrap a ResponseCallback that reports through mCallBack; the
 * caller's ServiceCallback is attached with setViewCallBack, and a RequestExecutor runs the
 * request. The forward path keeps state in the instance fields formFiles and totalFileSize:
 * uploadPartByServer resets them, then addInlineParts and addNewAttachments append to them before
 * the form is submitted. registerExchange reads a stored per-address flag first and calls
 * exchangeRegister only for addresses not yet marked.
 */
package com.welbefen.kit.mail;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXUploadCallback;
import com.welbefen.kit.internal.common.bean.FormFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.SignUtil;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.mail.bean.MailRecordInfo;
import com.welbefen.kit.mail.bean.UniformlyForwardBody;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.helper.AddressHelper;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Part;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.mail.k9.mail.MailUriParser;
import com.welbefen.kit.mail.k9.mail.ServerSettings;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.LogUploader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.cordova.file.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.AttachmentItem;
import unnamed.CacheManager;
import unnamed.FileUploader;
import unnamed.FormUploader;
import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * Used through the single instance from getInstance, so the upload list and byte total below carry
 * over from one forward call to the next.
 */
public class MailApiService {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static MailApiService instance;
    /**
     * Form parts for the server forward upload, filled in two groups: inline parts under the field
     * name innerFiles, then new attachments under attachFiles.
     */
    private List<FormFile> formFiles = new ArrayList<FormFile>();
    /**
     * Running sum of the byte lengths of every part added to formFiles; uploadPartByServer sets it
     * back to 0 before each forward.
     */
    private long totalFileSize = 0;
    /**
     * Target path of the zipped mail logs, set by uploadErrorMailLog and then handed to the log
     * uploader.
     */
    private String zipFilePath = null;
    /**
     * Relative paths; emailForwardUrl is appended to the configured server URL in
     * uploadPartByServer.
     */
    public static String userInfoUrl = "/email/user/info";
    public static String addUrl = "/email/add";
    public static String deleteUrl = "/email/delete";
    public static String syncPersonUrl = "/email/person/sync";
    public static String queryPersonGroupUserUrl = "/query/person/group/user";
    // 联合转发接口地址
    public static String emailForwardUrl = "/api/v2/exchange/emailforward";
    public static int sentCount = 0;
    public static int stateFirst = 1;
    public static int stateSecond = 2;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static MailApiService getInstance() {
        if (instance == null) instance = new MailApiService();
        return instance;
    }

    /**
     * Asks the server for the mail server settings of a domain with a GET request. The method
     * itself always returns null, so the caller gets the Provider only through callback success,
     * or gets null when the response body is null.
     */
    public AccountSetupBasics.Provider findProviderForDomain(Context context, String domain, final ServiceCallback callback) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        // The domain is inserted into the MAIL_SERVER_CONFIG interface path; no form or query
        // parameters are sent.
        requestConfig.applyInterface(MXInterface.MAIL_SERVER_CONFIG.insertParam(domain));
        requestConfig.setFormParams(null);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                // The response must be a JSONObject, because a body of any other type fails at
                // this cast.
                JSONObject jsonObject = (JSONObject) data;
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }
                MXLog.log("mxmail", "[findProviderForDomain] get provider details {} ", jsonObject.toString());
                // The mailbox value is trimmed directly, so the response must contain it. The smtp
                // value below is handled the same way.
                String pop_address = jsonObject.getString("mailbox").trim();
                // fastjson getIntValue returns 0 for a missing key, so a missing port, protocol or
                // ssl value reads as 0.
                int pop_port = jsonObject.getIntValue("mailbox_port");
                int s_protocol = jsonObject.getIntValue("protocol");
                String provider_id = jsonObject.getString("server_id");
                String provider_name = jsonObject.getString("server_name");
                String smode = "smtp";
                String smtp_addr = jsonObject.getString("smtp").trim();
                int smtp_port = jsonObject.getIntValue("smtp_port");
                boolean support_exchange = jsonObject.getBooleanValue("support_exchange");
                int smtpSsl = jsonObject.getIntValue("smtp_ssl");
                int popSsl = jsonObject.getIntValue("mailbox_ssl");
                // 邮箱logo
                String avatar_url = jsonObject.getString("avatar_url");

                AccountSetupBasics.Provider provider = new AccountSetupBasics.Provider();
                provider.id = provider_id;
                provider.label = provider_name;
                // The domain field takes server_id, the same value as id, not the domain that was
                // looked up.
                provider.domain = provider_id;
                provider.support_exchange = support_exchange;
                provider.avatar_url = avatar_url;

                String protocol = "";
                URI incomingUri = null;
                URI outgoingUri = null;

                // The protocol value picks the store type (1 for IMAP, 2 for POP3) and mailbox_ssl
                // picks the security (1 for ssl, 2 for tls, 0 for plain). For example, protocol 2
                // with mailbox_ssl 1 gives "pop3+ssl". Any other pair leaves the scheme as an
                // empty string.
                if (s_protocol == 1 && popSsl == 1) {
                    protocol = "imap+ssl";
                } else if (s_protocol == 1 && popSsl == 2) {
                    protocol = "imap+tls";
                } else if (s_protocol == 1 && popSsl == 0) {
                    protocol = "imap";
                } else if (s_protocol == 2 && popSsl == 1) {
                    protocol = "pop3+ssl";
                } else if (s_protocol == 2 && popSsl == 2) {
                    protocol = "pop3+tls";
                } else if (s_protocol == 2 && popSsl == 0) {
                    protocol = "pop3";
                }

                // smtp_ssl follows the same scheme: 1 gives smtp+ssl, 2 gives smtp+tls and 0 gives
                // plain smtp. Any other value gives an empty scheme.
                if (smtpSsl == 1) {
                    smode = "smtp+ssl";
                } else if (smtpSsl == 2) {
                    smode = "smtp+tls";
                } else if (smtpSsl == 0) {
                    smode = "smtp";
                } else {
                    smode = "";
                }

                // If either URI fails to build, the provider is still delivered, but without its
                // URI and username templates.
                try {
                    incomingUri = new URI(protocol, null, pop_address, pop_port, null, null, null);
                    outgoingUri = new URI(smode, null, smtp_addr, smtp_port, null, null, null);
                    provider.incomingUriTemplate = incomingUri;
                    provider.outgoingUriTemplate = outgoingUri;
                    // The literal "$user" is stored as the username template for both incoming and
                    // outgoing servers.
                    provider.incomingUsernameTemplate = "$user";
                    provider.outgoingUsernameTemplate = "$user";
                } catch (URISyntaxException e) {
                    MXLog.e("mx_app_warning", e);
                    mCallBack.success(provider);
                    return;
                }
                mCallBack.success(provider);
            }
        };
        responseCallback.setViewCallBack(callback);
        new RequestExecutor(responseCallback).execute(requestConfig);
        return null;
    }

    /**
     * Turns the inline parts of the source message that are stored locally into upload parts. For
     * each one it loads the file saved for that attachment id and adds it to formFiles under the
     * field innerFiles. The name is made unique with the part's list index: if getFileSuffix gives
     * ".png" for "logo.png", the part at index 3 is named "logo~3.png".
     */
    private void addInlineParts(Account account, Message part) {

        try {
            List<Part> inlineParts = MimeTypeUtil.collectInlineParts(part);

            String filename = null;

            for (int i = 0; i < inlineParts.size(); i++) {

                // Only locally stored parts are uploaded, and other inline parts are skipped. The
                // index i still counts them, so the numbers in the uploaded names can have gaps.
                if (MimeTypeUtil.isLocalAttachment(inlineParts.get(i))) {

                    File file = null;
                    try {
                        // The cast relies on isLocalAttachment having approved the part. A
                        // FileNotFoundException leaves file null, so the existence check below
                        // skips the part.
                        file = AttachmentProvider.getAttachmentFile(account.getUuid(), String.valueOf(((LocalStore.LocalAttachmentPart) inlineParts.get(i)).getAttachmentId()));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Despite its name, filename holds the unfolded Content-Type header, and the
                    // name parameter is read from that header.
                    filename = MimeTypeUtil.unfoldHeader(inlineParts.get(i).getContentType());
                    String contentDisposition = MimeTypeUtil.unfoldHeader(inlineParts.get(i).getDisposition());

                    String name = MimeTypeUtil.getHeaderParameter(filename, "name");
                    // The name is resolved in this order: the Content-Type name parameter, then
                    // the Content-Disposition filename parameter, then "noname" plus an extension
                    // guessed from the content type.
                    if (name == null) {
                        name = MimeTypeUtil.getHeaderParameter(contentDisposition, "filename");
                    }

                    if (name == null) {
                        String extension = MimeTypeUtil.getExtensionByMimeType(filename);
                        name = "noname" + (extension != null ? "." + extension : "");
                    }
                    String suffix = FileUtil.getFileSuffix(name);
                    String pre_name = "";
                    try {
                        // replace removes every occurrence of the suffix text, not only the
                        // trailing one. If this throws, pre_name stays empty and the uploaded name
                        // becomes "~i" plus the suffix.
                        pre_name = name.replace(suffix, "");
                    } catch (Exception e) {
                        MXLog.log("mxmail", "[MXMailService][addInlineParts](United Forward) get pre filename error {} ", e);
                    }

                    if (file != null && file.exists()) {
                        byte[] buf = FileUtils.File2Bytes(file);

                        // The raw Content-Type header is used as the part's type when present;
                        // otherwise the type is guessed from the resolved name.
                        String mineType = inlineParts.get(i).getContentType() != null ? inlineParts.get(i)
                                .getContentType() : MimeTypeUtil.getMimeTypeByFileName(name);
                        FormFile formFile = new FormFile(file.getName(), buf, file.getName(), mineType);
                        formFile.setName("innerFiles");
                        formFile.setFilname(pre_name + "~" + i + suffix);
                        formFile.setFilePath(file.getAbsolutePath());
                        MXLog.log("mxmail", "[MXMailService][addInlineParts](United Forward) formFile content {} ", formFile.toString());
                        formFiles.add(formFile);
                        totalFileSize += formFile.getData().length;
                    }
                }

            }
        } catch (MessagingException e) {

            // A MessagingException stops the loop, but the parts already added stay in formFiles
            // and are still uploaded.
            MXLog.log("mxmail", "[MXMailService][addInlineParts](United Forward) add inline parts error {} ", e);
        }
    }

    /**
     * Adds the user's new attachments to formFiles under the field attachFiles, with each file
     * read fully into memory. An attachment is skipped if it was not downloaded, if its
     * requestCode is 0 or below, or if its local path cannot be resolved or does not exist.
     */
    private void addNewAttachments(Context context, List<Attachment> attachments) {

        // An empty list returns at once; the list itself must not be null.
        if (attachments.size() == 0) {
            MXLog.log("mxmail", "[MXMailService][addNewAttachments](United Forward) attachment size is 0 ");
            return;
        }
        for (Attachment attachment : attachments) {
            if (attachment.state == Attachment.LoadingState.Not_Download) {
                MXLog.log("mxmail", "[MXMailService][addNewAttachments](United Forward) attachment state is Not_Download and ignore!");
                continue;
            }
            if (attachment.requestCode <= 0) {
                MXLog.log("mxmail", "[MXMailService][addNewAttachments](United Forward) attachment requestCode is less than 0 and ignore!");
                continue;
            }
            String attachmentPath = "";
            if (attachment.uri.toString().startsWith("file://")) {
                attachmentPath = attachment.uri.toString().replaceAll("file://", "");
                try {
                    attachmentPath = URLDecoder.decode(attachmentPath, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                attachmentPath = FileUtil.getPathFromUri(context, attachment.uri);
            }
            if (attachmentPath == null || !new File(attachmentPath).exists()) {
                MXLog.log("mxmail", "[MXMailService][addNewAttachments](United Forward) attachment file not exist in local and ignore!");
                continue;
            }
            MXLog.log("mxmail", "[MXMailService][addNewAttachments](United Forward) add attachment details {} ", attachment.toString());
            File file = new File(attachmentPath);
            if (file.exists()) {
                byte[] buf = FileUtils.File2Bytes(file);
                // The MIME type is guessed from the file name, and the upload name is the plain
                // file name, so two attachments with the same name are sent with the same name.
                FormFile formFile = new FormFile(file.getName(), buf, file.getName(), MimeTypeUtil.getMimeTypeByFileName(file
                        .getName()));
                formFile.setName("attachFiles");
                formFile.setFilname(file.getName());
                formFile.setFilePath(attachmentPath);
                MXLog.log("mxmail", "[MXMailService][addNewAttachments](United Forward) formFile content {} ", formFile.toString());

                formFiles.add(formFile);
                totalFileSize += formFile.getData().length;
            }
        }
    }

    /**
     * 联合转发和服务器转发
     */
    public void uploadPartByServer(final Context context, final Account account, final Message sourceMsg, final Message msg, final UniformlyForwardBody body,
            final List<Attachment> attachments, final MXCommonCallBack callback) {
        // Returns without calling the callback when there is no current user or no current
        // identity.
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        String url = MXKit.getInstance().getKitConfiguration().getServerUrl(context) + emailForwardUrl;
        // The first identity's address is the sender and also serves as the user name when the
        // account token is encrypted.
        final String senderAddress = account.getIdentity(0).getEmail();
        String replyto = AddressHelper.getInstance(context).toAddressString(msg.getReplyTo());
        String revMails = null, ccMails = null, bccMails = null;
        // If reading the recipients throws, the TO, CC and BCC values stay null and are still put
        // into the parameters as null.
        try {
            revMails = AddressHelper.getInstance(context).toAddressString(msg.getRecipients(Message.RecipientType.TO));
            ccMails = AddressHelper.getInstance(context).toAddressString(msg.getRecipients(Message.RecipientType.CC));
            bccMails = AddressHelper.getInstance(context).toAddressString(msg.getRecipients(Message.RecipientType.BCC));
        } catch (MessagingException e) {
            e.printStackTrace();
        }


        final String mid = body.getLocalUid();

        // The password is taken from the account's stored URI. It is then encrypted together with
        // the sender address, and the result is sent as mailPassword.
        ServerSettings settings = MailUriParser.decodeStoreUri(account.getStoreUri());
        String password = settings.password;
        String userName = senderAddress;
        String account_token = null;
        account_token = MXAPI.getInstance(context).encryptString("ENCRYPTION_KEY_PLACEHOLDER", userName, password);
        // The shared list and total are reset here, so each forward sends only its own parts.
        if (formFiles != null) {
            formFiles.clear();
        }
        totalFileSize = 0;
        // Inline parts are added before the parameters are built, so messageType is 2 when the
        // source message has stored inline parts and 1 otherwise. Attachments added later do not
        // change messageType.
        addInlineParts(account, sourceMsg);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userAccount.getCurrentIdentity().getId());
        params.put("userAgent", context.getResources().getString(R.string.message_header_mua));
        // mid is the server uid of the original message, while localUid is the local id supplied
        // in the body.
        params.put("mid", sourceMsg.getUid());
        params.put("localUid", mid);
        params.put("appendText", body.getAppendText());
        params.put("messageType", formFiles.size() > 0 ? 2 : 1);

        params.put("folder", body.getFolder());
        params.put("sendMails", senderAddress);
        params.put("mailPassword", account_token);
        params.put("revMails", revMails);
        params.put("ccMails", ccMails);
        params.put("bccMails", bccMails);
        params.put("replyTo", replyto);
        params.put("mailTitle", msg.getSubject());

        params.put("mailHtmlContent", body.getHtmlContent());
        params.put("mailTextContent", body.getTextContent());
        params.put("removeIndex", body.getRemoveIndex());
        // 日志中不输出密码
        Map<String, Object> loggedParams = new HashMap<String, Object>(params);
        loggedParams.remove("mailPassword");
        MXLog.log("mxmail", "[MXMailService][uploadPartByServer](United Forward) params {} ", loggedParams.toString());
        // New attachments are appended only after the parameters are logged. The submit call then
        // sends the whole list, inline parts followed by attachments.
        addNewAttachments(context, attachments);
        // The upload reports its outcome to the compose flow through MXMail: 30 percent when it
        // starts, then 100 percent and a finished event when it completes. Errors reach the caller
        // only through callback.mxError.
        FormUploader.getInstance(context).submit(context, url, "POST", "UTF-8", 60000, params, formFiles, true, new MXUploadCallback() {
            @Override
            public void onStart() {
                MXLog.log("mxmail", "[MXMailService][uploadPartByServer](United Forward) submit onStart");


                // Sets a send stream listener that does nothing for the duration of this upload.
                MXMail.getInstance().setSendStreamDataListener(data -> {});

                MXMail.getInstance().publishSendProgress(msg.getUid(), MessageCompose.Action.FORWARD_BY_SERVER, 30);
            }

            @Override
            public void onProgress(long fileSize, long uploadbyte) {

            }

            @Override
            public void onCompleted(Object data) {
                MXLog.log("mxmail", "[MXMailService][uploadPartByServer](United Forward) submit onCompleted");

                // The caller is told of success before the progress events. The 50 ms pause
                // separates the 100 percent event from the finished event.
                callback.onSuccess(data);
                MXMail.getInstance().publishSendProgress(msg.getUid(), MessageCompose.Action.FORWARD_BY_SERVER, 100);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                MXMail.getInstance().publishSendFinished(msg.getUid(), MessageCompose.Action.FORWARD_BY_SERVER, msg, null, 0);
            }

            @Override
            public void onError(Object data) {
                // Null error data ends the call here, and the caller's callback is not told
                // anything.
                if (data == null) {
                    return;
                }
                MXLog.log("mxmail", "[MXMailService][uploadPartByServer](United Forward) submit onError {} ", data.toString());
                try {
                    // A JSONObject error is parsed again from its text. Its "errors" object is
                    // passed on when present, and otherwise the whole text is passed. Any parse
                    // failure passes the exception message instead.
                    if (data instanceof JSONObject) {
                        JSONObject jsonObject = JSON.parseObject(data.toString());
                        if (jsonObject.containsKey("errors")) {
                            JSONObject errors = jsonObject.getJSONObject("errors");
                            callback.mxError(errors);
                        } else {
                            callback.mxError(data.toString());
                        }
                    } else {
                        callback.mxError(data.toString());
                    }
                } catch (Exception e) {
                    callback.mxError(e.getMessage());
                }
            }
        });

    }

    /**
     * Logs out an Exchange account with a silent POST. The result is reported only when the
     * response msg is "OK", or as null when the body is null. An empty or other msg ends the call
     * without invoking any callback.
     */
    public void exchangeLogout(String account, ServiceCallback callback) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.applyInterface(MXInterface.EXCHANGE_LOGOUT);

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        String loginName = null;

        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            loginName = userAccount.getCurrentIdentity().getName();
        }

        // The EMAIL_DISTRIBUTE_SIGN entry, signed from the current identity name, is sent only
        // when that name is non-empty.
        if (!TextUtils.isEmpty(loginName)) {
            TreeMap<String, String> header = new TreeMap<String, String>();
            header.put("EMAIL_DISTRIBUTE_SIGN", SignUtil.sign(loginName));
            requestConfig.setParams(header);
        }

        // The email form field is added only for a non-empty account; otherwise the request goes
        // out with no form body.
        if (TextUtils.isEmpty(account)) {
            requestConfig.setFormParams(null);
        } else {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("email", account));
            requestConfig.setFormParams(postParams);
        }

        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                JSONObject jsonObject = (JSONObject) data;
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }

                String code = jsonObject.getString("msg");

                if (code == null || code.equals("")) {
                    return;
                }
                if (!"OK".equals(code)) {
                    return;
                }

                mCallBack.success(data);
            }
        };
        responseCallback.setViewCallBack(callback);

        new RequestExecutor(responseCallback).execute(requestConfig);
    }

    public void mailDealAccount(final Context context, final String account, final int dictValue, final String mailIds,
            final String fileName, final long fileSize, ServiceCallback callback) {
        // Reports a mail handling record to the server. It returns without any callback when there
        // is no current user or when the login name or user name is empty.
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        if (user == null) {
            return;
        }
        String loginName = user.getLoginName();
        String userName = user.getName();

        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(userName)) {
            return;
        }

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.applyInterface(MXInterface.MX_MAIL_DEAL_ACOUNT);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("loginName", loginName));
        postParams.add(new BasicNameValuePair("userName", userName));
        postParams.add(new BasicNameValuePair("dictType", "email"));
        postParams.add(new BasicNameValuePair("dictValue", String.valueOf(dictValue)));
        // The caller's mailIds go in as recipientNames and fileName goes in as errorDetail. Device
        // model, OS release and attachment size are added alongside them.
        postParams.add(new BasicNameValuePair("recipientNames", mailIds));
        postParams.add(new BasicNameValuePair("errorDetail", fileName));
        postParams.add(new BasicNameValuePair("mobileBrand", android.os.Build.MODEL));
        postParams.add(new BasicNameValuePair("systemVersion", android.os.Build.VERSION.RELEASE));
        postParams.add(new BasicNameValuePair("mobileType", "Android"));
        postParams.add(new BasicNameValuePair("attachmentSize", String.valueOf(fileSize)));
        if (!TextUtils.isEmpty(account)) {
            // The local id is the account value plus "_step1", so "42" is sent as "42_step1".
            // Nothing is sent for an empty account.
            postParams.add(new BasicNameValuePair("mailLocalId", account + "_step1"));
        }
        PackageInfo packageInfo;
        try {
            // If the package info lookup fails, appVersion is left out and the request still goes
            // out.
            packageInfo = KitCommonUtils.getAppPackageInfo(context);
            postParams.add(new BasicNameValuePair("appVersion", packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MXLog.log("mxmail", "[MXMailService] [mailDealAccount] requestParams toString {} ", postParams.toString());
        requestConfig.setFormParams(postParams);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {

                // Any successful response is passed through unparsed.
                mCallBack.success(data);
            }
        };
        responseCallback.setViewCallBack(callback);

        new RequestExecutor(responseCallback).execute(requestConfig);
    }

    /**
     * 查询邮件记录信息接口
     *
     * @param token
     * @param callback
     */
    public void fetchMailRecords(String token, ServiceCallback callback) {
        // Fetches mail records with a silent GET, with the token inserted into the path. On "OK"
        // with a data array, each element becomes a MailRecordInfo, and missing numeric fields
        // read as 0. A non-OK msg or a missing array ends the call without any callback.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.applyInterface(MXInterface.MX_MAIL_RECORD.insertParam(token));

        requestConfig.setFormParams(null);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                JSONObject jsonObject = (JSONObject) data;
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }


                String msg = jsonObject.getString("msg");
                if (!"OK".equals(msg)) {
                    return;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray == null) {
                    return;
                }

                List<MailRecordInfo> mailRecordInfos = new ArrayList<MailRecordInfo>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    MailRecordInfo mailRecordInfo = new MailRecordInfo();
                    mailRecordInfo.setLocalId(jo.getString("localId"));
                    mailRecordInfo.setStatus(jo.getIntValue("status"));
                    mailRecordInfo.setUid(jo.getIntValue("uid"));
                    mailRecordInfo.setUserId(jo.getIntValue("userId"));
                    mailRecordInfos.add(mailRecordInfo);
                }

                mCallBack.success(mailRecordInfos);

            }
        };
        responseCallback.setViewCallBack(callback);
        new RequestExecutor(responseCallback).execute(requestConfig);
    }

    /**
     * 判断exchange是否已经注册过,若已注册,直接返回true<br/>
     * 未注册则调用API注册,注册成功后返回true
     *
     * @throws Exception
     */
    public void registerExchange(Account account, final boolean haveExchangeServer, ServiceCallback callback)
            throws Exception {
        // 判断account是否注册

        if (haveExchangeServer && account != null) {
            // The registration state is stored per email address. A server without Exchange
            // support, or a null account, goes to the failure branch at the end.
            String email = account.getEmail();
            // 注册过exchange直接返回true
            if (MXPreferenceEngine.getInstance(MXMail.app).isExchangeRegisted(email)) {
                // An address already marked as registered succeeds at once without any network
                // call; a null callback is allowed.
                if (callback != null) callback.success(true);
                return;
            }
            // 未注册则调用API 进行注册
            MXLog.log("mxmail", "[MXMail][registerExchange](Exchange) email: {} ", email);
            // The user name and password for registration are decoded from the account's store
            // URI, not taken from the address.
            ServerSettings settings = MailUriParser.decodeStoreUri(account.getStoreUri());
            String username = settings.username;
            String password = settings.password;

            final String finalEmail = email;

            MXLog.log("mxmail", "[MXMail][registerExchange](Exchange) username: {} ", email);

            final ServiceCallback serviceCallback = callback;
            // A failed registration is passed on to the caller's callback.
            exchangeRegister(MXMail.app, finalEmail, username, password, new ServiceCallback(MXMail.app) {
                @Override
                public void failure(MXError error) {
                    // A failed registration leaves the stored flag unset, so the next call tries
                    // again.
                    if (serviceCallback != null) serviceCallback.failure(error);
                }

                @Override
                public void success(Object data) {
                    // This runs only for an "OK" response from exchangeRegister, so the flag is
                    // set only after a confirmed registration.
                    super.success(data);
                    MXLog.log("mxmail", "[MXMail][registerExchange](Exchange) register exchange succeed: {} ", finalEmail);
                    // 记录对应的邮箱注册到服务上了
                    MXPreferenceEngine.getInstance(context).updateExchangeRegistStatus(finalEmail, true);
                    // 注册成功返回true
                    if (serviceCallback != null) serviceCallback.success(true);
                }
            });
        } else {
            // With no callback, the failure branch throws instead; otherwise the callback receives
            // an empty MXError.
            if (callback == null) throw new Exception("server not support or account is empty!");
            callback.failure(new MXError());
        }
    }

    /**
     * Exchange 注册接口
     *
     * @param context
     * @param email
     * @param userName
     * @param pwd
     * @param callback
     */
    public void exchangeRegister(Context context, String email, String userName, String pwd, ServiceCallback callback) {
        // Registers an Exchange account with a silent POST carrying email, username and the
        // encrypted password. It reports success only on msg "OK", or null for a null body; any
        // other msg ends the call with no callback.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.applyInterface(MXInterface.EXCHANGE_REGISTER);

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        String loginName = null;
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            loginName = userAccount.getCurrentIdentity().getName();
        }
        TreeMap<String, String> header = new TreeMap<String, String>();

        // Unlike exchangeLogout, this sign entry is always added, even when no current identity
        // name was found.
        header.put("EMAIL_DISTRIBUTE_SIGN", SignUtil.sign(loginName));
        requestConfig.setParams(header);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("email", email));
        postParams.add(new BasicNameValuePair("username", userName));
        // 用户密码是加密的
        String text = MXAPI.getInstance(context).encryptString("ENCRYPTION_KEY_PLACEHOLDER", email, pwd);

        postParams.add(new BasicNameValuePair("password", text));
        requestConfig.setFormParams(postParams);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                JSONObject jsonObject = (JSONObject) data;
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }


                String code = jsonObject.getString("msg");

                if (code == null || code.equals("")) {
                    return;
                }
                if (!"OK".equals(code)) {
                    return;
                }

                mCallBack.success(data);
            }
        };
        responseCallback.setViewCallBack(callback);

        new RequestExecutor(responseCallback).execute(requestConfig);
    }

    /**
     * 上传未收发日志
     *
     * @param context
     * @param fileName
     */
    public void uploadErrorMailLog(final Activity context, final String fileName) {
        // Zips the mail log and the mail debug log and hands the archive to LogUploader. The zip
        // is named from the package name, "_mail_error_" and the login name, for example
        // "<package>_mail_error_<login>.zip", and is placed in the configured SD card folder.
        String mailLogPath = LogConfigurator.getMailLogPath();
        String mailDebugLogPath = LogConfigurator.getMailDebugLogPath();
        String zipFileDir = null;
        String uploadFileName = "";
        try {
            // A missing current user throws here. The exception is only printed, and the upload
            // below still runs with uploadFileName empty and zipFileDir null.
            String username = CacheManager.getInstance().getCurrentUser().getLogin_name();

            uploadFileName = KitCommonUtils.getAppPackageInfo(context).packageName + "_mail_error_" + username + ".zip";
            zipFilePath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + uploadFileName;
            File oldFile = new File(zipFilePath);
            // Any archive left by an earlier run is deleted first, so zipDirectory writes a fresh
            // file.
            if (oldFile.exists()) oldFile.delete();
            zipFileDir = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "mail_error";
            File zipFile = new File(zipFileDir);
            if (!zipFile.exists()) {
                zipFile.mkdirs();
            }

            File logFile = new File(mailLogPath);
            File debugFile = new File(mailDebugLogPath);

            // Both logs are copied into the mail_error folder, and that folder is then zipped.
            FileUtil.copyFileToDirectory(logFile, zipFile);
            FileUtil.copyFileToDirectory(debugFile, zipFile);

            FileUtil.zipDirectory(zipFileDir, zipFilePath);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The upload runs even when preparing the archive failed. The listener only logs
        // completion or failure and tells the calling Activity nothing.
        LogUploader.getInstance().uploadMailLog(context, fileName, zipFileDir, zipFilePath, uploadFileName, new FileUploader.UploadListener() {
            @Override
            public void onProgress(AttachmentItem attachmentItem) {
            }

            @Override
            public void onSingleComplete(AttachmentItem attachmentItem, String completeFileResponse) {

            }

            @Override
            public void onComplete(AttachmentItem attachmentItem) {
                MXLog.log("mxmail", "[MXMailService] [uploadErrorMailLog] onComplete");

            }

            @Override
            public void onFail(AttachmentItem attachmentItem, MXError error) {
                MXLog.log("mxmail", "[MXMailService] [uploadErrorMailLog] onFail");

            }

            @Override
            public void onReupload(AttachmentItem attachmentItem) {

            }
        });

    }

}
