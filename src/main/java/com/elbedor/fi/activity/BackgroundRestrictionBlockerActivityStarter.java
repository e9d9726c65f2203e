/*
 * Opens BackgroundRestrictionBlockerActivity with an explicit intent that carries no extras,
 * either directly or with caller-chosen flags; fill and save touch neither the activity nor the
 * bundle.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class BackgroundRestrictionBlockerActivityStarter {
    public static void fill(com.elbedor.fi.activity.BackgroundRestrictionBlockerActivity activity, Bundle savedInstanceState) {
    }

    public static void save(com.elbedor.fi.activity.BackgroundRestrictionBlockerActivity activity, Bundle bundle) {
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, BackgroundRestrictionBlockerActivity.class);
        return intent;
    }

    public static void start(Context context) {
        context.startActivity(getIntent(context));
    }

    /**
     * addFlags ORs the given bits into the fresh intent from getIntent before it is started,
     * leaving the target class unchanged.
     */
    public static void startWithFlags(Context context, int flags) {
        Intent intent = getIntent(context);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
