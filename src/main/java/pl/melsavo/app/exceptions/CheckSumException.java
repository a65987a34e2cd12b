package pl.melsavo.app.exceptions;

import java.io.IOException;

/**
 * An IOException rather than a MelsavoException, so I/O catch blocks receive it.
 */
public class CheckSumException extends IOException {
}
