/*
 * Collects capabilities from the "items" array of a reply, converting each element with
 * Capability.fromJson.
 */
package com.lorvivel.networkproxy.data.response;

import com.lorvivel.resources.device.Capability;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapabilityListResponse extends BaseResponseData implements CapabilitiesResponse {

    /**
     * Starts empty so getCapabilities never returns null, even when "items" is absent or parsing
     * fails.
     */
    private ArrayList<Capability> capabilities = new ArrayList<Capability>();

    public CapabilityListResponse(Object jsonObject) {
        super(jsonObject);
    }

    @Override
    public ArrayList<Capability> getCapabilities() {
        return capabilities;
    }

    public static CapabilityListResponse parseCapabilities(Object object) {
        CapabilityListResponse response = new CapabilityListResponse(object);
        try {
            // object must already be a JSONObject, since the cast lies outside the JSONException
            // handler; a bad element stops the loop but keeps the items added before it.
            JSONArray jsonDevices = ((JSONObject) object).getJSONArray("items");

            for (int i = 0; i < jsonDevices.length(); i++) {
                response.capabilities.add(Capability.fromJson(jsonDevices.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
}
