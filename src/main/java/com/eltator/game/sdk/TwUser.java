/*
 * Holds the signed-in user's name and login token, both fixed at construction; ExampleGame builds
 * one after the one-click login.
 */
package com.eltator.game.sdk;

public class TwUser {
    private final String username;
    private final String token;

    public TwUser(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
