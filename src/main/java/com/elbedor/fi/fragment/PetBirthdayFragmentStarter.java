package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Creates PetBirthdayFragment instances with their arguments and reads those arguments back.
 */
public final class PetBirthdayFragmentStarter {

	/**
	 * These keys are used both for the fragment arguments and for the saved state written by save,
	 * so renaming one changes both.
	 */
	private static final String INITIAL_YEAR_KEY = "com.elbedor.fi.fragment.initialYearStarterKey";
	private static final String INITIAL_MONTH_KEY = "com.elbedor.fi.fragment.initialMonthStarterKey";
	private static final String INITIAL_DAY_KEY = "com.elbedor.fi.fragment.initialDayStarterKey";


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PetBirthdayFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetBirthdayFragment instance, Bundle savedInstanceState) {}

	/**
	 * Save the instance state of the given fragment instance in the given outbound Bundle.
	 * @param instance an instance of PetBirthdayFragment
	 * @param outState must not be null
	 */
	public static void save(PetBirthdayFragment instance, Bundle outState) {
		outState.putInt(INITIAL_YEAR_KEY, instance.getInitialYear());
		outState.putInt(INITIAL_MONTH_KEY, instance.getInitialMonth());
		outState.putInt(INITIAL_DAY_KEY, instance.getInitialDay());
	}

	/**
	 * @return true if the argument initialYear is filled
	 */
	public static boolean isFilledValueOfInitialYearFrom(PetBirthdayFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(INITIAL_YEAR_KEY);
	}

	/**
	 * @return the value of the argument initialYear
	 */
	public static Integer getValueOfInitialYearFrom(PetBirthdayFragment instance) {
		// Throws NullPointerException when the fragment has no arguments, as after newInstance().
		// An absent key reads as 0, so check isFilledValueOfInitialYearFrom first.
		return instance.getArguments().getInt(INITIAL_YEAR_KEY);
	}

	/**
	 * @return true if the argument initialMonth is filled
	 */
	public static boolean isFilledValueOfInitialMonthFrom(PetBirthdayFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(INITIAL_MONTH_KEY);
	}

	/**
	 * @return the value of the argument initialMonth
	 */
	public static Integer getValueOfInitialMonthFrom(PetBirthdayFragment instance) {
		// The same rules apply as for the year. Null arguments throw, and a missing month reads as
		// 0, as after newInstance(Integer).
		return instance.getArguments().getInt(INITIAL_MONTH_KEY);
	}

	/**
	 * @return true if the argument initialDay is filled
	 */
	public static boolean isFilledValueOfInitialDayFrom(PetBirthdayFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(INITIAL_DAY_KEY);
	}

	/**
	 * @return the value of the argument initialDay
	 */
	public static Integer getValueOfInitialDayFrom(PetBirthdayFragment instance) {
		return instance.getArguments().getInt(INITIAL_DAY_KEY);
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetBirthdayFragment newInstance(Integer initialYear, Integer initialMonth, Integer initialDay) {
		PetBirthdayFragment fragment = new PetBirthdayFragment();
		Bundle args = new Bundle();
		// Each Integer is unboxed here, so passing null throws NullPointerException.
		args.putInt(INITIAL_YEAR_KEY, initialYear);
		args.putInt(INITIAL_MONTH_KEY, initialMonth);
		args.putInt(INITIAL_DAY_KEY, initialDay);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetBirthdayFragment newInstance(Integer initialYear, Integer initialMonth) {
		PetBirthdayFragment fragment = new PetBirthdayFragment();
		Bundle args = new Bundle();
		// Only year and month are set. The day key stays absent, so its getter returns 0.
		args.putInt(INITIAL_YEAR_KEY, initialYear);
		args.putInt(INITIAL_MONTH_KEY, initialMonth);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetBirthdayFragment newInstance(Integer initialYear) {
		PetBirthdayFragment fragment = new PetBirthdayFragment();
		Bundle args = new Bundle();
		args.putInt(INITIAL_YEAR_KEY, initialYear);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Create a new instance without arguments
	 */
	public static PetBirthdayFragment newInstance() {
		// No arguments are set, so every isFilled check returns false and every getter throws.
		return new PetBirthdayFragment();
	}
}
