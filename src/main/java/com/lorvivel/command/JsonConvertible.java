package com.lorvivel.command;

import org.json.JSONObject;

/**
 * Base of the objects that are stored or sent as JSON.
 */
public abstract class JsonConvertible {

    public abstract JSONObject toJson();
}
