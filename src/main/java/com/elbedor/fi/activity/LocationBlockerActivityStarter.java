/*
 * Builds an explicit intent for LocationBlockerActivity with no extras and launches it, with or
 * without extra flags. Having no values to pass, fill and save write and read no bundle entries.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class LocationBlockerActivityStarter {

    public static void fill(final LocationBlockerActivity activity, final Bundle state) {
    }

    public static void save(final LocationBlockerActivity activity, final Bundle state) {
    }

    public static Intent getIntent(final Context context) {
        final Intent starter = new Intent(context, LocationBlockerActivity.class);
        return starter;
    }

    public static void start(final Context context) {
        final Intent intent = getIntent(context);
        context.startActivity(intent);
    }

    /**
     * addFlags merges bits into the new intent's empty flag set, so the result equals the given
     * flags.
     */
    public static void startWithFlags(final Context context, final int flags) {
        final Intent intent = getIntent(context);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
