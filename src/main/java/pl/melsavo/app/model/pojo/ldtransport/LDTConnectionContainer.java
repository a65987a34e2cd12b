/*
 * Holds an array of LDTConnection objects, either stored as given or copied from a List.
 */
package pl.melsavo.app.model.pojo.ldtransport;

import java.io.Serializable;
import java.util.List;

import pl.galtaza.operation.model.OK;

public class LDTConnectionContainer extends OK implements Serializable {

    private LDTConnection[] connections;

    public LDTConnectionContainer() {
    }

    public LDTConnection[] getConnections() {
        return connections;
    }

    public LDTConnectionContainer(LDTConnection[] connections) {
        this.connections = connections;
    }

    /**
     * Copies the list's elements in order into a new array of the same size; an empty list gives a
     * zero-length array, and later changes to the list do not reach the array.
     */
    public LDTConnectionContainer(List<LDTConnection> tempList) {
        connections = new LDTConnection[tempList.size()];

        for(int i = 0; i < tempList.size(); i++) {
            connections[i] = tempList.get(i);
        }
    }
}
