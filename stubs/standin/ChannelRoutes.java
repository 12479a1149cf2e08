/*
 * Stand-in for the channel SDK's game server (part of StandInServer): client and activation logs,
 * Mi login verify, Mi pre-order, QQ group key, agreement URLs, report config and heartbeat. It
 * answers from what each request carries: a login without session or uid and a pre-order without
 * its required fields are refused; a login issues a token, and a heartbeat is accepted only for a
 * token issued here.
 */
package standin;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

final class ChannelRoutes implements StandInServer.Routes {
    private static final Pattern GAME_API = Pattern.compile("/(\\w+)/v1/(log/client|log/activation|login/mi|pay/mi|config/qq-group)");
    private static final Pattern HEART = Pattern.compile("/v2/heart/channel/(\\w+)/([\\w-]+)");
    private static final String[] PAY_FIELDS = {"server_id", "token", "sku_id", "sku_name", "sku_desc",
            "trade_no", "price", "cny_price", "currency"};

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    @Override
    public StandInServer.Reply answer(StandInServer.Request request) throws Exception {
        Matcher api = GAME_API.matcher(request.path);
        Matcher heart = HEART.matcher(request.path);
        if (request.host.endsWith("sdkapi.vendor.example") || request.host.equals("sdkapi.gamesdk.example")) {
            if (!api.matches()) {
                return null;
            }
            String game = api.group(1);
            if (!game.equals(request.header("X-Game-Id"))) {
                return StandInServer.Reply.code(400, "X-Game-Id does not match the game " + game, null);
            }
            switch (api.group(2)) {
                case "login/mi":
                    return login(request.json());
                case "pay/mi":
                    return pay(request.json());
                case "config/qq-group":
                    String channel = "";
                    for (String pair : String.valueOf(request.query).split("&")) {
                        channel = pair.startsWith("channel=") ? pair.substring(8) : channel;
                    }
                    if (channel.isEmpty()) {
                        return StandInServer.Reply.code(400, "channel missing", null);
                    }
                    return StandInServer.Reply.code(200, "ok", new JSONObject().put("android_key", "qq" + game + channel));
                default:
                    return StandInServer.Reply.code(200, "ok", null);
            }
        }
        if (request.host.equals("sdk.gamesdk.example") && request.path.equals("/v3/game/agreement")) {
            String base = "https://static.gamesdk.example/agreement/" + request.header("X-Game-Id") + "/";
            return StandInServer.Reply.code(200, "ok", new JSONObject().put("service_url", base + "service.html")
                    .put("privacy_url", base + "privacy.html").put("children_url", base + "children.html"));
        }
        if (request.host.equals("sdklog.gamesdk.example") && request.path.equals("/v2/config")) {
            if (request.header("X-Game-Id") == null) {
                return StandInServer.Reply.code(400, "X-Game-Id missing", null);
            }
            return StandInServer.Reply.code(200, "ok", new JSONObject()
                    .put("heart", new JSONObject().put("second", 60).put("switch", 1)));
        }
        if (request.host.equals("sdklog.gamesdk.example") && heart.matches()) {
            return tokens.contains(heart.group(2))
                    ? StandInServer.Reply.code(200, "ok", new JSONObject())
                    : StandInServer.Reply.code(401, "token not issued", null);
        }
        return null;
    }

    private StandInServer.Reply login(JSONObject body) throws Exception {
        String session = body.optString("session");
        String uid = body.optString("uid");
        if (session.isEmpty() || uid.isEmpty()) {
            return StandInServer.Reply.code(401, "登录失败：缺少会话或用户", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        String authCode = Integer.toHexString((uid + ":" + session + ":" + token).hashCode());
        return StandInServer.Reply.code(200, "ok", new JSONObject().put("token", token).put("auth_code", authCode));
    }

    private StandInServer.Reply pay(JSONObject body) throws Exception {
        for (String field : PAY_FIELDS) {
            if (body.optString(field).isEmpty()) {
                return StandInServer.Reply.code(400, "缺少参数 " + field, null);
            }
        }
        return StandInServer.Reply.code(200, "ok", new JSONObject().put("trade_no", body.getString("trade_no"))
                .put("order_id", "mi" + UUID.randomUUID().toString().replace("-", "")));
    }
}
