/*
 * Holds per-place activity figures (steps, calories, heart rate, visit counts and walking, workout
 * and running totals), reads them from a JSON object and writes them back out. fromJson fills each
 * field by key with the lenient opt getters. toJson emits the same keys, and toString prints one
 * indented "key : value" line per field through the getters. Field values are set only inside
 * fromJson, since the fields are private and have no setters.
 */
package com.lorvivel.resources.object;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlace {
    private String name;
    private String label;
    private int steps;
    /**
     * A double rather than an int, so fractional calorie values are kept.
     */
    private double calories;
    private int heartRate;
    private int timeSpentAtPlace;
    private int numOfVisits;
    private int activeTime;
    private int numOfWalking;
    private int totalWalkingTime;
    private int numOfWorkouts;
    private int totalWorkoutTime;
    private int numOfRunning;
    private int totalRunningTime;

    /**
     * Never returns null: a null json gives an instance with null name and label and zero for
     * every number, including calories. Otherwise a missing key yields "" for the strings and 0
     * for the ints, so callers can't tell an absent count from a real zero.
     */
    public static ActivityPlace fromJson(JSONObject json) {
        ActivityPlace activityPlace = new ActivityPlace();
        if (null != json) {
            activityPlace.name = json.optString("name");
            activityPlace.label = json.optString("label");
            activityPlace.steps = json.optInt("steps");
            // Unlike the int fields, a missing or non-numeric calories value becomes NaN rather
            // than 0.
            activityPlace.calories = json.optDouble("calories");
            activityPlace.heartRate = json.optInt("heartRate");
            activityPlace.timeSpentAtPlace = json.optInt("timeSpentAtPlace");
            activityPlace.numOfVisits = json.optInt("numOfVisits");
            activityPlace.activeTime = json.optInt("activeTime");
            activityPlace.numOfWalking = json.optInt("numOfWalking");
            activityPlace.totalWalkingTime = json.optInt("totalWalkingTime");
            activityPlace.numOfWorkouts = json.optInt("numOfWorkouts");
            activityPlace.totalWorkoutTime = json.optInt("totalWorkoutTime");
            activityPlace.numOfRunning = json.optInt("numOfRunning");
            activityPlace.totalRunningTime = json.optInt("totalRunningTime");
        }
        return activityPlace;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getSteps() {
        return steps;
    }

    public double getCalories() {
        return calories;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getTimeSpentAtPlace() {
        return timeSpentAtPlace;
    }

    public int getNumOfVisits() {
        return numOfVisits;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public int getNumOfWalking() {
        return numOfWalking;
    }

    public int getTotalWalkingTime() {
        return totalWalkingTime;
    }

    public int getNumOfWorkouts() {
        return numOfWorkouts;
    }

    /**
     * Returns the value stored under the totalWorkoutTime key, which toJson and toString also use.
     */
    public int getTotalWorkoutsTime() {
        return totalWorkoutTime;
    }

    public int getNumOfRunning() {
        return numOfRunning;
    }

    public int getTotalRunningTime() {
        return totalRunningTime;
    }

    /**
     * Uses the same keys as fromJson, so its output parses back to the same counts. Name and label
     * are left out when null, because put with a null value removes the key.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("label", label);
            json.put("steps", steps);
            // If calories is NaN from parsing, put would reject it, so the key is left out and
            // reads back as NaN.
            if (!Double.isNaN(calories)) {
                json.put("calories", calories);
            }
            json.put("heartRate", heartRate);
            json.put("timeSpentAtPlace", timeSpentAtPlace);
            json.put("numOfVisits", numOfVisits);
            json.put("activeTime", activeTime);
            json.put("numOfWalking", numOfWalking);
            json.put("totalWalkingTime", totalWalkingTime);
            json.put("numOfWorkouts", numOfWorkouts);
            json.put("totalWorkoutTime", totalWorkoutTime);
            json.put("numOfRunning", numOfRunning);
            json.put("totalRunningTime", totalRunningTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("    ").append("name").append(" : " + getName() + "\n");
        sb.append("    ").append("label").append(" : " + getLabel() + "\n");
        sb.append("    ").append("steps").append(" : " + getSteps() + "\n");
        sb.append("    ").append("calories").append(" : " + getCalories() + "\n");
        sb.append("    ").append("heartRate").append(" : " + getHeartRate() + "\n");
        sb.append("    ").append("timeSpentAtPlace").append(" : " + getTimeSpentAtPlace() + "\n");
        sb.append("    ").append("numOfVisits").append(" : " + getNumOfVisits() + "\n");
        sb.append("    ").append("activeTime").append(" : " + getActiveTime() + "\n");
        sb.append("    ").append("numOfWalking").append(" : " + getNumOfWalking() + "\n");
        sb.append("    ").append("totalWalkingTime").append(" : " + getTotalWalkingTime() + "\n");
        sb.append("    ").append("numOfWorkouts").append(" : " + getNumOfWorkouts() + "\n");
        sb.append("    ").append("totalWorkoutTime").append(" : " + getTotalWorkoutsTime() + "\n");
        sb.append("    ").append("numOfRunning").append(" : " + getNumOfRunning() + "\n");
        sb.append("    ").append("totalRunningTime").append(" : " + getTotalRunningTime() + "\n");
        return sb.toString();
    }
}
