/*
 * Checked exception that carries only a message string.
 */
package pl.galtaza.operation.model;

public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
