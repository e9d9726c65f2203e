/*
 * Builds explicit intents that open PackActivity carrying a pack id as a string extra, and reads
 * that extra back inside the opened activity. The caller side uses getIntent, start or
 * startWithFlags, and the activity side checks isFilledValueOfPackIdFrom before calling
 * getValueOfPackIdFrom. save writes the activity's current pack id into a state bundle under the
 * same key the intent uses.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PackActivityStarter {

    private static final String PACK_ID_KEY = "com.elbedor.fi.activity.packIdStarterKey";

    /**
     * Reads nothing, so a pack id written by save is not restored here.
     */
    public static void fill(final PackActivity activity, final Bundle savedInstanceState) {
    }

    public static void save(final PackActivity activity, final Bundle bundle) {
        bundle.putString(PACK_ID_KEY, activity.getPackId());
    }

    public static boolean isFilledValueOfPackIdFrom(final PackActivity activity) {
        Intent intent = activity.getIntent();
        // A missing intent gives false instead of a crash; getValueOfPackIdFrom has no such guard.
        return intent != null && intent.hasExtra(PACK_ID_KEY);
    }

    public static String getValueOfPackIdFrom(final PackActivity activity) {
        return activity.getIntent().getStringExtra(PACK_ID_KEY);
    }

    public static Intent getIntent(final Context context, final String packId) {
        Intent intent = new Intent(context, PackActivity.class);
        intent.putExtra(PACK_ID_KEY, packId);
        return intent;
    }

    public static void start(final Context context, final String packId) {
        context.startActivity(getIntent(context, packId));
    }

    public static void startWithFlags(final Context context, final String packId, int flags) {
        Intent intent = getIntent(context, packId);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
