/*
 * Lets the user pick, reset or align the app's background image and keeps the choice in default
 * shared preferences under PREF_CHANGE_BACKGROUND_IMAGE and PREF_IMAGE_ALIGNMENT. A picked image
 * is copied into the cache directory, and the path of that copy is stored. Picking, resetting and
 * choosing an alignment all end in ChangeImage, which starts MainActivity with CLEAR_TOP and
 * closes this screen.
 */
package com.branerix.android.eam.transit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChangeBackgroundImage extends EAMBaseActivity {

	/**
	 * Request code that ties the gallery result in onActivityResult to the pick started in
	 * getFile.
	 */
	private static final int REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY = 22;
	ImageView ivCenterSel;
	ImageView ivFillSel;
	private String mImagepath = null;
	private Uri mUriImagePath = null;
	Boolean isValExists = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_background_image);
		setupControls();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		ivCenterSel = (ImageView) findViewById(R.id.ivCenterSel);
		ivFillSel = (ImageView) findViewById(R.id.ivFillSel);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
		// Only the stored value "Center" selects the center tick; an unset alignment or any other
		// value shows Fill as selected.
		if(preferences.getString(Constants.PREF_IMAGE_ALIGNMENT, "").equals("Center")){
			ivCenterSel.setVisibility(View.VISIBLE);
			ivFillSel.setVisibility(View.GONE);
		}else
		{
			ivFillSel.setVisibility(View.VISIBLE);
			ivCenterSel.setVisibility(View.GONE);
		}
		// Keeps the soft keyboard hidden while this screen is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}


	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
		getApp().touch();
	}

	private void setupControls(){
		TextView vTitle = (TextView) findViewById(R.id.tvTitle);
		vTitle.setText(GenericUtility.getString("Change Background Image"));

		TextView vAlign = (TextView) findViewById(R.id.tvImageAlignment);
		vAlign.setText(GenericUtility.getString("Image Alignment"));

		TextView tvChange = (TextView) findViewById(R.id.tvChange);
		tvChange.setText(GenericUtility.getString("Change"));
		tvChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFile();
			}
		});

		TextView tvReset = (TextView) findViewById(R.id.tvReset);
		tvReset.setText(GenericUtility.getString("Reset"));
		tvReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
				SharedPreferences.Editor edit = preferences.edit();
				// Reset clears the stored image path and sets the alignment back to Fill in one
				// commit, before restarting.
				edit.putString(Constants.PREF_CHANGE_BACKGROUND_IMAGE, "");	
				edit.putString(Constants.PREF_IMAGE_ALIGNMENT, "Fill");
				edit.commit();
				ChangeImage();

			}
		});

		TextView tvCenter = (TextView) findViewById(R.id.tvCenter);
		tvCenter.setText(GenericUtility.getString("Center"));
		tvCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tick is moved immediately, although ChangeImage closes this screen right
				// after the preference is saved.
				ivCenterSel.setVisibility(View.VISIBLE);
				ivFillSel.setVisibility(View.GONE);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString(Constants.PREF_IMAGE_ALIGNMENT, "Center");
				edit.commit();
				ChangeImage();
				}
		});

		TextView tvFill = (TextView) findViewById(R.id.tvFill);
		tvFill.setText(GenericUtility.getString("Fill"));
		tvFill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivFillSel.setVisibility(View.VISIBLE);
				ivCenterSel.setVisibility(View.GONE);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString(Constants.PREF_IMAGE_ALIGNMENT, "Fill");
				edit.commit();
				ChangeImage();
			}
		});

		ImageButton btnClose = (ImageButton) findViewById(R.id.ibClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void ChangeImage()
	{
		// The cast requires Utility.currentActivity to be this screen at the time of the call;
		// otherwise a ClassCastException is thrown.
		ChangeBackgroundImage backgroundImage = (ChangeBackgroundImage) Utility.currentActivity;
        Intent i = new Intent(Utility.currentActivity, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Utility.currentActivity.startActivity(i);
        backgroundImage.finish();
	}
	
	@Override
	protected void getFile() {

		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mImagepath = Environment.getExternalStorageDirectory()
				+ "/sharedresources/*.png";

		mUriImagePath = Uri.fromFile(new File(mImagepath));
		photoPickerIntent.setType("image/*");
		photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriImagePath);
		photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
		photoPickerIntent.putExtra("return-data", true);
		startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY);

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY:

			// A cancelled pick, or a result without a URI, changes no preference.
			if (data != null && data.getData() != null && resultCode != 0) {

				// The returned content URI is turned into the path of a local copy, because the
				// stored preference holds a file path.
				String imagePath = data.getData().toString();
				Uri uri = Uri.parse(imagePath);

				String filePath = getRealPathFromURI(uri);

				// If copying failed, filePath is null, and that null is still written to the
				// preference before the restart.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString(Constants.PREF_CHANGE_BACKGROUND_IMAGE, filePath);
				edit.commit();
				ChangeImage();

			}
			break;

		default:
			break;
		}
	}

	//Copies the picked content into the cache directory and returns the copy's path
	private String getRealPathFromURI(Uri contentUri) {

		// Stays null if the resolver returns no stream or if an exception is caught, so callers
		// get null on any failure.
		String filePath = null;

		try {

			InputStream is = Utility.currentActivity.getContentResolver().openInputStream(contentUri);

			if (is != null) {

				// Each pick gets a new uniquely numbered file, so an earlier copy is never
				// overwritten; the name always ends in .jpg whatever the source format.
				File file = new File(Utility.currentActivity.getApplicationContext().getCacheDir(), GenericUtility.genarateUniqueNumber()
						+ ".jpg");
				FileOutputStream output = new FileOutputStream(file, false);

				byte[] buffer = new byte[8192];
				int bytesRead = 0;
				// Copies in 8192-byte chunks until read returns -1. A 20,000-byte image is written
				// as 8192, 8192 and 3616 bytes.
				while ((bytesRead = is.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}

				output.close();
				is.close();
				// The copy is made readable by everyone, not only this app.
				file.setReadable(true, false);
				filePath = file.getAbsolutePath();
			}

		} catch (FileNotFoundException ex) {

			// An error is shown in an alert, not thrown, and the method goes on to return null.
			DialogUtility.showAlertDialog(Utility.currentActivity, ex.getMessage(), GenericUtility.getString("Ok"),
					GenericUtility.getString("EAM Mobile"));

		} catch (IOException ex) {
			
			DialogUtility.showAlertDialog(Utility.currentActivity, ex.getMessage(), GenericUtility.getString("Ok"),
					GenericUtility.getString("EAM Mobile"));

		}

		return filePath;

	}

}
