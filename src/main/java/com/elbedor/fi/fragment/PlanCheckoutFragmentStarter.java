package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.BillingAccountModel;
import com.elbedor.fi.model.SubscriptionOptionModel;

/**
 * Field injector for {@link com.elbedor.fi.fragment.PlanCheckoutFragment}
 *
 * Use {@link #newInstance(SubscriptionOptionModel, BillingAccountModel, String)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class PlanCheckoutFragmentStarter {

    /**
     * Bundle key for subscriptionOption. save writes it, but fill never reads it back.
     */
    private static final String SUBSCRIPTION_OPTION_KEY = "com.elbedor.fi.fragment.subscriptionOptionStarterKey";

    /**
     * Bundle key for billingAccount. It is read both from arguments and, by fill, from saved
     * state.
     */
    private static final String BILLING_ACCOUNT_KEY = "com.elbedor.fi.fragment.billingAccountStarterKey";

    /**
     * Bundle key for targetModuleId. It is read both from arguments and, by fill, from saved
     * state.
     */
    private static final String TARGET_MODULE_ID_KEY = "com.elbedor.fi.fragment.targetModuleIdStarterKey";

    /**
     * Field filler
     */
    public static void fill(final PlanCheckoutFragment f, final Bundle state) {
        // Restores only billingAccount and targetModuleId from saved state. subscriptionOption is
        // saved but not restored here. A null state leaves every field as it is.
        String key;
        if (state != null) {
            key = BILLING_ACCOUNT_KEY;
            // The field is left untouched when the key is missing. A key saved with a null value
            // sets the field to null.
            if (state.containsKey(key)) {
                // Throws ClassCastException if the saved value under this key is not a
                // BillingAccountModel.
                f.setBillingAccount((BillingAccountModel) state.getSerializable(key));
            }
        }
        // This block is independent of the one above, so either field can be restored without the
        // other.
        if (state != null) {
            key = TARGET_MODULE_ID_KEY;
            if (state.containsKey(key)) {
                f.setTargetModuleId(state.getString(key));
            }
        }
    }

    /**
     * Field saver
     */
    public static void save(final PlanCheckoutFragment fragment, final Bundle savedState) {
        // All three fields are written, including null ones. Only the last two are read back by
        // fill.
        savedState.putSerializable(SUBSCRIPTION_OPTION_KEY, fragment.getSubscriptionOption());
        savedState.putSerializable(BILLING_ACCOUNT_KEY, fragment.getBillingAccount());
        savedState.putString(TARGET_MODULE_ID_KEY, fragment.getTargetModuleId());
    }

    /**
     * Return whether the given {@link PlanCheckoutFragment} instance has been
     * set with a value for {@code subscriptionOption}
     *
     * @param fragment The {@link PlanCheckoutFragment} instance to query
     * @return {@code true} if the {@code subscriptionOption} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfSubscriptionOptionFrom(final PlanCheckoutFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null value counts as set.
        return args != null && args.containsKey(SUBSCRIPTION_OPTION_KEY);
    }

    /**
     * Get {@code subscriptionOption} from the {@link PlanCheckoutFragment} instance
     *
     * @param fragment The {@link PlanCheckoutFragment} instance to query
     * @return The current value of {@code subscriptionOption}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfSubscriptionOptionFrom(PlanCheckoutFragment)
     */
    public static SubscriptionOptionModel getValueOfSubscriptionOptionFrom(final PlanCheckoutFragment fragment) {
        // Throws NullPointerException without arguments and ClassCastException on a foreign type.
        // Returns null if the key is absent.
        return (SubscriptionOptionModel) fragment.getArguments().getSerializable(SUBSCRIPTION_OPTION_KEY);
    }

    /**
     * Return whether the given {@link PlanCheckoutFragment} instance has been
     * set with a value for {@code billingAccount}
     *
     * @param fragment The {@link PlanCheckoutFragment} instance to query
     * @return {@code true} if the {@code billingAccount} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfBillingAccountFrom(final PlanCheckoutFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(BILLING_ACCOUNT_KEY);
    }

    /**
     * Get {@code billingAccount} from the {@link PlanCheckoutFragment} instance
     *
     * @param fragment The {@link PlanCheckoutFragment} instance to query
     * @return The current value of {@code billingAccount}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfBillingAccountFrom(PlanCheckoutFragment)
     */
    public static BillingAccountModel getValueOfBillingAccountFrom(final PlanCheckoutFragment fragment) {
        // Throws NullPointerException without arguments and ClassCastException on a foreign type.
        // Returns null if the key is absent.
        return (BillingAccountModel) fragment.getArguments().getSerializable(BILLING_ACCOUNT_KEY);
    }

    /**
     * Return whether the given {@link PlanCheckoutFragment} instance has been
     * set with a value for {@code targetModuleId}
     *
     * @param fragment The {@link PlanCheckoutFragment} instance to query
     * @return {@code true} if the {@code targetModuleId} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfTargetModuleIdFrom(final PlanCheckoutFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null value counts as set.
        return args != null && args.containsKey(TARGET_MODULE_ID_KEY);
    }

    /**
     * Get {@code targetModuleId} from the {@link PlanCheckoutFragment} instance
     *
     * @param fragment The {@link PlanCheckoutFragment} instance to query
     * @return The current value of {@code targetModuleId}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfTargetModuleIdFrom(PlanCheckoutFragment)
     */
    public static String getValueOfTargetModuleIdFrom(final PlanCheckoutFragment fragment) {
        // Throws NullPointerException when no arguments exist. Returns null if the key is absent.
        return fragment.getArguments().getString(TARGET_MODULE_ID_KEY);
    }

    /**
     * Creates a new instance of the {@link PlanCheckoutFragment} using the
     * provided parameters.
     *
     * @param subscriptionOption SubscriptionOptionModel param to be passed to created {@link PlanCheckoutFragment}
     * @param billingAccount BillingAccountModel param to be passed to created {@link PlanCheckoutFragment}
     * @param targetModuleId String param to be passed to created {@link PlanCheckoutFragment}
     * @return A new instance of the {@link PlanCheckoutFragment}
     */
    public static PlanCheckoutFragment newInstance(final SubscriptionOptionModel subscriptionOption,
            final BillingAccountModel billingAccount, final String targetModuleId) {
        PlanCheckoutFragment f = new PlanCheckoutFragment();
        Bundle args = new Bundle();
        // These three literals must equal the key constants above, or the getters and fill will
        // not find the values.
        args.putSerializable("com.elbedor.fi.fragment.subscriptionOptionStarterKey", subscriptionOption);
        args.putSerializable("com.elbedor.fi.fragment.billingAccountStarterKey", billingAccount);
        args.putString("com.elbedor.fi.fragment.targetModuleIdStarterKey", targetModuleId);
        f.setArguments(args);
        return f;
    }
}
