/*
 * Runs one barcode scan per launch. onCreate starts the camera's capture activity once, and
 * onActivityResult takes the small picture from the reply. decode reads it with ZXing, and the
 * text goes to the static mDelegate. The field is cleared before the call, so each handler
 * receives at most one result. When no camera app can answer, the screen closes without delivering
 * anything.
 */
package com.branerix.android.eam.transit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.custom.ScannerInputHandler;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a barcode: the device camera takes a picture, the code in it is decoded and handed to
 * mDelegate, then this screen closes. It is a plain Activity, so the screen that asked for the
 * scan stays Utility.currentActivity. A cancelled picture or a picture without a code delivers
 * nothing.
 */
public class ScannerActivity extends Activity {

	/** Set by the caller before it starts this activity; it receives the scanned text. */
	public static ScannerInputHandler mDelegate;

	private static final String SCANNER_TAG = "Scanner";
	private static final int REQUEST_CODE_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the camera request is already running.
		if (savedInstanceState == null) {
			Intent vCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// resolveActivity returns null when no installed app handles image capture; starting
			// the intent anyway would throw ActivityNotFoundException.
			if (vCapture.resolveActivity(getPackageManager()) != null)
				startActivityForResult(vCapture, REQUEST_CODE_CAPTURE);
			else
				finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String vCode = null;
		// Without an output file the camera returns the picture as a small bitmap in "data".
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			Bitmap vPicture = (Bitmap) data.getExtras().get("data");
			if (vPicture != null) {
				vCode = decode(vPicture);
				if (vCode == null)
					Toast.makeText(this, GenericUtility.getString("No barcode found."), Toast.LENGTH_LONG).show();
			}
		}
		// The screen closes on every result, whether a code was found or the capture was
		// cancelled.
		finish();
		if (vCode != null && mDelegate != null) {
			// The delegate is copied and the field cleared before the call. A handler that starts
			// a new scan can then set a fresh mDelegate without it being wiped afterwards.
			ScannerInputHandler vDelegate = mDelegate;
			mDelegate = null;
			// The result is always a one-element array under the Scanner tag.
			vDelegate.notifyScannerInput(SCANNER_TAG, new String[] { vCode });
		}
	}

	/** Returns the text of the first barcode found in the picture, or null. */
	private String decode(Bitmap pPicture) {
		int vWidth = pPicture.getWidth();
		int vHeight = pPicture.getHeight();
		// There is one int per pixel, copied row by row with the width as stride. Example: a 160 ×
		// 120 picture needs 19,200 entries.
		int[] vPixels = new int[vWidth * vHeight];
		pPicture.getPixels(vPixels, 0, vWidth, 0, 0, vWidth, vHeight);
		BinaryBitmap vBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(vWidth, vHeight, vPixels)));
		Map<DecodeHintType, Object> vHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes the reader spend more time searching, which helps with a small picture.
		vHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			// decode declares only NotFoundException, so every failed read comes back as null.
			return new MultiFormatReader().decode(vBitmap, vHints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
