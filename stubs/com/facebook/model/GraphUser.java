// Stand-in for the Facebook SDK 3.x GraphUser.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphUser {
    String getName();

    JSONObject getInnerJSONObject();
}
