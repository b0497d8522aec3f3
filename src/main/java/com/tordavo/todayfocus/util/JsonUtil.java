package com.tordavo.todayfocus.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    public static <T> T toBean(String json, Class<T> className) {
        Gson gson = getGson();
        T object = gson.fromJson(json, className);
        return object;
    }


    public static <T> T toBean(String json, TypeToken<T> token) {
        Gson gson = getGson();
        java.lang.reflect.Type type = token.getType();
        T object = gson.fromJson(json, type);
        return object;
    }

    public static <T> T toBeanList(String json, TypeToken<T> token) {
        Gson gson = getGson();
        java.lang.reflect.Type type = token.getType();
        T object = gson.fromJson(json, type);
        return object;
    }

    public static <T> String toJson(T t) {
        Gson gson = getGson();
        String string = gson.toJson(t);
        return string;
    }

    public static <T> String fromJsonArray(List<T> t) {
        Gson gson = getGson();
        java.lang.reflect.Type type = new TypeToken<ArrayList<T>>() {
        }.getType();
        String string = gson.toJson(t, type);
        return string;
    }

    private static Gson getGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = builder.create();
        return gson;
    }

}
