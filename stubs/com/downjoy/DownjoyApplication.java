// Stand-in for the Downjoy channel SDK's Application (sign-in and billing service, not rebuilt).
package com.downjoy;

import android.app.Application;

public class DownjoyApplication extends Application {
}
