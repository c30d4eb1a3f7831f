/*
 * Callbacks for a role load, on success or failure, each given a JSONObject.
 */
package com.velritec.fgsdk.module.gamerole;

import org.json.JSONObject;

public interface LoadRoleListener {
    void loadSuccess(JSONObject mResRecord);

    void loadFailed(JSONObject mResRecord);
}
