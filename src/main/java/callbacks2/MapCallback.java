/*
 * Callback passing a raw, untyped Map result to its implementer.
 */
package callbacks2;

import java.util.Map;

public interface MapCallback {
    void onResult(Map result);
}
