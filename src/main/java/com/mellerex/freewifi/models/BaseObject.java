/*
 * Base for models: Java-serializable, and toString renders instance fields as JSON via Gson
 * without HTML escaping.
 */
package com.mellerex.freewifi.models;

import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class BaseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

}
