/*
 * Holds one forum's state, shared by ForumManager and the screens: ForumManager writes session,
 * config and user, and the is-methods read them.
 */
package com.wellaren.data.forum;

/** One forum: where its server is, its config once loaded, and the signed-in member, if any. */
public final class ForumModule
{
    public long id;
    public String serverUrl;
    public boolean peopleHidden;
    /** The server's session token, sent with each request. */
    public String session;
    /** Null until loaded from the server. */
    public ForumConfig config;
    /** Null when signed out. */
    public ForumUser user;

    public boolean isSignedIn()
    {
        return user != null;
    }

    public boolean isPeopleHidden()
    {
        return peopleHidden;
    }

    public boolean isGuestSearchAllowed()
    {
        // Every config-based check is false until loadForumConfig succeeds, and it stays false for
        // a flag the server omitted.
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isMessageSupported()
    {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean isConversationSupported()
    {
        return config != null && "1".equals(config.conversationsEnabled);
    }
}
