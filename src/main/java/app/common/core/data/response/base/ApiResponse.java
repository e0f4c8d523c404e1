package app.common.core.data.response.base;

/**
 * The server's answer: a code, a message and the data of the declared type.
 */
public class ApiResponse<T> {
    public int code;
    public String msg;
    public T data;
}
