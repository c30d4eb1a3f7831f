// Stand-in for the Downjoy channel SDK (sign-in and billing service, not rebuilt).
package com.downjoy;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutError(String data);
}
