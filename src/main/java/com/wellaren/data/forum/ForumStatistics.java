/*
 * Boxed Longs let an omitted or null figure stay null instead of zero.
 */
package com.wellaren.data.forum;

/** The forum's figures; each is null when the server gave none. */
public final class ForumStatistics
{
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
