package unnamed;

/** advanceSettings' name for {@link DeviceInfo}: {@code PermissionChecks.showToast} is {@link DeviceInfo#showToast}. */
public final class PermissionChecks extends DeviceInfo {
    private PermissionChecks() {
        super(null);
    }
}
