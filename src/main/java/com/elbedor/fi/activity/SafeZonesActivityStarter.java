/*
 * Opens SafeZonesActivity through an explicit Intent that carries no extras, so fill and save have
 * nothing to transfer and are empty.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class SafeZonesActivityStarter {

    public static void fill(SafeZonesActivity activity, Bundle bundle) {
    }

    public static void save(SafeZonesActivity activity, Bundle bundle) {
    }

    public static Intent getIntent(Context caller) {
        Intent intent = new Intent(caller, SafeZonesActivity.class);
        return intent;
    }

    public static void start(Context caller) {
        caller.startActivity(SafeZonesActivityStarter.getIntent(caller));
    }

    /**
     * Flags are ORed onto a freshly built intent with addFlags, so nothing from an earlier launch
     * carries over.
     */
    public static void startWithFlags(Context caller, int flags) {
        Intent intent = SafeZonesActivityStarter.getIntent(caller);
        intent.addFlags(flags);
        caller.startActivity(intent);
    }
}
