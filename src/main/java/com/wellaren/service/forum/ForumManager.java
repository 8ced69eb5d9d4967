/*
 * Sends each request as an HTTP POST through call. Call encodes the form, attaches and renews the
 * module's session, parses the JSON reply and hands it to a per-request parser only on success.
 * The public methods choose the path and the parser, and write what they learn into the shared
 * ForumModule: config, user and session. Credentials live in the manager between setCredentials
 * and loadUser, so callers set them first. Failures never throw; they come back as a ServiceResult
 * with success false.
 */
package com.wellaren.service.forum;

import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to each forum module's server: its config, signing in and out with the credentials set
 * here, and its statistics. Each call posts a form to the server address and reads a JSON object
 * whose "success" says whether it worked and "message" why not; the server's "Session" header
 * names the session that later calls send back.
 */
public final class ForumManager
{
    /** The credentials that loadUser signs in with. */
    public String userName;
    public String password;

    /**
     * With duplicate ids the later module replaces the earlier one; an unknown id gives null from
     * getModule.
     */
    private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();

    public ForumManager(ForumModule... forumModules)
    {
        for (ForumModule module : forumModules)
        {
            modules.put(module.id, module);
        }
    }

    public ForumModule getModule(long id)
    {
        return modules.get(id);
    }

    public boolean hasCredentials()
    {
        // Empty strings count as credentials; only null means none.
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
    }

    /** Sets the module's config from the server; it stays as it was when the call fails. */
    public void loadForumConfig(long id)
    {
        ForumModule module = getModule(id);
        ServiceResult<ForumConfig> result = call(module, "config", json -> {
            ForumConfig config = new ForumConfig();
            // optString with a null fallback keeps a missing flag null rather than an empty
            // string.
            config.signUpEnabled = json.optString("signUpEnabled", null);
            config.guestPeopleEnabled = json.optString("guestPeopleEnabled", null);
            config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
            config.messagesEnabled = json.optString("messagesEnabled", null);
            config.conversationsEnabled = json.optString("conversationsEnabled", null);
            return config;
        });
        if (result.success)
        {
            module.config = result.data;
        }
    }

    /**
     * Signs in at the server with the credentials set here and sets the module's user, which stays
     * null when there are none or the server refuses them.
     */
    public ServiceResult<ForumUser> loadUser(long id)
    {
        ForumModule module = getModule(id);
        // Without credentials no request is made: the result has success false and a null message,
        // and module.user is left untouched.
        if (!hasCredentials())
        {
            return new ServiceResult<ForumUser>();
        }
        ServiceResult<ForumUser> result = call(module, "signin", json -> {
            ForumUser user = new ForumUser();
            user.userId = json.getString("userId");
            user.userName = json.getString("userName");
            // optString without a fallback gives an empty string for a missing avatar, while a
            // missing userId or userName throws and turns the call into a failure.
            user.avatarUrl = json.optString("avatarUrl");
            return user;
        }, "name", userName, "password", password);
        // A failed call has null data, so this also clears a user signed in earlier.
        module.user = result.data;
        return result;
    }

    /** Ends the module's session at the server; says whether it did. */
    public boolean signOut(long id)
    {
        // The reply carries no data, and module.user and the session are left as they are.
        return call(getModule(id), "signout", json -> null).success;
    }

    public ServiceResult<ForumStatistics> getStatistics(long id)
    {
        return call(getModule(id), "statistics", json -> {
            ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = figure(json, "totalThreads");
            statistics.totalPosts = figure(json, "totalPosts");
            statistics.totalMembers = figure(json, "totalMembers");
            statistics.activeMembers = figure(json, "activeMembers");
            statistics.totalOnline = figure(json, "totalOnline");
            statistics.guestOnline = figure(json, "guestOnline");
            return statistics;
        });
    }

    private static Long figure(JSONObject json, String name) throws JSONException
    {
        // A missing key or JSON null gives null instead of throwing; any other value must convert
        // to a long.
        return json.isNull(name) ? null : json.getLong(name);
    }

    private interface Parser<T>
    {
        T parse(JSONObject json) throws JSONException;
    }

    /** Posts the form of name and value pairs to the module's server; never throws. */
    private <T> ServiceResult<T> call(ForumModule module, String path, Parser<T> parser, String... form)
    {
        ServiceResult<T> result = new ServiceResult<T>();
        try
        {
            StringBuilder body = new StringBuilder();
            // Form holds alternating names and values, and only the values are encoded, so
            // name=alice and password "a b&c" become "name=alice&password=a+b%26c". An odd length
            // throws inside the try and so ends as a failed result.
            for (int i = 0; i < form.length; i += 2)
            {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(module.serverUrl + "/" + path).openConnection();
            if (module.session != null)
            {
                connection.setRequestProperty("Session", module.session);
            }
            // Setting doOutput makes HttpURLConnection send a POST, even with an empty body.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.toString().getBytes("UTF-8"));
            }
            JSONObject json;
            // The \A delimiter makes the whole body a single token; an empty body throws
            // NoSuchElementException, caught below. An HTTP error status makes getInputStream
            // throw as well.
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A"))
            {
                json = new JSONObject(scanner.next());
            }
            // The session is renewed whenever the server sends one, even on a reply with success
            // false; a reply without the header keeps the old session.
            if (connection.getHeaderField("Session") != null)
            {
                module.session = connection.getHeaderField("Session");
            }
            // A missing "success" reads as false.
            result.success = json.optBoolean("success");
            result.message = json.optString("message", null);
            if (result.success)
            {
                result.data = parser.parse(json);
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
            // This also undoes a success already set when the parser throws, while data stays
            // null.
            result.success = false;
            result.message = ex.getMessage();
        }
        return result;
    }
}
