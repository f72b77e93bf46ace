// Part of the server replacement for the app's backend: Qiniu upload tokens and Qiniu's form upload.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * The app's Qiniu SDK posts its form (token, key, file, maybe crc32 and "x:" fields) to "/" here.
 * Only tokens this server issued are taken; the file is kept in memory under its key.
 */
class UploadApi {

    static void register(final ApiServer s) {
        s.route("qiniu/uploadtoken", req -> issue(s.store(), "image"));
        s.route("qiniu/topicvideotoken", req -> issue(s.store(), "video"));
        s.route("/", req -> upload(s.store(), req));
    }

    /**
     * A token in Qiniu's form "accessKey:sign:policy" with a scope and a deadline, which the SDK
     * checks before it uploads.
     */
    private static String issue(Store store, String kind) {
        String policy = "{\"scope\":\"shop\",\"deadline\":" + (store.now() + 3600) + "}";
        String token = "stubserver:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        store.tokens.put(token, kind);
        return token;
    }

    private static JSONObject upload(Store store, Req req) throws ApiError {
        String kind = req.param("token") == null ? null : store.tokens.get(req.param("token"));
        if (kind == null) {
            throw new ApiError(401, "bad token");
        }
        byte[] file = req.file("file");
        if (file == null) {
            throw new ApiError(400, "file not specified");
        }
        if (req.param("crc32") != null) {
            CRC32 crc = new CRC32();
            crc.update(file);
            if (!req.param("crc32").equals(String.valueOf(crc.getValue()))) {
                throw new ApiError(406, "crc32 not match");
            }
        }
        String hash = sha1(file);
        String key = req.param("key", hash);
        store.files.put(key, file);
        JSONObject answer = new JSONObject();
        answer.put("key", key);
        answer.put("hash", hash);
        if (kind.equals("video")) {
            // Qiniu reads these from the video itself; with no video decoder here they come from
            // the x:width, x:height and x:rotate fields when sent, else 0.
            answer.put("width", req.intParam("x:width", 0));
            answer.put("height", req.intParam("x:height", 0));
            answer.put("rotate", req.intParam("x:rotate", 0));
        }
        return answer;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
