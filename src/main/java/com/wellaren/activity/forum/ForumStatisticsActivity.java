/*
 * Hosts a ForumStatisticsFragment in the content area and passes on the module id its intent
 * carried; on recreation the restored fragment is kept instead of adding a second one.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** Shows the statistics of the forum module named by ARG_MODULE_ID. */
public class ForumStatisticsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((ApplicationContext) getApplication()).themeManager.colorActionBar(this);
        if (savedInstanceState == null)
        {
            Bundle arguments = new Bundle();
            // A missing extra becomes 0 and is forwarded as is; the fragment gets no other
            // argument.
            arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
