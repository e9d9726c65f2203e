/*
 * Builds the explicit Intent that opens PublicPetProfileActivity with a pet id extra. It also
 * gives the activity helpers to read that extra back and to keep the id across state bundles.
 * Callers launch with getIntent, start or startWithFlags. Inside the activity,
 * isFilledValueOfPetIdFrom guards getValueOfPetIdFrom, and save pairs with fill.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PublicPetProfileActivityStarter {
    /**
     * One key string names both the intent extra and the saved-state entry, so fill reads back
     * exactly what save wrote.
     */
    private static final String PET_ID_KEY = "com.elbedor.fi.activity.petIdStarterKey";

    /**
     * A null bundle, as on a first launch, or one without the key leaves the activity's pet id
     * untouched.
     */
    public static void fill(PublicPetProfileActivity activity, Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey(PET_ID_KEY)) {
                activity.setPetId(bundle.getString(PET_ID_KEY));
            }
        }
    }

    public static void save(PublicPetProfileActivity activity, Bundle bundle) {
        bundle.putString(PET_ID_KEY, activity.getPetId());
    }

    public static boolean isFilledValueOfPetIdFrom(PublicPetProfileActivity activity) {
        Intent intent = activity.getIntent();
        // A null intent yields false instead of throwing, so this is the guard to call before
        // getValueOfPetIdFrom, which uses the intent directly.
        return (intent != null && intent.hasExtra(PET_ID_KEY));
    }

    public static String getValueOfPetIdFrom(PublicPetProfileActivity activity) {
        return activity.getIntent().getStringExtra(PET_ID_KEY);
    }

    public static Intent getIntent(Context caller, String newPetId) {
        Intent intent = new Intent(caller, PublicPetProfileActivity.class);
        intent.putExtra(PET_ID_KEY, newPetId);
        return intent;
    }

    public static void start(Context caller, String newPetId) {
        caller.startActivity(PublicPetProfileActivityStarter.getIntent(caller, newPetId));
    }

    public static void startWithFlags(Context caller, String newPetId, int flags) {
        Intent intent = PublicPetProfileActivityStarter.getIntent(caller, newPetId);
        intent.addFlags(flags);
        caller.startActivity(intent);
    }
}
