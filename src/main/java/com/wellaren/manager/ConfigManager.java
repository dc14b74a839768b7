package com.wellaren.manager;

import android.content.Context;

import com.Secondary.results.Yemen.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the app's settings from res/raw/settings.json.
 */
public class ConfigManager {
    public final Config config = new Config();

    public ConfigManager(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            config.PrimaryBgColor = json.getString("PrimaryBgColor");
            config.ActionBarBgColor = json.getString("ActionBarBgColor");
            JSONObject module = json.getJSONObject("forumModule");
            config.forumModuleId = module.getLong("id");
            config.forumUrl = module.getString("url");
        } catch (Exception e) {
            throw new IllegalStateException("settings not readable", e);
        }
    }

    public static class Config {
        /** Exactly "DARK" picks the dark layouts. */
        public String PrimaryBgColor;
        /** The action bar's colour, as Color.parseColor reads it. */
        public String ActionBarBgColor;
        public long forumModuleId;
        /** The forum server's address, ending in '/'. */
        public String forumUrl;
    }
}
