/*
 * Packs a pet id and an activity id as string extras into an explicit intent for
 * PetActivityDetailsActivity, and reads each one back inside that activity. Launch goes through
 * getIntent, either directly or via start and startWithFlags, which add flags before starting. The
 * receiver calls each isFilled check before the matching getter, and save copies both current ids
 * into a state bundle under the same two keys.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PetActivityDetailsActivityStarter {

    private static final String PET_ID_KEY = "com.elbedor.fi.activity.petIdStarterKey";
    private static final String ACTIVITY_ID_KEY = "com.elbedor.fi.activity.activityIdStarterKey";

    public static void fill(final PetActivityDetailsActivity activity, final Bundle savedInstanceState) {
    }

    public static void save(final PetActivityDetailsActivity activity, final Bundle bundle) {
        bundle.putString(PET_ID_KEY, activity.getPetId());
        bundle.putString(ACTIVITY_ID_KEY, activity.getActivityId());
    }

    /**
     * Only the key's presence is tested, and a null intent yields false; getValueOfPetIdFrom
     * dereferences the intent directly, so call it after a true result here.
     */
    public static boolean isFilledValueOfPetIdFrom(final PetActivityDetailsActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(PET_ID_KEY);
    }

    public static String getValueOfPetIdFrom(final PetActivityDetailsActivity activity) {
        return activity.getIntent().getStringExtra(PET_ID_KEY);
    }

    public static boolean isFilledValueOfActivityIdFrom(final PetActivityDetailsActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(ACTIVITY_ID_KEY);
    }

    public static String getValueOfActivityIdFrom(final PetActivityDetailsActivity activity) {
        return activity.getIntent().getStringExtra(ACTIVITY_ID_KEY);
    }

    /**
     * Both extras are written on every call, so an intent built here passes both isFilled checks
     * even when an argument is null, because the extras bundle keeps the key with a null value.
     */
    public static Intent getIntent(final Context context, final String petId, final String activityId) {
        Intent intent = new Intent(context, PetActivityDetailsActivity.class);
        intent.putExtra(PET_ID_KEY, petId);
        intent.putExtra(ACTIVITY_ID_KEY, activityId);
        return intent;
    }

    public static void start(final Context context, final String petId, final String activityId) {
        context.startActivity(getIntent(context, petId, activityId));
    }

    public static void startWithFlags(final Context context, final String petId, final String activityId, int flags) {
        Intent intent = getIntent(context, petId, activityId);
        // addFlags ORs the given bits into any flags already on the intent; for example, passing 0
        // leaves the intent unchanged.
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
