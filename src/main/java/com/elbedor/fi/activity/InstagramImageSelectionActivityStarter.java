/*
 * Hands a pet id, a token and a selection limit to InstagramImageSelectionActivity as intent
 * extras, and reads them back inside that activity. getIntent assembles the explicit intent that
 * start and startWithFlags launch. In the activity, each isFilled check comes before its getValue
 * read, and save writes the three current values into the state bundle under the extra keys.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class InstagramImageSelectionActivityStarter {

    private static final String PET_ID_KEY = "com.elbedor.fi.activity.petIdStarterKey";

    private static final String TOKEN_KEY = "com.elbedor.fi.activity.tokenStarterKey";

    private static final String SELECTION_LIMIT_KEY = "com.elbedor.fi.activity.selectionLimitStarterKey";

    public static void fill(final InstagramImageSelectionActivity activity, final Bundle state) {
    }

    public static void save(final InstagramImageSelectionActivity activity, final Bundle state) {
        state.putString(PET_ID_KEY, activity.getPetId());
        state.putString(TOKEN_KEY, activity.getToken());
        // putInt stores the primitive, so the saved state always holds a number for the limit.
        state.putInt(SELECTION_LIMIT_KEY, activity.getSelectionLimit());
    }

    public static boolean isFilledValueOfPetIdFrom(final InstagramImageSelectionActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(PET_ID_KEY);
    }

    public static String getValueOfPetIdFrom(final InstagramImageSelectionActivity activity) {
        return activity.getIntent().getStringExtra(PET_ID_KEY);
    }

    public static boolean isFilledValueOfTokenFrom(final InstagramImageSelectionActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(TOKEN_KEY);
    }

    /**
     * Returns null when the extra is absent. hasExtra is also true for a stored null token, so a
     * caller can still get null after the check passes.
     */
    public static String getValueOfTokenFrom(final InstagramImageSelectionActivity activity) {
        return activity.getIntent().getStringExtra(TOKEN_KEY);
    }

    public static boolean isFilledValueOfSelectionLimitFrom(final InstagramImageSelectionActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(SELECTION_LIMIT_KEY);
    }

    /**
     * -1 is the fallback when no limit is stored. getIntent always stores one, so on its intents
     * -1 comes back only when the caller passed -1.
     */
    public static int getValueOfSelectionLimitFrom(final InstagramImageSelectionActivity activity) {
        return activity.getIntent().getIntExtra(SELECTION_LIMIT_KEY, -1);
    }

    public static Intent getIntent(final Context context, final String petId, final String token, final int selectionLimit) {
        final Intent starter = new Intent(context, InstagramImageSelectionActivity.class);
        starter.putExtra(PET_ID_KEY, petId);
        starter.putExtra(TOKEN_KEY, token);
        // The int overload of putExtra is used here, so getIntExtra reads the value back. Reading
        // it with getLongExtra would return that method's default instead.
        starter.putExtra(SELECTION_LIMIT_KEY, selectionLimit);
        return starter;
    }

    public static void start(final Context context, final String petId, final String token, final int selectionLimit) {
        final Intent intent = getIntent(context, petId, token, selectionLimit);
        context.startActivity(intent);
    }

    public static void startWithFlags(final Context context, final String petId, final String token, final int selectionLimit, final int flags) {
        final Intent intent = getIntent(context, petId, token, selectionLimit);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
