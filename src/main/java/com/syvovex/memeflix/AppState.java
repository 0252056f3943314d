package com.syvovex.memeflix;

import android.os.Parcelable;

public class AppState{
    static com.giphy.sdk.core.network.api.GPHApi apiClient = new com.giphy.sdk.core.network.api.GPHApiClient("YOUR_API_KEY");
    static boolean uploadNoticeShown;
    /**
     * Static so the All list's scroll position survives fragment recreation within the process.
     */
    public static Parcelable savedLayoutState;
}
