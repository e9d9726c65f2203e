package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Field injector for {@link com.elbedor.fi.fragment.PublicPetProfileFragment}
 *
 * Use {@link #newInstance(String)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class PublicPetProfileFragmentStarter {

    /**
     * Bundle key for petId in both arguments and saved state. newInstance repeats the literal, so
     * change both together.
     */
    private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";

    /**
     * Field saver
     */
    public static void save(final PublicPetProfileFragment fragment, final Bundle savedState) {
        // Saved under the argument key. fill is empty, so this class never restores it.
        savedState.putString(PET_ID_KEY, fragment.getPetId());
    }

    /**
     * Return whether the given {@link PublicPetProfileFragment} instance has been
     * set with a value for {@code petId}
     *
     * @param fragment The {@link PublicPetProfileFragment} instance to query
     * @return {@code true} if the {@code petId} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfPetIdFrom(final PublicPetProfileFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null id still counts as set.
        return args != null && args.containsKey(PET_ID_KEY);
    }

    /**
     * Get {@code petId} from the {@link PublicPetProfileFragment} instance
     *
     * @param fragment The {@link PublicPetProfileFragment} instance to query
     * @return The current value of {@code petId}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfPetIdFrom(PublicPetProfileFragment)
     */
    public static String getValueOfPetIdFrom(final PublicPetProfileFragment fragment) {
        // Throws NullPointerException when no arguments exist. Returns null if the key is absent.
        return fragment.getArguments().getString(PET_ID_KEY);
    }

    /**
     * Creates a new instance of the {@link PublicPetProfileFragment} using the
     * provided parameters.
     *
     * @param petId String param to be passed to created {@link PublicPetProfileFragment}
     * @return A new instance of the {@link PublicPetProfileFragment}
     */
    public static PublicPetProfileFragment newInstance(final String petId) {
        PublicPetProfileFragment f = new PublicPetProfileFragment();
        Bundle args = new Bundle();
        // Must equal PET_ID_KEY, or isFilledValueOfPetIdFrom and getValueOfPetIdFrom will not see
        // the id.
        args.putString("com.elbedor.fi.fragment.petIdStarterKey", petId);
        f.setArguments(args);
        return f;
    }

    /**
     * Field filler
     */
    public static void fill(final PublicPetProfileFragment f, final Bundle state) {
        // empty
    }
}
