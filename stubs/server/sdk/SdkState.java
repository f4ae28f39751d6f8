// Part of the SDK server replacement (see SdkServer): everything it knows, in memory. Endpoints
// read and change it under its lock (synchronized methods, or synchronized (state) { ... }).
package server.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SdkState {

    private final SecureRandom random = new SecureRandom();

    /** Users by lorvivel id. */
    private final Map<String, User> users = new LinkedHashMap<>();
    /** Every token handed out (app access tokens and SDK tokens). */
    private final Map<String, Token> tokens = new HashMap<>();
    /** Applications by client id (app uid). */
    private final Map<String, Application> applications = new LinkedHashMap<>();
    /** Pending phone confirmations by confirmation token. */
    private final Map<String, PhoneConfirmation> confirmations = new HashMap<>();
    private final List<Sms> smsSent = new ArrayList<>();
    private final List<Map<String, String>> pushesSent = new ArrayList<>();

    public static final class User {
        public final String lorvivelId;
        /** Null for a silent (anonymous) user. */
        public String phone;
        public String timezone;
        public String deviceId;
        /** The device's push (FCM) token. */
        public String pushToken;
        /** The code a silent user's device trades for its tokens, until it is used. */
        public String silentCode;
        /** The app the silent user was made for. */
        public String silentAppUid;

        User(String lorvivelId) {
            this.lorvivelId = lorvivelId;
        }
    }

    public static final class Token {
        public final String value;
        public final User user;
        /** The app the token was given to; null for the SDK token. */
        public final String appUid;
        public final List<String> permissions;

        Token(String value, User user, String appUid, List<String> permissions) {
            this.value = value;
            this.user = user;
            this.appUid = appUid;
            this.permissions = permissions;
        }
    }

    public static final class Application {
        public final String uid;
        public final String secret;
        /** The public record: uid, name, description, imageUrl, platforms, permissions (as registered). */
        public final JSONObject record;

        Application(JSONObject registration) throws JSONException {
            this.uid = registration.getString("uid");
            this.secret = registration.getString("secret");
            this.record = new JSONObject(registration.toString());
            this.record.remove("secret");
        }

        /** The names of the permissions the app asks for. */
        public List<String> permissionNames() {
            List<String> names = new ArrayList<>();
            JSONArray permissions = record.optJSONArray("permissions");
            for (int i = 0; permissions != null && i < permissions.length(); i++) {
                names.add(permissions.optJSONObject(i).optString("name"));
            }
            return names;
        }
    }

    public static final class PhoneConfirmation {
        public final String token;
        public final String phone;
        public final String code;

        PhoneConfirmation(String token, String phone, String code) {
            this.token = token;
            this.phone = phone;
            this.code = code;
        }
    }

    public static final class Sms {
        public final String phone;
        public final String text;
        public final String code;

        Sms(String phone, String text, String code) {
            this.phone = phone;
            this.text = text;
            this.code = code;
        }
    }

    // ---- users and tokens

    public synchronized User newUser() {
        User user = new User(newId());
        users.put(user.lorvivelId, user);
        return user;
    }

    public synchronized User user(String lorvivelId) {
        return users.get(lorvivelId);
    }

    public synchronized User userByPhone(String phone) {
        for (User user : users.values()) {
            if (phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userBySilentCode(String code) {
        for (User user : users.values()) {
            if (code != null && code.equals(user.silentCode)) {
                return user;
            }
        }
        return null;
    }

    /** A new token for the user: for an app (appUid) or, with a null appUid, the SDK token. */
    public synchronized Token issueToken(User user, String appUid, List<String> permissions) {
        Token token = new Token(newId() + newId(), user, appUid,
                permissions == null ? Collections.<String>emptyList() : new ArrayList<>(permissions));
        tokens.put(token.value, token);
        return token;
    }

    public synchronized Token token(String value) {
        return value == null ? null : tokens.get(value);
    }

    public synchronized User userOfToken(String value) {
        Token token = token(value);
        return token == null ? null : token.user;
    }

    /** The tokens the user holds now. */
    public synchronized List<Token> tokensOf(User user) {
        List<Token> held = new ArrayList<>();
        for (Token token : tokens.values()) {
            if (token.user == user) {
                held.add(token);
            }
        }
        return held;
    }

    public synchronized void revoke(String value) {
        tokens.remove(value);
    }

    // ---- applications

    /** The registered application with this client id when the secret is its own, else null. */
    public synchronized Application application(String uid, String secret) {
        Application app = application(uid);
        return app != null && app.secret.equals(secret) ? app : null;
    }

    /** A registered application, or null. */
    public synchronized Application application(String uid) {
        if (applications.isEmpty()) {
            loadApplications();
        }
        return uid == null ? null : applications.get(uid);
    }

    /** Reads the registered applications, applications.json beside this file (property lorvivel.server.applications overrides the path). */
    private void loadApplications() {
        String path = System.getProperty("lorvivel.server.applications", "stubs/server/sdk/applications.json");
        try {
            JSONArray registered = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                    .getJSONArray("applications");
            for (int i = 0; i < registered.length(); i++) {
                Application app = new Application(registered.getJSONObject(i));
                applications.put(app.uid, app);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the registered applications from " + path, e);
        }
    }

    // ---- phone confirmation by SMS

    /** Makes an SMS code for the phone, "sends" it (the server's log) and keeps the pending confirmation. */
    public synchronized PhoneConfirmation startPhoneConfirmation(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        PhoneConfirmation confirmation = new PhoneConfirmation(newId(), phone, code);
        confirmations.put(confirmation.token, confirmation);
        Sms sms = new Sms(phone, "Your Lorvivel code: " + code, code);
        smsSent.add(sms);
        SdkServer.LOG.info("SMS to " + phone + ": " + sms.text);
        return confirmation;
    }

    /** Takes the pending confirmation when the code is right; null otherwise. */
    public synchronized PhoneConfirmation confirmPhone(String confirmationToken, String code) {
        PhoneConfirmation confirmation = confirmationToken == null ? null : confirmations.get(confirmationToken);
        if (confirmation == null || !confirmation.code.equals(code)) {
            return null;
        }
        confirmations.remove(confirmationToken);
        return confirmation;
    }

    /** The code of the last SMS sent to the phone, or null (what the user reads on the phone). */
    public synchronized String lastSmsCode(String phone) {
        for (int i = smsSent.size() - 1; i >= 0; i--) {
            if (smsSent.get(i).phone.equals(phone)) {
                return smsSent.get(i).code;
            }
        }
        return null;
    }

    // ---- pushes

    synchronized void recordPush(Map<String, String> data) {
        pushesSent.add(data);
    }

    /** Every push the server sent, oldest first. */
    public synchronized List<Map<String, String>> pushesSent() {
        return new ArrayList<>(pushesSent);
    }

    String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
