/*
 * Opens BluetoothBlockerActivity through an explicit intent with no extras, started as is or with
 * added flags; fill and save do nothing, as no state is passed to or from the activity here.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class BluetoothBlockerActivityStarter {
    public static void fill(com.elbedor.fi.activity.BluetoothBlockerActivity activity, Bundle savedInstanceState) {
    }

    public static void save(com.elbedor.fi.activity.BluetoothBlockerActivity activity, Bundle bundle) {
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, BluetoothBlockerActivity.class);
        return intent;
    }

    public static void start(Context context) {
        context.startActivity(getIntent(context));
    }

    /**
     * addFlags ORs the given bits into the new intent before startActivity.
     */
    public static void startWithFlags(Context context, int flags) {
        Intent intent = getIntent(context);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
