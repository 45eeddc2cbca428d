/*
 * Runs independent yes/no checks on the device and on the app package. Running services are
 * scanned for a process name, installed packages for two package names, the application flags for
 * the debuggable bit, the system class loader for one class, and the signing certificate is
 * compared with a SHA-256 hex value from a string resource. Root detection goes through
 * execShellCommand, which pipes command lines into a "su" or "sh" process, drains its output and
 * returns the exit status in a CommandResult. The checks share no state except the cached line
 * separator.
 */
package com.welbefen.kit.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class DeviceSecurityUtils {

    /**
     * Read once at class load; it ends each command line written to the shell and joins output
     * lines in CommandResult messages.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    public static boolean isFridaRunning(Context context) {
        Context appContext = context.getApplicationContext();
        boolean hasFrida = false;
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // A null manager or a null service list yields false; at most 300 running services are
        // examined.
        if (manager == null) return hasFrida;
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(300);
        if (runningServices == null) return hasFrida;
        for (int i = 0; i < runningServices.size(); i++) {
            // Substring match, so any process name containing fridaserver counts; the loop stops
            // at the first hit.
            if (runningServices.get(i).process.contains("fridaserver")) {
                hasFrida = true;
                break;
            }
        }
        return hasFrida;
    }




    public static boolean hasHookFramework(Context context) {
        Context appContext = context.getApplicationContext();
        List<ApplicationInfo> installedPkgs = appContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        // Walks the installed packages and returns true at the first name matching either entry,
        // logging once before returning; no match in the whole list gives false.
        for (ApplicationInfo pkgInfo : installedPkgs) {
            if (pkgInfo.packageName.equals("de.robv.android.xposed.installer")) {
                Log.wtf("HookDetection", "Xposeded fonund on device"); // A Xposed Indicator
                MXLog.log("error", "Xposeded fonund on device!");
                return true;
            }
            if (pkgInfo.packageName.equals("com.saurik.substrate")) {
                Log.wtf("HookDetection", "Xposeded fonund on device");
                MXLog.log("error", "Xposeded fonund on device!");
                return true;
            }
        }

        return false;
    }

    public static boolean isDebuggable(Context context) {
        // The bitwise AND isolates the single FLAG_DEBUGGABLE bit of the application flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The Xposed bridge is loaded into every process it hooks.
     */
    public static boolean isXposedActive() {
        try {
            // Only the system class loader is asked; a ClassNotFoundException means false, while
            // any other throwable propagates to the caller.
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the APK is signed with another certificate than the build names (string resource
     * mx_security_package_signature, SHA-256 in hex); without that setting nothing can be compared.
     */
    public static boolean isPackageTampered(Context context) {
        String expected = ResourceUtils.getStringByName(context, "mx_security_package_signature");
        // A missing or blank resource turns the check off and reports not tampered.
        if (expected == null || expected.trim().isEmpty()) {
            return false;
        }
        try {
            android.content.pm.Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // A package with no signatures at all counts as tampered.
            if (signatures == null || signatures.length == 0) {
                return true;
            }
            // Only the first certificate is hashed; any further signers are not looked at.
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps each byte's leading zero, so byte 0x0a becomes "0a" and the digest
                // always gives 64 hex characters.
                hex.append(String.format("%02x", b));
            }
            // The expected value is trimmed, stripped of colons and compared ignoring case, so
            // "AB:CD:…" and "abcd…" match the same digest.
            return !hex.toString().equalsIgnoreCase(expected.trim().replace(":", ""));
        } catch (Exception e) {
            // Any failure, such as the package lookup or the digest throwing, is reported as
            // tampered.
            return true;
        }
    }

    /**
     * Holder returned by execShellCommand; resultCode is -1 for empty input or when the shell did
     * not run to completion.
     */
    public static class CommandResult {

        /**
         * result of command
         **/
        public int    resultCode;
        /**
         * success message of command result
         **/
        public String successMessage;
        /**
         * error message of command result
         **/
        public String errorMessage;

        public CommandResult(int resultCode, String successMsg, String errorMsg) {
            this.resultCode = resultCode;
            this.successMessage = successMsg;
            this.errorMessage = errorMsg;
        }
    }

    /**
     * execute shell command
     *
     * @param command command
     * @param isRoot  whether need to run with root
     */
    public static CommandResult execShellCommand(String[] command, boolean isRoot, boolean isNeedResultMsg) {
        // A null or empty command array returns code -1 with null messages and starts no process.
        if (command == null || command.length == 0) {
            return new CommandResult(-1, null, null);
        }
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        Process process = null;
        DataOutputStream os = null;
        int result = -1;
        try {
            // One shell is started and every command goes through its stdin, so the commands run
            // in order within the same shell session.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String aCommand : command) {
                // Null entries are skipped rather than ending the batch.
                if (aCommand == null) {
                    continue;
                }
                os.write(aCommand.getBytes());
                os.writeBytes(lineSeparator);
                os.flush();
            }
            // The trailing exit ends the shell after the last command; without it the reads below
            // would wait for an end of stream that never comes.
            os.writeBytes("exit" + lineSeparator);
            os.flush();
            // The output is read to its end before waitFor: a shell whose output fills the pipe
            // waits for it to be read and would never exit.
            // Messages stay null unless requested. When requested they are "" for empty output,
            // and lines are joined with lineSeparator with no trailing separator.
            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
                String s;
                // The first line is appended bare and each later line is preceded by a separator,
                // so output "a\nb\n" gives "a", separator, "b".
                if ((s = successResult.readLine()) != null) {
                    successMsg.append(s);
                    while ((s = successResult.readLine()) != null) {
                        successMsg.append(lineSeparator).append(s);
                    }
                }
                // stderr is read only after stdout has reached end of stream.
                if ((s = errorResult.readLine()) != null) {
                    errorMsg.append(s);
                    while ((s = errorResult.readLine()) != null) {
                        errorMsg.append(lineSeparator).append(s);
                    }
                }
            } else {
                // Without requested messages, both streams are still read to the end into a
                // scratch buffer and thrown away.
                byte[] buffer = new byte[4096];
                while (process.getInputStream().read(buffer) != -1) {
                }
                while (process.getErrorStream().read(buffer) != -1) {
                }
            }
            // resultCode is the shell's exit status. It stays -1 when exec, a write or a read
            // throws, for example when no su binary exists.
            result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream closes in its own try so one failed close does not skip the rest; the
            // process is destroyed last.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (successResult != null) {
                try {
                    successResult.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (errorResult != null) {
                try {
                    errorResult.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null
                : errorMsg.toString());
    }

    public static boolean isRooted() {
        // Runs a plain echo through su; exit status 0 means su started and ran it, which is taken
        // as root, and any other code, including -1 when su cannot be executed, gives false.
        CommandResult commandResult = execShellCommand(new String[]{"echo root"}, true, true);
        if (commandResult.resultCode == 0) {
            return true;
        } else
            if (commandResult.errorMessage != null) {
            String error = "isAppRoot() called" + commandResult.errorMessage;
        }
        return false;
    }
}
