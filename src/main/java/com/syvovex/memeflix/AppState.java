/*
 * Static state shared across screens: the web API client, an upload flag and a saved scroll
 * position.
 */
package com.syvovex.memeflix;

import android.os.Parcelable;

import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;

public class AppState{
    static GPHApi apiClient = new GPHApiClient("YOUR_API_KEY");
    static boolean uploadInProgress;
    public static Parcelable savedLayoutState;
}
