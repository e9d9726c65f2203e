package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Field injector for {@link com.elbedor.fi.fragment.PublicPetPhotosListFragment}
 *
 * Use {@link #newInstance(String, String)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class PublicPetPhotosListFragmentStarter {

    /**
     * Same text as the petId key in other starters. Each fragment has its own bundle, so the
     * values never mix.
     */
    private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";

    /**
     * Bundle key for initialPhotoId in both arguments and saved state. newInstance repeats the
     * literal.
     */
    private static final String INITIAL_PHOTO_ID_KEY = "com.elbedor.fi.fragment.initialPhotoIdStarterKey";

    /**
     * Field saver
     */
    public static void save(final PublicPetPhotosListFragment fragment, final Bundle savedState) {
        // Both ids are saved, even when null. fill is empty, so this class restores neither.
        savedState.putString(PET_ID_KEY, fragment.getPetId());
        savedState.putString(INITIAL_PHOTO_ID_KEY, fragment.getInitialPhotoId());
    }

    /**
     * Return whether the given {@link PublicPetPhotosListFragment} instance has been
     * set with a value for {@code petId}
     *
     * @param fragment The {@link PublicPetPhotosListFragment} instance to query
     * @return {@code true} if the {@code petId} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfPetIdFrom(final PublicPetPhotosListFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null id counts as set.
        return args != null && args.containsKey(PET_ID_KEY);
    }

    /**
     * Get {@code petId} from the {@link PublicPetPhotosListFragment} instance
     *
     * @param fragment The {@link PublicPetPhotosListFragment} instance to query
     * @return The current value of {@code petId}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfPetIdFrom(PublicPetPhotosListFragment)
     */
    public static String getValueOfPetIdFrom(final PublicPetPhotosListFragment fragment) {
        // Throws NullPointerException without arguments. Returns null when the key is absent.
        return fragment.getArguments().getString(PET_ID_KEY);
    }

    /**
     * Return whether the given {@link PublicPetPhotosListFragment} instance has been
     * set with a value for {@code initialPhotoId}
     *
     * @param fragment The {@link PublicPetPhotosListFragment} instance to query
     * @return {@code true} if the {@code initialPhotoId} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfInitialPhotoIdFrom(final PublicPetPhotosListFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null id counts as set.
        return args != null && args.containsKey(INITIAL_PHOTO_ID_KEY);
    }

    /**
     * Get {@code initialPhotoId} from the {@link PublicPetPhotosListFragment} instance
     *
     * @param fragment The {@link PublicPetPhotosListFragment} instance to query
     * @return The current value of {@code initialPhotoId}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfInitialPhotoIdFrom(PublicPetPhotosListFragment)
     */
    public static String getValueOfInitialPhotoIdFrom(final PublicPetPhotosListFragment fragment) {
        // Throws NullPointerException without arguments. Returns null when the key is absent.
        return fragment.getArguments().getString(INITIAL_PHOTO_ID_KEY);
    }

    /**
     * Creates a new instance of the {@link PublicPetPhotosListFragment} using the
     * provided parameters.
     *
     * @param petId String param to be passed to created {@link PublicPetPhotosListFragment}
     * @param initialPhotoId String param to be passed to created {@link PublicPetPhotosListFragment}
     * @return A new instance of the {@link PublicPetPhotosListFragment}
     */
    public static PublicPetPhotosListFragment newInstance(final String petId, final String initialPhotoId) {
        PublicPetPhotosListFragment f = new PublicPetPhotosListFragment();
        Bundle args = new Bundle();
        // Both literals must match the key constants above, or the getters miss the ids.
        args.putString("com.elbedor.fi.fragment.petIdStarterKey", petId);
        args.putString("com.elbedor.fi.fragment.initialPhotoIdStarterKey", initialPhotoId);
        f.setArguments(args);
        return f;
    }

    /**
     * Field filler
     */
    public static void fill(final PublicPetPhotosListFragment f, final Bundle state) {
        // empty
    }
}
