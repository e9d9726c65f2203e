package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Field injector for {@link com.elbedor.fi.fragment.ReferralWelcomeFragment}
 *
 * Use {@link #newInstance()} to create a new instance
 * of this fragment.
 */
public final class ReferralWelcomeFragmentStarter {

    /**
     * Field saver
     */
    public static void save(final ReferralWelcomeFragment fragment, final Bundle savedState) {
        // empty
    }

    /**
     * Creates a new instance of the {@link ReferralWelcomeFragment}.
     *
     * @return A new instance of the {@link ReferralWelcomeFragment}
     */
    public static ReferralWelcomeFragment newInstance() {
        // No arguments bundle is attached, so getArguments on this fragment stays null, and save
        // and fill have nothing to carry.
        return new ReferralWelcomeFragment();
    }

    /**
     * Field filler
     */
    public static void fill(final ReferralWelcomeFragment f, final Bundle state) {
        // empty
    }
}
