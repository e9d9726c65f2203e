/*
 * Opens CollarsActivity via an explicit intent without extras, either directly or with added
 * flags; fill and save are empty since nothing is passed.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class CollarsActivityStarter {
    public static void fill(CollarsActivity activity, Bundle savedInstanceState) {
    }

    public static void save(CollarsActivity activity, Bundle bundle) {
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, CollarsActivity.class);
        return intent;
    }

    public static void start(Context context) {
        context.startActivity(getIntent(context));
    }

    /**
     * addFlags ORs these bits into the new intent before startActivity.
     */
    public static void startWithFlags(Context context, int flags) {
        Intent intent = getIntent(context);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
