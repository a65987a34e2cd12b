/*
 * Serializable holder for a map from Long keys to Integer values, plus a message count stored
 * separately.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ServerMessages implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    static final long serialVersionUID = -8449512347432078941L;

    private Map<Long, Integer> serverMessagesIds = null;
    /**
     * The count is set only through setMessagesSize and is independent of the map's size, so the
     * two can differ.
     */
    private int mMessagesSize;

    public ServerMessages() {
        // A new instance starts with an empty HashMap and a count of zero. setServerMessagesIds
        // can later replace the map, including with null.
        serverMessagesIds = new HashMap<>();
        mMessagesSize = 0;
    }

    public Map<Long, Integer> getServerMessagesIds() {
        return serverMessagesIds;
    }

    public int getSize() {
        return mMessagesSize;
    }

    public void setMessagesSize(int mMessagesSize) {
        this.mMessagesSize = mMessagesSize;
    }

    public void setServerMessagesIds(Map<Long, Integer> serverMessagesIds) {
        this.serverMessagesIds = serverMessagesIds;
    }
}
