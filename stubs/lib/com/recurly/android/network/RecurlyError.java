// Stand-in for the Recurly card SDK's error (com.recurly.android.network.RecurlyError).
package com.recurly.android.network;

public class RecurlyError extends Exception {

    public RecurlyError(String message) {
        super(message);
    }
}
