/*
 * Launches PublicPetPhotosListActivity with a pet id and the id of the photo to show first, both
 * as string extras, and reads each back inside the activity. The keys are the same literals
 * PetPhotosListActivityStarter uses. Unlike that class, fill here restores nothing, so saved
 * values are only written by save and never read back by this class.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PublicPetPhotosListActivityStarter {

    private static final String PET_ID_KEY = "com.elbedor.fi.activity.petIdStarterKey";
    private static final String INITIAL_PHOTO_ID_KEY = "com.elbedor.fi.activity.initialPhotoIdStarterKey";

    /**
     * savedInstanceState is ignored, so neither id written by save comes back through this method.
     */
    public static void fill(final PublicPetPhotosListActivity activity, final Bundle savedInstanceState) {
    }

    public static void save(final PublicPetPhotosListActivity activity, final Bundle bundle) {
        bundle.putString(PET_ID_KEY, activity.getPetId());
        bundle.putString(INITIAL_PHOTO_ID_KEY, activity.getInitialPhotoId());
    }

    public static boolean isFilledValueOfPetIdFrom(final PublicPetPhotosListActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(PET_ID_KEY);
    }

    public static String getValueOfPetIdFrom(final PublicPetPhotosListActivity activity) {
        return activity.getIntent().getStringExtra(PET_ID_KEY);
    }

    public static boolean isFilledValueOfInitialPhotoIdFrom(final PublicPetPhotosListActivity activity) {
        // Checks key presence only; a null intent yields false, while getValueOfInitialPhotoIdFrom
        // would throw on one.
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(INITIAL_PHOTO_ID_KEY);
    }

    public static String getValueOfInitialPhotoIdFrom(final PublicPetPhotosListActivity activity) {
        return activity.getIntent().getStringExtra(INITIAL_PHOTO_ID_KEY);
    }

    /**
     * Both extras are set on every call, so each isFilled check reports true for this intent even
     * when an argument is null.
     */
    public static Intent getIntent(final Context context, final String petId, final String initialPhotoId) {
        Intent intent = new Intent(context, PublicPetPhotosListActivity.class);
        intent.putExtra(PET_ID_KEY, petId);
        intent.putExtra(INITIAL_PHOTO_ID_KEY, initialPhotoId);
        return intent;
    }

    public static void start(final Context context, final String petId, final String initialPhotoId) {
        context.startActivity(getIntent(context, petId, initialPhotoId));
    }

    public static void startWithFlags(final Context context, final String petId, final String initialPhotoId, int flags) {
        Intent intent = getIntent(context, petId, initialPhotoId);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
