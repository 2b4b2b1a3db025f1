package com.jallaren.tools;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class JallaRenAdvertisingID {
    /**
     * Blocks on the advertising-id service, so it must run off the main thread.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
