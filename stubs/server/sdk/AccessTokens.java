// Part of the SDK server replacement (see SdkServer): DELETE v1/access_tokens revokes the bearer
// token (an app's access token: the user takes the app's access away).
package server.sdk;

public class AccessTokens extends Endpoint {

    @Override
    protected Reply answer(Request request) throws Exception {
        if (state().token(request.bearer()) == null) {
            return Reply.unauthorized();
        }
        state().revoke(request.bearer());
        return Reply.empty(204);
    }
}
