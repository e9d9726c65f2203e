package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.PetModel;

/**
 * Reads and writes the pet for EditPetProfileFragment under one key, used both in the arguments
 * and in the saved instance state bundle.
 */
public final class EditPetProfileFragmentStarter {

    private static final String PET_KEY = "com.elbedor.fi.fragment.petStarterKey";


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(EditPetProfileFragment fragment, Bundle savedInstanceState) {
        // With no saved state, or no key in it, the fragment keeps the pet it already holds. A
        // saved null is restored as null.
        if (savedInstanceState != null && savedInstanceState.containsKey(PET_KEY)) {
            fragment.setPet((PetModel) savedInstanceState.getSerializable(PET_KEY));
        }

    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(EditPetProfileFragment fragment, Bundle bundle) {
        bundle.putSerializable(PET_KEY, fragment.getPet());
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.petStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfPetFrom(EditPetProfileFragment fragment) {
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
    public static PetModel getValueOfPetFrom(EditPetProfileFragment fragment) {
        // Throws NullPointerException when the fragment has no arguments; check
        // isFilledValueOfPetFrom first.
        return (PetModel) fragment.getArguments().getSerializable(PET_KEY);
    }

    /**
     * Create new instance of "com.elbedor.fi.fragment.EditPetProfileFragment" and inject values into fragment arguments.
     * @return new instance of {@link EditPetProfileFragment}
     */
    public static EditPetProfileFragment newInstance(
        final PetModel pet
    ) {
        EditPetProfileFragment mFragment = new EditPetProfileFragment();
        Bundle bundle = new Bundle();
        // The key is stored even for a null pet. isFilledValueOfPetFrom then returns true and
        // getValueOfPetFrom returns null.
        bundle.putSerializable(PET_KEY, pet);
        mFragment.setArguments(bundle);

        return mFragment;
    }

}
