/*
 * Tests the signed-in paths against ForumTest's server, with alice's credentials stored before
 * each test so that every start signs her in from the store. The first two tests drive the account
 * screen. The last calls ForumManager directly to show that a refused password and a stopped
 * server both leave module.user null.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.delivery.manaus.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.service.forum.ServiceResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForumDataTest extends ForumTest
{
    private static final java.util.List<String> SIGNED_IN = list("Messages", "Conversations", "Profile", "Sign out");

    @Before
    public void storeCredentials()
    {
        app.credentialStore.setUserName(module, "alice");
        app.credentialStore.setPassword(module, "wonderland");
    }

    /**
     * Runs the activity through setup, then waits with finishTasks for the loads it started, the
     * sign-in included.
     */
    private static MainActivity start() throws InterruptedException
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks();
        return activity;
    }

    @Test
    public void storedCredentialsSignTheMemberIn() throws Exception
    {
        MainActivity activity = start();
        assertEquals("alice", title(activity, R.id.card_account));
        assertEquals(SIGNED_IN, labels(activity, R.id.card_account));

        tap(activity, R.id.card_account, "Profile");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(module.id, started.getLongExtra("ARG_MODULE_ID", -1));
        assertEquals("alice", started.getStringExtra("ARG_USER_NAME"));
        // The server's user id for alice is "1", passed on to the profile screen together with her
        // name.
        assertEquals("1", started.getStringExtra("ARG_USER_ID"));
    }

    private static long membersOnline(ServiceResult<ForumStatistics> statistics)
    {
        // Counts signed-in members only; both figures must be present, because unboxing a null
        // Long throws.
        return statistics.data.totalOnline - statistics.data.guestOnline;
    }

    @Test
    public void signOutYesEndsTheSessionAndNoChangesNothing() throws Exception
    {
        MainActivity activity = start();
        // The negative button cancels, so the labels, the session and the one online member all
        // remain.
        tap(activity, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finishTasks();
        assertEquals(SIGNED_IN, labels(activity, R.id.card_account));
        assertEquals(1, membersOnline(app.forumManager.getStatistics(module.id)));

        // The positive button signs out: the screen returns to the guest rows, and both the module
        // user and the stored credentials are cleared, so the next start would not sign in again.
        tap(activity, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishTasks();
        assertEquals(list("Sign in", "Sign up"), labels(activity, R.id.card_account));
        assertNull(module.user);
        assertNull(app.credentialStore.getUserName(module));
        assertNull(app.credentialStore.getPassword(module));
        assertEquals(0, membersOnline(app.forumManager.getStatistics(module.id)));
    }

    @Test
    public void refusedCredentialsAndAnUnreachableServerLeaveNobodySignedIn()
    {
        app.forumManager.setCredentials("alice", "guess");
        // The server refuses with success false and its own message.
        ServiceResult<ForumUser> refused = app.forumManager.loadUser(module.id);
        assertFalse(refused.success);
        assertEquals("Wrong user name or password.", refused.message);
        assertNull(module.user);

        // A stopped server makes the connection fail, so the message comes from the exception
        // rather than from the server.
        server.stop(0);
        app.forumManager.setCredentials("alice", "wonderland");
        ServiceResult<ForumUser> unreachable = app.forumManager.loadUser(module.id);
        assertFalse(unreachable.success);
        assertNotNull(unreachable.message);
        assertNull(module.user);
    }
}
