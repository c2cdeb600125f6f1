package app.image;

import android.graphics.Bitmap;

/** Receives the camera frame captured for a screenshot, with the preview size. */
public interface BitmapSink {
    /**
     * Implementations get each captured frame together with the preview size it was taken at.
     */
    void saveSnapshot(Bitmap bitmap, int previewWidth, int previewHeight);
}
