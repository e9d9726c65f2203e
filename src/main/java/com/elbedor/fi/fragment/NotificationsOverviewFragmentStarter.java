/*
 * Creates a NotificationsOverviewFragment that takes no arguments, and fill and save are empty
 * because no value is carried or saved.
 */
package com.elbedor.fi.fragment;

import android.os.Bundle;

public final class NotificationsOverviewFragmentStarter {
  public static void fill(NotificationsOverviewFragment fragment, Bundle savedInstanceState) {
  }

  public static void save(NotificationsOverviewFragment fragment, Bundle bundle) {
  }

  public static NotificationsOverviewFragment newInstance() {
    return new NotificationsOverviewFragment();
  }
}
