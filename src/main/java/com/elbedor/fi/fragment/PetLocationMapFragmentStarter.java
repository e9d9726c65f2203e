package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.AccountModel;

/**
 * Creates PetLocationMapFragment instances with their arguments and reads those arguments back.
 */
public final class PetLocationMapFragmentStarter {

	private static final String CURRENT_USER_KEY = "com.elbedor.fi.fragment.currentUserStarterKey";
	private static final String ONGOING_KEY = "com.elbedor.fi.fragment.ongoingStarterKey";


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PetLocationMapFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetLocationMapFragment instance, Bundle savedInstanceState) {}

	/**
	 * Save the instance state of the given fragment instance in the given outbound Bundle.
	 * @param instance an instance of PetLocationMapFragment
	 * @param outState must not be null
	 */
	public static void save(PetLocationMapFragment instance, Bundle outState) {
		// Saved state uses the same key names as the arguments.
		outState.putSerializable(CURRENT_USER_KEY, instance.getCurrentUser());
		outState.putBoolean(ONGOING_KEY, instance.getOngoing());
	}

	/**
	 * @return true if the argument currentUser is filled
	 */
	public static boolean isFilledValueOfCurrentUserFrom(PetLocationMapFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(CURRENT_USER_KEY);
	}

	/**
	 * @return the value of the argument currentUser
	 */
	public static AccountModel getValueOfCurrentUserFrom(PetLocationMapFragment instance) {
		// Throws NullPointerException without arguments and returns null for a missing key. The
		// cast fails if another type was stored.
		return (AccountModel) instance.getArguments().getSerializable(CURRENT_USER_KEY);
	}

	/**
	 * @return true if the argument ongoing is filled
	 */
	public static boolean isFilledValueOfOngoingFrom(PetLocationMapFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(ONGOING_KEY);
	}

	/**
	 * @return the value of the argument ongoing
	 */
	public static boolean getValueOfOngoingFrom(PetLocationMapFragment instance) {
		// A missing key reads as false, so only isFilledValueOfOngoingFrom tells absent from
		// false.
		return instance.getArguments().getBoolean(ONGOING_KEY);
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetLocationMapFragment newInstance(AccountModel currentUser, boolean ongoing) {
		PetLocationMapFragment fragment = new PetLocationMapFragment();
		Bundle args = new Bundle();
		// AccountModel must be Serializable to be stored here. A null user still adds the key.
		args.putSerializable(CURRENT_USER_KEY, currentUser);
		args.putBoolean(ONGOING_KEY, ongoing);
		fragment.setArguments(args);
		return fragment;
	}
}
