/*
 * Creates the Intent that opens SafeZoneActivity carrying a household id string and a serialized
 * SafeZoneModel, and lets the activity test for and read each extra back. save writes both values
 * into a state bundle under the same keys used for the extras. fill has an empty body, so nothing
 * written by save is restored by this class.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.SafeZoneModel;

public final class SafeZoneActivityStarter {
    private static final String HOUSEHOLD_ID_KEY = "com.elbedor.fi.activity.householdIdStarterKey";
    private static final String SAFE_ZONE_KEY = "com.elbedor.fi.activity.safeZoneStarterKey";

    /**
     * Left empty: neither the household id nor the safe zone is copied from the bundle into the
     * activity here.
     */
    public static void fill(SafeZoneActivity activity, Bundle bundle) {
    }

    public static void save(SafeZoneActivity activity, Bundle bundle) {
        bundle.putString(HOUSEHOLD_ID_KEY, activity.getHouseholdId());
        // putSerializable accepts the model because SafeZoneModel is Serializable, the same form
        // that getValueOfSafeZoneFrom casts back.
        bundle.putSerializable(SAFE_ZONE_KEY, activity.getSafeZone());
    }

    public static boolean isFilledValueOfHouseholdIdFrom(SafeZoneActivity activity) {
        Intent intent = activity.getIntent();
        return (intent != null && intent.hasExtra(HOUSEHOLD_ID_KEY));
    }

    public static String getValueOfHouseholdIdFrom(SafeZoneActivity activity) {
        return activity.getIntent().getStringExtra(HOUSEHOLD_ID_KEY);
    }

    public static boolean isFilledValueOfSafeZoneFrom(SafeZoneActivity activity) {
        Intent intent = activity.getIntent();
        return (intent != null && intent.hasExtra(SAFE_ZONE_KEY));
    }

    public static SafeZoneModel getValueOfSafeZoneFrom(SafeZoneActivity activity) {
        // The cast assumes the extra under this key came from getIntent. A null or absent extra
        // passes through the cast as null, while a null intent throws before the cast.
        return (SafeZoneModel)activity.getIntent().getSerializableExtra(SAFE_ZONE_KEY);
    }

    public static Intent getIntent(Context caller, String newHouseholdId, SafeZoneModel newSafeZone) {
        Intent intent = new Intent(caller, SafeZoneActivity.class);
        intent.putExtra(HOUSEHOLD_ID_KEY, newHouseholdId);
        // A SafeZoneModel argument resolves to the Serializable overload of putExtra, which is why
        // reads go through getSerializableExtra.
        intent.putExtra(SAFE_ZONE_KEY, newSafeZone);
        return intent;
    }

    public static void start(Context caller, String newHouseholdId, SafeZoneModel newSafeZone) {
        caller.startActivity(SafeZoneActivityStarter.getIntent(caller, newHouseholdId, newSafeZone));
    }

    public static void startWithFlags(Context caller, String newHouseholdId, SafeZoneModel newSafeZone, int flags) {
        Intent intent = SafeZoneActivityStarter.getIntent(caller, newHouseholdId, newSafeZone);
        intent.addFlags(flags);
        caller.startActivity(intent);
    }
}
