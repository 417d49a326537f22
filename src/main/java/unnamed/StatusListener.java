package unnamed;

/** Receives the result text of a status job (dnsActivity from DnsUpdateTask). */
public interface StatusListener {
    void onStatusUpdate(String status);
}
