/*
 * Parses a daily summary response, whose fields sit under a "data" object, into dates, integer
 * counts and times, optional sleep data and two lists of places. It can write these back as flat
 * JSON or as readable text. fromJson passes the original response to the base constructor and sets
 * fields one at a time, so a failure partway through leaves the earlier fields set. toJson writes
 * the fields at the top level without a "data" wrapper, so its output has to be wrapped before
 * fromJson can read it.
 */
package com.lorvivel.resources.insights;

import com.lorvivel.resources.object.ActivityPlace;
import com.lorvivel.resources.object.SleepData;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailySummaryData extends BaseResponseData {

    /**
     * fromJson, toJson and toString all share these keys, so renaming one changes all three.
     */
    private static final String CREATED_AT = "createdAt";
    private static final String DATE = "date";
    private static final String MINUTES_WALK = "minutesWalk";
    private static final String CALORIES = "calories";
    private static final String HEART_RATE = "heartRate";
    private static final String WEIGHT = "weight";
    private static final String TOTAL_DRIVING_TIME = "totalDrivingTime";
    private static final String TOTAL_ACTIVE_TIME = "totalActiveTime";
    private static final String TOTAL_WALKING_TIME = "totalWalkingTime";
    private static final String ACTIVITY_PLACES = "activityPlaces";
    private static final String VISITED_PLACES = "visitedPlaces";
    private static final String TOTAL_RUNNING_TIME = "totalRunningTime";
    private static final String BUSYNESS_LEVEL = "busynessLevel";
    private static final String SLEEP_DATA = "sleepData";
    private static final String STEPS = "steps";

    private String date;
    private String createdAt;
    private int minutesWalk;
    private int calories;
    private int steps;
    private int heartRate;
    private int weight;
    private int totalDrivingTime;
    private int totalActiveTime;
    private int totalWalkingTime;
    private int totalRunningTime;
    private int busynessLevel;
    private SleepData sleepData;
    /**
     * Both lists stay null unless their key holds an array, so the getters may return null.
     */
    private ArrayList<ActivityPlace> activityPlaces;
    private ArrayList<ActivityPlace> visitedPlaces;


    public DailySummaryData(Object original) {
        super(original);
    }

    public static DailySummaryData fromJson(JSONObject json) {
        DailySummaryData response = new DailySummaryData(json);
        try {
            // A missing data object throws JSONException, which is caught below. The result then
            // keeps every field at its default: null strings, zero numbers and null lists.
            JSONObject data = json.getJSONObject("data");
            // optString and optInt fill an absent key with "" or 0, so a missing count looks the
            // same as a real zero. A numeric string such as "12" is coerced to 12, and 12.7 is
            // truncated to 12.
            response.date = data.optString(DATE);
            response.createdAt = data.optString(CREATED_AT);
            response.minutesWalk = data.optInt(MINUTES_WALK);
            response.calories = data.optInt(CALORIES);
            response.steps = data.optInt(STEPS);
            response.heartRate = data.optInt(HEART_RATE);
            response.weight = data.optInt(WEIGHT);
            response.totalDrivingTime = data.optInt(TOTAL_DRIVING_TIME);
            response.totalActiveTime = data.optInt(TOTAL_ACTIVE_TIME);
            response.totalWalkingTime = data.optInt(TOTAL_WALKING_TIME);
            response.totalRunningTime = data.optInt(TOTAL_RUNNING_TIME);
            response.busynessLevel = data.optInt(BUSYNESS_LEVEL);
            // has is also true when the key holds a non-object value. In that case optJSONObject
            // returns null, and null is what SleepData.fromJson receives.
            if (data.has(SLEEP_DATA)) {
                response.sleepData = SleepData.fromJson(data.optJSONObject(SLEEP_DATA));
            }
            if (data.has(ACTIVITY_PLACES)) {
                JSONArray activityPlaces = data.optJSONArray(ACTIVITY_PLACES);
                // A non-array value leaves the list null, while an empty array gives an empty
                // list. A non-object element throws JSONException, which leaves this list partly
                // filled and skips everything parsed after it, including visitedPlaces.
                if (activityPlaces != null) {
                    response.activityPlaces = new ArrayList<>();
                    for (int i = 0; i < activityPlaces.length(); i++) {
                        response.activityPlaces.add(ActivityPlace.fromJson(activityPlaces.getJSONObject(i)));
                    }
                }
            }
            if (data.has(VISITED_PLACES)) {
                JSONArray visitedPlaces = data.optJSONArray(VISITED_PLACES);
                if (visitedPlaces != null) {
                    response.visitedPlaces = new ArrayList<>();
                    for (int i = 0; i < visitedPlaces.length(); i++) {
                        response.visitedPlaces.add(ActivityPlace.fromJson(visitedPlaces.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(DATE, date);
            json.put(CREATED_AT, createdAt);
            json.put(MINUTES_WALK, minutesWalk);
            json.put(CALORIES, calories);
            json.put(STEPS, steps);
            json.put(HEART_RATE, heartRate);
            json.put(WEIGHT, weight);
            json.put(TOTAL_DRIVING_TIME, totalDrivingTime);
            json.put(TOTAL_ACTIVE_TIME, totalActiveTime);
            json.put(TOTAL_WALKING_TIME, totalWalkingTime);
            json.put(TOTAL_RUNNING_TIME, totalRunningTime);
            json.put(BUSYNESS_LEVEL, busynessLevel);
            // With no sleep data, the key is left out entirely.
            if (sleepData != null) {
                json.put(SLEEP_DATA, sleepData.toJson());
            }
            // Both place lists are always written, as empty arrays when they are null or empty. A
            // null list therefore reads back as an empty list, not null.
            JSONArray activityPlacesArray = new JSONArray();
            if (!(activityPlaces == null || activityPlaces.isEmpty())) {
                for (ActivityPlace activityPlace : activityPlaces) {
                    activityPlacesArray.put(activityPlace.toJson());
                }
            }
            json.put(ACTIVITY_PLACES, activityPlacesArray);
            JSONArray visitedPlacesArray = new JSONArray();
            if (!(visitedPlaces == null || visitedPlaces.isEmpty())) {
                for (ActivityPlace activityPlace : visitedPlaces) {
                    visitedPlacesArray.put(activityPlace.toJson());
                }
            }
            json.put(VISITED_PLACES, visitedPlacesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getDate() {
        return date;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getMinutesWalk() {
        return minutesWalk;
    }

    public int getCalories() {
        return calories;
    }

    public int getSteps() {
        return steps;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getWeight() {
        return weight;
    }

    public int getTotalDrivingTime() {
        return totalDrivingTime;
    }

    public int getTotalActiveTime() {
        return totalActiveTime;
    }

    public int getTotalWalkingTime() {
        return totalWalkingTime;
    }

    public int getTotalRunningTime() {
        return totalRunningTime;
    }

    public int getBusynessLevel() {
        return busynessLevel;
    }

    public SleepData getSleepData() {
        return sleepData;
    }

    public ArrayList<ActivityPlace> getActivityPlaces() {
        return activityPlaces;
    }

    public ArrayList<ActivityPlace> getVisitedPlaces() {
        return visitedPlaces;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints one key : value pair per line, in the same order as toJson but without steps.
        sb.append(DATE).append(" : " + getDate() + "\n");
        sb.append(CREATED_AT).append(" : " + getCreatedAt() + "\n");
        sb.append(MINUTES_WALK).append(" : " + getMinutesWalk() + "\n");
        sb.append(CALORIES).append(" : " + getCalories() + "\n");
        sb.append(HEART_RATE).append(" : " + getHeartRate() + "\n");
        sb.append(WEIGHT).append(" : " + getWeight() + "\n");
        sb.append(TOTAL_DRIVING_TIME).append(" : " + getTotalDrivingTime() + "\n");
        sb.append(TOTAL_ACTIVE_TIME).append(" : " + getTotalActiveTime() + "\n");
        sb.append(TOTAL_WALKING_TIME).append(" : " + getTotalWalkingTime() + "\n");
        sb.append(TOTAL_RUNNING_TIME).append(" : " + getTotalRunningTime() + "\n");
        sb.append(BUSYNESS_LEVEL).append(" : " + getBusynessLevel() + "\n");
        if (sleepData != null) {
            // The sleep data follows its key on a separate line, rendered as JSON.
            sb.append(SLEEP_DATA).append("\n" + getSleepData().toJson() + "\n");
        }

        if (activityPlaces != null) {
            sb.append(ACTIVITY_PLACES).append("\n");
            for (int i = 0; i < activityPlaces.size(); i++) {
                sb.append(activityPlaces.get(i).toJson() + "\n");
            }
        }
        if (visitedPlaces != null) {
            sb.append(VISITED_PLACES).append("\n");
            for (int i = 0; i < visitedPlaces.size(); i++) {
                // Only the last visited place has no trailing newline. For two places a and b this
                // prints "a\nb", while each activity place always ends with "\n".
                sb.append(visitedPlaces.get(i).toJson() + (i < visitedPlaces.size() - 1 ? "\n" : ""));
            }
        }
        return sb.toString();
    }
}
