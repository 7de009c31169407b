package com.huawei.hiime.model.out.nlu.intention;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * One intention of an NLU answer: its name and its attributes, each kept as raw JSON that the
 * handler of that intention parses into its own attribute type.
 */
public class Intention {
    private String name;

    private List<JsonObject> attributes;

    public String getName() {
        return name;
    }

    /**
     * Returned untyped so each handler reads the list as JsonObject or JsonElement.
     */
    @SuppressWarnings("rawtypes")
    public List getAttributes() {
        // Returns the stored list itself. A null value means the intention came without
        // attributes.
        return attributes;
    }
}
