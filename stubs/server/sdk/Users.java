// Part of the SDK server replacement (see SdkServer): what the server knows of the token's user.
// GET v1/users/@bearer {data: {lorvivelId}}; GET v1/users/@bearer/phone
// {data: {phone}} (404 for a user with no phone). The rest is worked out from the events the user
// posted, by each event definition's activity and phase (catalog.json): GET
// v1/users/@bearer/situations?timestamp=<s> {status, timestamp, data: {situationTimestamp,
// previousSituation, currentSituation, followingSituation: {activity, state, startTimestamp}}};
// GET v1/users/profile/daily_summary?date=yyyy-MM-dd {data: {date, createdAt, minutesWalk,
// total{Walking,Running,Driving,Active}Time (minutes)}}; GET v1/users/profile/sleep?start_date=
// &end_date= {data: {length (hours), bedTime, wakeUpTime}} of the last night in the range.
package server.sdk;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Users extends Endpoint {

    public static final int DETAILS = 0, PHONE = 1, SITUATION = 2, DAILY_SUMMARY = 3, SLEEP = 4;
    private final int mode;

    public Users(int mode) {
        this.mode = mode;
    }

    @Override
    protected Reply answer(Request request) throws Exception {
        SdkState.User user = request.user();
        if (user == null) {
            return Reply.unauthorized();
        }
        switch (mode) {
            case DETAILS:
                return Reply.ok(new JSONObject().put("data", new JSONObject().put("lorvivelId", user.lorvivelId)));
            case PHONE:
                return user.phone == null ? Subscriptions.error(404, "phone", "not set")
                        : Reply.ok(new JSONObject().put("data", new JSONObject().put("phone", user.phone)));
            case SITUATION:
                return situation(user, Long.parseLong(request.query("timestamp")));
            case DAILY_SUMMARY:
                return dailySummary(user, request.query("date"));
            default:
                return sleep(user, request.query("start_date"), request.query("end_date"));
        }
    }

    private static Reply situation(SdkState.User user, long timestamp) throws Exception {
        JSONObject data = new JSONObject().put("situationTimestamp", timestamp);
        JSONObject previous = null;
        for (PublicData.Event event : PublicData.get().events(user)) {
            JSONObject situation = situation(event);
            if (event.timestamp > timestamp) {
                data.put("followingSituation", situation);
                break;
            }
            data.putOpt("previousSituation", previous);
            data.put("currentSituation", situation);
            previous = situation;
        }
        return Reply.ok(new JSONObject().put("status", "success").put("timestamp", timestamp).put("data", data));
    }

    private static JSONObject situation(PublicData.Event event) throws Exception {
        JSONObject definition = PublicData.get().find("eventDefinitions", "name", event.name);
        boolean ongoing = "start".equals(definition.optString("phase"));
        return new JSONObject().put("activity", ongoing ? definition.optString("activity") : "stationary")
                .put("state", ongoing ? "ongoing" : "ended").put("startTimestamp", event.timestamp);
    }

    /** Minutes per activity between each start event and the next end event, within [from, to) seconds. */
    private static Map<String, Long> minutes(SdkState.User user, long from, long to) throws Exception {
        Map<String, Long> started = new HashMap<>();
        Map<String, Long> minutes = new HashMap<>();
        for (PublicData.Event event : PublicData.get().events(user)) {
            JSONObject definition = PublicData.get().find("eventDefinitions", "name", event.name);
            String activity = definition.optString("activity");
            if ("start".equals(definition.optString("phase"))) {
                started.put(activity, event.timestamp);
            } else if (started.containsKey(activity)) {
                long start = Math.max(from, started.remove(activity));
                long end = Math.min(to, event.timestamp);
                if (end > start) {
                    minutes.put(activity, minutes.getOrDefault(activity, 0L) + (end - start) / 60);
                }
            }
        }
        return minutes;
    }

    private static Reply dailySummary(SdkState.User user, String date) throws Exception {
        long from = format(user, "yyyy-MM-dd").parse(date).getTime() / 1000;
        Map<String, Long> minutes = minutes(user, from, from + 86400);
        long walking = minutes.getOrDefault("walking", 0L);
        long running = minutes.getOrDefault("running", 0L);
        return Reply.ok(new JSONObject().put("data", new JSONObject().put("date", date)
                .put("createdAt", format(user, "yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()))
                .put("minutesWalk", walking).put("totalWalkingTime", walking).put("totalRunningTime", running)
                .put("totalDrivingTime", minutes.getOrDefault("driving", 0L)).put("totalActiveTime", walking + running)));
    }

    private static Reply sleep(SdkState.User user, String startDate, String endDate) throws Exception {
        SimpleDateFormat day = format(user, "yyyy-MM-dd");
        long from = day.parse(startDate).getTime() / 1000;
        long to = day.parse(endDate).getTime() / 1000 + 86400;
        JSONObject data = new JSONObject();
        Long asleep = null;
        for (PublicData.Event event : PublicData.get().events(user)) {
            if (event.timestamp < from || event.timestamp >= to) {
                continue;
            }
            if ("userFellAsleep".equals(event.name)) {
                asleep = event.timestamp;
            } else if ("userWokeUp".equals(event.name) && asleep != null) {
                SimpleDateFormat time = format(user, "HH:mm");
                data.put("length", (event.timestamp - asleep) / 3600.0)
                        .put("bedTime", time.format(new Date(asleep * 1000)))
                        .put("wakeUpTime", time.format(new Date(event.timestamp * 1000)));
                asleep = null;
            }
        }
        return data.length() == 0 ? Subscriptions.error(404, "sleep", "no sleep recorded") : Reply.ok(new JSONObject().put("data", data));
    }

    private static SimpleDateFormat format(SdkState.User user, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (user.timezone != null && !user.timezone.isEmpty()) {
            format.setTimeZone(TimeZone.getTimeZone(user.timezone));
        }
        return format;
    }
}
