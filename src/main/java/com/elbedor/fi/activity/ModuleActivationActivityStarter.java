/*
 * Passes a PetModel into ModuleActivationActivity through a serialized intent extra and keeps it
 * across recreation in the saved-state bundle. getIntent is the single builder for the two plain
 * launches and the two forResult launches. The forResult launches let the caller match the reply
 * by request code. fill restores the pet from state, while the isFilled and getValue pair reads
 * the launch intent.
 */
package com.elbedor.fi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.PetModel;

public final class ModuleActivationActivityStarter {

    private static final String PET_KEY = "com.elbedor.fi.activity.petStarterKey";

    public static void fill(final ModuleActivationActivity activity, final Bundle state) {
        // With a null state on first creation, or one that lacks the key, the activity's pet is
        // left as it was.
        if (state != null && state.containsKey(PET_KEY)) {
            activity.setPet((PetModel) state.getSerializable(PET_KEY));
        }
    }

    public static void save(final ModuleActivationActivity activity, final Bundle state) {
        state.putSerializable(PET_KEY, activity.getPet());
    }

    public static boolean isFilledValueOfPetFrom(final ModuleActivationActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(PET_KEY);
    }

    /**
     * Reads getIntent() without a null check. The cast throws if the key holds some other
     * Serializable.
     */
    public static PetModel getValueOfPetFrom(final ModuleActivationActivity activity) {
        return (PetModel) activity.getIntent().getSerializableExtra(PET_KEY);
    }

    public static Intent getIntent(final Context context, final PetModel pet) {
        final Intent starter = new Intent(context, ModuleActivationActivity.class);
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

    /**
     * Needs an Activity, because startActivityForResult belongs to Activity. The result comes back
     * to the caller's onActivityResult tagged with this request code.
     */
    public static void startForResult(final Activity context, final PetModel pet, final int requestCodeToStartWith) {
        final Intent intent = getIntent(context, pet);
        context.startActivityForResult(intent, requestCodeToStartWith);
    }

    /**
     * The flags are ORed into the intent before launch. The request code is passed separately and
     * is not part of the flags.
     */
    public static void startWithFlagsForResult(final Activity context, final PetModel pet, final int requestCodeToStartWith, final int flags) {
        final Intent intent = getIntent(context, pet);
        intent.addFlags(flags);
        context.startActivityForResult(intent, requestCodeToStartWith);
    }
}
