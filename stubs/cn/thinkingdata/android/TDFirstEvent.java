/*
 * Part of the ThinkingData replacement (see TDConfig): an event that is recorded once per install.
 */
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDFirstEvent {
    final String eventName;
    final JSONObject properties;

    public TDFirstEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }
}
