/*
 * Carries three values into ChargingBaseConfigurationActivity: a serialized ChargingBaseModel, a
 * household id string and a baseLocationOnly flag. getIntent packs them as extras, and the
 * activity reads each back with a matching isFilled/getValue pair. Across recreation, save writes
 * all three into the instance-state bundle under the same keys, and fill puts the charging base
 * and household id back through the activity's setters.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.ChargingBaseModel;

public final class ChargingBaseConfigurationActivityStarter {
    private static final String CHARGING_BASE_KEY = "com.elbedor.fi.activity.chargingBaseStarterKey";
    private static final String HOUSEHOLD_ID_KEY = "com.elbedor.fi.activity.householdIdStarterKey";
    private static final String BASE_LOCATION_ONLY_KEY = "com.elbedor.fi.activity.baseLocationOnlyStarterKey";

    /**
     * Call with the bundle given to onCreate; on first creation it is null and nothing is set, so
     * the values then come only from the intent getters.
     */
    public static void fill(com.elbedor.fi.activity.ChargingBaseConfigurationActivity activity, Bundle savedInstanceState) {
        if(savedInstanceState != null && savedInstanceState.containsKey("com.elbedor.fi.activity.chargingBaseStarterKey")) {
            activity.setChargingBase((ChargingBaseModel) savedInstanceState.getSerializable("com.elbedor.fi.activity.chargingBaseStarterKey"));
        }

        // Each key is checked on its own, so a bundle holding only one of the two still restores
        // that one.
        if(savedInstanceState != null && savedInstanceState.containsKey("com.elbedor.fi.activity.householdIdStarterKey")) {
            activity.setHouseholdId(savedInstanceState.getString("com.elbedor.fi.activity.householdIdStarterKey"));
        }
    }

    /**
     * Writes all three current values, including a possibly null charging base or household id,
     * under the intent's own keys.
     */
    public static void save(com.elbedor.fi.activity.ChargingBaseConfigurationActivity activity, Bundle bundle) {
        bundle.putSerializable("com.elbedor.fi.activity.chargingBaseStarterKey", activity.getChargingBase());
        bundle.putString("com.elbedor.fi.activity.householdIdStarterKey", activity.getHouseholdId());
        bundle.putBoolean("com.elbedor.fi.activity.baseLocationOnlyStarterKey", activity.getBaseLocationOnly());
    }

    public static boolean isFilledValueOfChargingBaseFrom(com.elbedor.fi.activity.ChargingBaseConfigurationActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra("com.elbedor.fi.activity.chargingBaseStarterKey");
    }

    /**
     * Cast back from the Serializable extra; yields null when absent and fails with a
     * NullPointerException when getIntent returns null, the case the isFilled check guards.
     */
    public static ChargingBaseModel getValueOfChargingBaseFrom(com.elbedor.fi.activity.ChargingBaseConfigurationActivity activity) {
        return (ChargingBaseModel) activity.getIntent().getSerializableExtra("com.elbedor.fi.activity.chargingBaseStarterKey");
    }

    public static boolean isFilledValueOfHouseholdIdFrom(com.elbedor.fi.activity.ChargingBaseConfigurationActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra("com.elbedor.fi.activity.householdIdStarterKey");
    }

    public static String getValueOfHouseholdIdFrom(com.elbedor.fi.activity.ChargingBaseConfigurationActivity activity) {
        return activity.getIntent().getStringExtra("com.elbedor.fi.activity.householdIdStarterKey");
    }

    /**
     * Needed to tell an absent flag from an explicit false, because getValueOfBaseLocationOnlyFrom
     * returns false in both cases.
     */
    public static boolean isFilledValueOfBaseLocationOnlyFrom(com.elbedor.fi.activity.ChargingBaseConfigurationActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra("com.elbedor.fi.activity.baseLocationOnlyStarterKey");
    }

    public static boolean getValueOfBaseLocationOnlyFrom(com.elbedor.fi.activity.ChargingBaseConfigurationActivity activity) {
        return activity.getIntent().getBooleanExtra("com.elbedor.fi.activity.baseLocationOnlyStarterKey", false);
    }

    /**
     * Every extra is put even when null, so the matching isFilled check returns true for a null
     * charging base or household id; e.g. getIntent(ctx, null, "h1", true) gives hasExtra true for
     * all three keys.
     */
    public static Intent getIntent(Context context, ChargingBaseModel chargingBase, String householdId, boolean baseLocationOnly) {
        Intent intent = new Intent(context, ChargingBaseConfigurationActivity.class);
        intent.putExtra("com.elbedor.fi.activity.chargingBaseStarterKey", chargingBase);
        intent.putExtra("com.elbedor.fi.activity.householdIdStarterKey", householdId);
        intent.putExtra("com.elbedor.fi.activity.baseLocationOnlyStarterKey", baseLocationOnly);
        return intent;
    }

    public static void start(Context context, ChargingBaseModel chargingBase, String householdId, boolean baseLocationOnly) {
        context.startActivity(getIntent(context, chargingBase, householdId, baseLocationOnly));
    }

    public static void startWithFlags(Context context, ChargingBaseModel chargingBase, String householdId, boolean baseLocationOnly, int flags) {
        Intent intent = getIntent(context, chargingBase, householdId, baseLocationOnly);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
