/*
 * Builds the explicit intent that opens AccountActivity with one serialized AccountModel extra,
 * starts it with or without added flags, and lets the activity read that account back or save it
 * into its instance-state bundle under the same key.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.AccountModel;

public final class AccountActivityStarter {
    private static final String ACCOUNT_KEY = "com.elbedor.fi.activity.accountStarterKey";

    public static void fill(com.elbedor.fi.activity.AccountActivity activity, Bundle savedInstanceState) {
    }

    public static void save(com.elbedor.fi.activity.AccountActivity activity, Bundle bundle) {
        bundle.putSerializable("com.elbedor.fi.activity.accountStarterKey", activity.getAccount());
    }

    /**
     * False when the activity has no intent or the intent lacks the account extra; check this
     * before getValueOfAccountFrom, which dereferences the intent directly.
     */
    public static boolean isFilledValueOfAccountFrom(com.elbedor.fi.activity.AccountActivity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra("com.elbedor.fi.activity.accountStarterKey");
    }

    public static AccountModel getValueOfAccountFrom(com.elbedor.fi.activity.AccountActivity activity) {
        return (AccountModel) activity.getIntent().getSerializableExtra("com.elbedor.fi.activity.accountStarterKey");
    }

    public static Intent getIntent(Context context, AccountModel account) {
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra("com.elbedor.fi.activity.accountStarterKey", account);
        return intent;
    }

    public static void start(Context context, AccountModel account) {
        context.startActivity(getIntent(context, account));
    }

    /**
     * The flags are added to the intent from getIntent, e.g. FLAG_ACTIVITY_NEW_TASK when the
     * context is not an activity.
     */
    public static void startWithFlags(Context context, AccountModel account, int flags) {
        Intent intent = getIntent(context, account);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
