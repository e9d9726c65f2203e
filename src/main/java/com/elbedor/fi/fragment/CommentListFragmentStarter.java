package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Carries photo id, keyboard flag and comment id for CommentListFragment. save writes all three
 * into the state bundle, but fill restores only the comment id.
 */
public final class CommentListFragmentStarter {

    private static final String PHOTO_ID_KEY = "com.elbedor.fi.fragment.photoIdStarterKey";
    private static final String OPEN_SOFT_KEYBOARD_KEY = "com.elbedor.fi.fragment.openSoftKeyboardStarterKey";
    private static final String COMMENT_ID_KEY = "com.elbedor.fi.fragment.commentIdStarterKey";


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(CommentListFragment fragment, Bundle savedInstanceState) {
        // Restores the comment id only when the key is present, so a missing key leaves the
        // fragment's current value. A saved null is restored as null.
        if (savedInstanceState != null && savedInstanceState.containsKey(COMMENT_ID_KEY)) {
            fragment.setCommentId(savedInstanceState.getString(COMMENT_ID_KEY));
        }

    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(CommentListFragment fragment, Bundle bundle) {
        bundle.putString(PHOTO_ID_KEY, fragment.getPhotoId());
        // Stored as a primitive boolean, so a bundle written by save always holds this key.
        bundle.putBoolean(OPEN_SOFT_KEYBOARD_KEY, fragment.getOpenSoftKeyboard());
        bundle.putString(COMMENT_ID_KEY, fragment.getCommentId());
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.photoIdStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfPhotoIdFrom(CommentListFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(PHOTO_ID_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.photoIdStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    public static String getValueOfPhotoIdFrom(CommentListFragment fragment) {
        // Throws NullPointerException if the fragment has no arguments. A missing key gives null.
        return fragment.getArguments().getString(PHOTO_ID_KEY);
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.openSoftKeyboardStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfOpenSoftKeyboardFrom(CommentListFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(OPEN_SOFT_KEYBOARD_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.openSoftKeyboardStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    public static boolean getValueOfOpenSoftKeyboardFrom(CommentListFragment fragment) {
        // Returns false both for a stored false and for a missing key. Use
        // isFilledValueOfOpenSoftKeyboardFrom to tell the two apart.
        return fragment.getArguments().getBoolean(OPEN_SOFT_KEYBOARD_KEY);
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.commentIdStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfCommentIdFrom(CommentListFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(COMMENT_ID_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.commentIdStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    public static String getValueOfCommentIdFrom(CommentListFragment fragment) {
        // Throws NullPointerException if the fragment has no arguments.
        return fragment.getArguments().getString(COMMENT_ID_KEY);
    }

    /**
     * Create new instance of "com.elbedor.fi.fragment.CommentListFragment" and inject values into fragment arguments.
     * @return new instance of {@link CommentListFragment}
     */
    public static CommentListFragment newInstance(
        final String photoId,
        final boolean openSoftKeyboard,
        final String commentId
    ) {
        CommentListFragment mFragment = new CommentListFragment();
        Bundle bundle = new Bundle();
        // putString accepts null, so a null photoId or commentId still makes the matching
        // isFilledValue check return true.
        bundle.putString(PHOTO_ID_KEY, photoId);
        bundle.putBoolean(OPEN_SOFT_KEYBOARD_KEY, openSoftKeyboard);
        bundle.putString(COMMENT_ID_KEY, commentId);
        mFragment.setArguments(bundle);

        return mFragment;
    }

}
