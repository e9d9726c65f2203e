package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.RestSummaryGroup;

/**
 * A class to start fragments of type ShareSleepFragment.
 */
public final class ShareSleepFragmentStarter {
    /**
     * Key shared by save and newInstance. Renaming it means arguments or state written under the
     * old name are no longer found.
     */
    private static final String REST_KEY = "com.elbedor.fi.fragment.restStarterKey";

    /**
     * Save the fragment to a Bundle.
     */
    public static void save(ShareSleepFragment fragment, Bundle bundle) { 
        bundle.putSerializable(REST_KEY, fragment.getRest());
    }
    /**
     * Check if the "rest" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfRestFrom(ShareSleepFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Null arguments give false instead of throwing. A key stored with a null value still
        // counts as supplied.
        return (arguments != null && arguments.containsKey(REST_KEY));
    }
    /**
     * Get the value of the "rest" fragment argument.
     * @return the value of the "rest" fragment argument.
     */
    public static RestSummaryGroup getValueOfRestFrom(ShareSleepFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here, so check isFilledValueOfRestFrom first. The cast throws
        // if another type sits under this key.
        return (RestSummaryGroup)arguments.getSerializable(REST_KEY);
    }
    /**
     * Create a new instance of the fragment with the necessary arguments.
     * @return a new instance of the fragment.
     */
    public static ShareSleepFragment newInstance(RestSummaryGroup rest) {
        ShareSleepFragment fragment = new ShareSleepFragment();
        Bundle bundle = new Bundle();
        // RestSummaryGroup must stay Serializable, since putSerializable takes nothing else.
        bundle.putSerializable(REST_KEY, rest);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * No fields are populated.
     */
    public static void fill(ShareSleepFragment fragment, Bundle savedInstanceState) {
    }
}
