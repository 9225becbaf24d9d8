/*
 * Builds a CheckOutResponse from the check-out reply: the two time fields are read through
 * NetworkUtils helpers, and the completion flag is read directly.
 */
package com.melmezo.girlstask.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melmezo.girlstask.api.response.CheckOutResponse;
import com.melmezo.girlstask.utils.NetworkUtils;

import java.lang.reflect.Type;

public class CheckOutParser implements JsonDeserializer<CheckOutResponse> {
    @Override
    public CheckOutResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        CheckOutResponse checkOutResponse = new CheckOutResponse();
        checkOutResponse.checkOutTime = NetworkUtils.getStringSafely(jsonObject.get("checkouttime"));
        checkOutResponse.lastSubmit = NetworkUtils.getStringSafely(jsonObject.get("lastsubmit"));

        // completeflag is read directly. A missing key throws NullPointerException and a JSON null
        // throws from getAsBoolean, so the key must be present and boolean.
        checkOutResponse.completeFlag = jsonObject.get("completeflag").getAsBoolean();


        return checkOutResponse;
    }
}
