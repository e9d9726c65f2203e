/*
 * Passes a title, a URL and a source string to WebViewActivity as three separate extras and lets
 * the activity check and read each one on its own. save copies the same three values into the
 * state bundle under matching keys, while fill is empty. Any of the three may be null in
 * getIntent, and hasExtra still reports true for it because the key is stored with a null value.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class WebViewActivityStarter {
    private static final String TITLE_KEY = "com.elbedor.fi.activity.titleStarterKey";
    private static final String URL_KEY = "com.elbedor.fi.activity.urlStarterKey";
    private static final String SOURCE_KEY = "com.elbedor.fi.activity.sourceStarterKey";

    public static void fill(WebViewActivity activity, Bundle bundle) {
    }

    public static void save(WebViewActivity activity, Bundle bundle) {
        // All three values are saved unconditionally, so a null value is stored as a null entry
        // under its key.
        bundle.putString(TITLE_KEY, activity.getTitle_2());
        bundle.putString(URL_KEY, activity.getUrl());
        bundle.putString(SOURCE_KEY, activity.getSource());
    }

    public static boolean isFilledValueOfTitleFrom(WebViewActivity activity) {
        Intent intent = activity.getIntent();
        return (intent != null && intent.hasExtra(TITLE_KEY));
    }

    public static String getValueOfTitleFrom(WebViewActivity activity) {
        // Returns null both when the title extra is missing and when it was put as null.
        // isFilledValueOfTitleFrom tells the two cases apart.
        return activity.getIntent().getStringExtra(TITLE_KEY);
    }

    public static boolean isFilledValueOfUrlFrom(WebViewActivity activity) {
        Intent intent = activity.getIntent();
        return (intent != null && intent.hasExtra(URL_KEY));
    }

    public static String getValueOfUrlFrom(WebViewActivity activity) {
        return activity.getIntent().getStringExtra(URL_KEY);
    }

    public static boolean isFilledValueOfSourceFrom(WebViewActivity activity) {
        Intent intent = activity.getIntent();
        return (intent != null && intent.hasExtra(SOURCE_KEY));
    }

    public static String getValueOfSourceFrom(WebViewActivity activity) {
        return activity.getIntent().getStringExtra(SOURCE_KEY);
    }

    /**
     * The extras are independent: passing null for one, for example a URL with no source, still
     * adds that key.
     */
    public static Intent getIntent(Context caller, String newTitle, String newUrl, String newSource) {
        Intent intent = new Intent(caller, WebViewActivity.class);
        intent.putExtra(TITLE_KEY, newTitle);
        intent.putExtra(URL_KEY, newUrl);
        intent.putExtra(SOURCE_KEY, newSource);
        return intent;
    }

    public static void start(Context caller, String newTitle, String newUrl, String newSource) {
        caller.startActivity(WebViewActivityStarter.getIntent(caller, newTitle, newUrl, newSource));
    }

    public static void startWithFlags(Context caller, String newTitle, String newUrl, String newSource, int flags) {
        Intent intent = WebViewActivityStarter.getIntent(caller, newTitle, newUrl, newSource);
        intent.addFlags(flags);
        caller.startActivity(intent);
    }
}
