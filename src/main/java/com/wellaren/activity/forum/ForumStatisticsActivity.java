/*
 * Shows ForumStatisticsFragment for the intent's module under the configured action bar colour,
 * handing ARG_MODULE_ID on unchanged, or 0 when the extra is missing.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.statistics.ForumStatisticsFragment;

/**
 * The statistics screen of the intent's forum module.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.paintActionBar(this);
        // On recreation the fragment manager restores the fragment itself, so adding another here
        // would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            Fragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
