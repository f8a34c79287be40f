// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served here): why an ad did not
// load; the stand-in's loads all fail with "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    // Every load of the stand-in ends here: the failure reaches the app on the main thread, as the SDK's does.
    public static void postNoFill(java.util.function.Consumer<LoadAdError> onFailed) {
        LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad available (ads stand-in)",
                MobileAds.ERROR_DOMAIN);
        new Handler(Looper.getMainLooper()).post(() -> onFailed.accept(error));
    }
}
