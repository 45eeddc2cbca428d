/*
 * Runs an SMTP diagnostic against the first configured account and lists each command with its
 * reply, along with success and failure counts. The start button starts a thread that resets the
 * counters, clears the list, gets a Transport and calls diagnose with a listener. onStart adds an
 * entry; onResult and onFail fill in its result and bump a counter on the UI thread. The adapter's
 * list is shared by the worker thread and the UI thread, so it is guarded by synchronizing on the
 * list itself. Stop and onDestroy call stop on the transport.
 */
package com.welbefen.kit.mail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.mail.Transport;
import com.welbefen.kit.mail.k9.mail.transport.SmtpTransport;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;

public class SmtpDiagnosticActivity extends Activity {

    /**
     * Both counters are reset on the worker thread at start and incremented only inside
     * runOnUiThread.
     */
    private int successCount;

    private int failCount;

    private Button startButton;

    private Button stopButton;

    private MXVariableTextView successView;

    private MXVariableTextView failView;

    private MXVariableTextView errorView;

    /**
     * Replaced by each run. stopDiagnostic does nothing while it is still null.
     */
    private Transport transport;

    private RecyclerView recyclerView;

    private DiagnosticAdapter adapter;

    /**
     * The adapter keeps this very list, so logs is what addEntry and clear modify.
     */
    private void initRecyclerView() {
        ArrayList<LogEntry> logs = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.smtp_diag_recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(SmtpDiagnosticActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DiagnosticAdapter(SmtpDiagnosticActivity.this, logs);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_activity_smtp_diagnostic);

        initRecyclerView();
        startButton = (Button) findViewById(R.id.smtp_start);
        stopButton = (Button) findViewById(R.id.smtp_stop);
        successView = (MXVariableTextView) findViewById(R.id.smtp_success);
        failView = (MXVariableTextView) findViewById(R.id.smtp_fail);
        errorView = (MXVariableTextView) findViewById(R.id.smtp_error_msg);

        // Shows the counters as they stand, then runs the diagnostic on a new thread to keep
        // network I/O off the UI thread. Each tap starts another thread.
        startButton.setOnClickListener((v) -> {
            successView.setText(String.valueOf(successCount));
            failView.setText(String.valueOf(failCount));
            (new Thread(() -> startDiagnostic())).start();
        });

        stopButton.setOnClickListener((v) -> {
            stopDiagnostic();
        });

    }

    /**
     * Uses accounts[0] only; with no accounts it shows a toast and returns. Any exception from
     * getting the transport or from diagnose is shown in errorView on the UI thread and logged.
     */
    private void startDiagnostic() {
        successCount = 0;
        failCount = 0;

        adapter.clear();

        Account[] accounts = AccountManager.getInstance(this).getAccounts();
        if (accounts == null || accounts.length < 1) {
            KitCommonUtils.showToast(this, "请检查是否已登陆邮箱账号！", Toast.LENGTH_LONG);
            return;
        }
        Account account = accounts[0];

        // A one-element array lets the anonymous listener swap the entry between callbacks. It
        // holds the entry whose command is waiting for a reply.
        final LogEntry[] currentLogEntry = new LogEntry[1];
        try {
            transport = Transport.getInstance(account, this);
            transport.diagnose(this, -1, new SmtpTransport.DiagnosticListener() {

                @Override
                public void onStart(String command) {

                    // Each command gets its own entry and is added at once, so the command appears
                    // before its reply.
                    currentLogEntry[0] = new LogEntry();
                    currentLogEntry[0].setCommand(command);
                    adapter.addEntry(currentLogEntry[0]);
                }

                @Override
                public void onResult(String result) {

                    MXLog.log("mxmail_Dx", "[MAIL_DX]result: {} ", result);

                    runOnUiThread(() -> {
                        // Only positive replies (starting with "2" or "3") count as success. Null or
                        // empty replies count as failures. Counters change only on the UI thread.
                        if (!TextUtils.isEmpty(result) && (result.startsWith("2") || result.startsWith("3"))) {

                            successView.setText(String.valueOf(++successCount));
                        } else {
                            MXLog.log("mxmail_Dx", "[MAIL_DX]fail: {} ", result);

                            failView.setText(String.valueOf(++failCount));
                        }
                    });

                    // With a pending entry, the reply goes into it, and addEntry(null) only
                    // triggers a redraw. The entry is not reset, so a second reply before the next
                    // onStart overwrites it. A reply with no command before it becomes its own
                    // entry with a null command.
                    if (currentLogEntry[0] != null) {
                        currentLogEntry[0].setResult(result);
                        adapter.addEntry(null);
                    } else {
                        currentLogEntry[0] = new LogEntry();
                        currentLogEntry[0].setResult(result);
                        adapter.addEntry(currentLogEntry[0]);
                    }
                }

                @Override
                public void onFail(String fail) {
                    MXLog.log("mxmail_Dx", "[MAIL_DX]fail: {} ", fail);
                    // Every failure counts, and its text fills the entry the same way a reply
                    // does.
                    runOnUiThread(() -> {
                        failView.setText(String.valueOf(++failCount));
                    });

                    if (currentLogEntry[0] != null) {
                        currentLogEntry[0].setResult(fail);
                        adapter.addEntry(null);
                    } else {
                        currentLogEntry[0] = new LogEntry();
                        currentLogEntry[0].setResult(fail);
                        adapter.addEntry(currentLogEntry[0]);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            runOnUiThread(() -> {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(e.getMessage());
            });
            MXLog.log("mxmail_Dx", "[MAIL_DX]Exception: {} ", e);
        }

    }

    private void stopDiagnostic() {

        if (transport == null) {
            return;
        }
        transport.stop();
    }

    /**
     * Holds the command and result views of one mx_smtp_diag_item row.
     */
    static class CommandViewHolder extends RecyclerView.ViewHolder {

        final TextView commandView;

        final TextView resultView;

        CommandViewHolder(View view) {

            super(view);

            commandView = (TextView) itemView.findViewById(R.id.smtp_command);
            resultView = (TextView) itemView.findViewById(R.id.smtp_result);
        }
    }

    /**
     * One command with its reply. The result is null until a reply arrives, and the command is
     * null for a reply that came without one.
     */
    private class LogEntry {

        public String getCommand() {
            return command;
        }

        public String getResult() {
            return result;
        }

        String command;

        String result;

        public void setCommand(String command) {
            this.command = command;
        }

        public void setResult(String result) {
            this.result = result;
        }

    }

    private class DiagnosticAdapter extends RecyclerView.Adapter<CommandViewHolder> {

        private ArrayList<LogEntry> entries = new ArrayList<>();

        private Context context;

        public DiagnosticAdapter(Context context, ArrayList<LogEntry> entries) {
            this.context = context;
            this.entries = entries;
        }

        @Override
        public void onBindViewHolder(@NonNull CommandViewHolder holder, int position) {

            // Binds under the list lock because addEntry and clear run on the worker thread. An
            // exception while binding is printed, and the row keeps whatever text it had.
            synchronized (entries) {
                try {
                    if (entries.size() >= position) {
                        LogEntry entry = entries.get(position);
                        holder.commandView.setText(entry.getCommand());
                        holder.resultView.setText(entry.getResult());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @NonNull
        @Override
        public CommandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new CommandViewHolder(LayoutInflater.from(context).inflate(R.layout.mx_smtp_diag_item, parent, false));
        }

        /**
         * Empties the list without notifying the adapter; the next addEntry posts the refresh.
         */
        public void clear() {

            synchronized (entries) {
                if (entries != null) {
                    entries.clear();
                }
            }
        }

        /**
         * A null entry skips the add but still posts a full refresh and a scroll to the last row;
         * that is how a filled-in result becomes visible. Once the list holds more than 100
         * entries, it is emptied before the next add. For example, adding the 102nd entry leaves a
         * list of one.
         */
        public void addEntry(LogEntry entry) {

            synchronized (entries) {
                if (entry != null) {
                    if (entries.size() > 100) {
                        entries.clear();
                    }
                    entries.add(entry);
                }

                runOnUiThread(() -> {
                    notifyDataSetChanged();
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                });
            }
        }

    }

    /**
     * Stops the transport when the screen is destroyed; before any run, the transport is null and
     * this does nothing.
     */
    @Override
    protected void onDestroy() {
        MXLog.log("mxmail_Dx", "[MAIL_DX][onDestroy]");
        super.onDestroy();
        stopDiagnostic();
    }

}
