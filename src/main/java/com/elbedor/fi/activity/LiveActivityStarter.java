/*
 * Sends a PetModel to LiveActivity as a serialized intent extra. Both launch methods use the
 * intent that getIntent builds. In the activity, isFilledValueOfPetFrom guards getValueOfPetFrom,
 * and save writes the current pet into the state bundle under the same key.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.PetModel;

public final class LiveActivityStarter {

    private static final String PET_KEY = "com.elbedor.fi.activity.petStarterKey";

    public static void fill(final LiveActivity activity, final Bundle state) {
    }

    public static void save(final LiveActivity activity, final Bundle state) {
        // Stores the pet under the same key as the intent extra. A null pet is stored as a null
        // entry.
        state.putSerializable(PET_KEY, activity.getPet());
    }

    public static boolean isFilledValueOfPetFrom(final LiveActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(PET_KEY);
    }

    /**
     * Needs a non-null intent. A non-PetModel value under this key makes the cast throw.
     */
    public static PetModel getValueOfPetFrom(final LiveActivity activity) {
        return (PetModel) activity.getIntent().getSerializableExtra(PET_KEY);
    }

    public static Intent getIntent(final Context context, final PetModel pet) {
        final Intent starter = new Intent(context, LiveActivity.class);
        starter.putExtra(PET_KEY, pet);
        return starter;
    }

    public static void start(final Context context, final PetModel pet) {
        final Intent intent = getIntent(context, pet);
        context.startActivity(intent);
    }

    public static void startWithFlags(final Context context, final PetModel pet, final int flags) {
        final Intent intent = getIntent(context, pet);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
