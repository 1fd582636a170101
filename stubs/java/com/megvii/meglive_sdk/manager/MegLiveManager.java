// Stand-in for the Megvii MegLive face-liveness SDK's manager (a device SDK with a camera), written from
// this app's calls. There is no camera or face here: a check ends with the code a run sets in the setting
// velmebex.face.code (1000, the SDK's success, by default), and a passed check answers the biz token it was
// given.
package com.megvii.meglive_sdk.manager;

import android.content.Context;

import facedetect.DetectListener;
import facedetect.PreDetectListener;

public class MegLiveManager {
    private static final MegLiveManager INSTANCE = new MegLiveManager();
    private static final int SUCCESS = 1000;

    private String bizToken;
    private int verticalDetectionType;

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    private static int resultCode() {
        return Integer.parseInt(System.getProperty("velmebex.face.code", String.valueOf(SUCCESS)));
    }

    public void preDetect(Context context, String bizToken, String language, String host, String modelPath,
                          PreDetectListener listener) {
        this.bizToken = bizToken;
        listener.onPreStart();
        int code = resultCode();
        listener.onPreFinish(bizToken, code, code == SUCCESS ? "SUCCESS" : "PRE_DETECT_FAILED");
    }

    public void setVerticalDetectionType(int type) {
        this.verticalDetectionType = type;
    }

    public void startDetect(DetectListener listener) {
        int code = resultCode();
        listener.onDetectFinish(bizToken, code, code == SUCCESS ? "SUCCESS" : "LIVENESS_FAILED",
                code == SUCCESS ? "" : String.valueOf(code));
    }
}
