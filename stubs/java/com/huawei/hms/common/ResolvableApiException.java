// Stand-in for the HMS kits' ResolvableApiException: a refusal the user can resolve in a system dialog.
// The stand-in kits never raise it (there is no dialog to show), so resolving does nothing.
package com.huawei.hms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {
    public ResolvableApiException(int statusCode, String message) {
        super(statusCode, message);
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
