/*
 * Built from the sign-in reply, where userId and userName must be present.
 */
package com.wellaren.data.forum;

/** The signed-in member. */
public final class ForumUser
{
    public String userId;
    public String userName;
    /** May be empty. */
    public String avatarUrl;
}
