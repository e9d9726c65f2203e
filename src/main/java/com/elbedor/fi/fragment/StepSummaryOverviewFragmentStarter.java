package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * A class to start fragments of type StepSummaryOverviewFragment.
 */
public final class StepSummaryOverviewFragmentStarter {
    /**
     * Key shared by save and newInstance. The same string appears in other starters, which is
     * harmless because each fragment has its own Bundle.
     */
    private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";

    /**
     * Save the fragment to a Bundle.
     */
    public static void save(StepSummaryOverviewFragment fragment, Bundle bundle) { 
        bundle.putString(PET_ID_KEY, fragment.getPetId());
    }
    /**
     * Check if the "petId" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfPetIdFrom(StepSummaryOverviewFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Null arguments give false instead of throwing. A key stored with a null value still
        // counts as supplied.
        return (arguments != null && arguments.containsKey(PET_ID_KEY));
    }
    /**
     * Get the value of the "petId" fragment argument.
     * @return the value of the "petId" fragment argument.
     */
    public static String getValueOfPetIdFrom(StepSummaryOverviewFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here, so check isFilledValueOfPetIdFrom first. A missing key
        // yields null.
        return arguments.getString(PET_ID_KEY);
    }
    /**
     * Create a new instance of the fragment with the necessary arguments.
     * @return a new instance of the fragment.
     */
    public static StepSummaryOverviewFragment newInstance(String petId) {
        StepSummaryOverviewFragment fragment = new StepSummaryOverviewFragment();
        Bundle bundle = new Bundle();
        // A null petId is still stored, so the "supplied" check returns true for it.
        bundle.putString(PET_ID_KEY, petId);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * No fields are populated.
     */
    public static void fill(StepSummaryOverviewFragment fragment, Bundle savedInstanceState) {
    }
}
