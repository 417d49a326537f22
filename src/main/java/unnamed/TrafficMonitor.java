/*
 * Holds one process-wide Stats object, created eagerly; every caller of getInstance().getStats()
 * adds to the same two counters, and reset zeroes both of them.
 */
package unnamed;

/** Traffic totals of the running session. */
public final class TrafficMonitor {

    private static final TrafficMonitor INSTANCE = new TrafficMonitor();
    private final Stats stats = new Stats();

    public static TrafficMonitor getInstance() {
        return INSTANCE;
    }

    public Stats getStats() {
        return stats;
    }

    public static final class Stats {
        public long bytesIn;
        public long bytesOut;

        public synchronized void reset() {
            bytesIn = 0;
            bytesOut = 0;
        }
    }
}
