// Stand-in for the figurine server (a game's server, not to be had here): a small HTTPS server on
// 127.0.0.1:443 answering verify_nfc, bind_nfc and get_nfc_bind_info (one figurine, or with no
// nfc_data the user's list) under /jcc/. It checks each request's sign, knows the figurines of
// stubs/figurines.txt and keeps bindings per open_id in memory. The tests and the start reach it by the code's host names through stubs/hosts.
package stubs.figurine;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.southpole.fanji.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FigurineServer {

    private static final String TAG = "FigurineServer";

    /** nfc_data -> {fid, mode} */
    private final Map<String, String[]> figurines = new HashMap<>();
    /** nfc_data -> open_id it is bound to */
    private final Map<String, String> bindings = new HashMap<>();
    private HttpsServer server;

    public static FigurineServer start() throws Exception {
        FigurineServer figurineServer = new FigurineServer();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("figurine.data")))) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && !line.startsWith("#")) {
                figurineServer.figurines.put(fields[0], new String[]{fields[1], fields[2]});
            }
        }
        char[] password = System.getProperty("figurine.keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("figurine.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        figurineServer.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        figurineServer.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        figurineServer.server.createContext("/jcc/", figurineServer::handle);
        figurineServer.server.start();
        Log.i(TAG, "listening on 127.0.0.1:443 with " + figurineServer.figurines.size() + " figurines");
        return figurineServer;
    }

    public void stop() {
        server.stop(0);
        Log.i(TAG, "stopped");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestURI().getPath().substring("/jcc/".length());
        Log.i(TAG, "request " + exchange.getRequestURI() + " body=" + body);
        String answer;
        try {
            JSONObject json = answer(method, exchange.getRequestURI().getRawQuery(), body);
            answer = json == null ? null : json.toString();
        } catch (JSONException e) {
            answer = "{\"ret\":" + Constants.ErrorCode.PARAM_ERROR + ",\"err_msg\":\"bad body\"}";
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Log.i(TAG, "answer " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String method, String query, String body) throws JSONException {
        if (!method.equals("verify_nfc") && !method.equals("bind_nfc") && !method.equals("get_nfc_bind_info")) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String sign = sha256(params.get("timestamp") + "|" + params.get("nonce") + "|" + body);
        if (!sign.equals(params.get("sign"))) {
            return error(Constants.ErrorCode.NO_PERMISSION, "sign mismatch");
        }
        JSONObject request = new JSONObject(body);
        String nfcData = request.optString("nfc_data", null);
        JSONObject userInfo = request.optJSONObject("user_info");
        String openId = userInfo == null ? null : userInfo.optString("open_id", null);
        String[] figurine = nfcData == null ? null : figurines.get(nfcData);

        if (method.equals("verify_nfc")) {
            if (nfcData == null) {
                return error(Constants.ErrorCode.PARAM_ERROR, "nfc_data required");
            }
            return figurine == null ? error(Constants.ErrorCode.CHECK_NFC_DATA_FAIL, "unknown figurine") : ok();
        }
        if (method.equals("get_nfc_bind_info") && nfcData == null && openId != null) {
            // With user_info alone it lists that user's bindings.
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> binding : bindings.entrySet()) {
                if (binding.getValue().equals(openId)) {
                    list.put(figurineInfo(binding.getKey(), 1));
                }
            }
            return ok().put("figurine_info_list", list);
        }
        if (nfcData == null || openId == null) {
            return error(Constants.ErrorCode.PARAM_ERROR, "nfc_data and user_info.open_id required");
        }
        if (method.equals("bind_nfc")) {
            String owner = bindings.get(nfcData);
            if (figurine == null) {
                return error(Constants.ErrorCode.CHECK_NFC_DATA_FAIL, "unknown figurine").put("status", 0);
            }
            if (owner != null && !owner.equals(openId)) {
                return error(Constants.ErrorCode.BIND_NFC_FAIL, "figurine bound to another user").put("status", 0);
            }
            bindings.put(nfcData, openId);
            return ok().put("status", 1);
        }
        // get_nfc_bind_info: the figurine, with status 1 when it is bound to this user.
        if (figurine == null) {
            return error(Constants.ErrorCode.GET_FIGURINE_INFO_FAIL, "unknown figurine")
                    .put("figurine_info", new JSONObject().put("fid", "").put("mode", "").put("status", 0));
        }
        return ok().put("figurine_info", figurineInfo(nfcData, openId.equals(bindings.get(nfcData)) ? 1 : 0));
    }

    private JSONObject figurineInfo(String nfcData, int status) throws JSONException {
        String[] figurine = figurines.get(nfcData);
        return new JSONObject().put("fid", figurine[0]).put("mode", figurine[1]).put("status", status);
    }

    private static JSONObject ok() throws JSONException {
        return error(Constants.ErrorCode.OK, "ok");
    }

    private static JSONObject error(int ret, String message) throws JSONException {
        return new JSONObject().put("ret", ret).put("err_msg", message);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
