/*
 * Starts ChargingBasesActivity through an explicit intent with no extras, plainly or with flags;
 * fill and save have no state to move.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ChargingBasesActivityStarter {
    public static void fill(ChargingBasesActivity activity, Bundle savedInstanceState) {
    }

    public static void save(ChargingBasesActivity activity, Bundle bundle) {
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, ChargingBasesActivity.class);
        return intent;
    }

    public static void start(Context context) {
        context.startActivity(getIntent(context));
    }

    /**
     * Flags are ORed into the fresh intent before it is started.
     */
    public static void startWithFlags(Context context, int flags) {
        Intent intent = getIntent(context);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
