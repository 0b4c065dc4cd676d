/*
 * Plain stand-in for the vendor's sign-in service at http://api.example/, which is not rebuilt. It
 * keeps the accounts registered through it in memory and answers the app's sign-in, registration and
 * password-reset requests from them, and gives the app-update reply (an ApkModel-shaped JSON) for the
 * latest version code that whoever starts it sets. Mount routes() on ApiServer.start.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignInService {
    /** The version code the update reply offers. */
    public volatile int latestVersionCode;
    private final Map<String, String> passwordsByEmail = new ConcurrentHashMap<>();

    public SignInService(int latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    public Map<String, HttpHandler> routes() {
        Map<String, HttpHandler> routes = new HashMap<>();
        routes.put("/apiUsersAction.do", this::users);
        routes.put("/apiBalanceResetPwdAction.do", this::resetPassword);
        routes.put("/apiVersionAction.do", this::version);
        return routes;
    }

    /** method=login: "0" ok, "1" unknown user, "2" wrong password; method=registered: "0" ok, "1" email taken. */
    private void users(HttpExchange exchange) throws IOException {
        Map<String, String> params = ApiServer.params(exchange);
        String email = params.get("userEmail");
        String password = params.get("password");
        String result;
        if (email == null || password == null) {
            result = "3";
        } else if ("login".equals(params.get("method"))) {
            String known = passwordsByEmail.get(email);
            result = known == null ? "1" : known.equals(password) ? "0" : "2";
        } else if ("registered".equals(params.get("method"))) {
            result = passwordsByEmail.putIfAbsent(email, password) == null ? "0" : "1";
        } else {
            result = "error";
        }
        ApiServer.reply(exchange, "{\"result\":\"" + result + "\"}");
    }

    /** method=getPwd: "0" for a registered email (the mail is not sent), "1" for an unknown one. */
    private void resetPassword(HttpExchange exchange) throws IOException {
        Map<String, String> params = ApiServer.params(exchange);
        String email = params.get("userEmail");
        String result = !"getPwd".equals(params.get("method")) ? "error"
                : email != null && passwordsByEmail.containsKey(email) ? "0" : "1";
        ApiServer.reply(exchange, "{\"result\":\"" + result + "\"}");
    }

    private void version(HttpExchange exchange) throws IOException {
        int code = latestVersionCode;
        ApiServer.reply(exchange, "{\"ver_code\":" + code + ",\"ver_name\":" + code
                + ",\"msg\":\"Version " + code + " is available\",\"url\":\"http://api.example/apk/rb-" + code + ".apk\"}");
    }
}
