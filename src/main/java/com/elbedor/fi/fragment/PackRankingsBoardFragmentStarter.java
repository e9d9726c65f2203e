/*
 * Sets up a PackRankingsBoardFragment with a pack id and a PackAgeFilter in its arguments and
 * reads them back. The filter goes through putSerializable, so it is stored as a Serializable
 * object and cast back in getValueOfAgeFilterFrom. save copies both current values into a state
 * Bundle, and fill is empty.
 */
package com.elbedor.fi.fragment;

import android.os.Bundle;

public final class PackRankingsBoardFragmentStarter {
  /**
   * This is the same string as PackFragmentStarter's key, with no clash, since the key only lives
   * in this fragment's own Bundle.
   */
  private static final String PACK_ID_KEY = "com.elbedor.fi.fragment.packIdStarterKey";

  private static final String AGE_FILTER_KEY = "com.elbedor.fi.fragment.ageFilterStarterKey";

  public static void fill(PackRankingsBoardFragment fragment, Bundle savedInstanceState) {
  }

  public static void save(PackRankingsBoardFragment fragment, Bundle bundle) {
    bundle.putString(PACK_ID_KEY, fragment.getPackId());
    bundle.putSerializable(AGE_FILTER_KEY, fragment.getAgeFilter());
  }

  public static boolean isFilledValueOfPackIdFrom(PackRankingsBoardFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(PACK_ID_KEY);
  }

  public static String getValueOfPackIdFrom(PackRankingsBoardFragment fragment) {
    return fragment.getArguments().getString(PACK_ID_KEY);
  }

  public static boolean isFilledValueOfAgeFilterFrom(PackRankingsBoardFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(AGE_FILTER_KEY);
  }

  public static com.elbedor.fi.graphql.type.PackAgeFilter getValueOfAgeFilterFrom(
      PackRankingsBoardFragment fragment) {
    // A null filter passed to newInstance reads back as null here, while
    // isFilledValueOfAgeFilterFrom still reports true.
    return (com.elbedor.fi.graphql.type.PackAgeFilter) fragment.getArguments().getSerializable(AGE_FILTER_KEY);
  }

  public static PackRankingsBoardFragment newInstance(String packId,
      com.elbedor.fi.graphql.type.PackAgeFilter ageFilter) {
    final PackRankingsBoardFragment fragment = new PackRankingsBoardFragment();
    final Bundle bundle = new Bundle();
    bundle.putString(PACK_ID_KEY, packId);
    bundle.putSerializable(AGE_FILTER_KEY, ageFilter);
    fragment.setArguments(bundle);
    return fragment;
  }
}
