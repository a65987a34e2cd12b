package results;

/**
 * Outcome of a background task: the exception that ended it, or the success flag given to the
 * constructor (read back through getValue). setValue keeps the fetched payload beside the flag.
 */
public class Result2 {
    private Exception exception;
    private Boolean value;
    private Object payload;

    public Result2(Exception exception) {
        this.exception = exception;
    }

    public Result2(Boolean value) {
        this.value = value;
    }

    public Exception getException() {
        return exception;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object payload) {
        this.payload = payload;
    }
}
