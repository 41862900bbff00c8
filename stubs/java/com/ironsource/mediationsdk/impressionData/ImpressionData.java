// Stand-in for IronSource's ImpressionData: which ad unit was shown for which placement; no revenue.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject allData = new JSONObject();

    public ImpressionData(String adUnit, String placement) {
        try {
            allData.put("adUnit", adUnit).put("placement", placement).put("revenue", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject getAllData() {
        return allData;
    }
}
