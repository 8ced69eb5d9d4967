/*
 * Tests the account screen in Robolectric against ForumTest's forum server. It checks which rows
 * each card shows when signed out and with a closed forum, which activity and extras each row and
 * the search box start, and how refresh and a result reload the cards. It also checks how the
 * theme strings change the layouts and the menu icons. Each test builds MainActivity and waits for
 * its background loads before asserting.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.google.common.util.concurrent.Uninterruptibles.awaitUninterruptibly;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.delivery.manaus.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import forumserver.ForumServer;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountScreenTest extends ForumTest
{
    private static MainActivity start() throws InterruptedException
    {
        // setup() takes the activity through create, start, resume and becoming visible;
        // finishTasks then lets the queued loads end, so the cards hold their final rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks();
        return activity;
    }

    private static Intent nextStarted(Activity activity)
    {
        // Each call takes the next recorded start, so the loop below checks one tap at a time.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signedOutShowsSignInSignUpPeopleAndStatistics() throws Exception
    {
        MainActivity activity = start();

        assertEquals(activity.getString(R.string.account), title(activity, R.id.card_account));
        // With the server's default settings, a guest sees both account rows and both forum rows.
        assertEquals(list("Sign in", "Sign up"), labels(activity, R.id.card_account));
        assertEquals(list("People", "Statistics"), labels(activity, R.id.card_forum));
    }

    @Test
    public void closedForumHidesSignUpPeopleAndSearch() throws Exception
    {
        // The server reports sign-up, guest people and guest search as off, so a guest loses those
        // rows and the search item.
        serve(data(list("setting|signUpEnabled|0", "setting|guestPeopleEnabled|0", "setting|guestSearchEnabled|0")));
        MainActivity activity = start();

        assertEquals(list("Sign in"), labels(activity, R.id.card_account));
        assertEquals(list("Statistics"), labels(activity, R.id.card_forum));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void rowTapsStartTheirScreensWithTheModule() throws Exception
    {
        // Android before 7.0, and apps that target 9 or later, refuse to start an activity from
        // outside an activity without a new task.
        app.getApplicationInfo().targetSdkVersion = 28;
        MainActivity activity = start();
        Object[][] rows = {{R.id.card_account, "Sign in", ForumSignInActivity.class}, {R.id.card_account, "Sign up", ForumSignUpActivity.class},
                {R.id.card_forum, "People", ForumPeopleActivity.class}, {R.id.card_forum, "Statistics", ForumStatisticsActivity.class}};
        for (Object[] row : rows)
        {
            tap(activity, (Integer) row[0], (String) row[1]);
            Intent started = nextStarted(activity);
            assertEquals(((Class<?>) row[2]).getName(), started.getComponent().getClassName());
            // module.id is the resource id that MainActivity passes, and -1 marks a missing extra.
            assertEquals(module.id, started.getLongExtra("ARG_MODULE_ID", -1));
        }
    }

    @Test
    public void guestSearchStartsTheSearchScreen() throws Exception
    {
        app.getApplicationInfo().targetSdkVersion = 28;
        // The menu is made before the first load ends, as on a device.
        CountDownLatch gate = new CountDownLatch(1);
        // Blocking the serial executor holds every load queued behind it. The menu is therefore
        // built while the config is still null, and search is hidden. Releasing the gate lets the
        // config arrive, and the item turns visible.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> awaitUninterruptibly(gate));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        gate.countDown();
        finishTasks();
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());

        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("shed", true);

        Intent started = nextStarted(activity);
        assertEquals(ForumSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(module.id, started.getLongExtra("ARG_MODULE_ID", -1));
        assertEquals("shed", started.getStringExtra("ARG_SEARCH_QUERY"));
        // Submitting the query starts the search screen and collapses the search view.
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void refreshAndResult111LoadTheCardsAgain() throws Exception
    {
        // The port is kept so that the restarted server answers at the same serverUrl.
        int port = server.getAddress().getPort();
        server.stop(0);
        MainActivity activity = start();
        // With the server down the config never loads, so only Sign in is left.
        assertEquals(list("Sign in"), labels(activity, R.id.card_account));

        server = ForumServer.start(port, FORUM);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        finishTasks();
        assertEquals(list("Sign in", "Sign up"), labels(activity, R.id.card_account));
        assertEquals(list("People", "Statistics"), labels(activity, R.id.card_forum));

        app.credentialStore.setUserName(module, "alice");
        app.credentialStore.setPassword(module, "wonderland");
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Result 111 goes straight to the fragment; with credentials now stored, the reload signs
        // alice in and her name becomes the card title.
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        finishTasks();
        assertEquals("alice", title(activity, R.id.card_account));
    }

    @Test
    public void darkThemeShowsTheDarkLayouts() throws Exception
    {
        // Set before start so that the first layout already reads it.
        app.themeManager.theme.PrimaryBgColor = "DARK";
        MainActivity activity = start();
        assertDark(activity, R.id.card_forum);

        tap(activity, R.id.card_forum, "Statistics");
        // The statistics screen is built from the intent the tap started, so it gets the same
        // module id.
        assertDark(Robolectric.buildActivity(ForumStatisticsActivity.class, nextStarted(activity)).setup().get(), R.id.card_statistics_stats);
    }

    private void assertDark(Activity activity, int cardId) throws InterruptedException
    {
        finishTasks();
        View card = activity.findViewById(cardId);
        // The card's parent is the screen root, whose background must be a ColorDrawable for the
        // cast.
        View root = (View) card.getParent();
        assertEquals(app.getColor(R.color.theme_dark_background), ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(app.getColor(R.color.theme_dark_title), ((TextView) card.findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.theme_dark_text), ((TextView) card.findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void menuIconsContrastWithTheActionBar() throws Exception
    {
        // By the luminance weights in ColorUtils this colour scores about 0.17, dark enough for
        // white icons; #FFF59D below scores about 0.93 and expects black ones.
        app.themeManager.theme.ActionBarBgColor = "#1A237E";
        Menu menu = shadowOf(start()).getOptionsMenu();
        // getCreatedFromResId tells which drawable resource made each icon.
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());

        app.themeManager.theme.ActionBarBgColor = "#FFF59D";
        menu = shadowOf(start()).getOptionsMenu();
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }
}
