package com.zenrivio.android.vpn.result.data;

import com.google.gson.annotations.SerializedName;

public class User {
    private Subscriber subscriber;

    /**
     * Gson fills this from the JSON key "access_token". The subscriber field has no annotation, so
     * its JSON key is the field name itself.
     */
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public String toString() {
        return "User{" +
                "subscriber=" + subscriber +
                ", accessToken='" + accessToken + '\'' +
                '}';
    }
}
