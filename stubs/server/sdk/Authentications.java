// Part of the SDK server replacement (see SdkServer): POST api/v1/authentications {phone} starts a
// phone sign-in: the server makes an SMS code, sends it to the phone (its log and the state) and
// answers {data: {phoneConfirmationToken}}; the code is then confirmed at
// api/v1/users/<token>/phone_confirmations.
package server.sdk;

import org.json.JSONObject;

public class Authentications extends Endpoint {

    @Override
    protected Reply answer(Request request) throws Exception {
        String phone = request.json().optString("phone").trim();
        if (!phone.matches("\\+?[0-9]{6,15}")) {
            return Subscriptions.error(422, "phone", "is not a valid phone number");
        }
        SdkState.PhoneConfirmation confirmation = state().startPhoneConfirmation(phone);
        return Reply.json(201, new JSONObject().put("data", new JSONObject()
                .put("phoneConfirmationToken", confirmation.token)
                .put("phone", phone)));
    }
}
