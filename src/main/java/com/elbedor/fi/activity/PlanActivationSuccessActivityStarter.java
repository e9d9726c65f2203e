/*
 * Opens PlanActivationSuccessActivity with the activated subscription option as a serializable
 * extra, and reads it back inside that activity. getIntent is the single place the extra is
 * written, and the start methods only add flags and launch. save stores the activity's current
 * subscription in a state bundle under the same key, and fill leaves that bundle unread.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.SubscriptionOptionModel;

public final class PlanActivationSuccessActivityStarter {

    private static final String ACTIVATED_SUBSCRIPTION_KEY = "com.elbedor.fi.activity.activatedSubscriptionStarterKey";

    public static void fill(final PlanActivationSuccessActivity activity, final Bundle savedInstanceState) {
    }

    public static void save(final PlanActivationSuccessActivity activity, final Bundle bundle) {
        // putSerializable matches the serializable extra, so the same cast works on either source.
        bundle.putSerializable(ACTIVATED_SUBSCRIPTION_KEY, activity.getActivatedSubscription());
    }

    public static boolean isFilledValueOfActivatedSubscriptionFrom(final PlanActivationSuccessActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(ACTIVATED_SUBSCRIPTION_KEY);
    }

    public static SubscriptionOptionModel getValueOfActivatedSubscriptionFrom(final PlanActivationSuccessActivity activity) {
        // Returns null when absent; the cast assumes the value under this key is a
        // SubscriptionOptionModel, as getIntent stores it.
        return (SubscriptionOptionModel) activity.getIntent().getSerializableExtra(ACTIVATED_SUBSCRIPTION_KEY);
    }

    public static Intent getIntent(final Context context, final SubscriptionOptionModel activatedSubscription) {
        Intent intent = new Intent(context, PlanActivationSuccessActivity.class);
        intent.putExtra(ACTIVATED_SUBSCRIPTION_KEY, activatedSubscription);
        return intent;
    }

    public static void start(final Context context, final SubscriptionOptionModel activatedSubscription) {
        context.startActivity(getIntent(context, activatedSubscription));
    }

    public static void startWithFlags(final Context context, final SubscriptionOptionModel activatedSubscription, int flags) {
        Intent intent = getIntent(context, activatedSubscription);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}
