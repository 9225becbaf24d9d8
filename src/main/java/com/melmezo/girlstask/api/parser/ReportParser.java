/*
 * Builds a ReportResponse from the reply to a report upload, taking its lastsubmit time and its
 * total.
 */
package com.melmezo.girlstask.api.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melmezo.girlstask.api.response.ReportResponse;
import com.melmezo.girlstask.utils.NetworkUtils;

import java.lang.reflect.Type;

public class ReportParser implements JsonDeserializer<ReportResponse>{
    @Override
    public ReportResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        ReportResponse reportResponse = new ReportResponse();
        reportResponse.lastSubmit = NetworkUtils.getStringSafely(jsonObject.get("lastsubmit"));
        // total is read directly, so the key must be present and numeric or the parse fails.
        reportResponse.total = jsonObject.get("total").getAsInt();
        return reportResponse;
    }
}
