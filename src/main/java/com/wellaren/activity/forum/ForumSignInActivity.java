/*
 * Runs the sign-in form. A tap on the button reads both fields and starts a SignInTask. Its
 * background step sets the shared ForumManager credentials and asks the server for the user. Its
 * main-thread step either saves the credentials to CredentialStore and finishes with RESULT_OK, or
 * shows the failure message. The module's user field, not the returned result, decides which path
 * is taken.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.delivery.manaus.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BaseAsyncTask;

/**
 * Signs a member in to the forum module named by ARG_MODULE_ID. On success the credentials are
 * kept and the result is RESULT_OK; when the server refuses, its message shows and the screen stays.
 */
public class ForumSignInActivity extends AppCompatActivity
{
    private ApplicationContext appContext;
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplication();
        // Without the extra the id is 0, which getModule only finds if a module was configured
        // with that id.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                // Each tap starts a new task, and BaseAsyncTask runs them one after another, so a
                // second tap waits for the first attempt to end.
                new SignInTask(userName, password).execute(new Void[0]);
            }
        });
    }

    private final class SignInTask extends BaseAsyncTask
    {
        private final String userName;
        private final String password;

        SignInTask(String userName, String password)
        {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Object loadInBackground()
        {
            // loadUser reads the manager's credentials instead of taking them as arguments, so
            // they must be set first; this runs off the main thread because loadUser does network
            // I/O.
            appContext.forumManager.setCredentials(userName, password);
            ServiceResult<ForumUser> result = appContext.forumManager.loadUser(moduleId);
            if (!appContext.forumManager.getModule(moduleId).isSignedIn())
            {
                // The account screen prefers the manager's credentials to the stored ones.
                appContext.forumManager.setCredentials(null, null);
            }
            return result;
        }

        @Override
        protected void onLoaded(Object result)
        {
            ForumModule module = appContext.forumManager.getModule(moduleId);
            if (module.isSignedIn())
            {
                // Storing only after success keeps refused passwords out of preferences; the
                // manager's credentials also stay set.
                appContext.credentialStore.setUserName(module, userName);
                appContext.credentialStore.setPassword(module, password);
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                Toast.makeText(ForumSignInActivity.this, ((ServiceResult<?>) result).message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
