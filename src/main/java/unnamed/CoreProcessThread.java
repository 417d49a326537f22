/*
 * Runs a native executable from the app's native library directory as a child process, building
 * its command line from three stored preference values and fixed decoded pieces. Two StreamGobbler
 * threads feed every stdout and stderr line into onOutputLine, which forwards matching lines to
 * logLine and, on one marker, may send an action intent to PrideVexService. The fields process and
 * binaryFile are filled by run and cleared by interrupt, which destroys the child and kills it by
 * its binary before the normal thread interrupt. An I/O failure while starting the child cleans
 * up, logs the message and calls the failure callback.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.ipowernetXvpn.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.ipowernetXvpn.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.ipowernetXvpn.service.PrideVexService;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class CoreProcessThread extends Thread implements StringConstants {

    public static final String TAG = StringDecoder.decode("", "");

    public final Context context;
    public final VpnPrefs prefs;
    /**
     * Called only when run catches an IOException.
     */
    public final FailureCallback failureCallback;
    /**
     * Set by run once exec succeeds and reset to null by interrupt.
     */
    public Process process;
    /**
     * Set at the start of run so interrupt can also kill the child by its executable file.
     */
    public File binaryFile;

    public interface FailureCallback {
        void onFailure();
    }

    public CoreProcessThread(Context context, FailureCallback failureCallback) {
        this.context = context;
        this.prefs = VpnPrefs.getInstance(context);
        // Failing here on null lets run call onFailure without a null check.
        this.failureCallback = Objects.requireNonNull(failureCallback);
    }

    /**
     * Writes only while the network is connected and the logger is enabled. Lines containing
     * either of two decoded markers are dropped, and connectivity is checked a second time just
     * before writing.
     */
    private void logLine(String line) {
        if (DeviceInfo.isNetworkConnected(this.context) && AppLogger.isEnabled()) {
            // Replace the preference values contained in the line before logging it
            if (line.contains(this.prefs.resolveKey(PREF_KEY_4))
                    || line.contains(this.prefs.resolveKey(PREF_KEY_6))) {
                // Each preference value is replaced by FileHelper.expandEmpty of the same value,
                // and the line is trimmed only when a replacement happened.
                String replace = line.replace(this.prefs.resolveKey(PREF_KEY_4), FileHelper.expandEmpty(this.prefs.resolveKey(PREF_KEY_4)));
                line = replace.replace(this.prefs.resolveKey(PREF_KEY_6), FileHelper.expandEmpty(this.prefs.resolveKey(PREF_KEY_6))).trim();
            }
            if (!line.contains(StringDecoder.decode("", ""))
                    && DeviceInfo.isNetworkConnected(this.context)
                    && !line.contains(StringDecoder.decode("", ""))) {
                AppLogger.log(line);
            }
        }
    }

    /**
     * Runs on both gobbler threads, so calls can overlap. The two checks are independent, so one
     * line can be logged and also trigger the service action.
     */
    public final void onOutputLine(String string) {
        if (string.contains(StringDecoder.decode("", ""))
                && !string.contains(StringDecoder.decode("", ""))) {
            logLine(string);
        }
        // The action fires only when the PREF_KEY_3 value is empty and logging is enabled, and
        // every matching line sends another startService.
        if (string.contains(StringDecoder.decode("", ""))
                && this.prefs.resolveKey(PREF_KEY_3).isEmpty()
                && AppLogger.isEnabled()) {

            logLine(StringDecoder.decode("", ""));

            Intent intent = new Intent(context, PrideVexService.class)
                    .setAction(StringDecoder.decode("", ""));
            context.startService(intent);
        }
    }

    @Override
    public void interrupt() {
        // Each cleanup step has its own try, so a failing destroy still lets the kill by binary
        // run. Nulling the fields makes a second call skip both steps.
        try {
            if (this.process != null) {
                this.process.destroy();
                this.process = null;
            }
        } catch (Exception ignored) {
        }

        try {
            File binary = this.binaryFile;
            if (binary != null) {
                VpnUtils.killProcess(binary);
                this.binaryFile = null;
            }
        } catch (Exception ignored) {
        }

        // Called last so a waitFor in run wakes with InterruptedException after the child is gone.
        super.interrupt();
    }

    @Override
    public final void run() {
        try {
            String nativeLibDir = this.context.getApplicationInfo().nativeLibraryDir;
            this.binaryFile = new File(nativeLibDir, StringDecoder.decode("", ""));
            String canonicalPath = this.binaryFile.getCanonicalPath();
            // Runtime.exec(String) splits the command on whitespace, so a preference value
            // containing spaces becomes several arguments.
            String cmd = canonicalPath
                    + StringDecoder.decode("", "")
                    + this.prefs.resolveKey(PREF_KEY_4)
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
                    + this.prefs.resolveKey(PREF_KEY_3)
                    + " "
                    + this.prefs.resolveKey(PREF_KEY_6)
                    + " "
                    + StringDecoder.decode("", "");

            this.process = Runtime.getRuntime().exec(cmd);

            // Both pipes are drained on their own threads so the child cannot block on a full
            // output buffer while waitFor waits.
            StreamGobbler streamGobblerStdout = new StreamGobbler(process.getInputStream(),
                    this::onOutputLine);
            StreamGobbler streamGobblerStderr = new StreamGobbler(process.getErrorStream(),
                    this::onOutputLine);
            streamGobblerStdout.start();
            streamGobblerStderr.start();
            this.process.waitFor();
            // A normal exit, whatever its exit code, returns without calling the failure callback.
            return;
        } catch (IOException | InterruptedException exception) {
            // An interrupt means interrupt() has already cleaned up, so the thread ends quietly.
            if (exception instanceof InterruptedException) return;
            // An IOException from getCanonicalPath or exec cleans up any partial state before the
            // failure is reported.
            interrupt();
            logLine(StringDecoder.decode("", "") + exception.getMessage());
            this.failureCallback.onFailure();
            return;
        } catch (Exception fatalException) {
            // Other exceptions are only logged, and the failure callback is not called.
            AppLogger.logError(StringDecoder.decode("", "") + fatalException.getMessage());
            return;
        }
    }

}
