package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Creates PetPhotosGridFragment instances with their arguments and reads those arguments back.
 */
public final class PetPhotosGridFragmentStarter {

	/**
	 * Other starters use the same key string for their pet ids. Each fragment keeps its own
	 * bundles.
	 */
	private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";
	private static final String ALLOW_EDIT_PHOTOS_KEY = "com.elbedor.fi.fragment.allowEditPhotosStarterKey";


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PetPhotosGridFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetPhotosGridFragment instance, Bundle savedInstanceState) {}

	/**
	 * Save the instance state of the given fragment instance in the given outbound Bundle.
	 * @param instance an instance of PetPhotosGridFragment
	 * @param outState must not be null
	 */
	public static void save(PetPhotosGridFragment instance, Bundle outState) {
		outState.putString(PET_ID_KEY, instance.getPetId());
		outState.putBoolean(ALLOW_EDIT_PHOTOS_KEY, instance.getAllowEditPhotos());
	}

	/**
	 * @return true if the argument petId is filled
	 */
	public static boolean isFilledValueOfPetIdFrom(PetPhotosGridFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(PET_ID_KEY);
	}

	/**
	 * @return the value of the argument petId
	 */
	public static String getValueOfPetIdFrom(PetPhotosGridFragment instance) {
		// Throws NullPointerException without arguments. Returns null for an absent key or a null
		// id.
		return instance.getArguments().getString(PET_ID_KEY);
	}

	/**
	 * @return true if the argument allowEditPhotos is filled
	 */
	public static boolean isFilledValueOfAllowEditPhotosFrom(PetPhotosGridFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(ALLOW_EDIT_PHOTOS_KEY);
	}

	/**
	 * @return the value of the argument allowEditPhotos
	 */
	public static boolean getValueOfAllowEditPhotosFrom(PetPhotosGridFragment instance) {
		// An absent key reads as false. Only isFilledValueOfAllowEditPhotosFrom tells that apart
		// from a stored false.
		return instance.getArguments().getBoolean(ALLOW_EDIT_PHOTOS_KEY);
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetPhotosGridFragment newInstance(String petId, boolean allowEditPhotos) {
		PetPhotosGridFragment fragment = new PetPhotosGridFragment();
		Bundle args = new Bundle();
		// A null petId still adds the key, so isFilledValueOfPetIdFrom returns true.
		args.putString(PET_ID_KEY, petId);
		args.putBoolean(ALLOW_EDIT_PHOTOS_KEY, allowEditPhotos);
		fragment.setArguments(args);
		return fragment;
	}
}
