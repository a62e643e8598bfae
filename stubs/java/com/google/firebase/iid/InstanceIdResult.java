package com.google.firebase.iid;

/**
 * Stands in for Firebase's InstanceIdResult: the token that names this app install to the push
 * server.
 */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
