package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * A plain screen, titled by its manifest label, opened with the extras the forum cards give it.
 */
public class ForumSettingsActivity extends AppCompatActivity {
}
