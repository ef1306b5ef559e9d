// Stand-in for the vendor's app update server (AppMarket), which can't be had here: HTTP on
// loopback. It holds one app (package name, versionCode, versionName, update text, APK file).
// A POST to /AppMarket/meid.action whose form field "json" names that package is answered with
// the version it holds (versionCode, versionName, updateInfo, downloadUrl, fileSize); any other
// package gets 404. A GET of downloadUrl serves the APK file's bytes.
// Point the app at it: CommManager.UrlType.Apk_updata_url.setUrl(server.updateUrl()).
package com.ralvivan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer {
    private final HttpServer server;
    private final String packageName;
    private final int versionCode;
    private final String versionName;
    private final String updateInfo;
    private final File apk;

    public UpdateServer(String packageName, int versionCode, String versionName, String updateInfo,
            File apk) throws IOException {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.updateInfo = updateInfo;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/AppMarket/meid.action", this::answerVersion);
        server.createContext("/apk/", this::serveApk);
        server.start();
    }

    public String updateUrl() {
        return base() + "/AppMarket/meid.action";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answerVersion(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            String asked = null;
            for (String pair : body.split("&")) {
                if (pair.startsWith("json=")) {
                    String json = URLDecoder.decode(pair.substring(5), "UTF-8");
                    asked = new JSONObject(json).optString("packageName");
                }
            }
            if (!"POST".equals(exchange.getRequestMethod()) || !packageName.equals(asked)) {
                send(exchange, 404, new byte[0]);
                return;
            }
            JSONObject answer = new JSONObject();
            answer.put("versionCode", versionCode);
            answer.put("versionName", versionName);
            answer.put("updateInfo", updateInfo);
            answer.put("downloadUrl", base() + "/apk/" + apk.getName());
            answer.put("fileSize", apk.length());
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, new byte[0]);
        }
    }

    private void serveApk(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/apk/" + apk.getName())) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(apk.toPath()));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
