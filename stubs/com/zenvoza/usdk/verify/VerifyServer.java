/* Stand-in for the SDK's token verification server (a sign-in service): a small HTTP server on the
 * address that the setting usdk_verify_url gives (127.0.0.1). */
package com.zenvoza.usdk.verify;

import android.content.Context;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.zenvoza.usdk.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** Refuses a request without a token; else answers success with a token made from the request. */
public class VerifyServer {
    /** The unique key answered for a USDK user id, where one is registered. */
    public static final Map<String, String> uniqueKeys = new ConcurrentHashMap<String, String>();
    private static HttpServer server;

    public static synchronized void start(Context context) throws Exception {
        if (server != null) {
            return;
        }
        URI uri = URI.create(context.getString(R.string.usdk_verify_url));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Uri form = Uri.parse("?" + body);
            String userId = form.getQueryParameter("usdkUserId");
            String token = form.getQueryParameter("token");
            Map<String, Object> answer = new HashMap<String, Object>();
            boolean hasToken = token != null && !token.isEmpty();
            answer.put("success", hasToken);
            if (!hasToken) {
                answer.put("msg", "token 缺失");
            } else {
                answer.put("uSdkToken", UUID.nameUUIDFromBytes((userId + ":" + token).getBytes(StandardCharsets.UTF_8)).toString());
                answer.put("uSdkUniqueKey", uniqueKeys.getOrDefault(userId, ""));
            }
            byte[] out = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
