package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.SubscriptionOptionModel;

import java.util.ArrayList;

/**
 * Field injector for {@link com.elbedor.fi.fragment.PlanSelectionFragment}
 *
 * Use {@link #newInstance(ArrayList)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class PlanSelectionFragmentStarter {

    /**
     * Bundle key for subscriptionOptions in both arguments and saved state. newInstance repeats
     * the literal, so keep the two the same.
     */
    private static final String SUBSCRIPTION_OPTIONS_KEY = "com.elbedor.fi.fragment.subscriptionOptionsStarterKey";

    /**
     * Field saver
     */
    public static void save(final PlanSelectionFragment fragment, final Bundle savedState) {
        // The list is saved as a single Serializable. fill is empty, so this class never restores
        // it.
        savedState.putSerializable(SUBSCRIPTION_OPTIONS_KEY, fragment.getSubscriptionOptions());
    }

    /**
     * Return whether the given {@link PlanSelectionFragment} instance has been
     * set with a value for {@code subscriptionOptions}
     *
     * @param fragment The {@link PlanSelectionFragment} instance to query
     * @return {@code true} if the {@code subscriptionOptions} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfSubscriptionOptionsFrom(final PlanSelectionFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null list counts as set.
        return args != null && args.containsKey(SUBSCRIPTION_OPTIONS_KEY);
    }

    /**
     * Get {@code subscriptionOptions} from the {@link PlanSelectionFragment} instance
     *
     * @param fragment The {@link PlanSelectionFragment} instance to query
     * @return The current value of {@code subscriptionOptions}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfSubscriptionOptionsFrom(PlanSelectionFragment)
     */
    public static ArrayList<SubscriptionOptionModel> getValueOfSubscriptionOptionsFrom(
            final PlanSelectionFragment fragment) {
        // The cast to a parameterized list is unchecked, so element types are not verified here. A
        // wrong element type fails only when an element is used. Throws NullPointerException
        // without arguments.
        return (ArrayList<SubscriptionOptionModel>) fragment.getArguments().getSerializable(SUBSCRIPTION_OPTIONS_KEY);
    }

    /**
     * Creates a new instance of the {@link PlanSelectionFragment} using the
     * provided parameters.
     *
     * @param subscriptionOptions ArrayList<SubscriptionOptionModel> param to be passed to created {@link PlanSelectionFragment}
     * @return A new instance of the {@link PlanSelectionFragment}
     */
    public static PlanSelectionFragment newInstance(final ArrayList<SubscriptionOptionModel> subscriptionOptions) {
        PlanSelectionFragment f = new PlanSelectionFragment();
        Bundle args = new Bundle();
        // Must match SUBSCRIPTION_OPTIONS_KEY, or the lookup methods miss the list.
        args.putSerializable("com.elbedor.fi.fragment.subscriptionOptionsStarterKey", subscriptionOptions);
        f.setArguments(args);
        return f;
    }

    /**
     * Field filler
     */
    public static void fill(final PlanSelectionFragment f, final Bundle state) {
        // empty
    }
}
