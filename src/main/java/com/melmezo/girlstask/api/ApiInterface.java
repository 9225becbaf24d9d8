/*
 * Declares the HTTP API for Retrofit 1. On each method, the annotations give the verb, the path
 * and how each argument is sent: form field, path segment, query string, JSON body or multipart
 * file. Methods that take a Callback return void and run asynchronously, while methods that return
 * a value run synchronously on the caller's thread. The report and survey-answer calls are
 * declared in both forms over the same paths.
 */
package com.melmezo.girlstask.api;

import com.melmezo.girlstask.api.response.AddressResponse;
import com.melmezo.girlstask.api.response.CheckInResponse;
import com.melmezo.girlstask.api.response.CheckOutResponse;
import com.melmezo.girlstask.api.response.EventResponse;
import com.melmezo.girlstask.api.response.LoginResponse;
import com.melmezo.girlstask.api.response.ReportResponse;
import com.melmezo.girlstask.model.local.AnswerSurvey;
import com.melmezo.girlstask.model.local.CheckIn;
import com.melmezo.girlstask.model.local.CheckOut;
import com.melmezo.girlstask.model.local.Report;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface ApiInterface {
    /**
     * Credentials are sent as a form-encoded body rather than JSON, and LoginParser reads the
     * reply.
     */
    @FormUrlEncoded
    @POST("/login/")
    void login(@Field("username") String username, @Field("password") String password, Callback<LoginResponse> callback);

    /**
     * {pk} is filled from id; for example, id 7 requests /event/7/.
     */
    @GET("/event/{pk}/")
    void getEvent(@Path("pk") int id, Callback<EventResponse> callback);

    /**
     * The path is relative to the helper's endpoint; on the maps base URL this is the Google
     * Geocoding JSON call, where latlng is "lat,lng".
     */
    @GET("/geocode/json")
    void getAddress(@Query("latlng") String latLng,@Query("sensor") String sensor, Callback<AddressResponse> callback);

    /**
     * Reports are keyed by a check-in id, so they need the id that an earlier check-in returned.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/eventcheck/report/{pk}/")
    void sendReport(@Path("pk") int checkInId, @Body Report report, Callback<ReportResponse> responseCallback);

    @Headers({"Content-Type: application/json"})
    @POST("/eventcheck/checkin/")
    void checkIn(@Body CheckIn checkIn, Callback<CheckInResponse> responseCallback);

    /**
     * The file is sent as one multipart part named "file". There is no fixed Content-Type header
     * here, because Retrofit writes the multipart type and boundary itself.
     */
    @Multipart
    @POST("/eventcheck/photo/{pk}/")
    void sendPhoto(@Path("pk") int checkInId, @Part("file") TypedFile photoFile, Callback<Response> callback);

    @Headers({"Content-Type: application/json"})
    @PUT("/eventcheck/checkout/{pk}/")
    void checkOut(@Path("pk") int checkInId, @Body CheckOut checkOut, Callback<CheckOutResponse> checkOutResponseCallback);

    // sync with server
    @Headers({"Content-Type: application/json"})
    @PUT("/eventcheck/report/{pk}/")
    ReportResponse sendReportSync(@Path("pk") int checkInId, @Body Report report);

    /**
     * Returns the raw response; its body is not parsed.
     */
    @Multipart
    @POST("/eventcheck/photo/{pk}/")
    Response sendPhotoSync(@Path("pk") int checkInId, @Part("file") TypedFile photoFile);


    // surveys
    @Headers({"Content-Type: application/json"})
    @POST("/eventcheck/answersurvey/{pk}/")
    void sendAnswers(@Path("pk") int surveyId, @Body AnswerSurvey report, Callback<Response> callback);

    // sync with server
    @Headers({"Content-Type: application/json"})
    @POST("/eventcheck/answersurvey/{pk}/")
    Response sendAnswersSync(@Path("pk") int surveyId, @Body AnswerSurvey report);

}
