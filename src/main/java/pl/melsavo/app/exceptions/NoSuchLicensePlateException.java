package pl.melsavo.app.exceptions;

/**
 * Plain checked exception with no message, outside the MelsavoException hierarchy.
 */
public class NoSuchLicensePlateException extends Exception {
}
