/*
 * Success and failure callbacks for a role submit, carrying no data.
 */
package com.velritec.fgsdk.module.gamerole;

public interface SubmitRoleListener {
    void onSuccess();

    void onFaild();
}
