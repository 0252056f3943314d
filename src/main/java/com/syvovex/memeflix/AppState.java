package com.syvovex.memeflix;

import android.os.Parcelable;

public class AppState{
    static com.b.a.a.b.a.c apiClient = new com.b.a.a.b.a.d("YOUR_API_KEY");
    static boolean uploadNoticeShown;
    /**
     * Static so the All list's scroll position survives fragment recreation within the process.
     */
    public static Parcelable savedLayoutState;
}
