package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.PetModel;

import java.util.ArrayList;

/**
 * Creates PetSelectionFragment instances with their arguments and reads those arguments back.
 */
public final class PetSelectionFragmentStarter {

	private static final String PETS_KEY = "com.elbedor.fi.fragment.petsStarterKey";
	private static final String TITLE_KEY = "com.elbedor.fi.fragment.titleStarterKey";
	private static final String ADD_PET_ALLOWED_KEY = "com.elbedor.fi.fragment.addPetAllowedStarterKey";


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PetSelectionFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetSelectionFragment instance, Bundle savedInstanceState) {}

	/**
	 * Save the instance state of the given fragment instance in the given outbound Bundle.
	 * @param instance an instance of PetSelectionFragment
	 * @param outState must not be null
	 */
	public static void save(PetSelectionFragment instance, Bundle outState) {
		// Saved state uses the same key names as the arguments.
		outState.putSerializable(PETS_KEY, instance.getPets());
		outState.putString(TITLE_KEY, instance.getTitle());
		outState.putBoolean(ADD_PET_ALLOWED_KEY, instance.getAddPetAllowed());
	}

	/**
	 * @return true if the argument pets is filled
	 */
	public static boolean isFilledValueOfPetsFrom(PetSelectionFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(PETS_KEY);
	}

	/**
	 * @return the value of the argument pets
	 */
	public static ArrayList<PetModel> getValueOfPetsFrom(PetSelectionFragment instance) {
		// The cast is unchecked: only the ArrayList type is checked at run time, so a wrong
		// element type fails later where elements are read. Returns null if absent and throws
		// NullPointerException without arguments.
		return (ArrayList<PetModel>) instance.getArguments().getSerializable(PETS_KEY);
	}

	/**
	 * @return true if the argument title is filled
	 */
	public static boolean isFilledValueOfTitleFrom(PetSelectionFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(TITLE_KEY);
	}

	/**
	 * @return the value of the argument title
	 */
	public static String getValueOfTitleFrom(PetSelectionFragment instance) {
		return instance.getArguments().getString(TITLE_KEY);
	}

	/**
	 * @return true if the argument addPetAllowed is filled
	 */
	public static boolean isFilledValueOfAddPetAllowedFrom(PetSelectionFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(ADD_PET_ALLOWED_KEY);
	}

	/**
	 * @return the value of the argument addPetAllowed
	 */
	public static boolean getValueOfAddPetAllowedFrom(PetSelectionFragment instance) {
		// A missing key reads as false. Only isFilledValueOfAddPetAllowedFrom tells that apart
		// from a stored false.
		return instance.getArguments().getBoolean(ADD_PET_ALLOWED_KEY);
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetSelectionFragment newInstance(ArrayList<PetModel> pets, String title,
	                                               boolean addPetAllowed) {
		PetSelectionFragment fragment = new PetSelectionFragment();
		Bundle args = new Bundle();
		// The list is stored as Serializable, so each PetModel must be serializable when the
		// bundle is written out.
		args.putSerializable(PETS_KEY, pets);
		args.putString(TITLE_KEY, title);
		args.putBoolean(ADD_PET_ALLOWED_KEY, addPetAllowed);
		fragment.setArguments(args);
		return fragment;
	}
}
