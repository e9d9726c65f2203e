/*
 * Launches PlanActivationActivity with a target module id as a string extra, and reads that id
 * back inside the activity. getIntent builds the intent, and every start method sends it: two
 * plainly, two for a result to a calling Activity, two with extra flags. save writes the
 * activity's current target module id to a state bundle under the same key; fill restores nothing.
 */
package com.elbedor.fi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PlanActivationActivityStarter {

    private static final String TARGET_MODULE_ID_KEY = "com.elbedor.fi.activity.targetModuleIdStarterKey";

    public static void fill(final PlanActivationActivity activity, final Bundle savedInstanceState) {
    }

    public static void save(final PlanActivationActivity activity, final Bundle bundle) {
        bundle.putString(TARGET_MODULE_ID_KEY, activity.getTargetModuleId());
    }

    public static boolean isFilledValueOfTargetModuleIdFrom(final PlanActivationActivity activity) {
        // A null intent gives false here, while getValueOfTargetModuleIdFrom would throw on it.
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(TARGET_MODULE_ID_KEY);
    }

    public static String getValueOfTargetModuleIdFrom(final PlanActivationActivity activity) {
        return activity.getIntent().getStringExtra(TARGET_MODULE_ID_KEY);
    }

    public static Intent getIntent(final Context context, final String targetModuleId) {
        Intent intent = new Intent(context, PlanActivationActivity.class);
        // The key is written even for a null id, so the isFilled check is true for any intent
        // built here.
        intent.putExtra(TARGET_MODULE_ID_KEY, targetModuleId);
        return intent;
    }

    public static void start(final Context context, final String targetModuleId) {
        context.startActivity(getIntent(context, targetModuleId));
    }

    public static void startWithFlags(final Context context, final String targetModuleId, int flags) {
        Intent intent = getIntent(context, targetModuleId);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    /**
     * result is passed as the request code, and the caller's onActivityResult receives it back to
     * tell this launch apart from others.
     */
    public static void startForResult(final Activity context, final String targetModuleId, final int result) {
        context.startActivityForResult(getIntent(context, targetModuleId), result);
    }

    public static void startWithFlagsForResult(final Activity context, final String targetModuleId, final int result, int flags) {
        Intent intent = getIntent(context, targetModuleId);
        intent.addFlags(flags);
        context.startActivityForResult(intent, result);
    }

}
