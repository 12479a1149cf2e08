/*
 * Part of the stand-in server (see StandInServer): the analytics receiver that
 * ThinkingData's replacement posts events to (ta_server_url in assets/SResources/sdkParams.json).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

final class AnalyticsRoutes implements StandInServer.Routes {
    @Override
    public StandInServer.Reply answer(StandInServer.Request request) throws Exception {
        if (!request.host.equals("ta.gamesdk.example")) {
            return null;
        }
        JSONObject body = request.json();
        JSONArray data = body.optJSONArray("data");
        if (!"POST".equals(request.method) || !request.path.equals("/sync")
                || body.optString("#app_id").isEmpty() || data == null || data.length() == 0) {
            return new StandInServer.Reply(400, "{\"code\":-1,\"msg\":\"bad request\"}");
        }
        return new StandInServer.Reply(200, "{\"code\":0}");
    }
}
