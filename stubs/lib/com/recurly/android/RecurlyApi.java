// Stand-in for the Recurly card SDK's API (com.recurly.android.RecurlyApi): a billing stand-in that refuses card
// tokenization (unpaid).
package com.recurly.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.recurly.android.network.RecurlyError;
import com.recurly.android.network.request.CardPaymentRequest;

public class RecurlyApi {

    public static RecurlyApi getInstance(Context context, String publicKey) {
        return new RecurlyApi();
    }

    /**
     * Always fails, unlike the Recurly SDK, which can return a token for the card.
     */
    public void getPaymentToken(CardPaymentRequest request, final TokenResponseHandler handler) {
        new Handler(Looper.getMainLooper()).post(() ->
                handler.onTokenFailure(new RecurlyError("Card tokenization refused: no payment")));
    }

    public interface TokenResponseHandler {

        void onTokenSuccess(String token);

        void onTokenFailure(RecurlyError error);
    }
}
