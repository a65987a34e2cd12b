package results;

/**
 * Handles one server error code instead of the task's result listener.
 */
public interface ExceptionListener {

    void onException(Exception exception);
}
