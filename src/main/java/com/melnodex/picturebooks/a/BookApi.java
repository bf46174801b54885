package com.melnodex.picturebooks.a;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import d.b.f;
import d.b.u;
import d.b_2;

import java.util.Map;

/**
 * All three methods hit the same endpoint and differ only in how the response body is typed.
 */
public interface BookApi {

    @f(a = "baby/bbpic.php?")
    b_2<JsonObject> fetchBookObject(@u(a = true) Map<String, String> param);

    @f(a = "baby/bbpic.php?")
    b_2<JsonArray> fetchBookArray(@u(a = true) Map<String, String> param);

    @f(a = "baby/bbpic.php?")
    b_2<Void> fetchBookVoid(@u(a = true) Map<String, String> param);
}
