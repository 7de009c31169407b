package com.huawei.hiime.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.json.JsonSanitizer;

import java.lang.reflect.Type;

/**
 * Gson工具类
 *
 */
public final class GsonUtil {
    private GsonUtil() {
    }

    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * bean转化为json
     *
     * @param object 转化的对象
     * @return String - 返回json格式的字符串，如果object为null则返回null
     */
    public static String toJson(Object object) {
        if (object == null) {
            return null;
        }
        return gson.toJson(object);
    }

    /**
     * json转化为bean
     *
     * @param json bean的json
     * @param beanClass 获得的bean类型
     * @return bean对象
     * @param <T> bean类
     */
    public static <T> T fromJson(String json, Class<T> beanClass) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The sanitizer rewrites loosely formed input into well-formed JSON before Gson parses
            // it.
            json = JsonSanitizer.sanitize(json);
            return gson.fromJson(json, beanClass);
        } catch (ClassCastException ex) {
            Logger.error("GsonUtil", "toBean ClassCastException : " + ex);
            return null;
        } catch (JsonSyntaxException ex) {
            Logger.error("GsonUtil", "toBean JsonSyntaxException : " + ex);
            return null;
        }
    }

    /**
     * json转化为bean
     * 本方法支持对象含有泛型T字段的处理，例如：List<T>
     *
     * @param json bean的json
     * @param type bean类型
     * @return bean对象
     * @param <T> bean类
     */
    public static <T> T fromJsonType(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Pass a full generic Type, such as one from a Gson TypeToken for List<Foo>, to keep
            // type arguments that a Class object would lose. Unlike fromJson, the text is parsed
            // without sanitizing.
            return gson.fromJson(json, type);
        } catch (ClassCastException ex) {
            Logger.error("GsonUtil", "toBean ClassCastException : " + ex);
            return null;
        } catch (JsonSyntaxException ex) {
            Logger.error("GsonUtil", "toBean JsonSyntaxException : " + ex);
            return null;
        }
    }

    /**
     * jsonElement转化为bean
     *
     * @param jsonElement bean的jsonElement
     * @param beanClass 获得的bean类型
     * @return bean对象
     * @param <T> bean类
     */
    public static <T> T fromJsonElement(JsonElement jsonElement, Class<T> beanClass) {
        if (jsonElement == null) {
            return null;
        }
        try {
            // The element is already parsed, so no sanitizing step applies; only a null element
            // short-circuits to null.
            return gson.fromJson(jsonElement, beanClass);
        } catch (ClassCastException ex) {
            Logger.error("GsonUtil", "toBean ClassCastException : " + ex);
            return null;
        } catch (JsonSyntaxException ex) {
            Logger.error("GsonUtil", "toBean JsonSyntaxException : " + ex);
            return null;
        }
    }
}
