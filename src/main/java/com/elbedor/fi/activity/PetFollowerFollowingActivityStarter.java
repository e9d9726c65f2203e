/*
 * Opens PetFollowerFollowingActivity with a pet id and a starting list mode for the social pets
 * list, and reads both back inside that activity. The pet id travels as a string extra and the
 * mode as a serializable extra, each under its own key. save writes the activity's current values
 * into a state bundle with the same keys. The receiver should test each isFilled method before
 * calling its getter.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.fragment.SocialPetsListFragment;

public final class PetFollowerFollowingActivityStarter {

    /**
     * The same literal serves as the pet id key in the other starters of this package, so a pet id
     * extra reads under one name everywhere.
     */
    private static final String PET_ID_KEY = "com.elbedor.fi.activity.petIdStarterKey";
    private static final String INITIAL_MODE_KEY = "com.elbedor.fi.activity.initialModeStarterKey";

    public static void fill(final PetFollowerFollowingActivity activity, final Bundle savedInstanceState) {
    }

    public static void save(final PetFollowerFollowingActivity activity, final Bundle bundle) {
        bundle.putString(PET_ID_KEY, activity.getPetId());
        // The mode is stored as a Serializable, matching the cast in getValueOfInitialModeFrom.
        bundle.putSerializable(INITIAL_MODE_KEY, activity.getInitialMode());
    }

    public static boolean isFilledValueOfPetIdFrom(final PetFollowerFollowingActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(PET_ID_KEY);
    }

    public static String getValueOfPetIdFrom(final PetFollowerFollowingActivity activity) {
        return activity.getIntent().getStringExtra(PET_ID_KEY);
    }

    public static boolean isFilledValueOfInitialModeFrom(final PetFollowerFollowingActivity activity) {
        // A null intent gives false rather than throwing, unlike the getters that follow.
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(INITIAL_MODE_KEY);
    }

    public static SocialPetsListFragment.Mode getValueOfInitialModeFrom(final PetFollowerFollowingActivity activity) {
        // Returns null when the key is missing; the cast relies on getIntent having stored a
        // SocialPetsListFragment.Mode here.
        return (SocialPetsListFragment.Mode) activity.getIntent().getSerializableExtra(INITIAL_MODE_KEY);
    }

    public static Intent getIntent(final Context context, final String petId, final SocialPetsListFragment.Mode initialMode) {
        Intent intent = new Intent(context, PetFollowerFollowingActivity.class);
        intent.putExtra(PET_ID_KEY, petId);
        // The mode is written even when null, which keeps the key present for the isFilled check.
        intent.putExtra(INITIAL_MODE_KEY, initialMode);
        return intent;
    }

    public static void start(final Context context, final String petId, final SocialPetsListFragment.Mode initialMode) {
        context.startActivity(getIntent(context, petId, initialMode));
    }

    public static void startWithFlags(final Context context, final String petId, final SocialPetsListFragment.Mode initialMode, int flags) {
        Intent intent = getIntent(context, petId, initialMode);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
