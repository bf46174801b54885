/*
 * Retrofit interface whose three calls hit the same endpoint with a caller-built query map,
 * differing only in how the reply body is read.
 */
package com.melnodex.picturebooks.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.Call;

import java.util.Map;

public interface BookApi {

    /**
     * With encoded set to true, Retrofit puts the map's keys and values into the URL unchanged, so
     * callers must percent-encode them.
     */
    @GET("baby/bbpic.php?")
    Call<JsonObject> fetchBookObject(@QueryMap(encoded = true) Map<String, String> param);

    @GET("baby/bbpic.php?")
    Call<JsonArray> fetchBookArray(@QueryMap(encoded = true) Map<String, String> param);

    @GET("baby/bbpic.php?")
    Call<Void> fetchBookVoid(@QueryMap(encoded = true) Map<String, String> param);
}
