// Part of the server replacement for the app's backend: a refusal that an endpoint answers with.
package stubserver;

/**
 * Under /api/ it gives {"code": code, "message": message[, "data": data]}; outside (Qiniu's upload) the HTTP status code
 * with {"error": message}.
 */
public class ApiError extends Exception {

    public final int code;
    /** Sent as the answer's "data" when not null. */
    public final Object data;

    public ApiError(int code, String message) {
        this(code, message, null);
    }

    public ApiError(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
