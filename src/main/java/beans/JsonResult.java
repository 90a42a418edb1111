package beans;

import java.util.List;

/**
 * The backend's answer: a code, a message, a success flag, and either one result or a list of
 * results.
 */
public class JsonResult<T> {
    private int code;
    private String msg;
    private boolean success;
    private T result;
    private List<T> results;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public List<T> getResults() {
        return results;
    }
}
