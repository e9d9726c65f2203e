/*
 * Starts WifiNetworksActivity with an explicit Intent and no extras, optionally adding
 * caller-supplied flags. The fill and save hooks are empty because there is no state for this
 * starter to move.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class WifiNetworksActivityStarter {

    public static void fill(WifiNetworksActivity activity, Bundle bundle) {
    }

    public static void save(WifiNetworksActivity activity, Bundle bundle) {
    }

    public static Intent getIntent(Context caller) {
        Intent intent = new Intent(caller, WifiNetworksActivity.class);
        return intent;
    }

    public static void start(Context caller) {
        // Starting from a non-Activity Context outside a task needs FLAG_ACTIVITY_NEW_TASK, which
        // startWithFlags can add.
        caller.startActivity(WifiNetworksActivityStarter.getIntent(caller));
    }

    public static void startWithFlags(Context caller, int flags) {
        Intent intent = WifiNetworksActivityStarter.getIntent(caller);
        intent.addFlags(flags);
        caller.startActivity(intent);
    }
}
