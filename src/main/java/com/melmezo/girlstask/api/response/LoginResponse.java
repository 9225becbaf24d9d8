/*
 * Carries login results: user id, username, token and an event id held as an Integer, so it can be
 * null.
 */
package com.melmezo.girlstask.api.response;

public class LoginResponse {

    public int id;

    public String username;

    public String token;

    public Integer event;


}
