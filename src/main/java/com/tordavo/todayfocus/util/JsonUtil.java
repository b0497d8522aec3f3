/*
 * Converts between JSON text and Java objects with Gson. Every method gets a new Gson from
 * getGson, so all of them read and write dates with the same pattern. The TypeToken overloads
 * carry generic types, such as lists, that a plain Class cannot express.
 */
package com.tordavo.todayfocus.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    public static <T> T toBean(String json, Class<T> className) {
        Gson gson = getGson();
        return gson.fromJson(json, className);
    }


    public static <T> T toBean(String json, TypeToken<T> token) {
        Gson gson = getGson();
        java.lang.reflect.Type type = token.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Works exactly like the TypeToken overload of toBean; the list and its element type come
     * entirely from the token.
     */
    public static <T> T toBeanList(String json, TypeToken<T> token) {
        Gson gson = getGson();
        java.lang.reflect.Type type = token.getType();
        return gson.fromJson(json, type);
    }

    public static <T> String toJson(T t) {
        Gson gson = getGson();
        return gson.toJson(t);
    }

    /**
     * Serializes the given list as a JSON array of its elements.
     */
    public static <T> String fromJsonArray(List<T> t) {
        Gson gson = getGson();
        java.lang.reflect.Type type = new TypeToken<ArrayList<T>>() {
        }.getType();
        return gson.toJson(t, type);
    }

    /**
     * Dates use year-month-day followed by a 24-hour hour:minute:second time.
     */
    private static Gson getGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        return builder.create();
    }

}
