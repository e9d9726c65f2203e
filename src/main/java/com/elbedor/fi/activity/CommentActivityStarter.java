/*
 * Packs a photo id, a keyboard flag and a comment id into an explicit intent for CommentActivity,
 * and reads them back inside that activity. start and startWithFlags both launch the intent that
 * getIntent builds, so all three extras are always present on those intents, even when a string
 * argument is null. In the activity, each isFilled method guards the matching getValue method, and
 * save writes the activity's current values into the state bundle under the same keys as the
 * extras.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class CommentActivityStarter {

    /**
     * The key serves both as the intent extra name and as the saved-state key. Its
     * package-qualified prefix keeps it apart from extras other code puts on the same intent.
     */
    private static final String PHOTO_ID_KEY = "com.elbedor.fi.activity.photoIdStarterKey";

    private static final String OPEN_SOFT_KEYBOARD_KEY = "com.elbedor.fi.activity.openSoftKeyboardStarterKey";

    private static final String COMMENT_ID_KEY = "com.elbedor.fi.activity.commentIdStarterKey";

    public static void fill(final CommentActivity activity, final Bundle state) {
    }

    public static void save(final CommentActivity activity, final Bundle state) {
        state.putString(PHOTO_ID_KEY, activity.getPhotoId());
        state.putBoolean(OPEN_SOFT_KEYBOARD_KEY, activity.getOpenSoftKeyboard());
        state.putString(COMMENT_ID_KEY, activity.getCommentId());
    }

    public static boolean isFilledValueOfPhotoIdFrom(final CommentActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(PHOTO_ID_KEY);
    }

    /**
     * Reads getIntent() without a null check, so call isFilledValueOfPhotoIdFrom first. hasExtra
     * is also true when a null string was stored, so this can still return null.
     */
    public static String getValueOfPhotoIdFrom(final CommentActivity activity) {
        return activity.getIntent().getStringExtra(PHOTO_ID_KEY);
    }

    public static boolean isFilledValueOfOpenSoftKeyboardFrom(final CommentActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(OPEN_SOFT_KEYBOARD_KEY);
    }

    /**
     * Falls back to false when the extra is absent, so a missing extra and an explicit false read
     * the same here.
     */
    public static boolean getValueOfOpenSoftKeyboardFrom(final CommentActivity activity) {
        return activity.getIntent().getBooleanExtra(OPEN_SOFT_KEYBOARD_KEY, false);
    }

    public static boolean isFilledValueOfCommentIdFrom(final CommentActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(COMMENT_ID_KEY);
    }

    public static String getValueOfCommentIdFrom(final CommentActivity activity) {
        return activity.getIntent().getStringExtra(COMMENT_ID_KEY);
    }

    /**
     * Each putExtra stores a value under a fixed key. A second put with the same key would replace
     * the first.
     */
    public static Intent getIntent(final Context context, final String photoId, final boolean openSoftKeyboard, final String commentId) {
        final Intent starter = new Intent(context, CommentActivity.class);
        starter.putExtra(PHOTO_ID_KEY, photoId);
        starter.putExtra(OPEN_SOFT_KEYBOARD_KEY, openSoftKeyboard);
        starter.putExtra(COMMENT_ID_KEY, commentId);
        return starter;
    }

    public static void start(final Context context, final String photoId, final boolean openSoftKeyboard, final String commentId) {
        final Intent intent = getIntent(context, photoId, openSoftKeyboard, commentId);
        context.startActivity(intent);
    }

    /**
     * addFlags ORs the bits into the intent's flags, which getIntent leaves at none. Passing
     * FLAG_ACTIVITY_NEW_TASK, for example, gives exactly that one flag.
     */
    public static void startWithFlags(final Context context, final String photoId, final boolean openSoftKeyboard, final String commentId, final int flags) {
        final Intent intent = getIntent(context, photoId, openSoftKeyboard, commentId);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
