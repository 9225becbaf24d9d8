/*
 * Parses the event reply and, as side effects, copies its check-in state into Prefs, publishes any
 * survey on SamplingApplication, and replaces the stored EventProduct and EventLocation rows in
 * Realm. A transaction is open from the start. The product block and the location block each
 * commit their clear and then begin a new transaction, and the final commit saves the inserts. A
 * runtime exception cancels only the transaction open at that moment and is rethrown, so Prefs
 * writes and earlier commits stay. The parser needs SamplingApplication.onCreate to have run, for
 * both the default Realm configuration and getInstance.
 */
package com.melmezo.girlstask.api.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.SamplingApplication;
import com.melmezo.girlstask.api.response.EventCheck;
import com.melmezo.girlstask.api.response.EventResponse;
import com.melmezo.girlstask.api.response.SurveyInfoStruct;
import com.melmezo.girlstask.model.realm.EventLocation;
import com.melmezo.girlstask.model.realm.EventProduct;
import com.melmezo.girlstask.utils.NetworkUtils;

import io.realm.Realm;

import java.lang.reflect.Type;

public class EventParser implements JsonDeserializer<EventResponse> {
    @Override
    public EventResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The Realm instance is opened on the parsing thread and closed in finally, since a Realm
        // instance is tied to the thread that opened it.
        Realm realm = Realm.getDefaultInstance();
        try {
            // The transaction begins before any JSON is read, so every later exit path has a
            // transaction for commitTransaction or cancelTransaction to end.
            realm.beginTransaction();

            JsonObject jsonObject = json.getAsJsonObject();
            EventResponse eventResponse = new EventResponse();


            // These fields use direct getAs* calls, so each must be present and non-null or the
            // whole parse fails.
            eventResponse.id = jsonObject.get("id").getAsInt();
            eventResponse.title = jsonObject.get("title").getAsString();
            eventResponse.description = jsonObject.get("description").getAsString();
            eventResponse.videoUrl = jsonObject.get("videourl").getAsString();
            eventResponse.pdfUrl = jsonObject.get("pdfurl").getAsString();
            eventResponse.objectiveDayCount = NetworkUtils.getIntSafely(jsonObject.get("eventuser_objective_day"));


            EventCheck eventCheck = new EventCheck();
            // eventcheck must be an object, and completeflag and brief_opened inside it must be
            // booleans.
            JsonObject eventObject = jsonObject.getAsJsonObject("eventcheck");
            eventCheck.quantity = NetworkUtils.getStringSafely(eventObject.get("quantity"));
            eventCheck.target = NetworkUtils.getStringSafely(eventObject.get("target"));
            eventCheck.completeFlag = eventObject.get("completeflag").getAsBoolean();
            eventCheck.briefOpened = eventObject.get("brief_opened").getAsBoolean();
            eventCheck.checkinTime = NetworkUtils.getStringSafely(eventObject.get("checkintime"));
            eventCheck.checkoutTime = NetworkUtils.getStringSafely(eventObject.get("checkouttime"));

            String lastsubmit = NetworkUtils.getStringSafely(eventObject.get("lastsubmit"));
            // The check-in id comes from the nested eventcheck object, not from the top-level id.
            int checkinId = NetworkUtils.getIntSafely(eventObject.get("id"));
            eventResponse.eventCheck = eventCheck;

            eventResponse.total = NetworkUtils.getIntSafely(jsonObject.get("total"));
            // A completed event stores the submit and check-out times and removes the check-in
            // time and location name. An open event stores the check-in id and time and removes
            // the check-out keys.
            if(eventCheck.completeFlag){
                Prefs.setStringProperty(SamplingApplication.getInstance(), R.string.lastSubmitTime, lastsubmit);
                Prefs.setStringProperty(SamplingApplication.getInstance(), R.string.checkOutTime, eventCheck.checkoutTime);
                // This branch runs only when completeFlag is true, so the value stored here is
                // always true.
                Prefs.setBooleanProperty(SamplingApplication.getInstance(), R.string.isCheckout, eventCheck.completeFlag);

                Prefs.clearPreferences(SamplingApplication.getInstance(), R.string.checkInTime);
                Prefs.clearPreferences(SamplingApplication.getInstance(), R.string.locationName);
            }else {
                Prefs.setIntProperty(SamplingApplication.getInstance(), R.string.checkInId, checkinId);
                Prefs.setStringProperty(SamplingApplication.getInstance(), R.string.checkInTime, eventCheck.checkinTime);

                Prefs.clearPreferences(SamplingApplication.getInstance(), R.string.checkOutTime);
                Prefs.clearPreferences(SamplingApplication.getInstance(), R.string.isCheckout);
            }


            SurveyInfoStruct trace = null;
            // A missing survey_trace key throws here, because get returns null; only an explicit
            // JSON null skips the survey.
            if(!jsonObject.get("survey_trace").isJsonNull()){
                trace = new SurveyInfoStruct();
                trace.initWithJsonData(jsonObject.getAsJsonObject("survey_trace"));
            }
            // When there is no survey, the previous survey id in Prefs and
            // SamplingApplication.surveyInfo are left unchanged.
            if(trace != null){
                eventResponse.survey = trace;

                Prefs.setIntProperty(SamplingApplication.getInstance(), R.string.survayId, trace.iSurveyID);
                SamplingApplication.surveyInfo = trace;
            }




            JsonArray productArray = jsonObject.getAsJsonArray("product");


            if(realm.where(EventProduct.class).findAll() != null){
                realm.where(EventProduct.class).findAll().clear();
                // The clear is committed on its own. If parsing fails later, the cancel undoes
                // only the work done since this point, so the table can be left empty.
                realm.commitTransaction();

                realm.beginTransaction();
            }

            if (productArray.size() == 0) {
               // An empty array still leaves one EventProduct row with default field values.
               realm.createObject(EventProduct.class);
            } else {
                for (int i = 0; i < productArray.size(); i++) {
                    JsonObject productObject = productArray.get(i).getAsJsonObject();
                    EventProduct eventProduct = new EventProduct();
                    eventProduct.setId(productObject.get("id").getAsInt());
                    eventProduct.setName(productObject.get("name").getAsString());
                    eventProduct.setBrand(productObject.get("brand").getAsString());
                    eventProduct.setFormat(productObject.get("format").getAsString());
                    // copyToRealmOrUpdate matches on the primary key, so an id repeated in the
                    // array overwrites the earlier row instead of adding a second one.
                    realm.copyToRealmOrUpdate(eventProduct);
                }
            }


            JsonArray locationArray = jsonObject.getAsJsonArray("location");

            if(realm.where(EventLocation.class).findAll() != null){
                realm.where(EventLocation.class).findAll().clear();
                realm.commitTransaction();

                realm.beginTransaction();
            }

            if (locationArray.size() == 0) {
               // An empty array leaves one placeholder EventLocation row, matching the product
               // handling.
               realm.createObject(EventLocation.class);
            } else {
                for (int i = 0; i < locationArray.size(); i++) {
                    JsonObject locationObject = locationArray.get(i).getAsJsonObject();
                    EventLocation eventLocation = new EventLocation();
                    eventLocation.setId(locationObject.get("id").getAsInt());
                    eventLocation.setName(locationObject.get("name").getAsString());
                    eventLocation.setCity(locationObject.get("city").getAsString());
                    eventLocation.setAddress(locationObject.get("address").getAsString());
                    eventLocation.setLongitude(NetworkUtils.getDoubleSafely(locationObject.get("longitude")));
                    eventLocation.setLatitude(NetworkUtils.getDoubleSafely(locationObject.get("latitude")));


                    realm.copyToRealmOrUpdate(eventLocation);
                }
            }
            // This commit saves the inserted locations and products, since the clears were
            // committed earlier.
            realm.commitTransaction();
            return eventResponse;
        } catch (RuntimeException e) {
            // A missing or null field ends the parse; the open write transaction is dropped.
            realm.cancelTransaction();
            throw e;
        } finally {
            // Runs on every path, including the normal return.
            realm.close();
        }
    }
}
