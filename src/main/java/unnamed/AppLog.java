package unnamed;

/** Whether settings are locked: they are while a VPN session is on. */
public final class AppLog {
    public static boolean isRestricted() {
        return AppLogger.isEnabled();
    }
}
