/*
 * Opens SplashActivity through an Intent with no arguments. With no extras to pass or keep, fill
 * and save do nothing, and only start and startWithFlags have an effect.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class SplashActivityStarter {

    public static void fill(SplashActivity activity, Bundle bundle) {
    }

    public static void save(SplashActivity activity, Bundle bundle) {
    }

    public static Intent getIntent(Context caller) {
        Intent intent = new Intent(caller, SplashActivity.class);
        return intent;
    }

    public static void start(Context caller) {
        caller.startActivity(SplashActivityStarter.getIntent(caller));
    }

    /**
     * addFlags ORs the given bits in, so several flags can be passed at once, combined with |.
     */
    public static void startWithFlags(Context caller, int flags) {
        Intent intent = SplashActivityStarter.getIntent(caller);
        intent.addFlags(flags);
        caller.startActivity(intent);
    }
}
