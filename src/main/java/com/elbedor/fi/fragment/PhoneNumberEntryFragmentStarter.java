package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Creates PhoneNumberEntryFragment instances; the fragment takes no arguments.
 */
public final class PhoneNumberEntryFragmentStarter {


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PhoneNumberEntryFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PhoneNumberEntryFragment instance, Bundle savedInstanceState) {}

	/**
	 * Saves nothing; this fragment has no state to store.
	 * @param instance an instance of PhoneNumberEntryFragment
	 * @param outState the outbound Bundle
	 */
	public static void save(PhoneNumberEntryFragment instance, Bundle outState) {}

	/**
	 * Create a new instance without arguments
	 */
	public static PhoneNumberEntryFragment newInstance() {
		// The fragment is created without arguments, so getArguments() returns null on it until
		// setArguments is called.
		return new PhoneNumberEntryFragment();
	}
}
