// Part of the server replacement for the app's backend: one request's parameters and uploaded files.
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters of the query and of the body (url-encoded or multipart form) in one map; a body
 * value wins over a query value of the same name. A multipart part with a file name is a file.
 */
public class Req {

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    Req(String rawQuery, String contentType, byte[] body) throws UnsupportedEncodingException {
        parseForm(rawQuery);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            Matcher boundary = BOUNDARY.matcher(contentType);
            if (boundary.find()) {
                parseMultipart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    /**
     * The value, or the default when the parameter is missing or empty.
     */
    public String param(String name, String defaultValue) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public int intParam(String name, int defaultValue) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * The caller: the app sends the signed-in user's id as "userid"; "" when nobody is signed in.
     */
    public String userid() {
        return param("userid", "");
    }

    /**
     * The bytes of the file uploaded in the multipart field, or null.
     */
    public byte[] file(String field) {
        return files.get(field);
    }

    String describe() {
        StringBuilder text = new StringBuilder(params.toString());
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            text.append(' ').append(file.getKey()).append("=<").append(file.getValue().length).append(" bytes>");
        }
        return text.toString();
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            if (!name.isEmpty()) {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    /**
     * Parts lie between "--boundary" lines; each has headers, an empty line, then its content,
     * which ends with the CRLF before the next boundary.
     */
    private void parseMultipart(byte[] body, byte[] boundary) {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd >= 0 && headersEnd < next) {
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                Matcher name = NAME.matcher(headers);
                if (name.find()) {
                    if (FILENAME.matcher(headers).find()) {
                        files.put(name.group(1), content);
                    } else {
                        params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
