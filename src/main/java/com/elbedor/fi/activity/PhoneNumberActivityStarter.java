/*
 * Opens PhoneNumberActivity with a boolean that tells whether a splash screen follows when it
 * finishes, and reads the flag back inside that activity. A caller can start it plainly or for a
 * result, with or without extra intent flags. The two for-result methods need an Activity because
 * only an Activity can receive the outcome. save writes the current flag into a state bundle under
 * the same key as the extra.
 */
package com.elbedor.fi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PhoneNumberActivityStarter {

    /**
     * Same literal as the matching key in PetCreationActivityStarter, so both activities read this
     * flag under one name.
     */
    private static final String SHOULD_LAUNCH_SPLASH_ON_FINISH_KEY = "com.elbedor.fi.activity.shouldLaunchSplashOnFinishStarterKey";

    public static void fill(final PhoneNumberActivity activity, final Bundle savedInstanceState) {
    }

    public static void save(final PhoneNumberActivity activity, final Bundle bundle) {
        bundle.putBoolean(SHOULD_LAUNCH_SPLASH_ON_FINISH_KEY, activity.getShouldLaunchSplashOnFinish());
    }

    public static boolean isFilledValueOfShouldLaunchSplashOnFinishFrom(final PhoneNumberActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(SHOULD_LAUNCH_SPLASH_ON_FINISH_KEY);
    }

    public static boolean getValueOfShouldLaunchSplashOnFinishFrom(final PhoneNumberActivity activity) {
        // Missing extra reads as false, the same as an explicit false;
        // isFilledValueOfShouldLaunchSplashOnFinishFrom tells the two apart.
        return activity.getIntent().getBooleanExtra(SHOULD_LAUNCH_SPLASH_ON_FINISH_KEY, false);
    }

    public static Intent getIntent(final Context context, final boolean shouldLaunchSplashOnFinish) {
        Intent intent = new Intent(context, PhoneNumberActivity.class);
        intent.putExtra(SHOULD_LAUNCH_SPLASH_ON_FINISH_KEY, shouldLaunchSplashOnFinish);
        return intent;
    }

    public static void start(final Context context, final boolean shouldLaunchSplashOnFinish) {
        context.startActivity(getIntent(context, shouldLaunchSplashOnFinish));
    }

    public static void startWithFlags(final Context context, final boolean shouldLaunchSplashOnFinish, int flags) {
        Intent intent = getIntent(context, shouldLaunchSplashOnFinish);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    /**
     * result is the request code; when the launched activity finishes, context's onActivityResult
     * receives this same code, so callers match on it there.
     */
    public static void startForResult(final Activity context, final boolean shouldLaunchSplashOnFinish, final int result) {
        context.startActivityForResult(getIntent(context, shouldLaunchSplashOnFinish), result);
    }

    public static void startWithFlagsForResult(final Activity context, final boolean shouldLaunchSplashOnFinish, final int result, int flags) {
        Intent intent = getIntent(context, shouldLaunchSplashOnFinish);
        // Flags are added before launch because the intent is read when startActivityForResult is
        // called.
        intent.addFlags(flags);
        context.startActivityForResult(intent, result);
    }

}
