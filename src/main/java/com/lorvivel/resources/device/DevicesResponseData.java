/*
 * Wraps a response whose "items" array holds devices, building each one through Device.fromJson
 * and writing them back under the same key.
 */
package com.lorvivel.resources.device;

import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicesResponseData extends BaseResponseData {

    private ArrayList<Device> mDevices = new ArrayList<>();

    public DevicesResponseData(Object original) {
        super(original);
    }

    public ArrayList<Device> getDevices() {
        return mDevices;
    }

    public void setDevices(ArrayList<Device> devices) {
        this.mDevices = devices;
    }

    public static DevicesResponseData fromJson(Object json) {
        DevicesResponseData response = new DevicesResponseData(json);
        try {
            // json must be a JSONObject, or the cast throws ClassCastException. A missing items
            // array or a bad entry raises JSONException, which stops the loop and keeps the
            // devices already added.
            JSONArray jsonArray = ((JSONObject)json).getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                response.mDevices.add(Device.fromJson(jsonArray.get(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONArray items = new JSONArray();
        // An items key is always written, holding an empty array when there are no devices.
        if (!(mDevices == null || mDevices.isEmpty())) {
            for (int i = 0; i < mDevices.size(); i++) {
                items.put(mDevices.get(i).toJson());
            }
        }
        try {
            json.put("items", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
