/*
 * Keeps the server's raw flag strings; in ForumModule any other value, null included, counts as
 * off.
 */
package com.wellaren.data.forum;

/** The forum's settings as the server gives them: "1" enables. */
public final class ForumConfig
{
    public String signUpEnabled;
    public String guestPeopleEnabled;
    public String guestSearchEnabled;
    public String messagesEnabled;
    public String conversationsEnabled;
}
