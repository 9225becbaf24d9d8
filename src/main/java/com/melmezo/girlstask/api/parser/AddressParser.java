/*
 * Gson deserializer that turns a JSON reply holding a "results" array into an AddressResponse,
 * reading only the first entry's formatted_address through NetworkUtils.getStringSafely.
 */
package com.melmezo.girlstask.api.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.melmezo.girlstask.api.response.AddressResponse;
import com.melmezo.girlstask.utils.NetworkUtils;

import java.lang.reflect.Type;

/**
 * Takes the geocoder's first result's formatted_address; with no result the address stays null.
 */
public class AddressParser implements JsonDeserializer<AddressResponse> {
    @Override
    public AddressResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonArray yields null when the reply has no "results" key, which the check below
        // treats the same as an empty array.
        JsonArray results = json.getAsJsonObject().getAsJsonArray("results");
        AddressResponse addressResponse = new AddressResponse();
        if (results != null && results.size() > 0) {
            // A first result without formatted_address gives "" rather than null, so
            // {"results":[{}]} and {"results":[]} end differently.
            addressResponse.address = NetworkUtils.getStringSafely(results.get(0).getAsJsonObject().get("formatted_address"));
        }
        return addressResponse;
    }
}
