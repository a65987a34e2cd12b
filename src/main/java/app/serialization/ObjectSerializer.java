package app.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Java deserialization of objects stored as bytes (e.g. the legacy cached user).
 */
public class ObjectSerializer {
    private static final ObjectSerializer instance = new ObjectSerializer();

    public static ObjectSerializer getInstance() {
        return instance;
    }

    public Object deserialize(byte[] data) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
