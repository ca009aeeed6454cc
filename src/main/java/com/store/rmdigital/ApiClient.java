/*
 * Creates a Retrofit client for the panel server; its single call fetches content.json and parses
 * it into AppConfig with Gson.
 */
package com.store.rmdigital;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

// The panel server: its address is the "api.url" system property
interface ApiClient {
   /**
    * A new Retrofit is built on every call, so the api.url property is read each time. Async
    * callbacks are posted to a main-looper Handler, so they run on the UI thread.
    */
   static ApiClient getService() {
      return new Retrofit.Builder()
            .baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build()
            .create(ApiClient.class);
   }

   @GET("content.json")
   Call<AppConfig> getContent();
}
