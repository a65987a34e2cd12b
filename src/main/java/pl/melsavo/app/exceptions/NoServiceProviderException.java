package pl.melsavo.app.exceptions;

/**
 * Plain checked exception with no message, outside the MelsavoException hierarchy.
 */
public class NoServiceProviderException extends Exception {

    private static final long serialVersionUID = 100082713526270162L;

}
