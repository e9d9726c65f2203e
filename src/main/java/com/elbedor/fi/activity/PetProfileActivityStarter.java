/*
 * Builds an explicit intent that opens PetProfileActivity with a pet id string extra, and reads it
 * back inside that activity. isFilledValueOfPetIdFrom guards getValueOfPetIdFrom against a missing
 * intent or key. save writes the current pet id to a state bundle under the same key, and fill
 * restores nothing.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PetProfileActivityStarter {

    private static final String PET_ID_KEY = "com.elbedor.fi.activity.petIdStarterKey";

    public static void fill(final PetProfileActivity activity, final Bundle savedInstanceState) {
    }

    public static void save(final PetProfileActivity activity, final Bundle bundle) {
        bundle.putString(PET_ID_KEY, activity.getPetId());
    }

    public static boolean isFilledValueOfPetIdFrom(final PetProfileActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(PET_ID_KEY);
    }

    public static String getValueOfPetIdFrom(final PetProfileActivity activity) {
        // Returns null if the key is absent, and throws if the activity has no intent.
        return activity.getIntent().getStringExtra(PET_ID_KEY);
    }

    public static Intent getIntent(final Context context, final String petId) {
        Intent intent = new Intent(context, PetProfileActivity.class);
        intent.putExtra(PET_ID_KEY, petId);
        return intent;
    }

    public static void start(final Context context, final String petId) {
        context.startActivity(getIntent(context, petId));
    }

    public static void startWithFlags(final Context context, final String petId, int flags) {
        Intent intent = getIntent(context, petId);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
