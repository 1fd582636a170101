// Stand-in for the face-liveness SDK's pre-detection callback (Megvii MegLive), written from this app's calls.
package facedetect;

public interface PreDetectListener {
    void onPreStart();

    void onPreFinish(String token, int code, String message);
}
