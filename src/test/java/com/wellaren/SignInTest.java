/*
 * Sign-in tests against the default data, which must hold member alice with password wonderland.
 * One test starts from the account card on the main screen. It passes the sign-in screen's result
 * back and checks the account card and the stored password. The other test opens the sign-in
 * screen directly with a wrong password and checks that nothing was stored.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.delivery.manaus.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ForumTest
{
    private static ForumSignInActivity signIn(Intent intent, String userName, String password) throws InterruptedException
    {
        // setup() creates, starts and resumes the activity, so its views exist before the fields
        // are filled.
        ForumSignInActivity activity = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.user_name)).setText(userName);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
        // Lets the sign-in request finish and its result reach the screen before the caller
        // asserts.
        finishTasks();
        return activity;
    }

    @Test
    public void signingInBringsTheAccountScreenBackWithTheMember() throws Exception
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks();
        tap(main, R.id.card_account, "Sign in");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The test fixes the request code at 3, so changing the code MainActivity uses breaks this
        // check.
        assertEquals(3, request.requestCode);

        ForumSignInActivity activity = signIn(request.intent, "alice", "wonderland");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Robolectric does not pass a finished activity's result to the one that started it, so
        // the result is handed to main here with no data intent. finishTasks then lets any work
        // started by that result complete.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        finishTasks();
        assertEquals("alice", title(main, R.id.card_account));
        assertEquals(list("Messages", "Conversations", "Profile", "Sign out"), labels(main, R.id.card_account));
        assertEquals("wonderland", app.credentialStore.getPassword(module));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndSignsNobodyIn() throws Exception
    {
        // Opening the sign-in screen directly needs the ARG_MODULE_ID extra set to the module's
        // id.
        Intent intent = new Intent(app, ForumSignInActivity.class).putExtra("ARG_MODULE_ID", module.id);
        ForumSignInActivity activity = signIn(intent, "alice", "guess");

        // This text is the message of the server's failure answer for an unknown name or wrong
        // password, so changing either side breaks this check.
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(module.user);
        assertNull(app.credentialStore.getUserName(module));
        assertFalse(app.forumManager.hasCredentials());
    }
}
