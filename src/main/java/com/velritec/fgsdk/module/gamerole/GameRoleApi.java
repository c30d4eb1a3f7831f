/*
 * Sends game role data to the server as signed JSON and reports the outcome through listener
 * callbacks. uploadRole and uploadRoleRecord build the same signed core of uid, sdkAppid, serverId
 * and roleId, but they add different unsigned extras and post to different paths. loadRoleInfo
 * signs only sdkappid and uid and hands back the response's data object. All three post through
 * LibHttpUtils.httpPostResponse and count a result as success only on HTTP 200 with an errno of
 * 1001 in the body.
 */
package com.velritec.fgsdk.module.gamerole;

import android.util.Log;

import okhttp3.Response;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.Constants.ConfigParamsName;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibHttpUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSysUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRoleApi {


    private GameRoleInfo roleInfo;



    /**
     * Posts role data to the createrole path under DOMAIN_URL. A null roleInfo returns at once and
     * no callback is made.
     */
    public void uploadRole(final GameRoleInfo roleInfo, final SubmitRoleListener listener) {
        if (roleInfo != null) {

            JSONObject roleInfoJsons = new JSONObject();
            // Each signed field is put in its own try, so a failure on one field still lets the
            // others be added before signing.
            try {
                roleInfoJsons.put("uid", UserApi.getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                roleInfoJsons.put("sdkAppid", FGSDKApi.getConfig(ConfigParamsName.SDK_APP_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                roleInfoJsons.put("serverId", roleInfo.getServerId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                roleInfoJsons.put("roleId", roleInfo.getRoleId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The hash input is buildSignStr of the four fields present so far, followed by
                // "&key=" and FG_APP_KEY. serverName, roleName, vip, level and partyName are put
                // afterwards and travel unsigned.
                String sign = LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(roleInfoJsons) + "&key=" + FGSDKApi.getConfig(ConfigParamsName.FG_APP_KEY));
                roleInfoJsons.put("sign", sign);
                roleInfoJsons.put("serverName", roleInfo.getServerName());
                roleInfoJsons.put("roleName", roleInfo.getRoleName());
                roleInfoJsons.put("vip", roleInfo.getVip());
                roleInfoJsons.put("level", roleInfo.getLevel());
                roleInfoJsons.put("partyName", roleInfo.getPartyName());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            final String role_record_url = Constants.DOMAIN_URL+"/api/appsdk/createrole";
            String requestParam = roleInfoJsons.toString();

            LibHttpUtils.httpPostResponse(role_record_url, requestParam, new LibHttpUtils.OnRequestListener() {
                @Override
                public void beforeRequest(Object request) {
                }

                @Override
                public void afterRequestSuccess(Response res) {
                    // Success needs res.code() to be 200 and errno to be 1001. optInt gives 0 for a
                    // missing errno, so that case counts as failure.
                    if (res != null && res.code() == 200) {
                        try {
                            // The body is read in full once, so it cannot be read again from this
                            // Response.
                            String responseResult =  res.body().string();
                            JSONObject response = new JSONObject(responseResult);
                            int code = response.optInt("errno");
                            if (code == 1001) {
                                listener.onSuccess();
                                Log.i("UploadRoleInfo", "success");

                            } else {
                                listener.onFaild();
                                Log.i("UploadRoleInfo", "error");
                            }

                        } catch (IOException e) {
                            // Read and parse errors are reported as onFaild, the same as a
                            // non-1001 errno.
                            listener.onFaild();
                            e.printStackTrace();
                        } catch (JSONException e) {
                            listener.onFaild();
                            e.printStackTrace();
                        }
                    } else {
                        listener.onFaild();
                    }

                }

                @Override
                public void afterRequestFailed(RetRecord retRecord) {
                   listener.onFaild();
                }
            });
        }
    }

    /**
     * Posts a game record to the gamerecord path under DOMAIN_URL. It uses the same signed core as
     * uploadRole but adds type, data and ext as the unsigned extras.
     */
    public void uploadRoleRecord(final GameRoleInfo roleInfo, final SubmitRoleListener listener) {
        if (roleInfo != null) {
            JSONObject roleInfoJsons = new JSONObject();
            try {
                roleInfoJsons.put("uid", UserApi.getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                roleInfoJsons.put("sdkAppid", FGSDKApi.getConfig(ConfigParamsName.SDK_APP_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                roleInfoJsons.put("serverId", roleInfo.getServerId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                roleInfoJsons.put("roleId", roleInfo.getRoleId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String sign = LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(roleInfoJsons) + "&key=" + FGSDKApi.getConfig(ConfigParamsName.FG_APP_KEY));
                roleInfoJsons.put("sign", sign);
                roleInfoJsons.put("serverName", roleInfo.getServerName());
                roleInfoJsons.put("roleName", roleInfo.getRoleName());
                roleInfoJsons.put("type", roleInfo.getType());
                roleInfoJsons.put("data", roleInfo.getData());
                roleInfoJsons.put("ext", roleInfo.getExt());
            } catch (JSONException e) {
                // A JSON error after signing calls onFaild at once, and execution then goes on to
                // send the request anyway.
                listener.onFaild();
            }
            final String role_record_url = Constants.DOMAIN_URL + "/api/appsdk/gamerecord";
            String requestParam = roleInfoJsons.toString();

            LibHttpUtils.httpPostResponse(role_record_url, requestParam, new LibHttpUtils.OnRequestListener() {
                @Override
                public void beforeRequest(Object request) {
                }

                @Override
                public void afterRequestSuccess(Response res) {
                    // Same test as uploadRole: HTTP 200 with errno 1001 leads to onSuccess, and
                    // every other outcome leads to onFaild.
                    if (res != null && res.code() == 200) {
                        try {
                            String responseResult =  res.body().string();
                            JSONObject response = new JSONObject(responseResult);
                            int code = response.optInt("errno");
                            if (code == 1001) {
                                listener.onSuccess();
                                Log.i("UploadRoleInfo", "success");

                            } else {
                                listener.onFaild();
                                Log.i("UploadRoleInfo", "error");
                            }

                        } catch (IOException e) {
                            listener.onFaild();
                            e.printStackTrace();
                        } catch (JSONException e) {
                            listener.onFaild();
                            e.printStackTrace();
                        }
                    } else {
                        listener.onFaild();
                    }

                }

                @Override
                public void afterRequestFailed(RetRecord retRecord) {
                   listener.onFaild();
                }
            });
        }

    }

    /**
     * Fetches role info for uid. An empty uid, as judged by LibSysUtils.isEmpty, logs and returns
     * with no callback. A null url falls back to the roleinfo path under DOMAIN_URL.
     */
    public void loadRoleInfo(final String uid, String  url,final LoadRoleListener listener) {

        if (LibSysUtils.isEmpty(uid)) {
            Log.i("GameRoleApi", "loadRoleInfo function params username is null");
            return;
        }

        if (url == null) {
            url = Constants.DOMAIN_URL+"/api/appsdk/roleinfo";
        }
        JSONObject jb = new JSONObject();


        try {
            jb.put("sdkappid", FGSDKApi.getConfig(ConfigParamsName.SDK_APP_ID));
            jb.put("uid", uid);

            // The signature covers sdkappid and uid, the only two fields sent besides it.
            String sign = LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(jb) + "&key=" + FGSDKApi.getConfig(ConfigParamsName.FG_APP_KEY));
            jb.put("sign", sign);

        } catch (JSONException e) {
            e.printStackTrace();
            // A null jb marks a build failure, so the request is skipped and the listener is never
            // called.
            jb = null;
        }

        if (jb != null) {
            LibHttpUtils.httpPostResponse(url, jb.toString(), new LibHttpUtils.OnRequestListener() {
                @Override
                public void beforeRequest(Object request) {

                }

                @Override
                public void afterRequestSuccess(Response res) {
                    if (res != null && res.code() == 200) {
                        try {
                            String responseResult =  res.body().string();
                            JSONObject response = new JSONObject(responseResult);
                            // data is read before errno is checked, so a failed errno still passes
                            // the server's data object. optJSONObject gives null when data is
                            // missing or not an object.
                            JSONObject data = response.optJSONObject("data");

                            if (response.optInt("errno") == 1001) {
                                listener.loadSuccess(data);
                                Log.i("loadRoleInfo", "success");

                            } else {
                                listener.loadFailed(data);
                                Log.i("loadRoleInfo", "error");
                            }

                        } catch (IOException e) {
                            // Read and parse errors, non-200 codes and transport failures all pass
                            // null. Only an errno mismatch passes the server's data to loadFailed.
                            listener.loadFailed(null);
                            e.printStackTrace();
                        } catch (JSONException e) {
                            listener.loadFailed(null);
                            e.printStackTrace();
                        }
                    } else {
                        listener.loadFailed(null);

                    }

                }

                @Override
                public void afterRequestFailed(RetRecord retRecord) {
                    listener.loadFailed(null);
                }
            });
        }

    }
}
