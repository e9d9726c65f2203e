/*
 * Launches ChargingBaseActivity with a base id as a String extra and gives the activity accessors
 * to check for and read that id from its launching intent; save writes the current id into the
 * instance-state bundle under the intent's key.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ChargingBaseActivityStarter {
    private static final String BASE_ID_KEY = "com.elbedor.fi.activity.baseIdStarterKey";

    public static void fill(com.elbedor.fi.activity.ChargingBaseActivity activity, Bundle savedInstanceState) {
    }

    public static void save(com.elbedor.fi.activity.ChargingBaseActivity activity, Bundle bundle) {
        bundle.putString("com.elbedor.fi.activity.baseIdStarterKey", activity.getBaseId());
    }

    /**
     * Guards against a missing intent or extra; getValueOfBaseIdFrom has no such check.
     */
    public static boolean isFilledValueOfBaseIdFrom(com.elbedor.fi.activity.ChargingBaseActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra("com.elbedor.fi.activity.baseIdStarterKey");
    }

    /**
     * Returns null when the extra is absent, since getStringExtra gives null for a missing key.
     */
    public static String getValueOfBaseIdFrom(com.elbedor.fi.activity.ChargingBaseActivity activity) {
        return activity.getIntent().getStringExtra("com.elbedor.fi.activity.baseIdStarterKey");
    }

    public static Intent getIntent(Context context, String baseId) {
        Intent intent = new Intent(context, ChargingBaseActivity.class);
        intent.putExtra("com.elbedor.fi.activity.baseIdStarterKey", baseId);
        return intent;
    }

    public static void start(Context context, String baseId) {
        context.startActivity(getIntent(context, baseId));
    }

    /**
     * Same intent as start, with the given flags ORed in first.
     */
    public static void startWithFlags(Context context, String baseId, int flags) {
        Intent intent = getIntent(context, baseId);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
