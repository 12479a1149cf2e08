/*
 * Stand-in for the SDK server's share API (part of the game's server): answers the share screen's
 * request for the link its QR code encodes, a download page on the host that was asked.
 */
package standin;

import org.json.JSONObject;

public final class ShareRoutes implements StandInServer.Routes {

    @Override
    public StandInServer.Reply answer(StandInServer.Request request) throws Exception {
        if (!request.host.equals("sdkapi.gamesdk.example") || !request.path.equals("/v1/share/qrcode")) {
            return null;
        }
        if (!request.method.equals("GET")) {
            return StandInServer.Reply.code(405, "method not allowed", null);
        }
        return StandInServer.Reply.code(200, "success",
                new JSONObject().put("qrcode_url", "https://" + request.host + "/share/download"));
    }
}
