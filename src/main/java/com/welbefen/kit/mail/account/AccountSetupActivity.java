package com.welbefen.kit.mail.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;
import com.welbefen.kit.mail.k9.mail.MailUriParser;
import com.welbefen.kit.mail.k9.mail.ServerSettings;
import com.welbefen.kit.mail.k9.mail.Transport;

/**
 * Manual server settings of an account: the incoming server (IMAP or POP3) and the outgoing one
 * (SMTP), each with host, port, security and login. A new account goes on to the server checks;
 * an existing one is saved.
 */
public class AccountSetupActivity extends K9Activity {

    protected static final String EXTRA_ACCOUNT = "account";
    protected static final String EXTRA_EDIT = "edit";
    protected static final String EXTRA_OUTGOING_ONLY = "outgoingOnly";

    private Account account;
    private RadioGroup protocol;
    private ServerForm incoming;
    private ServerForm outgoing;

    public static void startForAccount(Context context, Account account, boolean makeDefault) {
        Intent intent = new Intent(context, AccountSetupActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        context.startActivity(intent);
    }

    public static void editSettings(Context context, Account account) {
        Intent intent = new Intent(context, AccountSetupActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_EDIT, true);
        context.startActivity(intent);
    }

    /**
     * The fields of one server.
     */
    private final class ServerForm {
        final EditText host = field(InputType.TYPE_TEXT_VARIATION_URI);
        final EditText port = field(InputType.TYPE_CLASS_NUMBER);
        final EditText username = field(InputType.TYPE_CLASS_TEXT);
        final EditText password = field(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final RadioGroup security = new RadioGroup(AccountSetupActivity.this);

        ServerForm(LinearLayout parent, String title, ServerSettings s) {
            TextView label = new TextView(AccountSetupActivity.this);
            label.setText(title);
            parent.addView(label);
            for (ConnectionSecurity c : ConnectionSecurity.values()) {
                RadioButton b = new RadioButton(AccountSetupActivity.this);
                b.setText(c.name());
                b.setId(c.ordinal() + 1);
                security.addView(b);
            }
            host.setText(s.host);
            port.setText(s.port > 0 ? String.valueOf(s.port) : "");
            username.setText(s.username);
            password.setText(s.password);
            security.check(s.connectionSecurity.ordinal() + 1);
            parent.addView(host);
            parent.addView(port);
            parent.addView(security);
            parent.addView(username);
            parent.addView(password);
        }

        ServerSettings read(String type) {
            String p = port.getText().toString().trim();
            ConnectionSecurity sec = ConnectionSecurity.values()[Math.max(0, security.getCheckedRadioButtonId() - 1)];
            return new ServerSettings(type, host.getText().toString().trim(), parsePort(p),
                    sec, AuthType.PLAIN, username.getText().toString().trim(), password.getText().toString(), null);
        }
    }

    private static int parsePort(String p) {
        if (TextUtils.isEmpty(p)) {
            return -1;
        }
        try {
            return Integer.parseInt(p);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private EditText field(int inputType) {
        EditText e = new EditText(this);
        e.setInputType(inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : inputType | InputType.TYPE_CLASS_TEXT);
        return e;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = AccountManager.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        if (account == null) {
            finish();
            return;
        }
        boolean edit = getIntent().getBooleanExtra(EXTRA_EDIT, false);
        boolean outgoingOnly = getIntent().getBooleanExtra(EXTRA_OUTGOING_ONLY, false);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        if (!outgoingOnly) {
            ServerSettings in = MailUriParser.decodeStoreUri(account.getStoreUri());
            protocol = new RadioGroup(this);
            for (String type : new String[]{"IMAP", "POP3"}) {
                RadioButton b = new RadioButton(this);
                b.setText(type);
                b.setId("IMAP".equals(type) ? 1 : 2);
                protocol.addView(b);
            }
            protocol.check("POP3".equals(in.type) ? 2 : 1);
            form.addView(protocol);
            incoming = new ServerForm(form, getString(R.string.mx_mail_account_setup_basics_manual_setup_action), in);
        }
        outgoing = new ServerForm(form, "SMTP", Transport.decodeTransportUri(account.getTransportUri()));
        Button next = new Button(this);
        next.setText(R.string.mx_ok);
        next.setOnClickListener(v -> {
            if (incoming != null) {
                account.setStoreUri(MailUriParser.createStoreUri(incoming.read(protocol.getCheckedRadioButtonId() == 2 ? "POP3" : "IMAP")));
                account.setIncomingProtocol(protocol.getCheckedRadioButtonId() == 2 ? 0 : 2);
            }
            account.setTransportUri(Transport.createTransportUri(outgoing.read("SMTP")));
            if (edit) {
                account.save(AccountManager.getInstance(this));
            } else {
                AppLoadingActivity.startForAccount(this, account, null, account.getEmail(), CheckDirection.INCOMING, false, false);
            }
            finish();
        });
        form.addView(next);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }
}
