/*
 * A Retrofit service that POSTs a JWSRequest as JSON to "verify", relative to the client's base
 * URL, with the key sent as the "key" query parameter. It returns a Call that can run
 * synchronously or be enqueued.
 */
package com.brabezo.VOD.network;

import com.brabezo.VOD.model.JWSRequest;
import com.brabezo.VOD.model.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitInterface {
    @POST("verify")
    Call<Response> getResult(@Body JWSRequest body, @Query("key") String api_key);
}
