/*
 * Wraps a Retrofit 1 RestAdapter bound to one endpoint and forwards each call to the generated
 * ApiInterface proxy. The constructor registers the custom Gson deserializers for six response
 * types and adds an interceptor that puts the saved auth token on every request. Methods that take
 * a Callback run in the background and report through the callback. The Sync methods block the
 * calling thread and return a result or throw, so they must run off the main thread. Each instance
 * has a single endpoint, so the geocoding call and the event API calls need helpers built with
 * different base URLs.
 */
package com.melmezo.girlstask.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.api.parser.AddressParser;
import com.melmezo.girlstask.api.parser.CheckInParser;
import com.melmezo.girlstask.api.parser.CheckOutParser;
import com.melmezo.girlstask.api.parser.EventParser;
import com.melmezo.girlstask.api.parser.LoginParser;
import com.melmezo.girlstask.api.parser.ReportParser;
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
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

public class ApiHelper {
    private Context context;
    private ApiInterface apiInterface;
    /**
     * This runs before every request and reads the token again each time, so a token saved after
     * login is used without rebuilding the helper. When the token is empty or missing, no header
     * is sent, which lets the login request go out without one.
     */
    private RequestInterceptor interceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade requestFacade) {
            // The preferences file is read directly here rather than through Prefs, using the file
            // name held in R.string.userInfo.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.userInfo), Context.MODE_PRIVATE);
            String token = sharedPreferences.getString(context.getString(R.string.token_key), "");
            if (!TextUtils.isEmpty(token)) {
                // The value is "Token " plus the stored token; a stored token abc123 sends the
                // header "Authorization: Token abc123".
                requestFacade.addHeader("Authorization", "Token " + token);
            }
        }
    };

    public ApiHelper(Context context, String endPoint) {
        this.context = context;

        // Each registered parser replaces Gson's reflection for its own class only. Request bodies
        // are still serialized by reflection, because only deserializers are registered.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(LoginResponse.class, new LoginParser())
                .registerTypeAdapter(EventResponse.class, new EventParser())
                .registerTypeAdapter(AddressResponse.class, new AddressParser())
                .registerTypeAdapter(CheckInResponse.class, new CheckInParser())
                .registerTypeAdapter(ReportResponse.class, new ReportParser())
                .registerTypeAdapter(CheckOutResponse.class, new CheckOutParser())
                .create();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endPoint)
                // only method, URL and status; headers and bodies carry the token and password
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(interceptor)
                .setClient(new OkClient(new OkHttpClient()))
                .setConverter(new GsonConverter(gson))
                .build();
        // The proxy is created once here; the adapter itself is not kept.
        apiInterface = restAdapter.create(ApiInterface.class);

    }


    public void login(String username, String password, retrofit.Callback<LoginResponse> responseCallback) {
        apiInterface.login(username, password, responseCallback);
    }

    public void getEvent(int id, Callback<EventResponse> callback){
        apiInterface.getEvent(id, callback);
    }

    public void getAddress(String latLng, Callback<AddressResponse> callback){
        // The position comes from the device's GPS, so sensor is "true".
        apiInterface.getAddress(latLng, "true", callback);
    }

    public void sendReport(int checkInId, Report report, Callback<ReportResponse>responseCallback){
        apiInterface.sendReport(checkInId, report, responseCallback);
    }

    public void checkIn(CheckIn checkIn, Callback<CheckInResponse>responseCallback){
        apiInterface.checkIn(checkIn, responseCallback);
    }

    public void checkOut(int checkInId, CheckOut checkOut, Callback<CheckOutResponse>checkOutResponseCallback){
        apiInterface.checkOut(checkInId, checkOut, checkOutResponseCallback);
    }

    public void sendPhoto(int checkInId, TypedFile photoTypedFile, Callback<retrofit.client.Response> callback){
        apiInterface.sendPhoto(checkInId, photoTypedFile, callback);
    }

    /**
     * Blocks until the server answers and returns the body parsed by ReportParser; a network or
     * HTTP failure comes out as a thrown RetrofitError, not as a null.
     */
    public ReportResponse sendReportSync(int checkInId, Report report){
        return apiInterface.sendReportSync(checkInId, report);
    }

    /**
     * The server's reply is thrown away, so only a thrown exception tells the caller that the
     * upload failed.
     */
    public void sendPhotoSync(int checkInId, TypedFile photoTypedFile){
         apiInterface.sendPhotoSync(checkInId, photoTypedFile);
    }

    public void sendAnswer(int surveyID,AnswerSurvey ansSurvey, Callback<retrofit.client.Response> callback){
        apiInterface.sendAnswers(surveyID, ansSurvey, callback);
    }

    /**
     * Returns the raw Response without running any parser; the caller must check its status and
     * read its body.
     */
    public Response sendSurvaySync(int survayID,AnswerSurvey ansSurvey){
        return apiInterface.sendAnswersSync(survayID, ansSurvey);
    }
}
