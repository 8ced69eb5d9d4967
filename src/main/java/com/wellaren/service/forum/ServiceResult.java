/*
 * A fresh instance has success false, and null data and message, until a call fills it.
 */
package com.wellaren.service.forum;

/** What a call to the forum server gave: its data on success, else the server's or the connection's message. */
public final class ServiceResult<T>
{
    public boolean success;
    public T data;
    public String message;
}
