/*
 * Launches SearchPacksActivity with a bare explicit Intent. The screen takes no arguments, so fill
 * and save are no-op hooks with the same signatures as the other starters in this package.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class SearchPacksActivityStarter {

    public static void fill(SearchPacksActivity activity, Bundle bundle) {
    }

    public static void save(SearchPacksActivity activity, Bundle bundle) {
    }

    /**
     * Returning the Intent instead of starting it lets a caller add extras or flags first, which
     * is what startWithFlags does.
     */
    public static Intent getIntent(Context caller) {
        Intent intent = new Intent(caller, SearchPacksActivity.class);
        return intent;
    }

    public static void start(Context caller) {
        caller.startActivity(SearchPacksActivityStarter.getIntent(caller));
    }

    public static void startWithFlags(Context caller, int flags) {
        Intent intent = SearchPacksActivityStarter.getIntent(caller);
        intent.addFlags(flags);
        caller.startActivity(intent);
    }
}
