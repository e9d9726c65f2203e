/*
 * Launches PetCreationActivity with a serialized account model and a boolean that tells whether a
 * splash screen follows when it finishes, and reads both values back in that activity. getIntent
 * writes both extras, and the start methods send that intent, optionally with extra flags. save
 * copies the activity's current account and flag into a state bundle under the same keys. fill
 * reads nothing back from that bundle.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.AccountModel;

public final class PetCreationActivityStarter {

    private static final String USER_ACCOUNT_KEY = "com.elbedor.fi.activity.userAccountStarterKey";
    private static final String SHOULD_LAUNCH_SPLASH_ON_FINISH_KEY = "com.elbedor.fi.activity.shouldLaunchSplashOnFinishStarterKey";

    public static void fill(final PetCreationActivity activity, final Bundle savedInstanceState) {
    }

    public static void save(final PetCreationActivity activity, final Bundle bundle) {
        // The account goes in as a Serializable and the flag as a primitive boolean, matching how
        // getIntent stores them as extras.
        bundle.putSerializable(USER_ACCOUNT_KEY, activity.getUserAccount());
        bundle.putBoolean(SHOULD_LAUNCH_SPLASH_ON_FINISH_KEY, activity.getShouldLaunchSplashOnFinish());
    }

    public static boolean isFilledValueOfUserAccountFrom(final PetCreationActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(USER_ACCOUNT_KEY);
    }

    public static AccountModel getValueOfUserAccountFrom(final PetCreationActivity activity) {
        // Returns null when the key is absent; the cast assumes the stored value is an
        // AccountModel, as getIntent puts it.
        return (AccountModel) activity.getIntent().getSerializableExtra(USER_ACCOUNT_KEY);
    }

    public static boolean isFilledValueOfShouldLaunchSplashOnFinishFrom(final PetCreationActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(SHOULD_LAUNCH_SPLASH_ON_FINISH_KEY);
    }

    public static boolean getValueOfShouldLaunchSplashOnFinishFrom(final PetCreationActivity activity) {
        // A missing extra falls back to false, so absent and false read the same;
        // isFilledValueOfShouldLaunchSplashOnFinishFrom tells them apart.
        return activity.getIntent().getBooleanExtra(SHOULD_LAUNCH_SPLASH_ON_FINISH_KEY, false);
    }

    public static Intent getIntent(final Context context, final AccountModel userAccount, final boolean shouldLaunchSplashOnFinish) {
        Intent intent = new Intent(context, PetCreationActivity.class);
        // Both extras are written unconditionally, so a null account still leaves the key present
        // and the isFilled check true.
        intent.putExtra(USER_ACCOUNT_KEY, userAccount);
        intent.putExtra(SHOULD_LAUNCH_SPLASH_ON_FINISH_KEY, shouldLaunchSplashOnFinish);
        return intent;
    }

    public static void start(final Context context, final AccountModel userAccount, final boolean shouldLaunchSplashOnFinish) {
        context.startActivity(getIntent(context, userAccount, shouldLaunchSplashOnFinish));
    }

    public static void startWithFlags(final Context context, final AccountModel userAccount, final boolean shouldLaunchSplashOnFinish, int flags) {
        Intent intent = getIntent(context, userAccount, shouldLaunchSplashOnFinish);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
