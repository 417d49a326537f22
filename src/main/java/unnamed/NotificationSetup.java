package unnamed;

/**
 * Called before a notification channel is made (API 26 and up). Channels need nothing set up
 * beforehand, so there is nothing to do.
 */
public final class NotificationSetup {
    public static void init() {
    }
}
