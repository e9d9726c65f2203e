package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Creates PetPhotosListFragment instances with their arguments and reads those arguments back.
 */
public final class PetPhotosListFragmentStarter {

	private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";
	private static final String INITIAL_PHOTO_ID_KEY = "com.elbedor.fi.fragment.initialPhotoIdStarterKey";


	/**
	 * Restore the pet id of the given fragment from the given bundle
	 * @param instance an instance of PetPhotosListFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetPhotosListFragment instance, Bundle savedInstanceState) {
		// savedInstanceState is null on first creation. When the key is absent, the current pet id
		// is left unchanged.
		if (savedInstanceState != null && savedInstanceState.containsKey(PET_ID_KEY)) {
			// Reads the same key that save writes, so a null id saved earlier is restored as null.
			instance.setPetId(savedInstanceState.getString(PET_ID_KEY));
		}
	}

	/**
	 * Save the instance state of the given fragment instance in the given outbound Bundle.
	 * @param instance an instance of PetPhotosListFragment
	 * @param outState must not be null
	 */
	public static void save(PetPhotosListFragment instance, Bundle outState) {
		// initialPhotoId is written too, but fill restores only the pet id.
		outState.putString(PET_ID_KEY, instance.getPetId());
		outState.putString(INITIAL_PHOTO_ID_KEY, instance.getInitialPhotoId());
	}

	/**
	 * @return true if the argument petId is filled
	 */
	public static boolean isFilledValueOfPetIdFrom(PetPhotosListFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(PET_ID_KEY);
	}

	/**
	 * @return the value of the argument petId
	 */
	public static String getValueOfPetIdFrom(PetPhotosListFragment instance) {
		// Throws NullPointerException without arguments and returns null if the key is absent.
		return instance.getArguments().getString(PET_ID_KEY);
	}

	/**
	 * @return true if the argument initialPhotoId is filled
	 */
	public static boolean isFilledValueOfInitialPhotoIdFrom(PetPhotosListFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(INITIAL_PHOTO_ID_KEY);
	}

	/**
	 * @return the value of the argument initialPhotoId
	 */
	public static String getValueOfInitialPhotoIdFrom(PetPhotosListFragment instance) {
		return instance.getArguments().getString(INITIAL_PHOTO_ID_KEY);
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetPhotosListFragment newInstance(String petId, String initialPhotoId) {
		PetPhotosListFragment fragment = new PetPhotosListFragment();
		Bundle args = new Bundle();
		args.putString(PET_ID_KEY, petId);
		args.putString(INITIAL_PHOTO_ID_KEY, initialPhotoId);
		fragment.setArguments(args);
		return fragment;
	}
}
