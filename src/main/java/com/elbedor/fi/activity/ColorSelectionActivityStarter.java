/*
 * Launches ColorSelectionActivity with a serialized PetModel extra, either as a plain start or,
 * from an Activity, for a result tied to a request code. The activity can check for and read the
 * pet from its intent, and save writes its current pet into the instance-state bundle, while fill
 * reads nothing back from that bundle.
 */
package com.elbedor.fi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.PetModel;

public final class ColorSelectionActivityStarter {
    private static final String PET_KEY = "com.elbedor.fi.activity.petStarterKey";

    public static void fill(ColorSelectionActivity activity, Bundle savedInstanceState) {
    }

    public static void save(ColorSelectionActivity activity, Bundle bundle) {
        bundle.putSerializable("com.elbedor.fi.activity.petStarterKey", activity.getPet());
    }

    /**
     * False for a missing intent or extra; getValueOfPetFrom makes neither check.
     */
    public static boolean isFilledValueOfPetFrom(ColorSelectionActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra("com.elbedor.fi.activity.petStarterKey");
    }

    public static PetModel getValueOfPetFrom(ColorSelectionActivity activity) {
        return (PetModel) activity.getIntent().getSerializableExtra("com.elbedor.fi.activity.petStarterKey");
    }

    public static Intent getIntent(Context context, PetModel pet) {
        Intent intent = new Intent(context, ColorSelectionActivity.class);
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

    /**
     * Needs an Activity, not a plain Context, because the result returns to that activity's
     * onActivityResult with this requestCode.
     */
    public static void startForResult(Activity context, PetModel pet, int requestCode) {
        context.startActivityForResult(getIntent(context, pet), requestCode);
    }

    /**
     * Flags are ORed in before the result-expecting start, which reports back under the same
     * requestCode.
     */
    public static void startWithFlagsForResult(Activity context, PetModel pet, int requestCode, int flags) {
        Intent intent = getIntent(context, pet);
        intent.addFlags(flags);
        context.startActivityForResult(intent, requestCode);
    }
}
