// Stand-in for the Downjoy channel SDK (sign-in and billing service, not rebuilt).
package com.downjoy;

/** Status 2000 is success, 2001 failure, 2002 cancel. */
public interface CallbackListener {
    void callback(int status, Object data);
}
