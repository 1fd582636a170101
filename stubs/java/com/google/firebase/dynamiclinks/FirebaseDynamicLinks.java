// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served here), written
// from this app's calls. There is no Firebase service: a link resolves to the target it carries itself in its
// "link" query parameter (the long form of a dynamic link); a link without one resolves to no link (null).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static synchronized FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLink) {
        return Tasks.forResult(resolve(dynamicLink));
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return Tasks.forResult(intent == null ? null : resolve(intent.getData()));
    }

    private static PendingDynamicLinkData resolve(Uri uri) {
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        String target = uri.getQueryParameter("link");
        return target == null || target.isEmpty() ? null : new PendingDynamicLinkData(Uri.parse(target));
    }
}
