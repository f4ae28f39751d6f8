// Part of the SDK server replacement (see SdkServer): sends the server's pushes through the
// Firebase stand-in (com.google.firebase.messaging.PushChannel) to the device's push token, and
// keeps each one in the state.
package server.sdk;

import com.google.firebase.messaging.PushChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class Push {

    private static final SecureRandom random = new SecureRandom();
    private static final String PAD = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private Push() {
    }

    /** Sends {pushType, pushData} to the user's device; false when it could not be delivered. */
    public static boolean send(SdkState.User user, String pushType, String pushData) {
        Map<String, String> data = new HashMap<>();
        data.put("pushType", pushType);
        data.put("pushData", pushData);
        SdkServer.state().recordPush(data);
        boolean delivered = user.pushToken != null && PushChannel.send(user.pushToken, data);
        SdkServer.LOG.info("push " + pushType + " to " + user.lorvivelId + (delivered ? "" : " not delivered"));
        return delivered;
    }

    /**
     * The token push: {"content": three characters, the Base64 of {"token", "sdkToken"} reversed,
     * three characters}, the form the SDK's AuthenticateManager.parseAuthPush reads.
     */
    public static boolean sendTokens(SdkState.User user, String appToken, String sdkToken) throws JSONException {
        String json = new JSONObject().put("token", appToken).put("sdkToken", sdkToken).toString();
        String encoded = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        String content = pad() + new StringBuilder(encoded).reverse() + pad();
        return send(user, "lorvivel_tk", new JSONObject().put("content", content).toString());
    }

    private static String pad() {
        StringBuilder pad = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            pad.append(PAD.charAt(random.nextInt(PAD.length())));
        }
        return pad.toString();
    }
}
