package com.huawei.hiaction.httpclient.http;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.hiaction.httpclient.openapi.ISerializer;
import com.huawei.hiime.util.Logger;

import java.io.UnsupportedEncodingException;

/**
 * JsonSerializer class
 * Serialization methods and data type conversions
 *
 * <p>{@code
 * Serialization: object-to-byte stream
 * JsonSerializer serializer = new JsonSerializer();
 *
 * // Changes an object to a byte stream.
 * serializer.serialize(Object obj, String charset);
 * }</p>
 *
 */
public class JsonSerializer implements ISerializer {
    private static final String TAG = "JsonSerializer";
    private static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * One shared Gson instance is reused by every serializer instance.
     */
    private static Gson sGson;

    static {
        sGson = new Gson();
    }

    /**
     * Serializes an object as a byte stream.
     *
     * @param target Object to be serialized
     * @param charset Character set used for serialization
     * @return Byte stream
     */
    @Override
    public byte[] serialize(Object target, String charset) {
        // A null target serializes to an empty body rather than to the JSON text "null".
        if (target == null) {
            return EMPTY_BYTES;
        } else if (target instanceof byte[]) {
            // Raw byte arrays pass through unchanged, so the charset is ignored for them.
            return (byte[]) target;
        } else {
            try {
                // Strings and numbers are written as plain text, not JSON, so a String is sent
                // without surrounding quotes.
                if ((target instanceof String) || (target instanceof Number)) {
                    return target.toString().getBytes(charset);
                } else {
                    return sGson.toJson(target).getBytes(charset);
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException("Unsupported charset '" + charset + "'", e);
            }
        }
    }

    /**
     * Deserialize the byte stream into a specified type.
     *
     * @param data byte stream
     * @param charset chart set
     * @param cls Target type of the deserialization part
     * @param <T> Deserialized type
     * @return deserialization result
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialize(byte[] data, String charset, Class<T> cls) {
        // Null data yields null for every target type, including String and byte[].
        if (data == null) {
            return null;
        } else if (byte[].class == cls) {
            return (T) data;
        } else {
            String jsonString;
            try {
                jsonString = new String(data, charset);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException("Unsupported charset '" + charset + "'", e);
            }

            // String targets get the decoded text as-is, with no JSON parsing.
            if (String.class == cls) {
                return (T) jsonString;
            } else {
                try {
                    T target = sGson.fromJson(jsonString, cls);
                    return target;
                } catch (JsonSyntaxException exception) {
                    Logger.error(TAG, "JsonSyntaxException");
                    return null;
                }
            }
        }
    }

    /**
     * Obtains the JSON content type with the given character set.
     *
     * @param charset Character set
     * @return JSON content type
     */
    @Override
    public String getContentType(String charset) {
        return "application/json; charset=" + charset;
    }
}
