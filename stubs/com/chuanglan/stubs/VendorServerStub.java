/*
 * Stand-in for the vendor's detection / ID-card / verification / video server, for tests and the
 * start example. It listens on loopback at a free port; the SDK reaches it through
 * NetConfig.setServerUrl(stub.url()).
 *
 * It answers the six paths that the SDK posts to, with the fields that the SDK reads, computed
 * from the request it got. It cannot see pixels or names: the SDK encrypts images and video with
 * an AES key that it sends RSA-encrypted for the vendor's private key, which this stub doesn't
 * have. So it checks what it can (the app key and token, the Data-Key header's form, the sizes
 * of the encrypted payloads, the session it handed out) and stands in for the face, OCR and
 * registry checks that would need the plain data.
 */
package com.chuanglan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorServerStub {
    public static final String OK = "000000";
    /** RSA-1024 gives 128-byte blocks. */
    private static final int RSA_BLOCK = 128;
    private static final String[] ACTIONS = {"0", "4", "5", "6", "7"};

    private final HttpServer server;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** Paths and bodies of the requests received, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<JSONObject> bodies = new CopyOnWriteArrayList<>();
    /** When set, every request is answered with HTTP 500. */
    public volatile boolean failing;

    public VendorServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/identity_auth/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/identity_auth".length());
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            paths.add(path);
            bodies.add(body);
            if (failing) {
                reply(exchange, 500, "");
                return;
            }
            String dataKey = exchange.getRequestHeaders().getFirst("Data-Key");
            JSONObject answer;
            if (body.optString("app_key").isEmpty() || body.optString("auth_token").isEmpty()) {
                answer = error("110001", "app_key或auth_token为空");
            } else if (!path.equals("/idCardAuth/v3") && !path.equals("/faceAlive/v3/actions") && !isRsaBlocks(dataKey, 1)) {
                answer = error("110002", "Data-Key无效");
            } else {
                answer = answer(path, body);
            }
            reply(exchange, 200, answer.toString());
        } catch (Exception e) {
            reply(exchange, 400, e.toString());
        }
    }

    private JSONObject answer(String path, JSONObject body) throws Exception {
        switch (path) {
            case "/faceAlive/v3/imageVerify":
                return faces(body.getJSONArray("images"));
            case "/faceAlive/v3/actions":
                return actions(Integer.parseInt(body.getString("actions_count")));
            case "/faceAlive/v3/videoVerify":
                return video(body);
            case "/ocr/new/idCard/v3":
                return ok(card("msg", body.optString("side"), body.optString("image")));
            case "/ocr/new/idCard/doubleSide/v3":
                return ok(new JSONObject()
                        .put("front", card("message", "front", body.optString("front_image")))
                        .put("back", card("message", "back", body.optString("back_image"))));
            case "/idCardAuth/v3":
                boolean wellFormed = isRsaBlocks(body.optString("name"), 0) && isRsaBlocks(body.optString("id_num"), 0);
                return ok(new JSONObject().put("verify", wellFormed).put("package_name", body.optString("package_name")));
            default:
                return error("404", "unknown path " + path);
        }
    }

    /** One face per non-empty image, filling the frame, upright, sharp and unoccluded. */
    private JSONObject faces(JSONArray images) throws Exception {
        JSONArray faceList = new JSONArray();
        for (int i = 0; i < images.length(); i++) {
            byte[] image = decode(images.getJSONObject(i).optString("image"));
            if (image.length == 0) {
                continue;
            }
            faceList.put(new JSONObject()
                    .put("face_token", UUID.nameUUIDFromBytes(image).toString())
                    .put("location", new JSONObject().put("width", 4096).put("height", 4096))
                    .put("angle", new JSONObject().put("yaw", 0).put("pitch", 0).put("roll", 0))
                    .put("quality", new JSONObject().put("completeness", 1).put("illumination", 200).put("blur", 0)
                            .put("occlusion", new JSONObject())));
        }
        if (faceList.length() == 0) {
            return error("222202", "pic not has face");
        }
        return ok(new JSONObject().put("face_num", faceList.length()).put("face_list", faceList));
    }

    private JSONObject actions(int count) throws Exception {
        String sessionId = UUID.randomUUID().toString();
        sessions.add(sessionId);
        JSONArray actions = new JSONArray();
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            actions.put(ACTIONS[random.nextInt(ACTIONS.length)]);
        }
        return ok(new JSONObject().put("session_id", sessionId).put("actions", actions));
    }

    /** The result is the session id and the size of the encrypted video it came with. */
    private JSONObject video(JSONObject body) throws Exception {
        String sessionId = body.optString("session_id");
        if (!sessions.contains(sessionId)) {
            return error("216100", "session_id无效");
        }
        byte[] video = decode(body.optString("video"));
        if (video.length == 0) {
            return error("216501", "video is empty");
        }
        return ok(sessionId + ":" + body.optString("video_type") + ":" + video.length).put("message", "SUCCESS");
    }

    private JSONObject card(String flagName, String side, String image) throws Exception {
        int size = decode(image).length;
        // The flag field is never empty, so the SDK leaves name and number as they are.
        return new JSONObject().put("side", side).put("image_bytes", size)
                .put(flagName, size == 0 ? "图片为空" : "已收到，未识别");
    }

    private static boolean isRsaBlocks(String text, int prefix) {
        if (text == null || text.length() <= prefix) {
            return false;
        }
        try {
            int length = decode(text.substring(prefix)).length;
            return length > 0 && length % RSA_BLOCK == 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", OK).put("message", "SUCCESS").put("data", data);
    }

    private static JSONObject error(String code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
