// Part of the SDK server replacement (see SdkServer): POST api/v1.1/users/silent/tokens {code}
// issues the silent user's app token and SDK token and sends them to the device by the token push
// (lorvivel_tk) once it has answered. The code is good once.
package server.sdk;

import org.json.JSONObject;

public class SilentTokens extends Endpoint {

    @Override
    protected Reply answer(Request request) throws Exception {
        final SdkState.User user;
        final SdkState.Token appToken;
        final SdkState.Token sdkToken;
        synchronized (state()) {
            user = state().userBySilentCode(request.json().optString("code", null));
            if (user == null) {
                return Reply.status(404, "unknown or used code");
            }
            user.silentCode = null;
            appToken = state().issueToken(user, user.silentAppUid, null);
            sdkToken = state().issueToken(user, null, null);
        }
        return Reply.ok(new JSONObject().put("status", "success")).then(new Runnable() {
            @Override
            public void run() {
                try {
                    Push.sendTokens(user, appToken.value, sdkToken.value);
                } catch (Exception e) {
                    SdkServer.LOG.warning("token push failed: " + e);
                }
            }
        });
    }
}
