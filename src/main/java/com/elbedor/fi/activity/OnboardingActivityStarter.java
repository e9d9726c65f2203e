/*
 * Delivers a PetModel and a household id to OnboardingActivity as intent extras and reads them
 * back inside it. getIntent builds the explicit intent that start and startWithFlags launch. fill
 * takes the pet from a restored state bundle, and save writes the current pet and household id
 * into that bundle under the same keys as the extras. Each isFilled check guards its getValue read
 * of the launch intent.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.PetModel;

public final class OnboardingActivityStarter {

    private static final String PET_KEY = "com.elbedor.fi.activity.petStarterKey";

    private static final String HOUSEHOLD_ID_KEY = "com.elbedor.fi.activity.householdIdStarterKey";

    public static void fill(final OnboardingActivity activity, final Bundle state) {
        // A null state on first creation, or one without the pet key, leaves the activity's pet as
        // it was.
        if (state != null && state.containsKey(PET_KEY)) {
            activity.setPet((PetModel) state.getSerializable(PET_KEY));
        }
    }

    public static void save(final OnboardingActivity activity, final Bundle state) {
        state.putSerializable(PET_KEY, activity.getPet());
        state.putString(HOUSEHOLD_ID_KEY, activity.getHouseholdId());
    }

    public static boolean isFilledValueOfPetFrom(final OnboardingActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(PET_KEY);
    }

    public static PetModel getValueOfPetFrom(final OnboardingActivity activity) {
        // Needs a non-null intent. The cast throws if the stored value is not a PetModel.
        return (PetModel) activity.getIntent().getSerializableExtra(PET_KEY);
    }

    public static boolean isFilledValueOfHouseholdIdFrom(final OnboardingActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(HOUSEHOLD_ID_KEY);
    }

    /**
     * Returns null when the extra is absent or was stored as null, since hasExtra cannot tell
     * those two apart.
     */
    public static String getValueOfHouseholdIdFrom(final OnboardingActivity activity) {
        return activity.getIntent().getStringExtra(HOUSEHOLD_ID_KEY);
    }

    /**
     * Both extras are always written. A null householdId is stored as a null String, which
     * isFilledValueOfHouseholdIdFrom still reports as present.
     */
    public static Intent getIntent(final Context context, final PetModel pet, final String householdId) {
        final Intent starter = new Intent(context, OnboardingActivity.class);
        starter.putExtra(PET_KEY, pet);
        starter.putExtra(HOUSEHOLD_ID_KEY, householdId);
        return starter;
    }

    public static void start(final Context context, final PetModel pet, final String householdId) {
        final Intent intent = getIntent(context, pet, householdId);
        context.startActivity(intent);
    }

    public static void startWithFlags(final Context context, final PetModel pet, final String householdId, final int flags) {
        final Intent intent = getIntent(context, pet, householdId);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
