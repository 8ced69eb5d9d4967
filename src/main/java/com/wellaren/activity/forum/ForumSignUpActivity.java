package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Opened from the account screen, with ARG_MODULE_ID; what it shows is not part of this app yet. */
public class ForumSignUpActivity extends AppCompatActivity
{
}
