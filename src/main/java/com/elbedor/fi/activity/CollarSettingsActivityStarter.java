/*
 * Launches CollarSettingsActivity with a serialized PetModel extra, lets the activity read that
 * pet from its intent, and round-trips the activity's current pet through the instance-state
 * bundle with save and fill under one shared key.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.PetModel;

public final class CollarSettingsActivityStarter {
    private static final String PET_KEY = "com.elbedor.fi.activity.petStarterKey";

    /**
     * Restores the pet only when a saved bundle exists and holds the key, so on first creation the
     * pet is left for getValueOfPetFrom to supply from the intent.
     */
    public static void fill(CollarSettingsActivity activity, Bundle savedInstanceState) {
        if(savedInstanceState != null && savedInstanceState.containsKey("com.elbedor.fi.activity.petStarterKey")) {
            activity.setPet((PetModel) savedInstanceState.getSerializable("com.elbedor.fi.activity.petStarterKey"));
        }
    }

    public static void save(CollarSettingsActivity activity, Bundle bundle) {
        bundle.putSerializable("com.elbedor.fi.activity.petStarterKey", activity.getPet());
    }

    /**
     * Check before getValueOfPetFrom, which dereferences the intent without a null test and
     * returns null for a missing extra.
     */
    public static boolean isFilledValueOfPetFrom(CollarSettingsActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra("com.elbedor.fi.activity.petStarterKey");
    }

    public static PetModel getValueOfPetFrom(CollarSettingsActivity activity) {
        return (PetModel) activity.getIntent().getSerializableExtra("com.elbedor.fi.activity.petStarterKey");
    }

    public static Intent getIntent(Context context, PetModel pet) {
        Intent intent = new Intent(context, CollarSettingsActivity.class);
        intent.putExtra("com.elbedor.fi.activity.petStarterKey", pet);
        return intent;
    }

    public static void start(Context context, PetModel pet) {
        context.startActivity(getIntent(context, pet));
    }

    public static void startWithFlags(Context context, PetModel pet, int flags) {
        Intent intent = getIntent(context, pet);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
