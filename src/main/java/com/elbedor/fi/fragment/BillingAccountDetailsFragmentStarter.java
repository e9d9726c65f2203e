package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.BillingAccountModel;

/**
 * Field injector for {@link com.elbedor.fi.fragment.BillingAccountDetailsFragment}
 *
 * Use {@link #newInstance(BillingAccountModel)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class BillingAccountDetailsFragmentStarter {

    private static final String BILLING_ACCOUNT_KEY = "com.elbedor.fi.fragment.billingAccountStarterKey";

    /**
     * Field filler
     */
    public static void fill(final BillingAccountDetailsFragment f, final Bundle state) {
        String key;
        if (state != null) {
            key = BILLING_ACCOUNT_KEY;
            if (state.containsKey(key)) {
                f.setBillingAccount((BillingAccountModel) state.getSerializable(key));
            }
        }
    }

    /**
     * Field saver
     */
    public static void save(final BillingAccountDetailsFragment fragment, final Bundle savedState) {
        savedState.putSerializable(BILLING_ACCOUNT_KEY, fragment.getBillingAccount());
    }

    /**
     * Return whether the given {@link BillingAccountDetailsFragment} instance has been
     * set with a value for {@code billingAccount}
     *
     * @param fragment The {@link BillingAccountDetailsFragment} instance to query
     * @return {@code true} if the {@code billingAccount} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfBillingAccountFrom(final BillingAccountDetailsFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(BILLING_ACCOUNT_KEY);
    }

    /**
     * Get {@code billingAccount} from the {@link BillingAccountDetailsFragment} instance
     *
     * @param fragment The {@link BillingAccountDetailsFragment} instance to query
     * @return The current value of {@code billingAccount}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfBillingAccountFrom(BillingAccountDetailsFragment)
     */
    public static BillingAccountModel getValueOfBillingAccountFrom(final BillingAccountDetailsFragment fragment) {
        return (BillingAccountModel) fragment.getArguments().getSerializable(BILLING_ACCOUNT_KEY);
    }

    /**
     * Creates a new instance of the {@link BillingAccountDetailsFragment}.
     *
     * @return A new instance of the {@link BillingAccountDetailsFragment}
     */
    public static BillingAccountDetailsFragment newInstance() {
        return new BillingAccountDetailsFragment();
    }

    /**
     * Creates a new instance of the {@link BillingAccountDetailsFragment} using the
     * provided parameters.
     *
     * @param billingAccount BillingAccountModel param to be passed to created {@link BillingAccountDetailsFragment}
     * @return A new instance of the {@link BillingAccountDetailsFragment}
     */
    public static BillingAccountDetailsFragment newInstance(final BillingAccountModel billingAccount) {
        BillingAccountDetailsFragment f = new BillingAccountDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(BILLING_ACCOUNT_KEY, billingAccount);
        f.setArguments(args);
        return f;
    }
}
