/**
 * Buffer for the data a test reads from a connection. Its callers (WASEJBTimer_cf,
 * WASGateWay_cf) only declare one and set it to null: the data itself comes in
 * ConnectionThread.data, so no member is needed.
 */
public class EgBuffer {
}
