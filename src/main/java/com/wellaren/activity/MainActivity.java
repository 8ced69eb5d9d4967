/*
 * Launches the forum's account screen. onCreate colours the action bar and, on a fresh start only,
 * puts a ForumAccountFragment into the content area for the module set in resources. reloadContent
 * swaps in a new fragment whenever the cards must load again, such as after a successful sign-in
 * result.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.delivery.manaus.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The app's start: the account screen of the app's forum module. */
public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((ApplicationContext) getApplication()).themeManager.colorActionBar(this);
        // After a configuration change the fragment manager restores the old fragment itself, so
        // adding another here would stack two screens.
        if (savedInstanceState == null)
        {
            reloadContent();
        }
    }

    /** Puts a new account screen in place of the old one, so that its cards load anew. */
    public void reloadContent()
    {
        Bundle arguments = new Bundle();
        // ApplicationContext gives its ForumModule this same integer resource, so the id the
        // fragment receives is the one ForumManager holds.
        arguments.putLong("ARG_MODULE_ID", getResources().getInteger(R.integer.forum_module_id));
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: the sign-in screen, which signed the member in.
        if (requestCode == 3 && resultCode == RESULT_OK)
        {
            reloadContent();
        }
    }
}
