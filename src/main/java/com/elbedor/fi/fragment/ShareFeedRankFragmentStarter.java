package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.FeedRankModel;

/**
 * Field injector for {@link com.elbedor.fi.fragment.ShareFeedRankFragment}
 *
 * Use {@link #newInstance(FeedRankModel)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class ShareFeedRankFragmentStarter {

    /**
     * Bundle key for feedRank in both arguments and saved state. newInstance repeats the literal,
     * so keep them identical.
     */
    private static final String FEED_RANK_KEY = "com.elbedor.fi.fragment.feedRankStarterKey";

    /**
     * Field saver
     */
    public static void save(final ShareFeedRankFragment fragment, final Bundle savedState) {
        // Stored as a Serializable. fill is empty, so this class never restores it.
        savedState.putSerializable(FEED_RANK_KEY, fragment.getFeedRank());
    }

    /**
     * Return whether the given {@link ShareFeedRankFragment} instance has been
     * set with a value for {@code feedRank}
     *
     * @param fragment The {@link ShareFeedRankFragment} instance to query
     * @return {@code true} if the {@code feedRank} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfFeedRankFrom(final ShareFeedRankFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null model counts as set.
        return args != null && args.containsKey(FEED_RANK_KEY);
    }

    /**
     * Get {@code feedRank} from the {@link ShareFeedRankFragment} instance
     *
     * @param fragment The {@link ShareFeedRankFragment} instance to query
     * @return The current value of {@code feedRank}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfFeedRankFrom(ShareFeedRankFragment)
     */
    public static FeedRankModel getValueOfFeedRankFrom(final ShareFeedRankFragment fragment) {
        // Throws NullPointerException without arguments and ClassCastException if the value is not
        // a FeedRankModel. Returns null if the key is absent.
        return (FeedRankModel) fragment.getArguments().getSerializable(FEED_RANK_KEY);
    }

    /**
     * Creates a new instance of the {@link ShareFeedRankFragment} using the
     * provided parameters.
     *
     * @param feedRank FeedRankModel param to be passed to created {@link ShareFeedRankFragment}
     * @return A new instance of the {@link ShareFeedRankFragment}
     */
    public static ShareFeedRankFragment newInstance(final FeedRankModel feedRank) {
        ShareFeedRankFragment f = new ShareFeedRankFragment();
        Bundle args = new Bundle();
        // Must equal FEED_RANK_KEY, or the lookups miss the value.
        args.putSerializable("com.elbedor.fi.fragment.feedRankStarterKey", feedRank);
        f.setArguments(args);
        return f;
    }

    /**
     * Field filler
     */
    public static void fill(final ShareFeedRankFragment f, final Bundle state) {
        // empty
    }
}
