// Part of the SDK server replacement (see SdkServer): POST api/v1/users/<confirmation token>/
// phone_confirmations {code} checks the SMS code; when right, the phone's user (made now if the
// phone is new) gets an SDK token, answered as a signed-in user {data: {accessToken, lorvivelId,
// phone, serverTime}}. A wrong code is refused (422) and may be tried again.
package server.sdk;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PhoneConfirmations extends Endpoint {

    @Override
    protected Reply answer(Request request) throws Exception {
        String code = request.json().optString("code");
        SdkState.PhoneConfirmation confirmation = state().confirmPhone(request.param(0), code);
        if (confirmation == null) {
            return Subscriptions.error(422, "code", "is wrong");
        }
        SdkState.User user;
        SdkState.Token sdkToken;
        synchronized (state()) {
            user = state().userByPhone(confirmation.phone);
            if (user == null) {
                user = state().newUser();
                user.phone = confirmation.phone;
            }
            user.deviceId = request.header("X-Lorvivel-Device-Id");
            user.timezone = request.header("Timezone");
            sdkToken = state().issueToken(user, null, null);
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Reply.ok(new JSONObject().put("data", new JSONObject()
                .put("accessToken", sdkToken.value)
                .put("lorvivelId", user.lorvivelId)
                .put("phone", user.phone)
                .put("serverTime", iso.format(new Date()))));
    }
}
