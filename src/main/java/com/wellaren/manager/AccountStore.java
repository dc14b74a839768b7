package com.wellaren.manager;

import com.wellaren.data.model.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum accounts, one per module, and what is said to each module's forum server over HTTP.
 */
public class AccountStore {
    /** The signed-in member's session, null while no member is signed in. */
    public String sessionCache;
    /** The signed-in member, as last loaded. */
    public ForumAccount.User userCache;

    private final ConfigManager.Config config;
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    private ForumAccount lastAccount;

    public AccountStore(ConfigManager.Config config) {
        this.config = config;
    }

    /** The answer of a forum server call: whether it succeeded, its data, and the server's message. */
    public static class ServiceResult<T> {
        public boolean success;
        public T data;
        public String message;
    }

    /** The module's account, made on first use; it becomes the account that signIn signs into. */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        lastAccount = account;
        return account;
    }

    public void loadForumConfig(long moduleId) throws Exception {
        JSONObject json = call("config", null);
        ForumAccount.ForumConfig forumConfig = new ForumAccount.ForumConfig();
        forumConfig.signUpAllowed = json.optString("signUpAllowed", null);
        forumConfig.guestPeopleAllowed = json.optString("guestPeopleAllowed", null);
        forumConfig.guestSearchAllowed = json.optString("guestSearchAllowed", null);
        forumConfig.messagesEnabled = json.optString("messagesEnabled", null);
        forumConfig.conversationsEnabled = json.optString("conversationsEnabled", null);
        forumConfig.peopleHidden = json.optString("peopleHidden", null);
        getAccount(moduleId).forumConfig = forumConfig;
    }

    public boolean hasSession() {
        return sessionCache != null;
    }

    /** Signs into the forum of the account last looked up; a refusal throws with the server's message. */
    public void signIn(String username, String password) throws Exception {
        JSONObject json = call("signin", "username=" + encode(username) + "&password=" + encode(password));
        if (!json.optBoolean("success"))
            throw new Exception(json.optString("message"));
        sessionCache = json.getString("session");
        lastAccount.sessionInfo = sessionCache;
    }

    public void loadUser(long moduleId) throws Exception {
        ForumAccount account = getAccount(moduleId);
        JSONObject json = call("user?session=" + encode(account.sessionInfo), null);
        if (!json.optBoolean("success"))
            throw new Exception(json.optString("message"));
        ForumAccount.User user = new ForumAccount.User();
        user.userId = json.getLong("userId");
        user.userName = json.getString("userName");
        user.avatarUrl = json.optString("avatarUrl");
        account.user = user;
        userCache = user;
    }

    /** Ends the account's session on the server and forgets it; true when the server ended it. */
    public boolean signOut(long moduleId) {
        ForumAccount account = getAccount(moduleId);
        try {
            return call("signout", "session=" + encode(account.sessionInfo)).optBoolean("success");
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        } finally {
            account.sessionInfo = null;
        }
    }

    /** Opens a guest session for the account. */
    public void initSession(long moduleId) throws Exception {
        getAccount(moduleId).sessionInfo = call("session", null).getString("session");
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws Exception {
        JSONObject json = call("statistics?session=" + encode(getAccount(moduleId).sessionInfo), null);
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        if (result.success) {
            ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = number(json, "totalThreads");
            statistics.totalPosts = number(json, "totalPosts");
            statistics.totalMembers = number(json, "totalMembers");
            statistics.activeMembers = number(json, "activeMembers");
            statistics.totalOnline = number(json, "totalOnline");
            statistics.guestOnline = number(json, "guestOnline");
            result.data = statistics;
        }
        return result;
    }

    private static Long number(JSONObject json, String name) {
        return json.has(name) ? json.optLong(name) : null;
    }

    private static String encode(String value) throws Exception {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /** GETs the path below the forum's address, or POSTs the form when there is one; the answer's JSON. */
    private JSONObject call(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(config.forumUrl + path).openConnection();
        try {
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } finally {
            connection.disconnect();
        }
    }
}
