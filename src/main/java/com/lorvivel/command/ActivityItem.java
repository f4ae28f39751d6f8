/*
 * Holds one detected-activity record and converts it to and from JSON. A record is built either
 * from an activity-type code and a confidence, with createRecord stamping the current time and the
 * default time zone, or from a JSON object; toJson writes it back out. startTime is kept in
 * milliseconds in memory but in seconds in JSON, so the JSON constructor multiplies by 1000 while
 * getStartTime and toJson divide. Sub-activities and probable activities are JSONArrays of name,
 * activity_type and confidence objects, and getSubActivityList turns the sub-activity array back
 * into ActivityItem objects.
 */
package com.lorvivel.command;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Activity item.
 */
public class ActivityItem {
    /**
     * Default source tag; the JSON constructor overwrites it only when the object has a "source"
     * key.
     */
    public String source = "activity_recognition";
    /**
     * Kept non-null by setSubActivities, which swaps a null argument for an empty array; toJson
     * always writes it.
     */
    public JSONArray subActivities = new JSONArray();
    /**
     * Grown by addProbableActivities and written by toJson only when it has at least one entry.
     */
    public JSONArray probableActivities = new JSONArray();
    public Context context;
    public String name;
    public int activityType;
    public int confidence;
    /**
     * Milliseconds since the epoch; stays 0 when built from JSON that has no "start" key.
     */
    public long startTime;
    public String timezone;

    /**
     * @param context
     */
    public ActivityItem(Context context) {
        // Leaves name, activityType, confidence, startTime and timezone at their defaults, null or
        // 0.
        this.context = context;
        source = "activity_recognition";
    }

    public ActivityItem(Context context, int activityType, int confidence,String source) {
        this.context = context;
        this.source = source;
        // name is derived from the type code here, so it is always one of the strings getTypeName
        // returns.
        name = getTypeName(activityType);
        this.activityType = activityType;
        this.confidence = confidence;
        startTime = System.currentTimeMillis();
        timezone = TimeZone.getDefault().getID();
    }

    /**
     * name and confidence are required and throw JSONException when absent; every other key is
     * optional. A missing activity_type leaves activityType at 0, and toJson names the record from
     * activityType, not from the name read here.
     */
    public ActivityItem(Context context, JSONObject activityJson) throws JSONException {
        this.context = context;
        name = activityJson.getString("name");
        confidence = activityJson.getInt("confidence");
        timezone = activityJson.has("timezone") ? activityJson.getString("timezone") : TimeZone.getDefault().getID();
        if(activityJson.has("activity_type")){
            this.activityType = activityJson.getInt("activity_type");
        }
        if(activityJson.has("start")){
            // JSON holds seconds: start 1500 becomes 1500000 ms, and getStartTime turns it back
            // into 1500.
            this.startTime = activityJson.getLong("start")*1000;
        }
        if(activityJson.has("sub_activities")){
            this.subActivities = activityJson.getJSONArray("sub_activities");
        }
        if(activityJson.has("source")){
            this.source = activityJson.getString("source");
        }
        if(activityJson.has("probable_activities")){
            this.probableActivities = activityJson.getJSONArray("probable_activities");
        }

    }

    /**
     * Create new instance of item - record of activity.
     * @param context     the context
     * @param activityType    the activity type
     * @param confidence the confident value
     * @return  a new instance
     */
    public static ActivityItem createRecord(Context context, int activityType, int confidence) {
        return new ActivityItem(context,activityType,confidence, "activity_recognition");
    }

    /**
     * Gets type name.
     *
     * @param type the type
     * @return the type name
     */
    public String getTypeName(int type) {
        // Maps DetectedActivity codes to lower-case names; UNKNOWN and any code without its own
        // case fall through to "unknown".
        String name;
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                name = "in_vehicle";
                break;
            case DetectedActivity.ON_BICYCLE:
                name = "on_bicycle";
                break;
            case DetectedActivity.ON_FOOT:
                name = "on_foot";
                break;
            case DetectedActivity.STILL:
                name = "still";
                break;
            case DetectedActivity.TILTING:
                name = "tilting";
                break;
            case DetectedActivity.WALKING:
                name = "walking";
                break;
            case DetectedActivity.RUNNING:
                name = "running";
                break;
            case DetectedActivity.UNKNOWN:
            default:
                name = "unknown";
                break;
        }
        return name;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets confident value.
     *
     * @return the confident value
     */
    public int getConfidence() {
        return confidence;
    }

    /**
     * Gets the start time of the activity
     * @return the start time of activity in seconds
     */
    public long getStartTime() {
        // Integer division drops the sub-second part: 1234567 ms gives 1234.
        return startTime / 1000;
    }

    public void setSubActivities(JSONArray subActivities){
        // The array is kept by reference; a null argument becomes a fresh empty array, so toJson
        // never writes a null value.
        this.subActivities = subActivities;
        if(this.subActivities == null){
            this.subActivities = new JSONArray();
        }
    }

    /**
     * Appends one object per DetectedActivity to the existing array without clearing earlier
     * entries; a null or empty list does nothing. If a put fails, the partly filled object is
     * still appended.
     */
    public void addProbableActivities(List<DetectedActivity> probableActivities){
        if(probableActivities != null && !probableActivities.isEmpty()) {
            for(DetectedActivity activity : probableActivities) {
                JSONObject activityObj = new JSONObject();
                try {
                    activityObj.put("name", getTypeName(activity.getType()));
                    activityObj.put("activity_type", activity.getType());
                    activityObj.put("confidence", activity.getConfidence());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.probableActivities.put(activityObj);
            }
        }
    }

    /**
     * Parse to json.
     *
     * @return the json
     * @throws JSONException the json exception
     */
    public JSONObject toJson() throws JSONException {
        JSONObject tempJson = new JSONObject();
        // name is recomputed from activityType rather than taken from the name field.
        tempJson.put("name", getTypeName(activityType));
        tempJson.put("activity_type", activityType);
        tempJson.put("start", startTime / 1000);
        tempJson.put("confidence", getConfidence());
        tempJson.put("source", source);
        tempJson.put("sub_activities", subActivities);
        // The application label is looked up through CoreManager on each call, using the stored
        // context.
        tempJson.put("application", CoreManager.getInstance().getAppLabel(context));
        tempJson.put("timezone",timezone);
        if(probableActivities != null && probableActivities.length() > 0) {
            tempJson.put("probable_activities", probableActivities);
        }
        return tempJson;
    }

    /**
     * Replaces subActivities with a new array that keeps only the name, activity_type and
     * confidence of each item; start, source and timezone are not carried over. activities must be
     * non-null.
     */
    public void setSubActivitiesList(ArrayList<ActivityItem> activities) {
        subActivities = new JSONArray();
        for(ActivityItem activity : activities) {
            JSONObject temp = new JSONObject();
            try {
                temp.put("name", getTypeName(activity.activityType));
                temp.put("activity_type", activity.activityType);
                temp.put("confidence", activity.getConfidence());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            subActivities.put(temp);
        }
    }


    /**
     * Rebuilds each entry through the JSON constructor; an entry missing name or confidence throws
     * and is skipped, so the list can be shorter than the array. Objects written by
     * setSubActivitiesList carry no start or timezone, so items rebuilt from them get startTime 0
     * and the default time zone.
     */
    public List<ActivityItem> getSubActivityList() {
        List<ActivityItem> activities = new ArrayList<ActivityItem>();
        if(subActivities != null) {
            for(int i = 0; i < subActivities.length(); i ++) {
                try {
                    JSONObject temp = subActivities.getJSONObject(i);
                    activities.add(new ActivityItem(context, temp));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return activities;
    }
}
