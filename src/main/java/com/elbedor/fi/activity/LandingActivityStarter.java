/*
 * Builds an explicit intent for LandingActivity with no extras and launches it, with or without
 * extra flags. There is nothing to carry, so fill and save do not touch the bundle.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class LandingActivityStarter {

    public static void fill(final LandingActivity activity, final Bundle state) {
    }

    public static void save(final LandingActivity activity, final Bundle state) {
    }

    public static Intent getIntent(final Context context) {
        final Intent starter = new Intent(context, LandingActivity.class);
        return starter;
    }

    public static void start(final Context context) {
        final Intent intent = getIntent(context);
        context.startActivity(intent);
    }

    /**
     * Because getIntent sets no flags, the launched intent carries exactly the bits passed here.
     */
    public static void startWithFlags(final Context context, final int flags) {
        final Intent intent = getIntent(context);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
