/*
 * Tests the statistics screen. One test serves generated data, checks each row's label and
 * formatted value, and checks that tapping a row shows its value in a toast. The other test stops
 * the server before the screen opens and checks that the empty view and the failure message
 * appear.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.delivery.manaus.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class StatisticsScreenTest extends ForumTest
{
    private ForumStatisticsActivity start() throws InterruptedException
    {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", module.id);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // Lets the statistics request finish so the figures are on screen before the caller
        // asserts.
        finishTasks();
        return activity;
    }

    @Test
    public void showsEachFigureWithDigitsGroupedAndToastsARowsValue() throws Exception
    {
        // Expected figures: 1 thread, 1234 posts, and 2 members of whom only alice posted, so 1
        // active member. The count of 1 online guest holds only while all of the screen's requests
        // share one session, since the server opens a new guest session for every request without
        // a known token.
        List<String> lines = new ArrayList<String>(list("member|1|alice|wonderland|", "member|2|bob|builder|", "thread|1|alice|Hello"));
        for (int i = 0; i < 1234; i++)
        {
            lines.add("post|1|alice|Hello again");
        }
        serve(data(lines));
        ForumStatisticsActivity activity = start();

        assertEquals(list("Threads", "Posts", "Members", "Active members", "Online", "Guests online"), labels(activity, R.id.card_statistics_stats));
        // The expected grouping comma depends on the locale the test runs in.
        assertEquals(list("1", "1,234", "2", "1", "1", "1"), texts(activity, R.id.card_statistics_stats, R.id.row_value));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        tap(activity, R.id.card_statistics_stats, "Posts");
        assertEquals("1,234", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsTheEmptyViewAndTheFailure() throws Exception
    {
        // The module keeps the stopped server's URL, so the screen's request goes to a port
        // nothing listens on and is refused.
        server.stop(0);
        ForumStatisticsActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        // The expected text is the JVM's wording for a refused connection, so this check depends
        // on that message.
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
    }
}
