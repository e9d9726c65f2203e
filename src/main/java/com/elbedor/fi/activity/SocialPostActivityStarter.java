/*
 * Packs a local photo path into the Intent for SocialPostActivity and offers plain, flagged and
 * for-result launches. The activity reads the path back with the isFilled and getValue pair, and
 * save stores it in the state bundle. fill restores nothing.
 */
package com.elbedor.fi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class SocialPostActivityStarter {
    private static final String LOCAL_PHOTO_PATH_KEY = "com.elbedor.fi.activity.localPhotoPathStarterKey";

    public static void fill(SocialPostActivity activity, Bundle bundle) {
    }

    /**
     * Written under the same key as the intent extra, but fill does not read it back.
     */
    public static void save(SocialPostActivity activity, Bundle bundle) {
        bundle.putString(LOCAL_PHOTO_PATH_KEY, activity.getLocalPhotoPath());
    }

    public static boolean isFilledValueOfLocalPhotoPathFrom(SocialPostActivity activity) {
        Intent intent = activity.getIntent();
        return (intent != null && intent.hasExtra(LOCAL_PHOTO_PATH_KEY));
    }

    public static String getValueOfLocalPhotoPathFrom(SocialPostActivity activity) {
        // Returns null when the extra is absent. Unlike isFilledValueOfLocalPhotoPathFrom, it
        // calls the intent without a null check, so use that helper first.
        return activity.getIntent().getStringExtra(LOCAL_PHOTO_PATH_KEY);
    }

    public static Intent getIntent(Context caller, String newLocalPhotoPath) {
        Intent intent = new Intent(caller, SocialPostActivity.class);
        intent.putExtra(LOCAL_PHOTO_PATH_KEY, newLocalPhotoPath);
        return intent;
    }

    public static void start(Context caller, String newLocalPhotoPath) {
        caller.startActivity(SocialPostActivityStarter.getIntent(caller, newLocalPhotoPath));
    }

    public static void startWithFlags(Context caller, String newLocalPhotoPath, int flags) {
        Intent intent = SocialPostActivityStarter.getIntent(caller, newLocalPhotoPath);
        intent.addFlags(flags);
        caller.startActivity(intent);
    }

    /**
     * Takes an Activity rather than a Context because only an Activity has startActivityForResult.
     * requestCode identifies this launch when the result is delivered back to the caller.
     */
    public static void startForResult(Activity caller, 
              String newLocalPhotoPath, int requestCode) {
        caller.startActivityForResult(SocialPostActivityStarter.getIntent(caller, newLocalPhotoPath), requestCode);
    }

    /**
     * Same as startForResult, but the given flags are ORed onto the intent before launch.
     */
    public static void startWithFlagsForResult(Activity caller, String newLocalPhotoPath, int requestCode, int flags) {
        Intent intent = SocialPostActivityStarter.getIntent(caller, newLocalPhotoPath);
        intent.addFlags(flags);
        caller.startActivityForResult(intent, requestCode);
    }
}
