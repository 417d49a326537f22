package app.pridevex.vpncore.ipowernetXvpn.core.vpnutils;

import java.io.File;

/** Makes a shipped native binary runnable. */
public final class CustomNativeLoader {
    public static boolean setExecutable(File binary) {
        return binary.exists() && (binary.canExecute() || binary.setExecutable(true, false));
    }
}
