package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.PetModel;

import java.util.ArrayList;

/**
 * Reads and writes the pet list for FeedFragment under one key, used both in the arguments and in
 * the saved instance state bundle.
 */
public final class FeedFragmentStarter {

    private static final String PETS_KEY = "com.elbedor.fi.fragment.petsStarterKey";


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    @SuppressWarnings("unchecked")
    public static void fill(FeedFragment fragment, Bundle savedInstanceState) {
        // The cast is unchecked, so elements are not verified here. Without a saved state or the
        // key, the fragment keeps its current list.
        if (savedInstanceState != null && savedInstanceState.containsKey(PETS_KEY)) {
            fragment.setPets((ArrayList<PetModel>) savedInstanceState.getSerializable(PETS_KEY));
        }

    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(FeedFragment fragment, Bundle bundle) {
        bundle.putSerializable(PETS_KEY, fragment.getPets());
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.petsStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfPetsFrom(FeedFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(PETS_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.petsStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<PetModel> getValueOfPetsFrom(FeedFragment fragment) {
        // Unchecked cast; throws NullPointerException if the fragment has no arguments.
        return (ArrayList<PetModel>)fragment.getArguments().getSerializable(PETS_KEY);
    }

    /**
     * Create new instance of "com.elbedor.fi.fragment.FeedFragment" and inject values into fragment arguments.
     * @return new instance of {@link FeedFragment}
     */
    public static FeedFragment newInstance(
        final ArrayList<PetModel> pets
    ) {
        FeedFragment mFragment = new FeedFragment();
        Bundle bundle = new Bundle();
        // pets must stay an ArrayList, because putSerializable needs a Serializable. A null list
        // is stored as a present key.
        bundle.putSerializable(PETS_KEY, pets);
        mFragment.setArguments(bundle);

        return mFragment;
    }

}
