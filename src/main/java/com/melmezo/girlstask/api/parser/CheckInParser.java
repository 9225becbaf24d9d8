/*
 * Builds a CheckInResponse from the check-in reply by passing its id, checkintime and lastsubmit
 * fields through NetworkUtils helpers.
 */
package com.melmezo.girlstask.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melmezo.girlstask.api.response.CheckInResponse;
import com.melmezo.girlstask.utils.NetworkUtils;

import java.lang.reflect.Type;

public class CheckInParser implements JsonDeserializer<CheckInResponse> {
    @Override
    public CheckInResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // If the reply is not a JSON object (for example an array or a bare string),
        // getAsJsonObject throws IllegalStateException and nothing is parsed.
        JsonObject jsonObject = json.getAsJsonObject();

        CheckInResponse checkInResponse = new CheckInResponse();

        // The reply's id becomes checkinId, the kind of value the {pk} segment of the report,
        // photo and check-out paths takes.
        checkInResponse.checkinId = NetworkUtils.getIntSafely(jsonObject.get("id"));
        checkInResponse.checkInTime = NetworkUtils.getStringSafely(jsonObject.get("checkintime"));

        checkInResponse.lastSubmit = NetworkUtils.getStringSafely(jsonObject.get("lastsubmit"));

        return checkInResponse;
    }
}
