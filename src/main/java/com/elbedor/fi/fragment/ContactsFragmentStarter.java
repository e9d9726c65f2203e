package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Starter for ContactsFragment, which takes no values. fill and save are empty and leave both
 * fragment and bundle unchanged.
 */
public final class ContactsFragmentStarter {


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(ContactsFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(ContactsFragment fragment, Bundle bundle) {
    }



    /**
     * Create new instance of "com.elbedor.fi.fragment.ContactsFragment".
     * @return new instance of {@link ContactsFragment}
     */
    public static ContactsFragment newInstance(
    ) {
        // No arguments bundle is attached, so getArguments() returns null on the new fragment.
        ContactsFragment mFragment = new ContactsFragment();

        return mFragment;
    }

}
