package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.SubscriptionOptionModel;

/**
 * Field injector for {@link com.elbedor.fi.fragment.PlanActivationSuccessFragment}
 *
 * Use {@link #newInstance(SubscriptionOptionModel)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class PlanActivationSuccessFragmentStarter {

    /**
     * Bundle key for activatedSubscription in both the arguments and the saved state. newInstance
     * repeats it as a literal, so keep them identical.
     */
    private static final String ACTIVATED_SUBSCRIPTION_KEY = "com.elbedor.fi.fragment.activatedSubscriptionStarterKey";

    /**
     * Field saver
     */
    public static void save(final PlanActivationSuccessFragment fragment, final Bundle savedState) {
        // Stored as a Serializable. fill below is empty, so this class never reads the saved value
        // back.
        savedState.putSerializable(ACTIVATED_SUBSCRIPTION_KEY, fragment.getActivatedSubscription());
    }

    /**
     * Return whether the given {@link PlanActivationSuccessFragment} instance has been
     * set with a value for {@code activatedSubscription}
     *
     * @param fragment The {@link PlanActivationSuccessFragment} instance to query
     * @return {@code true} if the {@code activatedSubscription} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfActivatedSubscriptionFrom(final PlanActivationSuccessFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle means unset. A key stored with a null model still reports true here.
        return args != null && args.containsKey(ACTIVATED_SUBSCRIPTION_KEY);
    }

    /**
     * Get {@code activatedSubscription} from the {@link PlanActivationSuccessFragment} instance
     *
     * @param fragment The {@link PlanActivationSuccessFragment} instance to query
     * @return The current value of {@code activatedSubscription}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfActivatedSubscriptionFrom(PlanActivationSuccessFragment)
     */
    public static SubscriptionOptionModel getValueOfActivatedSubscriptionFrom(final PlanActivationSuccessFragment fragment) {
        // Throws NullPointerException without arguments. Throws ClassCastException if something
        // other than a SubscriptionOptionModel sits under the key. Returns null if the key is
        // absent.
        return (SubscriptionOptionModel) fragment.getArguments().getSerializable(ACTIVATED_SUBSCRIPTION_KEY);
    }

    /**
     * Creates a new instance of the {@link PlanActivationSuccessFragment} using the
     * provided parameters.
     *
     * @param activatedSubscription SubscriptionOptionModel param to be passed to created {@link PlanActivationSuccessFragment}
     * @return A new instance of the {@link PlanActivationSuccessFragment}
     */
    public static PlanActivationSuccessFragment newInstance(final SubscriptionOptionModel activatedSubscription) {
        PlanActivationSuccessFragment f = new PlanActivationSuccessFragment();
        Bundle args = new Bundle();
        // Must match ACTIVATED_SUBSCRIPTION_KEY exactly, or the lookup methods above miss the
        // value.
        args.putSerializable("com.elbedor.fi.fragment.activatedSubscriptionStarterKey", activatedSubscription);
        f.setArguments(args);
        return f;
    }

    /**
     * Field filler
     */
    public static void fill(final PlanActivationSuccessFragment f, final Bundle state) {
        // empty
    }
}
