package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Creates PetMixFragment instances; the fragment takes no arguments.
 */
public final class PetMixFragmentStarter {


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PetMixFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetMixFragment instance, Bundle savedInstanceState) {}

	/**
	 * Saves nothing; this fragment has no state to store.
	 * @param instance an instance of PetMixFragment
	 * @param outState the outbound Bundle
	 */
	public static void save(PetMixFragment instance, Bundle outState) {}

	/**
	 * Create a new instance without arguments
	 */
	public static PetMixFragment newInstance() {
		// No arguments are set, so getArguments() on the new fragment returns null until
		// setArguments is called.
		return new PetMixFragment();
	}
}
