package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * A class to start fragments of type SocialPetsListFragment.
 */
public final class SocialPetsListFragmentStarter {
    /**
     * This key string is shared with other starters. That is harmless because each fragment reads
     * only its own arguments Bundle.
     */
    private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";
    /**
     * Must differ from PET_ID_KEY. Equal keys would make the second put overwrite the first in the
     * same Bundle.
     */
    private static final String MODE_KEY = "com.elbedor.fi.fragment.modeStarterKey";

    /**
     * Save the fragment to a Bundle.
     */
    public static void save(SocialPetsListFragment fragment, Bundle bundle) { 
        bundle.putString(PET_ID_KEY, fragment.getPetId());
        // The mode type must stay Serializable, since putSerializable takes nothing else.
        bundle.putSerializable(MODE_KEY, fragment.getMode());
    }
    /**
     * Check if the "petId" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfPetIdFrom(SocialPetsListFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Null arguments give false instead of throwing. A key stored with a null value still
        // counts as supplied.
        return (arguments != null && arguments.containsKey(PET_ID_KEY));
    }
    /**
     * Get the value of the "petId" fragment argument.
     * @return the value of the "petId" fragment argument.
     */
    public static String getValueOfPetIdFrom(SocialPetsListFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here, so check isFilledValueOfPetIdFrom first. A missing key
        // yields null.
        return arguments.getString(PET_ID_KEY);
    }
    /**
     * Check if the "mode" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfModeFrom(SocialPetsListFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Each argument is checked on its own. One can be supplied while the other is absent.
        return (arguments != null && arguments.containsKey(MODE_KEY));
    }
    /**
     * Get the value of the "mode" fragment argument.
     * @return the value of the "mode" fragment argument.
     */
    public static SocialPetsListFragment.Mode getValueOfModeFrom(SocialPetsListFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here. The cast throws if something other than a Mode sits
        // under this key.
        return (SocialPetsListFragment.Mode)arguments.getSerializable(MODE_KEY);
    }
    /**
     * Create a new instance of the fragment with the necessary arguments.
     * @return a new instance of the fragment.
     */
    public static SocialPetsListFragment newInstance(String petId, SocialPetsListFragment.Mode mode) {
        SocialPetsListFragment fragment = new SocialPetsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PET_ID_KEY, petId);
        bundle.putSerializable(MODE_KEY, mode);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * No fields are populated.
     */
    public static void fill(SocialPetsListFragment fragment, Bundle savedInstanceState) {
    }
}
