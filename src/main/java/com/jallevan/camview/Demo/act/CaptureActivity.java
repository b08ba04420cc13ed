/*
 * Scans QR codes from the camera preview. onResume opens the camera and starts the preview, the
 * surface callbacks attach it to the SurfaceView once that surface exists, and onPreviewFrame
 * tries each frame. The first frame that decodes returns its text as the "code" extra with result
 * code 20 and finishes the activity. A frame with no code leaves scanning running. releaseCamera
 * tears the camera down in both onPause and onDestroy.
 */
package com.jallevan.camview.Demo.act;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jallevan.camview.R;

import java.io.IOException;

/**
 * 扫描二维码: decodes the camera preview frames and returns the first code read as result 20
 * with the extra "code".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// On a resume before the surface exists this is skipped, and surfaceCreated attaches the
		// preview later.
		if (hasSurface) {
			setDisplay();
		}
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	private void releaseCamera() {
		if (camera != null) {
			// Clearing the callback first stops frames reaching onPreviewFrame for a camera about
			// to be released. Nulling the field makes the onDestroy call that follows onPause do
			// nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void setDisplay() {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is read as luminance: the first width*height bytes of the data, with no
		// crop offset and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			String code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Stops later frames from decoding and setting the result again before finish takes
			// effect.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("code", code);
			setResult(20, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: keep scanning
		} finally {
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		setDisplay();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
