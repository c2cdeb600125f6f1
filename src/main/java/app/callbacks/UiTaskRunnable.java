/*
 * Runs small UI-thread jobs by kind, casting owner and payload to suit each one. Kinds 0 and 1 set
 * a title, and 2 to 4 show toasts. Any other kind turns a camera buffer into a bitmap for
 * PreviewFragment.saveSnapshot. oneShotReady is set only after that save succeeds; a failure is
 * logged instead.
 */
package app.callbacks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import app.satellite.ui.DirectorSettingsDialog;
import app.satellite.ui.SettingsDialog;

import app.gps.PreviewFragment;
import app.gps.WebIfFragment;

import util.ErrorLogger;

import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.activity.StartupThread;
import mellalor.com.satellitedirector.layout.ThePreview;

/** Small UI tasks: titles, toasts and the preview snapshot. */
public final class UiTaskRunnable implements Runnable {
	public final int kind;
	public final Object owner;
	public final Object payload;

	public  UiTaskRunnable(int kind, Object owner, Object payload) {
		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			((FullscreenActivity) owner).setTitle((String) payload);
			break;
		case 1:
			((StartupThread) owner).owner.setTitle((String) payload);
			break;
		case 2: {
			SettingsDialog c = (SettingsDialog) owner;
			String msg = (String) payload;
			Toast.makeText(c.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			break;
		}
		case 3: {
			DirectorSettingsDialog d = (DirectorSettingsDialog) owner;
			Activity act = (Activity) payload;
			Toast.makeText(act.getBaseContext(), "Saved in: " +d.app.storagePath, Toast.LENGTH_SHORT).show();
			break;
		}
		case 4: {
			WebIfFragment webIf = (WebIfFragment) owner;
			Exception ex = (Exception) payload;
			Toast.makeText(webIf.activity, "ERROR OpenWebif: \n" +ex, Toast.LENGTH_LONG).show();
			break;
		}
		default: {
			ThePreview p = (ThePreview) owner;
			byte[][] data = (byte[][]) payload;
			try {
				// With shotPending set, data[0] is an encoded image for BitmapFactory. Otherwise
				// it is a raw frame sized by the camera's preview size.
				if (p.shotPending) {
					byte[] buf = data[0];
					Bitmap bmp = BitmapFactory.decodeByteArray(buf, 0, buf.length);
					int width = bmp.getWidth();
					int height = bmp.getHeight();
					((PreviewFragment) p.shotCallback).saveSnapshot(bmp.copy(Bitmap.Config.RGB_565, true), width, height);
					bmp.recycle();
				} else {
					// YUV preview frame (Y plane, then interleaved V/U) to RGB
					int width  = p.camera.getParameters().getPreviewSize().width;
					int height = p.camera.getParameters().getPreviewSize().height;
					int[] rgb = new int[width * height];
					byte[] y = data[0];
					// Chroma follows the width*height luma bytes, and each pair of rows shares one
					// chroma row. For example, with width 4 and height 4, rows 0 and 1 read chroma
					// from 16, and rows 2 and 3 from 20.
					int ui = width * height;
					int ri = 0, yi = 0;
					for (int j = 0; j < height; ++j, ui = width * height + (j >> 1) * width ) {
						int u = 0, v = 0;
						for (int i = 0; i < width; ++i, ri++ ) {
							int yy = (yi < y.length) ? (y[yi++] & 0xff) - 16: 0;
							if (yy < 0) yy = 0;
							// One V/U pair is read on each even column and reused for the next odd
							// column, so two pixels share one chroma sample.
							if ((i & 1) == 0 && ui < y.length) {
								v = (y[ui++] & 0xff) - 128;
								u = (y[ui++] & 0xff) - 128;
							}
							// The factors are the usual YUV-to-RGB factors scaled by 1024
							// (1192/1024 ≈ 1.164), so each result has 10 fractional bits and is
							// clamped to 0..262143.
							int   nRed = (1192 * yy + 1634 * v);
							int nGreen = (1192 * yy - 833  * v - 400 * u);
							int  nBlue = (1192 * yy + 2066 * u);

							if (nRed < 0)  nRed = 0;
							else if (nRed > 262143) nRed = 262143;
							if (nGreen < 0) nGreen = 0;
							else if (nGreen > 262143) nGreen = 262143;
							if (nBlue < 0)  nBlue = 0;
							else if (nBlue > 262143) nBlue = 262143;

							// The shifts take each channel's top 8 of 18 bits. For example, yy 100
							// with u = v = 0 gives 119200, and 119200 >> 10 = 116, which is the
							// grey pixel 0xff747474.
							rgb[ri] = 0xff000000 | ((nRed << 6) & 0xff0000) | ((nGreen >> 2) & 0xff00) | ((nBlue >> 10) & 0xff);
						}
					}
					Bitmap bmp = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.RGB_565);
					((PreviewFragment) p.shotCallback).saveSnapshot(bmp.copy(Bitmap.Config.RGB_565, true), width, height);
					bmp.recycle();
				}
				System.gc();
				p.oneShotReady = true;
			} catch (Exception ex) {
				ErrorLogger.log(ex, "savePhotoTask ", ex, "ThePreview ");
			}
			break;
		}
		}
	}
}
