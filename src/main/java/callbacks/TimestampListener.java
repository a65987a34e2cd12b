/*
 * Single-method callback contract that receives one long timestamp per call.
 */
package callbacks;

public interface TimestampListener {
    void onTick(long timestamp);
}
