// Stand-in for the Recurly card SDK's API (com.recurly.android.RecurlyApi): a billing stand-in that refuses card
// tokenization (unpaid) unless a test sets a token with setTestToken.
package com.recurly.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.recurly.android.network.RecurlyError;
import com.recurly.android.network.request.CardPaymentRequest;

public class RecurlyApi {

    private static String testToken;

    public static void setTestToken(String token) {
        testToken = token;
    }

    public static RecurlyApi getInstance(Context context, String publicKey) {
        return new RecurlyApi();
    }

    public void getPaymentToken(CardPaymentRequest request, final TokenResponseHandler handler) {
        final String token = testToken;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) {
                handler.onTokenFailure(new RecurlyError("Card tokenization refused: no payment"));
            } else {
                handler.onTokenSuccess(token);
            }
        });
    }

    public interface TokenResponseHandler {

        void onTokenSuccess(String token);

        void onTokenFailure(RecurlyError error);
    }
}
