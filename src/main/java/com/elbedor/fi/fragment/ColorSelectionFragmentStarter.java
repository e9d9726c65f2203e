package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.PetModel;

/**
 * Carries the pet for ColorSelectionFragment in its arguments. save writes the same key into the
 * state bundle, but fill reads nothing back from it.
 */
public final class ColorSelectionFragmentStarter {

    private static final String PET_KEY = "com.elbedor.fi.fragment.petStarterKey";


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(ColorSelectionFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(ColorSelectionFragment fragment, Bundle bundle) {
        bundle.putSerializable(PET_KEY, fragment.getPet());
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.petStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfPetFrom(ColorSelectionFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(PET_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.petStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    public static PetModel getValueOfPetFrom(ColorSelectionFragment fragment) {
        // Throws NullPointerException if no arguments were set. A missing key gives null, not an
        // error.
        return (PetModel) fragment.getArguments().getSerializable(PET_KEY);
    }

    /**
     * Create new instance of "com.elbedor.fi.fragment.ColorSelectionFragment" and inject values into fragment arguments.
     * @return new instance of {@link ColorSelectionFragment}
     */
    public static ColorSelectionFragment newInstance(
        final PetModel pet
    ) {
        ColorSelectionFragment mFragment = new ColorSelectionFragment();
        Bundle bundle = new Bundle();
        // A null pet is stored as a present key with a null value, so isFilledValueOfPetFrom still
        // returns true.
        bundle.putSerializable(PET_KEY, pet);
        mFragment.setArguments(bundle);

        return mFragment;
    }

}
