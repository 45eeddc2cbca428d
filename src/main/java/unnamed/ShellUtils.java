package unnamed;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

@SuppressWarnings("all")
public final class ShellUtils {

    /**
     * Throws so that even reflective instantiation fails; only the static methods are meant to be
     * used.
     */
    private ShellUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Execute the command.
     *
     * @param command The command.
     * @param isRooted True to use root, false to use not root.
     * @return The {@link CommandResult} instance
     */
    public static CommandResult execCommand(final String command, final boolean isRooted) {
        return execCommand(new String[]{command}, isRooted, true);
    }

    /**
     * Execute the command.
     *
     * @param command The command.
     * @param isRooted True to use root, false to use not root.
     * @param isNeedResultMsg True to return the message of result, false otherwise.
     * @return The {@link CommandResult} instance
     */
    public static CommandResult execCommand(final String command,
                                            final boolean isRooted,
                                            final boolean isNeedResultMsg) {
        return execCommand(new String[]{command}, isRooted, isNeedResultMsg);
    }

    /**
     * Execute the command.
     *
     * @param commands A list of commands.
     * @param isRooted True to use root, false to use not root.
     * @return The {@link CommandResult} instance
     */
    public static CommandResult execCommand(final List<String> commands, final boolean isRooted) {
        // A null list becomes a null array, which the array form treats like an empty one.
        return execCommand(commands == null ? null : commands.toArray(new String[]{}), isRooted, true);
    }

    /**
     * Execute the command.
     *
     * @param commands A list of commands.
     * @param isRooted True to use root, false to use not root.
     * @param isNeedResultMsg True to return the message of result, false otherwise.
     * @return The {@link CommandResult} instance
     */
    public static CommandResult execCommand(final List<String> commands,
                                            final boolean isRooted,
                                            final boolean isNeedResultMsg) {
        return execCommand(commands == null ? null : commands.toArray(new String[]{}), isRooted, isNeedResultMsg);
    }

    /**
     * Execute the command.
     *
     * @param commands An array of commands.
     * @param isRooted True to use root, false to use not root.
     * @return The {@link CommandResult} instance
     */
    public static CommandResult execCommand(final String[] commands, final boolean isRooted) {
        return execCommand(commands, isRooted, true);
    }

    /**
     * Execute the command.
     *
     * @param commands An array of commands.
     * @param isRooted True to use root, false to use not root.
     * @param isNeedResultMsg True to return the message of result, false otherwise.
     * @return The {@link CommandResult} instance
     */
    public static CommandResult execCommand(final String[] commands,
                                            final boolean isRooted,
                                            final boolean isNeedResultMsg) {
        // Stays -1 when no command runs or an exception occurs before waitFor returns.
        int result = -1;
        // Null or empty input starts no process and yields exit code -1 with both outputs null.
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }
        Process process = null;
        BufferedReader successBr = null;
        BufferedReader errorBr = null;
        String s;
        DataOutputStream os = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        try {
            // Starts one shell, "su" when isRooted and "sh" otherwise, and feeds every command
            // through its standard input. All commands therefore share that shell's state.
            process = Runtime.getRuntime().exec(isRooted ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // A null entry is skipped rather than ending the batch.
                if (command == null) continue;
                // getBytes uses the platform default charset, while output is decoded as UTF-8
                // below.
                os.write(command.getBytes());
                os.writeBytes(LINE_SEPARATOR);
                os.flush();
            }
            // Without the trailing exit the shell keeps reading stdin and waitFor would not
            // return.
            os.writeBytes("exit" + LINE_SEPARATOR);
            os.flush();
            // Output is read to its end before waitFor: a command printing more than the pipe
            // holds would otherwise block on its write and never exit.
            // When output is not requested, both messages stay null rather than empty.
            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successBr = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                errorBr = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
                // Lines are rejoined with LINE_SEPARATOR and no trailing separator, so "a\nb\n"
                // becomes "a" + separator + "b". No output gives an empty string.
                if ((s = successBr.readLine()) != null) {
                    successMsg.append(s);
                    while ((s = successBr.readLine()) != null) {
                        successMsg.append(LINE_SEPARATOR).append(s);
                    }
                }
                if ((s = errorBr.readLine()) != null) {
                    errorMsg.append(s);
                    while ((s = errorBr.readLine()) != null) {
                        errorMsg.append(LINE_SEPARATOR).append(s);
                    }
                }
            } else {
                while (process.getInputStream().read() != -1) ;
                while (process.getErrorStream().read() != -1) ;
            }
            result = process.waitFor();
        } catch (Exception e) {
            // Failures are only logged, and the result still carries whatever exit code and output
            // were gathered.
            MXLog.e("mx_app_warning", e);
        } finally {
            // Each stream is closed in its own try so a failing close does not skip the others;
            // the process is destroyed last.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            if (successBr != null) {
                try {
                    successBr.close();
                } catch (IOException e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            if (errorBr != null) {
                try {
                    errorBr.close();
                } catch (IOException e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(
                result,
                successMsg == null ? null : successMsg.toString(),
                errorMsg == null ? null : errorMsg.toString()
        );
    }

    /**
     * Read only when a method runs, so declaring it after execCommand does not affect static
     * initialization.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * The result of command.
     */
    public static class CommandResult {
        public CommandResult(int result, String successMsg, String errorMsg) {
            this.exitCode = result;
            this.successOutput = successMsg;
            this.errorOutput = errorMsg;
        }

        /**
         * Outputs are null when not requested or when reading never started.
         */
        public int exitCode;
        public String successOutput;
        public String errorOutput;
    }
}
