/*
 * Opens WifiNetworkActivity with a household id string and a serialized NetworkModel, and lets the
 * activity read either one back from its intent. Across state saves only the network round-trips.
 * save writes both values, but fill restores just the network and leaves the household id unread.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.NetworkModel;

public final class WifiNetworkActivityStarter {
    private static final String HOUSEHOLD_ID_KEY = "com.elbedor.fi.activity.householdIdStarterKey";
    private static final String NETWORK_KEY = "com.elbedor.fi.activity.networkStarterKey";

    public static void fill(WifiNetworkActivity activity, Bundle bundle) {
        // A null bundle, as on first creation, or one without the network key leaves the
        // activity's network as it was.
        if (bundle != null) {
            if (bundle.containsKey(NETWORK_KEY)) {
                // The cast matches save, which stores a NetworkModel under this key. A stored null
                // reaches setNetwork as null.
                activity.setNetwork((NetworkModel)bundle.getSerializable(NETWORK_KEY));
            }
        }
    }

    public static void save(WifiNetworkActivity activity, Bundle bundle) {
        bundle.putString(HOUSEHOLD_ID_KEY, activity.getHouseholdId());
        bundle.putSerializable(NETWORK_KEY, activity.getNetwork());
    }

    public static boolean isFilledValueOfHouseholdIdFrom(WifiNetworkActivity activity) {
        Intent intent = activity.getIntent();
        return (intent != null && intent.hasExtra(HOUSEHOLD_ID_KEY));
    }

    public static String getValueOfHouseholdIdFrom(WifiNetworkActivity activity) {
        return activity.getIntent().getStringExtra(HOUSEHOLD_ID_KEY);
    }

    public static boolean isFilledValueOfNetworkFrom(WifiNetworkActivity activity) {
        Intent intent = activity.getIntent();
        return (intent != null && intent.hasExtra(NETWORK_KEY));
    }

    public static NetworkModel getValueOfNetworkFrom(WifiNetworkActivity activity) {
        // Casts the deserialized extra back to NetworkModel, using the intent without a null
        // check.
        return (NetworkModel)activity.getIntent().getSerializableExtra(NETWORK_KEY);
    }

    public static Intent getIntent(Context caller, String newHouseholdId, NetworkModel newNetwork) {
        Intent intent = new Intent(caller, WifiNetworkActivity.class);
        intent.putExtra(HOUSEHOLD_ID_KEY, newHouseholdId);
        // Resolves to the Serializable overload of putExtra, which is why the read side uses
        // getSerializableExtra.
        intent.putExtra(NETWORK_KEY, newNetwork);
        return intent;
    }

    public static void start(Context caller, String newHouseholdId, NetworkModel newNetwork) {
        caller.startActivity(WifiNetworkActivityStarter.getIntent(caller, newHouseholdId, newNetwork));
    }

    public static void startWithFlags(Context caller, String newHouseholdId, NetworkModel newNetwork, int flags) {
        Intent intent = WifiNetworkActivityStarter.getIntent(caller, newHouseholdId, newNetwork);
        intent.addFlags(flags);
        caller.startActivity(intent);
    }
}
