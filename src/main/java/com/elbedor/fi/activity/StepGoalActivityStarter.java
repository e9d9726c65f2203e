/*
 * Builds the Intent for StepGoalActivity carrying a pet id, with helpers for the activity to test
 * for and read that id and to write it into a state bundle. fill is empty here, unlike in the pet
 * profile starter, so the saved id is not restored by this class.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class StepGoalActivityStarter {
    /**
     * Same key string as PublicPetProfileActivityStarter. The two do not clash because each intent
     * names a single target activity.
     */
    private static final String PET_ID_KEY = "com.elbedor.fi.activity.petIdStarterKey";

    public static void fill(StepGoalActivity activity, Bundle bundle) {
    }

    public static void save(StepGoalActivity activity, Bundle bundle) {
        bundle.putString(PET_ID_KEY, activity.getPetId());
    }

    public static boolean isFilledValueOfPetIdFrom(StepGoalActivity activity) {
        Intent intent = activity.getIntent();
        return (intent != null && intent.hasExtra(PET_ID_KEY));
    }

    public static String getValueOfPetIdFrom(StepGoalActivity activity) {
        // No null check on the intent, so pair this with isFilledValueOfPetIdFrom.
        return activity.getIntent().getStringExtra(PET_ID_KEY);
    }

    public static Intent getIntent(Context caller, String newPetId) {
        Intent intent = new Intent(caller, StepGoalActivity.class);
        intent.putExtra(PET_ID_KEY, newPetId);
        return intent;
    }

    public static void start(Context caller, String newPetId) {
        caller.startActivity(StepGoalActivityStarter.getIntent(caller, newPetId));
    }

    public static void startWithFlags(Context caller, String newPetId, int flags) {
        Intent intent = StepGoalActivityStarter.getIntent(caller, newPetId);
        intent.addFlags(flags);
        caller.startActivity(intent);
    }
}
