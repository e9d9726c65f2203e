package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.PackModel;
import com.elbedor.fi.model.PetWithRankingModel;

import java.util.ArrayList;

/**
 * Field injector for {@link com.elbedor.fi.fragment.SharePackRankingFragment}
 *
 * Use {@link #newInstance(PackModel, PetWithRankingModel, ArrayList)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class SharePackRankingFragmentStarter {

    /**
     * Bundle key for pack, used in both arguments and saved state.
     */
    private static final String PACK_KEY = "com.elbedor.fi.fragment.packStarterKey";

    /**
     * Bundle key for featuredRanking, used in both arguments and saved state.
     */
    private static final String FEATURED_RANKING_KEY = "com.elbedor.fi.fragment.featuredRankingStarterKey";

    /**
     * Bundle key for otherRankings. The list is stored whole as one Serializable.
     */
    private static final String OTHER_RANKINGS_KEY = "com.elbedor.fi.fragment.otherRankingsStarterKey";

    /**
     * Field saver
     */
    public static void save(final SharePackRankingFragment fragment, final Bundle savedState) {
        // All three values are written, including nulls. fill is empty, so this class restores
        // none of them.
        savedState.putSerializable(PACK_KEY, fragment.getPack());
        savedState.putSerializable(FEATURED_RANKING_KEY, fragment.getFeaturedRanking());
        savedState.putSerializable(OTHER_RANKINGS_KEY, fragment.getOtherRankings());
    }

    /**
     * Return whether the given {@link SharePackRankingFragment} instance has been
     * set with a value for {@code pack}
     *
     * @param fragment The {@link SharePackRankingFragment} instance to query
     * @return {@code true} if the {@code pack} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfPackFrom(final SharePackRankingFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null value counts as set.
        return args != null && args.containsKey(PACK_KEY);
    }

    /**
     * Get {@code pack} from the {@link SharePackRankingFragment} instance
     *
     * @param fragment The {@link SharePackRankingFragment} instance to query
     * @return The current value of {@code pack}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfPackFrom(SharePackRankingFragment)
     */
    public static PackModel getValueOfPackFrom(final SharePackRankingFragment fragment) {
        // Throws NullPointerException without arguments and ClassCastException on a foreign type.
        // Returns null if the key is absent.
        return (PackModel) fragment.getArguments().getSerializable(PACK_KEY);
    }

    /**
     * Return whether the given {@link SharePackRankingFragment} instance has been
     * set with a value for {@code featuredRanking}
     *
     * @param fragment The {@link SharePackRankingFragment} instance to query
     * @return {@code true} if the {@code featuredRanking} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfFeaturedRankingFrom(final SharePackRankingFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null value counts as set.
        return args != null && args.containsKey(FEATURED_RANKING_KEY);
    }

    /**
     * Get {@code featuredRanking} from the {@link SharePackRankingFragment} instance
     *
     * @param fragment The {@link SharePackRankingFragment} instance to query
     * @return The current value of {@code featuredRanking}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfFeaturedRankingFrom(SharePackRankingFragment)
     */
    public static PetWithRankingModel getValueOfFeaturedRankingFrom(final SharePackRankingFragment fragment) {
        // Throws NullPointerException without arguments and ClassCastException if the value is not
        // a PetWithRankingModel.
        return (PetWithRankingModel) fragment.getArguments().getSerializable(FEATURED_RANKING_KEY);
    }

    /**
     * Return whether the given {@link SharePackRankingFragment} instance has been
     * set with a value for {@code otherRankings}
     *
     * @param fragment The {@link SharePackRankingFragment} instance to query
     * @return {@code true} if the {@code otherRankings} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfOtherRankingsFrom(final SharePackRankingFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null list counts as set.
        return args != null && args.containsKey(OTHER_RANKINGS_KEY);
    }

    /**
     * Get {@code otherRankings} from the {@link SharePackRankingFragment} instance
     *
     * @param fragment The {@link SharePackRankingFragment} instance to query
     * @return The current value of {@code otherRankings}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfOtherRankingsFrom(SharePackRankingFragment)
     */
    public static ArrayList<PetWithRankingModel> getValueOfOtherRankingsFrom(final SharePackRankingFragment fragment) {
        // The cast to a parameterized list is unchecked, so a wrong element type surfaces only
        // when an element is read. Throws NullPointerException without arguments.
        return (ArrayList<PetWithRankingModel>) fragment.getArguments()
            .getSerializable(OTHER_RANKINGS_KEY);
    }

    /**
     * Creates a new instance of the {@link SharePackRankingFragment} using the
     * provided parameters.
     *
     * @param pack PackModel param to be passed to created {@link SharePackRankingFragment}
     * @param featuredRanking PetWithRankingModel param to be passed to created {@link SharePackRankingFragment}
     * @param otherRankings ArrayList<PetWithRankingModel> param to be passed to created {@link SharePackRankingFragment}
     * @return A new instance of the {@link SharePackRankingFragment}
     */
    public static SharePackRankingFragment newInstance(final PackModel pack,
            final PetWithRankingModel featuredRanking, final ArrayList<PetWithRankingModel> otherRankings) {
        SharePackRankingFragment f = new SharePackRankingFragment();
        Bundle args = new Bundle();
        // These literals must equal PACK_KEY, FEATURED_RANKING_KEY and OTHER_RANKINGS_KEY, or the
        // getters and isFilled checks miss the values.
        args.putSerializable("com.elbedor.fi.fragment.packStarterKey", pack);
        args.putSerializable("com.elbedor.fi.fragment.featuredRankingStarterKey", featuredRanking);
        args.putSerializable("com.elbedor.fi.fragment.otherRankingsStarterKey", otherRankings);
        f.setArguments(args);
        return f;
    }

    /**
     * Field filler
     */
    public static void fill(final SharePackRankingFragment f, final Bundle state) {
        // empty
    }
}
