package com.melnodex.picturebooks.util;

import com.melnodex.picturebooks.model.AudioItem;
import com.melnodex.picturebooks.model.BabySetting;
import com.melnodex.picturebooks.model.Category;
import com.melnodex.picturebooks.model.PictureBook;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtil {

    /**
     * The anonymous TypeToken keeps the generic element type at runtime, so Gson builds
     * PictureBook objects instead of generic maps.
     */
    public static List<PictureBook> parseBookList(JsonArray jsonArray) {
        // A new Gson is built on each call, so every method here is independent of the others.
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<PictureBook>>() {
        }.getType());
    }

    public static List<AudioItem> parseAudioList(JsonArray jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<AudioItem>>() {
        }.getType());
    }

    public static List<Category> parseCategoryList(JsonArray jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<Category>>() {
        }.getType());
    }

    /**
     * JSON fields absent from the string leave their Java defaults, such as 0 for sex and
     * timestamp.
     */
    public static BabySetting parseBabySetting(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, BabySetting.class);
    }

    /**
     * Produces the format parseBabySetting reads, so PrefUtil can round-trip a setting through one
     * string.
     */
    public static String toBabySettingJson(BabySetting babySetting) {
        Gson gson = new Gson();
        return gson.toJson(babySetting);
    }
}
