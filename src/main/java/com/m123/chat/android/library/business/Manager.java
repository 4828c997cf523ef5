/*
 * Every server call flows through post, which sends a form and returns the parsed JSON answer, or
 * an empty object on failure. call prepends the session. Each public update copies its values into
 * the held User only when the answer's code is 0. reconnectUser replaces the user, session and
 * subscriptions together, while deleteProfile drops the user and session. The volatile fields let
 * the UI thread read what a worker thread's call wrote.
 */
package com.m123.chat.android.library.business;

import android.app.Activity;
import android.content.Context;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.DatingInformations;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.utils.promotionalAdvantages.PromotionalMessage;
import com.m123.chat.android.library.view.PictureLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the chat server: each call is a form POST to server_url + action, answered by a JSON
 * object whose code is 0 when done. It holds the signed-in user, the session and the user's
 * subscriptions.
 */
public class Manager {

    /** Returned when the server can't be reached or answers no JSON. */
    public static final int CODE_HTTP_FAILURE = -1;

    private final Context context;
    private final String serverUrl;

    /**
     * Null until a sign-in succeeds, and null again after deleteProfile succeeds. The update
     * methods dereference it, so they need a prior successful sign-in.
     */
    private volatile User user;
    private volatile String session;
    /**
     * Replaced with a new list rather than changed in place, so isSubscribed always reads one
     * whole list.
     */
    private volatile List<String> subscriptionIds = new ArrayList<>();
    private final List<PromotionalMessage> promotionalAdvantagesMsgs = new ArrayList<>();

    public Manager(Context context) {
        this.context = context;
        this.serverUrl = context.getString(R.string.server_url);
    }

    public User getUser() {
        return user;
    }

    /**
     * Signs in with the account of the settings and takes the session, user and subscriptions of
     * the answer.
     */
    public int reconnectUser(Activity activity, PictureLoader pictureLoader) {
        JSONObject answer = post("connect", "login", context.getString(R.string.account_login),
                "password", context.getString(R.string.account_password));
        // A missing code, as in the empty object post returns on failure, becomes
        // CODE_HTTP_FAILURE. On any non-zero code the previous user and session are kept.
        int code = answer.optInt("code", CODE_HTTP_FAILURE);
        if (code == 0) {
            JSONObject json = answer.optJSONObject("user");
            User connected = new User();
            // Missing fields fall back to the opt defaults: the empty string, false or 0.
            connected.setComment(json.optString("comment"));
            connected.setVip(json.optBoolean("vip"));
            // Created before setPersonalInformations, which writes into it.
            connected.setDatingInformations(new DatingInformations());
            setPersonalInformations(connected, json.optInt("serviceType"), json.optInt("datingType"),
                    json.optInt("sex"), json.optInt("weight"), json.optInt("height"));
            JSONArray subscriptions = answer.optJSONArray("subscriptions");
            List<String> ids = new ArrayList<>();
            // A missing subscriptions array leaves the list empty rather than failing.
            for (int i = 0; subscriptions != null && i < subscriptions.length(); i++) {
                ids.add(subscriptions.optString(i));
            }
            subscriptionIds = ids;
            session = answer.optString("session");
            // Written last, so a thread that reads this new user through the volatile field also
            // sees the session and subscriptions set before it.
            user = connected;
        }
        return code;
    }

    public int updateDescriptionProfile(String comment) {
        int code = call("updateDescription", "comment", comment);
        if (code == 0) {
            // The local copy follows the server only on success, so a failed call leaves the old
            // comment shown.
            user.setComment(comment);
        }
        return code;
    }

    public int deleteDescription() {
        int code = call("deleteDescription");
        if (code == 0) {
            user.setComment("");
        }
        return code;
    }

    public int updatePersonalInformationsProfile(int serviceType, int datingType, int sex, int weight, int height) {
        int code = call("updatePersonalInformations", "serviceType", String.valueOf(serviceType),
                "datingType", String.valueOf(datingType), "sex", String.valueOf(sex),
                "weight", String.valueOf(weight), "height", String.valueOf(height));
        if (code == 0) {
            setPersonalInformations(user, serviceType, datingType, sex, weight, height);
        }
        return code;
    }

    public int deleteProfile() {
        int code = call("deleteProfile");
        if (code == 0) {
            // MenuActivity's receiver closes the menu only once this has become null.
            user = null;
            session = null;
        }
        return code;
    }

    public boolean isVIPUser(User user) {
        return user != null && user.isVip();
    }

    public boolean isAppOnlyForMan() {
        return context.getResources().getBoolean(R.bool.app_only_for_man);
    }

    public boolean isSubscribed(String subscriptionId) {
        return subscriptionIds.contains(subscriptionId);
    }

    public List<PromotionalMessage> getPromotionalAdvantagesMsgs() {
        // Returns the list itself, so one caller's additions are seen by every reader.
        return promotionalAdvantagesMsgs;
    }

    private static void setPersonalInformations(User user, int serviceType, int datingType, int sex, int weight, int height) {
        user.setServiceType(serviceType);
        user.getDatingInformations().setType(datingType);
        user.getDatingInformations().setSex(sex);
        user.setWeight(weight);
        user.setHeight(height);
    }

    /** A call of the signed-in session. */
    private int call(String action, String... fields) {
        // call("deleteDescription") posts only the session pair, and call("updateDescription",
        // "comment", c) posts the session pair first, then the comment. Without a session, the
        // value sent is empty.
        String[] withSession = new String[fields.length + 2];
        withSession[0] = "session";
        withSession[1] = session == null ? "" : session;
        System.arraycopy(fields, 0, withSession, 2, fields.length);
        return post(action, withSession).optInt("code", CODE_HTTP_FAILURE);
    }

    /** Posts the name/value pairs as a UTF-8 form; an I/O failure answers CODE_HTTP_FAILURE. */
    private JSONObject post(String action, String... fields) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Fields are name/value pairs, and an odd count runs fields[i + 1] past the end. Only
            // values are URL-encoded, so {"comment", "Hi there"} gives comment=Hi+there.
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(serverUrl + action).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Ten-second limits apply to connecting and to each read, so a silent server ends in
            // an IOException and the failure code.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw an IOException, which is handled
            // like a network failure.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // A JSONException, for a body that is not a JSON object, ends the same way as an I/O
            // failure.
            return new JSONObject();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
