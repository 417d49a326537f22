/*
 * Supplies the platform hook that attaches a suppressed exception to its cause:
 * Throwable.addSuppressed is used directly when the device API level is 19 or more, or unknown,
 * and the base implementation is used otherwise. The level is read once, reflectively, in the
 * nested holder's static initializer and cached.
 */
package unnamed;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

public abstract class SuppressionStrategy extends PlatformImplementations {

    public static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        public static final Integer SDK_INT;

        // Reads Build.VERSION.SDK_INT reflectively; null when unavailable or not positive.
        static {
            Integer sdkInt;
            try {
                // Reflection lets this run where android.os.Build is absent, for example on a
                // plain JVM; any Throwable then leaves the level null.
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    sdkInt = (Integer) value;
                } else {
                    sdkInt = null;
                }
            } catch (Throwable e) {
                sdkInt = null;
            }
            SDK_INT = sdkInt != null && sdkInt.intValue() > 0 ? sdkInt : null;
        }
    }

    private final boolean isSdkAtLeast(int i) {
        // An unknown level counts as new enough, so null means Throwable.addSuppressed is called
        // directly.
        return SdkVersion.SDK_INT == null || SdkVersion.SDK_INT.intValue() >= i;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // Throwable.addSuppressed exists on Android only from API 19.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
