package pl.melsavo.app.exceptions;

/**
 * Plain checked exception with no message, outside the MelsavoException hierarchy.
 */
public class NoSelectedServiceProvider extends Exception {
}
