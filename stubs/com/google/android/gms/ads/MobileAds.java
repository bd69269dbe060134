// Stand-in for the ads SDK's entry point: initialising it reaches no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
