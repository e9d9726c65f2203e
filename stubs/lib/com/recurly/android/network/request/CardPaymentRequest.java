// Stand-in for the Recurly card SDK's card tokenization request (com.recurly.android.network.request.CardPaymentRequest).
package com.recurly.android.network.request;

import com.recurly.android.model.Address;

public class CardPaymentRequest {

    private String firstName;
    private String lastName;
    private String number;
    private String cvv;
    private int expirationMonth;
    private int expirationYear;
    private Address billingAddress;

    public static class Builder {

        private final CardPaymentRequest request = new CardPaymentRequest();

        public void setFirstName(String firstName) {
            request.firstName = firstName;
        }

        public void setLastName(String lastName) {
            request.lastName = lastName;
        }

        public void setNumber(String number) {
            request.number = number;
        }

        public void setCvv(String cvv) {
            request.cvv = cvv;
        }

        public void setExpirationMonth(int expirationMonth) {
            request.expirationMonth = expirationMonth;
        }

        public void setExpirationYear(int expirationYear) {
            request.expirationYear = expirationYear;
        }

        public void setBillingAddress(Address billingAddress) {
            request.billingAddress = billingAddress;
        }

        public CardPaymentRequest build() {
            return request;
        }
    }
}
