/*
 * Runs a native proxy binary on its own thread for PrideVexService. run finds the binary in the
 * app's native library folder, resolves the server host in the stored config to an IP address,
 * writes the rewritten config to a file and starts the binary with that file. Standard output and
 * error are both read by StreamGobbler threads into handleOutputLine, which starts the tunnel,
 * sends an intent to the service, or stops everything through stopCallback and interrupt,
 * depending on markers in each line. interrupt destroys the process and kills the binary, which
 * ends the waitFor in run.
 */
package unnamed;

import android.content.Intent;

import app.pridevex.vpncore.ipowernetXvpn.core.vpnutils.CustomNativeLoader;
import app.pridevex.vpncore.ipowernetXvpn.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.ipowernetXvpn.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.ipowernetXvpn.service.PrideVexService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class ShadowsocksService extends Thread implements StringConstants {

    public static final String TAG = StringDecoder.decode("", "");
    /**
     * Static, so every new instance replaces the preferences object that all instances share.
     */
    public static VpnPrefs settings;

    public final PrideVexService service;
    public final StopCallback stopCallback;
    /**
     * Set in run and cleared by interrupt, which destroys the process only while this is non-null.
     */
    public Process process;
    public File binaryFile;

    public ShadowsocksService(PrideVexService service, StopCallback stopCallback) {
        this.service = service;
        settings = VpnPrefs.getInstance(service);
        this.stopCallback = stopCallback;
    }

    // Reacts to each line printed by the native process.
    private void handleOutputLine(String line) {
        // The checks run in order and each one returns after acting, so a line triggers at most
        // one action; the second and third checks ignore case, the first and fourth do not.
        if (line.contains(StringDecoder.decode("", ""))) {
            AppLogger.logStatus(StringDecoder.decode("", ""), service.getResources().getString(AppResources.tunnelReadyMessage));
            // Takes the text after the first split match and runs several replacements on it
            // before logging it as the connection address.
            String addrPart = line.split(StringDecoder.decode("", ""))[1];
            addrPart = addrPart.replace(settings.resolveKey(HOST_KEY),
                    FileHelper.expandEmpty(settings.resolveKey(HOST_KEY)));
            addrPart = addrPart.replace(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            addrPart = addrPart.replace(StringDecoder.decode("", ""), "");
            addrPart = addrPart.replace(StringDecoder.decode("", ""), " ");
            logMessage(addrPart);
            logMessage(String.format(
                    StringDecoder.decode("", ""),
                    settings.getDeviceSummary(),
                    service.getResources().getString(AppResources.tunnelReadyMessage)));
            // Only the ready marker starts the tunnel service; the other branches stop or notify.
            service.startTunnelService(true);
            return;
        }

        if (line.toLowerCase().contains(StringDecoder.decode("", ""))) {
            logMessage(StringDecoder.decode("", ""));
            Intent stopIntent = new Intent(service, PrideVexService.class)
                    .setAction(StringDecoder.decode("", ""))
                    .putExtra(StringDecoder.decode("", ""), service.getResources().getString(AppResources.serviceActionMessage));
            service.startService(stopIntent);
            return;
        }

        // Resets the log, tells the owner to stop and then tears down the process; these calls run
        // on a gobbler thread, not on this thread.
        if (line.toLowerCase().contains(StringDecoder.decode("", ""))) {
            AppLogger.reset();
            logMessage(settings.getDeviceSummary() + StringDecoder.decode("", ""));
            stopCallback.stop();
            interrupt();
            return;
        }

        if (line.contains(StringDecoder.decode("", ""))) {
            AppLogger.reset();
            logMessage(StringDecoder.decode("", ""));
            stopCallback.stop();
            interrupt();
        }
    }

    /**
     * Truncates and overwrites the file; IOException is swallowed, so callers cannot tell a failed
     * write from a successful one.
     */
    public static void writeFile(File file, String content) {
        try {
            if (!file.exists()) file.createNewFile();
            try (Writer fileWriter = new FileWriter(file, false)) {
                fileWriter.write(content);
            }
        } catch (IOException ignored) {
        }
    }

    public void logMessage(String msg) {
        // Messages are dropped unless the network is connected and logging is enabled.
        if (DeviceInfo.isNetworkConnected(service) && AppLogger.isEnabled()) {
            AppLogger.log(msg);
        }
    }

    public final File writeConfigFile(File dir, String content) {
        File configFile = new File(dir, StringDecoder.decode("", ""));
        // Deleting first means a stale config never survives a run, even if the write below fails.
        if (configFile.exists()) configFile.delete();
        writeFile(configFile, content);
        // A second file in the same folder is created empty if it is missing and is never written
        // to.
        File lockFile = new File(dir, StringDecoder.decode("", ""));
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (Exception ignored) {
            }
        }
        return configFile;
    }

    @Override
    public void interrupt() {
        // Each teardown step has its own try, so a failure destroying the process does not stop
        // the binary from being killed or the thread flag from being set.
        try {
            if (process != null) {
                process.destroy();
                process = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (binaryFile != null) {
                VpnUtils.killProcess(binaryFile);
                binaryFile = null;
            }
        } catch (Exception ignored) {
        }
        super.interrupt();
    }

    @Override
    public void run() {
        try {
            StringBuilder cmdBuilder = new StringBuilder();
            String nativeLibDir = service.getApplicationInfo().nativeLibraryDir;
            // Without a library folder, or if the binary is missing after being made executable,
            // run returns without calling stopCallback.
            if (nativeLibDir == null) {
                return;
            }
            binaryFile = new File(nativeLibDir, StringDecoder.decode("", ""));
            CustomNativeLoader.setExecutable(binaryFile);
            if (!binaryFile.exists()) {
                return;
            }
            JSONObject configJson = new JSONObject(settings.buildServerConfig());
            // Takes the first split piece of a config value, replaces a placeholder in it with the
            // resolved host key and looks it up by DNS; a lookup failure is an IOException, which
            // the catch swallows, ending the thread silently.
            String serverAddr = InetAddress.getByName(
                    configJson.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0].replace(
                            StringDecoder.decode("", ""), settings.resolveKey(HOST_KEY))).getHostAddress();

            // Writes the entry back as the resolved IP, a separator and the second split piece, so
            // the binary receives an address instead of a host name.
            configJson.put(StringDecoder.decode("", ""),
                    serverAddr + StringDecoder.decode("", "") +
                            configJson.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1]);
            String finalConfig = configJson.toString();

            // Stores the resolved address, passed through FileHelper.decryptText, as the route key
            // in the preferences.
            settings.setRouteKey(FileHelper.decryptText(serverAddr));
            File configFile = writeConfigFile(service.getFilesDir(), finalConfig);

            // Runtime.exec(String) splits this command on whitespace into arguments.
            cmdBuilder.append(binaryFile.getCanonicalPath())
                    .append(StringDecoder.decode("", "") + configFile.getPath() + StringDecoder.decode("", ""));
            String cmdStr = cmdBuilder.toString().trim();
            if (cmdStr.isEmpty()) {
                stopCallback.stop();
                interrupt();
                return;
            }

            // The process is kept in the field so that interrupt from any thread can destroy it.
            Process started = process = Runtime.getRuntime().exec(cmdStr);
            if (started != null) {
                AppLogger.logStatus(StringDecoder.decode("", ""), service.getResources().getString(AppResources.processStartedMessage));
                // One listener serves both streams, so handleOutputLine can run on two gobbler
                // threads at once.
                StreamGobbler.OnLineListener lineListener = line -> handleOutputLine(line);
                StreamGobbler outGobbler = new StreamGobbler(started.getInputStream(), lineListener);
                StreamGobbler errGobbler = new StreamGobbler(started.getErrorStream(), lineListener);
                outGobbler.start();
                errGobbler.start();
                // Blocks this thread until the binary exits or interrupt destroys it; the
                // InterruptedException that interrupt can cause is swallowed.
                started.waitFor();
            }
        } catch (IOException | InterruptedException ignored) {
        } catch (JSONException e) {
            // A malformed config only prints a stack trace; stopCallback is not called.
            e.printStackTrace();
        }
    }

    public interface StopCallback {
        void stop();
    }
}
