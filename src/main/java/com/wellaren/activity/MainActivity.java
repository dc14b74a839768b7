package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.statistics.ForumAccountFragment;

/**
 * The launcher: the configured forum module's account and forum cards.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paintActionBar(this);
        if (savedInstanceState == null)
            refresh();
    }

    /** Replaces the fragment with a fresh one, so the cards and the options menu load again. */
    public void refresh() {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).configManager.config.forumModuleId);
        Fragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the sign-in (3) and sign-up (7) screens report back here
        if (requestCode == 3 || requestCode == 7)
            refresh();
    }

    /** Paints the activity's action bar with the configured ActionBarBgColor. */
    public static void paintActionBar(AppCompatActivity activity) {
        String color = ((ApplicationContext) activity.getApplication()).configManager.config.ActionBarBgColor;
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
    }
}
