// Stand-in for the Recurly card SDK's billing address (com.recurly.android.model.Address).
package com.recurly.android.model;

public class Address {

    private String address1;
    private String address2;
    private String city;
    private String state;
    private String postalCode;
    private String country;

    public static class Builder {

        private final Address address = new Address();

        public void setAddress1(String address1) {
            address.address1 = address1;
        }

        public void setAddress2(String address2) {
            address.address2 = address2;
        }

        public void setCity(String city) {
            address.city = city;
        }

        public void setState(String state) {
            address.state = state;
        }

        public void setPostalCode(String postalCode) {
            address.postalCode = postalCode;
        }

        public void setCountry(String country) {
            address.country = country;
        }

        public Address build() {
            return address;
        }
    }
}
