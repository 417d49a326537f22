package unnamed;

/** Level of the VPN session that {@link AppLogger} reports to its listeners. */
public enum ConnectionState {
    NOT_CONNECTED,
    CONNECTING,
    CONNECTED
}
