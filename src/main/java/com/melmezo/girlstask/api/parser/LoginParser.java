/*
 * Builds a LoginResponse from the login reply. id, username and auth_token are read directly and
 * must be present and non-null, while event goes through NetworkUtils.getIntSafely.
 */
package com.melmezo.girlstask.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melmezo.girlstask.api.response.LoginResponse;
import com.melmezo.girlstask.utils.NetworkUtils;

import java.lang.reflect.Type;

public class LoginParser implements JsonDeserializer<LoginResponse> {
    @Override
    public LoginResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.id = jsonObject.get("id").getAsInt();
        loginResponse.username = jsonObject.get("username").getAsString();
        loginResponse.event = NetworkUtils.getIntSafely(jsonObject.get("event"));
        // auth_token becomes token; once it is stored under R.string.token_key, ApiHelper's
        // interceptor sends it as "Token <value>".
        loginResponse.token = jsonObject.get("auth_token").getAsString();
        return loginResponse;
    }
}
