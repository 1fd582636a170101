// Stand-in for the face-liveness SDK's detection callback (Megvii MegLive), written from this app's calls.
package facedetect;

public interface DetectListener {
    void onDetectFinish(String bizToken, int code, String message, String errorCode);
}
