/*
 * Launches PetPhotosListActivity with a pet id and the id of the photo to show first, both as
 * string extras, and reads them back inside that activity. fill restores only the pet id from
 * saved state, while save writes both ids. This makes the pet id survive recreation even when the
 * intent is not read again. Intent extras and the state bundle use the same keys, so save and fill
 * agree with getIntent.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PetPhotosListActivityStarter {

    private static final String PET_ID_KEY = "com.elbedor.fi.activity.petIdStarterKey";
    private static final String INITIAL_PHOTO_ID_KEY = "com.elbedor.fi.activity.initialPhotoIdStarterKey";

    /**
     * On first creation the bundle is null, so nothing changes; the initial photo id that save
     * writes is not read back here.
     */
    public static void fill(final PetPhotosListActivity activity, final Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(PET_ID_KEY)) {
            // If save ran while the pet id was null, the key exists and this sets the pet id to
            // null.
            activity.setPetId(savedInstanceState.getString(PET_ID_KEY));
        }
    }

    public static void save(final PetPhotosListActivity activity, final Bundle bundle) {
        bundle.putString(PET_ID_KEY, activity.getPetId());
        bundle.putString(INITIAL_PHOTO_ID_KEY, activity.getInitialPhotoId());
    }

    public static boolean isFilledValueOfPetIdFrom(final PetPhotosListActivity activity) {
        // Only presence is checked; a null intent gives false, while getValueOfPetIdFrom would
        // throw on it.
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(PET_ID_KEY);
    }

    public static String getValueOfPetIdFrom(final PetPhotosListActivity activity) {
        return activity.getIntent().getStringExtra(PET_ID_KEY);
    }

    public static boolean isFilledValueOfInitialPhotoIdFrom(final PetPhotosListActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(INITIAL_PHOTO_ID_KEY);
    }

    public static String getValueOfInitialPhotoIdFrom(final PetPhotosListActivity activity) {
        return activity.getIntent().getStringExtra(INITIAL_PHOTO_ID_KEY);
    }

    /**
     * Both extras are written on every call, so either isFilled check is true for an intent from
     * here even with null arguments.
     */
    public static Intent getIntent(final Context context, final String petId, final String initialPhotoId) {
        Intent intent = new Intent(context, PetPhotosListActivity.class);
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
