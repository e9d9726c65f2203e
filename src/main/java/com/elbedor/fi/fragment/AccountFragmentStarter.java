package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.AccountModel;

/**
 * Field injector for {@link com.elbedor.fi.fragment.AccountFragment}
 *
 * Use {@link #newInstance(AccountModel)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class AccountFragmentStarter {

    private static final String ACCOUNT_KEY = "com.elbedor.fi.fragment.accountStarterKey";

    /**
     * Field filler
     */
    public static void fill(final AccountFragment f, final Bundle state) {
        // empty
    }

    /**
     * Field saver
     */
    public static void save(final AccountFragment fragment, final Bundle savedState) {
        savedState.putSerializable(ACCOUNT_KEY, fragment.getAccount());
    }

    /**
     * Return whether the given {@link AccountFragment} instance has been
     * set with a value for {@code account}
     *
     * @param fragment The {@link AccountFragment} instance to query
     * @return {@code true} if the {@code account} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfAccountFrom(final AccountFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(ACCOUNT_KEY);
    }

    /**
     * Get {@code account} from the {@link AccountFragment} instance
     *
     * @param fragment The {@link AccountFragment} instance to query
     * @return The current value of {@code account}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfAccountFrom(AccountFragment)
     */
    public static AccountModel getValueOfAccountFrom(final AccountFragment fragment) {
        return (AccountModel) fragment.getArguments().getSerializable(ACCOUNT_KEY);
    }

    /**
     * Creates a new instance of the {@link AccountFragment} using the
     * provided parameters.
     *
     * @param account AccountModel param to be passed to created {@link AccountFragment}
     * @return A new instance of the {@link AccountFragment}
     */
    public static AccountFragment newInstance(final AccountModel account) {
        AccountFragment f = new AccountFragment();
        Bundle args = new Bundle();
        args.putSerializable(ACCOUNT_KEY, account);
        f.setArguments(args);
        return f;
    }
}
