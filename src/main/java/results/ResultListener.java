package results;

/**
 * Receives the outcome of a request: the result, or the exception that ended it (then result is
 * null).
 */
public interface ResultListener<T> {

    void onResult(T result, Exception exception);
}
