package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.ChargingBaseModel;
import com.elbedor.fi.model.PetModel;

import java.util.ArrayList;

/**
 * Carries a pet and a list of charging bases for DiagnosticsFragment. save writes both into the
 * state bundle, and fill reads neither back.
 */
public final class DiagnosticsFragmentStarter {

    private static final String PET_KEY = "com.elbedor.fi.fragment.petStarterKey";
    private static final String BASES_KEY = "com.elbedor.fi.fragment.basesStarterKey";


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(DiagnosticsFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(DiagnosticsFragment fragment, Bundle bundle) {
        bundle.putSerializable(PET_KEY, fragment.getPet());
        bundle.putSerializable(BASES_KEY, fragment.getBases());
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.petStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfPetFrom(DiagnosticsFragment fragment) {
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
    public static PetModel getValueOfPetFrom(DiagnosticsFragment fragment) {
        // Throws NullPointerException if the fragment has no arguments.
        return (PetModel) fragment.getArguments().getSerializable(PET_KEY);
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.basesStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfBasesFrom(DiagnosticsFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(BASES_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.basesStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<ChargingBaseModel> getValueOfBasesFrom(DiagnosticsFragment fragment) {
        // The cast is unchecked. Only the list type is checked at runtime, so an element of
        // another type fails later, where it is read as ChargingBaseModel. Throws
        // NullPointerException without arguments.
        return (ArrayList<ChargingBaseModel>)fragment.getArguments().getSerializable(BASES_KEY);
    }

    /**
     * Create new instance of "com.elbedor.fi.fragment.DiagnosticsFragment" and inject values into fragment arguments.
     * @return new instance of {@link DiagnosticsFragment}
     */
    public static DiagnosticsFragment newInstance(
        final PetModel pet,
        final ArrayList<ChargingBaseModel> bases
    ) {
        DiagnosticsFragment mFragment = new DiagnosticsFragment();
        Bundle bundle = new Bundle();
        // Both keys are set even when pet or bases is null, so both isFilledValue checks return
        // true for this fragment.
        bundle.putSerializable(PET_KEY, pet);
        // bases must stay an ArrayList. putSerializable needs a Serializable, and a parameter of
        // type List would not compile here.
        bundle.putSerializable(BASES_KEY, bases);
        mFragment.setArguments(bundle);

        return mFragment;
    }

}
