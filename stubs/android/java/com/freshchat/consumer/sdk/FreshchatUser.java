// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatUser (the chat user's details).
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    private String firstName, email, phoneCountryCode, phone;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
    }
}
