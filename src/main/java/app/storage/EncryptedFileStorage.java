/*
 * Stores objects in the app's private file directory and reads byte payloads from it, using
 * ciphers from SecureCipher.INSTANCE. saveObject seals a Serializable with the encrypt cipher and
 * writes the SealedObject through Java serialization. loadObject reads that SealedObject back and
 * opens it with the decrypt cipher, so the two methods form a pair and need matching ciphers.
 * loadBytes instead decrypts the raw file contents in one doFinal call, which is a different
 * format from the one saveObject writes. A missing file surfaces as FileNotFoundException, and
 * other failures are wrapped in SerializationException or FatalException.
 */
package app.storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;

import app.support.Streams;

import pl.melsavo.app.model.files.SecureCipher;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;

public class EncryptedFileStorage {

    private Context context;

    public EncryptedFileStorage(Context con) {
        context = con;
    }

    /**
     * Tries to delete every file that Context.fileList reports and keeps going after a failed
     * delete. It returns false if any delete failed, and true when there are no files at all.
     */
    public boolean deleteAllFiles() {
        String[] fileNames = context.fileList();
        boolean allDeleted = true;
        for (String fileName : fileNames) {
            if (!context.deleteFile(fileName)) allDeleted = false;
        }
        return allDeleted;
    }

    public Object loadObject(String fileName) throws FileNotFoundException, FatalException, SerializationException {
        Cipher cipher;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;

        try {
            cipher = SecureCipher.INSTANCE.getDecryptCipher();

            fileInputStream = context.openFileInput(fileName);
            objectInputStream = new ObjectInputStream(fileInputStream);
            SealedObject sealedObject = (SealedObject) objectInputStream.readObject();
            return sealedObject.getObject(cipher);
        } catch (FileNotFoundException e) {
            // FileNotFoundException extends IOException, so this clause must come first; it lets a
            // missing file reach the caller unwrapped rather than as a SerializationException.
            throw e;
        } catch (NullPointerException | ClassNotFoundException | IOException e) {
            throw new SerializationException(e);
        } catch (Exception e) {
            // Any other failure, such as a ClassCastException when the stored object is not a
            // SealedObject or a cipher error while unsealing, becomes a FatalException.
            throw new FatalException("Loading object error", e);
        } finally {
            Streams.closeQuietly(fileInputStream);
            Streams.closeQuietly(objectInputStream);
        }
    }

    public byte[] loadBytes(String fileName) throws FileNotFoundException, FatalException {
        Cipher cipher;
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream buffer = null;

        try {
            fileInputStream = context.openFileInput(fileName);
            buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[8192];
            // Copies the file in 8192-byte chunks until read returns -1; for example, a 20000-byte
            // file takes reads of 8192, 8192 and 3616 bytes.
            while ((nRead = fileInputStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            data = buffer.toByteArray();
            cipher = SecureCipher.INSTANCE.getDecryptCipher();
            return cipher.doFinal(data);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new FatalException("Loading object error", e);
        } finally {
            Streams.closeQuietly(fileInputStream);
            Streams.closeQuietly(buffer);
        }
    }

    public void saveObject(Object object, String fileName) throws FatalException {
        Cipher cipher;
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {
            cipher = SecureCipher.INSTANCE.getEncryptCipher();
            // Sealing happens before openFileOutput replaces the file, so a failed cast or failed
            // encryption leaves the previous file intact.
            SealedObject sealedObject = new SealedObject((Serializable) object, cipher);

            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(sealedObject);
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            throw new FatalException("Saving object error", e);
        } finally {
            Streams.closeQuietly(fileOutputStream);
            Streams.closeQuietly(objectOutputStream);
        }
    }
}
