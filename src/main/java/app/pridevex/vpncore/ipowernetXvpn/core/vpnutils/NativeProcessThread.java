/*
 * Base thread for the tunnel's helper binaries. run finds the binary in the app's native library
 * directory, puts its canonical path in front of the subclass's arguments and starts it with
 * stderr merged into stdout. It pumps that output to AppLogger through a StreamGobbler, calls
 * started, and waits for the process to end. interrupt sets the stopping flag before it destroys
 * the process, so an exit it causes is not treated as a failure.
 */
package app.pridevex.vpncore.ipowernetXvpn.core.vpnutils;

import android.content.Context;

import app.pridevex.vpncore.ipowernetXvpn.service.VPNTunnelService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.AppLogger;

/**
 * Runs one helper binary of the tunnel, logs its output, kills it on interrupt, and when it ends by
 * itself (or can't start) has the tunnel service restart the session.
 */
abstract class NativeProcessThread extends Thread {

    protected final Context context;
    private final String binaryName;
    protected File binaryFile;
    /**
     * Volatile because interrupt reads these fields on a different thread from run.
     */
    private volatile Process process;
    private volatile boolean stopping;

    NativeProcessThread(Context context, String binaryName) {
        this.context = context;
        this.binaryName = binaryName;
    }

    /** The command line after the binary's path. */
    protected abstract List<String> arguments() throws IOException;

    /** Called once the process runs. */
    protected void started() throws IOException {
    }

    @Override
    public void run() {
        try {
            binaryFile = new File(context.getApplicationInfo().nativeLibraryDir, binaryName);
            CustomNativeLoader.setExecutable(binaryFile);
            List<String> cmd = arguments();
            // arguments must return a mutable list, because the path is inserted at index 0 and a
            // fixed-size list would throw UnsupportedOperationException.
            cmd.add(0, binaryFile.getCanonicalPath());
            // With stderr merged, the single gobbler drains all of the process's output.
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            new StreamGobbler(process.getInputStream(), AppLogger::log).start();
            started();
            process.waitFor();
            if (!stopping) {
                AppLogger.log(getClass().getSimpleName() + " exited with " + process.exitValue());
                failed();
            }
        } catch (IOException e) {
            // The IOException can come from arguments, from the start itself or from started, so
            // the process may or may not exist yet.
            Process p = process;
            if (p != null) {
                p.destroy();
            }
            if (!stopping) {
                AppLogger.logError(getClass().getSimpleName() + ": " + e.getMessage());
                failed();
            }
        } catch (InterruptedException ignored) {
        }
    }

    private void failed() {
        if (context instanceof VPNTunnelService) {
            ((VPNTunnelService) context).restartOnFailure();
        }
    }

    @Override
    public void interrupt() {
        stopping = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
        try {
            if (binaryFile != null) {
                // Also kills any copy still running from this binary's canonical path, the same
                // form run puts on the command line.
                VpnUtils.killProcess(binaryFile);
            }
        } catch (IOException ignored) {
        }
        super.interrupt();
    }
}
