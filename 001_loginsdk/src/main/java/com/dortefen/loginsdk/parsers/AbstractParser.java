package com.dortefen.loginsdk.parsers;

import org.json.JSONException;

/**
 * Turns the JSON text of a passport answer into its bean.
 */
public abstract class AbstractParser<T> {

    /**
     * Implementations throw JSONException when the content is not the JSON they expect.
     */
    public abstract T parse(String content) throws JSONException;
}
