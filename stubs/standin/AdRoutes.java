/*
 * Part of the stand-in for the game's servers (see StandInServer): the ad config answer,
 * GET https://sdkapi.example/{game_id}/v1/ad/flag, as RewardedAdAdapter.requestConfigs asks for it.
 * It holds the ad slots of one game, the one the app names (STopOnAds's game_id): SLOTS
 * rewarded-video slots on the MiMo channel ("MimoAd"), each unit id made from the package name, the
 * game id and the slot. Any other game, or a request whose X-Game-Id header differs from its path,
 * has no ad config here: code 404, and the app falls back to its asset qc_ad_configs.json.
 */
package standin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdRoutes implements StandInServer.Routes {
    private static final Pattern FLAG = Pattern.compile("/([^/]+)/v1/ad/flag");
    private static final String GAME = "YOUR_GAME_ID";
    private static final int SLOTS = 3;

    @Override
    public StandInServer.Reply answer(StandInServer.Request request) throws Exception {
        Matcher m = FLAG.matcher(request.path);
        if (!"sdkapi.example".equals(request.host) || !"GET".equals(request.method) || !m.matches()) {
            return null;
        }
        String game = m.group(1);
        if (!GAME.equals(game) || !game.equals(request.header("X-Game-Id"))) {
            return StandInServer.Reply.code(404, "no ad config for game " + game, null);
        }
        JSONArray flag = new JSONArray();
        for (int slot = 0; slot < SLOTS; slot++) {
            String unit = request.header("X-Package-Name") + "." + game + ".reward" + slot;
            flag.put(new JSONObject().put("MimoAd", new JSONObject().put("ad_unit_id", unit)));
        }
        return StandInServer.Reply.code(200, "ok", new JSONObject().put("flag", flag));
    }
}
