/*
 * Both fields are plain text, so a figure is formatted before it is stored.
 */
package com.wellaren.data;

/** One row of the statistics card. */
public final class ForumStatisticItem
{
    public String label;
    public String value;
}
