/*
 * Base type for request bodies, whose subclasses each build their JSON in toJson.
 */
package com.lorvivel.command;

import org.json.JSONObject;

public abstract class RequestBody {
    public abstract JSONObject toJson();
}
