package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Creates PetNameFragment instances; the fragment takes no arguments.
 */
public final class PetNameFragmentStarter {


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PetNameFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetNameFragment instance, Bundle savedInstanceState) {}

	/**
	 * Saves nothing; this fragment has no state to store.
	 * @param instance an instance of PetNameFragment
	 * @param outState the outbound Bundle
	 */
	public static void save(PetNameFragment instance, Bundle outState) {}

	/**
	 * Create a new instance without arguments
	 */
	public static PetNameFragment newInstance() {
		// The fragment gets no arguments, so getArguments() returns null on it unless setArguments
		// is called later.
		return new PetNameFragment();
	}
}
