// Part of the server replacement for the app's backend: a refusal that an endpoint answers with.
package stubserver;

/**
 * Under /api/ it gives {"code": code, "message": message}; outside (Qiniu's upload) the HTTP status code
 * with {"error": message}.
 */
public class ApiError extends Exception {

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
