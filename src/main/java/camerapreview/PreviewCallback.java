/*
 * Passes each delivered preview frame's raw bytes, with the preview it was built for, to the
 * static ThePreview.onPhotoData. The Camera argument is not used.
 */
package camerapreview;

import android.hardware.Camera;

import mellalor.com.satellitedirector.layout.ThePreview;

/** One-shot preview callback: the captured frame goes to ThePreview.onPhotoData. */
@SuppressWarnings("deprecation")
public final class PreviewCallback implements Camera.PreviewCallback {
    public final ThePreview preview;

    public PreviewCallback(ThePreview preview) {
        this.preview = preview;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        ThePreview.onPhotoData(preview, data);
    }
}
