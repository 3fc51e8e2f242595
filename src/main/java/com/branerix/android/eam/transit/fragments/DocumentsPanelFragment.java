/*
 * Lists the documents attached to a work order or an equipment record taken from the host
 * activity's intent, and lets the user add a picture as a new document. onCreateView reads the
 * records, builds a DocumentsDataController with this fragment as observer, configures it and
 * requests the documents; results come back through GetDocuments, which binds them to the list
 * with thumbnails. Adding goes addDocument, then a popup menu, then the camera or a content
 * picker, then onActivityResult; the chosen image is copied into the app cache and a dialog
 * activity opens in add mode. Thumbnails are decoded downsampled so that about 64 pixels per side
 * remain. The work order wins whenever both records are present.
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderListHelper;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.adapter.ListViewCustomAdapter;
import com.branerix.android.eam.transit.controller.DocumentsDataController;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.EquipmentPermissionController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.WorkOrderPermissionController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DocumentsPanelFragment extends BasePanelViewFragment {
	/**
	 * Read from the "R5EVENTS" extra; when non-null it takes precedence over mEquipment in
	 * setViewData, addDocument and onCreateView.
	 */
	private R5EVENTS mWorkOrder;
	private R5OBJECTS mEquipment;
	/**
	 * Both request codes are routed by the switch in onActivityResult; a camera launch without an
	 * output file finishes under the gallery code, via getFile.
	 */
	private static final int REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY = 22;
	private static final int REQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA = 23;
	/**
	 * Declared as the base type, but every use casts it to DocumentsDataController, so only that
	 * type may be stored here.
	 */
	private EAMBaseController mDataController = null;
	private ListView mDocListView;
	/**
	 * Controller result list; the adapter row index, the thumbnail lookup and the click handler
	 * all index this list directly, so its order must match the adapter's.
	 */
	private ArrayList<Object> mDocData;
	private Button mBtnAdd;
	/**
	 * Absolute path given to the camera as its output; null means no output file could be made,
	 * which sends onActivityResult to the picker instead.
	 */
	private String mCameraImagePath = null;
	private String mImagepath = null;
	private Uri mUriImagePath = null;
	private GridData mDocGridData;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// The records must be loaded before setViewData, which chooses the controller setup from
		// whichever record is non-null.
		refreshRecordData();
		
		mDocGridData = new GridData();
		mDataController = new DocumentsDataController();
		// The observer is set before setViewData starts the fetch, so the controller already knows
		// this fragment when it reports back.
		mDataController.observer = this;

		setViewData();

		View rootView;

		// The panel is bound to the work order if present, otherwise to the equipment, which is
		// null when neither extra exists.
		if (mWorkOrder != null) {
			rootView = getDefaultRootView(inflater, container, "Documents",
					"DocumentsMainPanel", mWorkOrder, this);
		} else {
			rootView = getDefaultRootView(inflater, container, "Documents",
					"DocumentsMainPanel", mEquipment, this);
		}
		
		mDocListView = (ListView) mScreenRenderer.getField("DOC_LIST");
		createEmptyListLabel("No Documents");
		mBtnAdd = (Button)mScreenRenderer.getField("ADDBUTTON");
		return rootView;
	}
	
	/**
	 * Reads both extras on each call; either may be null, and both are overwritten even when
	 * absent.
	 */
	private void refreshRecordData(){
		mWorkOrder = (R5EVENTS) getActivity().getIntent().getSerializableExtra(
				"R5EVENTS");
		mEquipment = (R5OBJECTS) getActivity().getIntent().getSerializableExtra(
				"R5OBJECTS");
	}
		
	@Override
	public void refreshPanel(){		
		mDocListView = (ListView) mScreenRenderer.getField("DOC_LIST");
		mBtnAdd = (Button)mScreenRenderer.getField("ADDBUTTON");
		
		mDataController = new DocumentsDataController();
		mDataController.observer = this;		
		
		if (getActivity().getIntent().getStringExtra("SCREEN_NAME").equals(FunctionType.WORKORDER)){
			mWorkOrder = (R5EVENTS) getActivity().getIntent().getSerializableExtra(
					"R5EVENTS");		
			
			mScreenRenderer.setModel(mWorkOrder);
		}
	    else if (getActivity().getIntent().getStringExtra("SCREEN_NAME").equals(FunctionType.EQUIPMENT))
	    {
	    	mEquipment = (R5OBJECTS) getActivity().getIntent().getSerializableExtra(
					"R5OBJECTS");	
	    	mScreenRenderer.setModel(mEquipment);
	    }
		setViewData();
	}

	/**
	 * Controller callback: hides the progress indicator and takes the "data" list; a null list
	 * leaves the rows already shown untouched.
	 */
	public void GetDocuments(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);

		mDocData = (ArrayList<Object>) Data.userInfo.get("data");
		if (mDocData != null) {
			showDocumentsList();
		}

	}

	/**
	 * Each branch sets the entity ("EVNT" or "OBJ"), the code number and the function type before
	 * calling its own fetch method; with neither record set, no request is made.
	 */
	private void setViewData() {
		if (mWorkOrder != null) {
			((DocumentsDataController) mDataController).mWONum = mWorkOrder.EVT_CODE;
			((DocumentsDataController) mDataController).entity = "EVNT";
			((DocumentsDataController) mDataController).codeNumber = mWorkOrder.EVT_CODE;
			((DocumentsDataController) mDataController).mFunctionType = FunctionType.WODOCUMENTS;
			((DocumentsDataController) mDataController).getDocuments();
		}
		else if (mEquipment != null) {
			((DocumentsDataController) mDataController).equipNum = mEquipment.OBJ_CODE;
			((DocumentsDataController) mDataController).equipOrg = mEquipment.OBJ_ORG;
			((DocumentsDataController) mDataController).equipDepart = mEquipment.OBJ_MRC;
			((DocumentsDataController) mDataController).codeNumber = mEquipment.OBJ_CODE;
			((DocumentsDataController) mDataController).entity = "OBJ";
			((DocumentsDataController) mDataController).mFunctionType = FunctionType.EQUIPDOCUMENTS;
			((DocumentsDataController) mDataController).getEquipmentDocument();
		}

	}

	/**
	 * With mDocGridData.fieldValues null, nothing is bound and only the empty label shows.
	 */
	private void showDocumentsList() {
		if (mDocGridData.fieldValues != null) {

			// The same documents, cast one by one into a RecordData list for the adapter.
			final ArrayList<RecordData> vListData = getR5DOCUMENTSARR();			
			
			mDocListView.setAdapter(new ListViewCustomAdapter(getActivity(),
					mObserver, vListData, "DocumentListItem") {
				// Each row gets a thumbnail: the stored file name is resolved to an absolute path;
				// a null path or any exception falls back to the default image.
				@Override
				public @NonNull View getView(int position, View convertView,
						ViewGroup parent) {
					ImageView vDocThumbImageView;

					View vPanelView = super.getView(position, convertView,
							parent);
					vDocThumbImageView = (ImageView) mScreenRendererHashMap
							.get(vPanelView).getField("DOCIMAGE");
					// The adapter position maps one-to-one onto mDocData because vListData was
					// built from it in order.
					R5DOCUMENTS vCurrentDoc = (R5DOCUMENTS) mDocData
							.get(position);

					try {
						String vFileName = GenericUtility
								.getFileAbsolutePath(vCurrentDoc.DOC_FILENAME);
						if (vFileName != null) {
							loadBitMap(vDocThumbImageView, vFileName);
						} else {
							loadDefaultImage(vDocThumbImageView);
						}

						mDocListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> adapter, View view,
											int position, long arg) {
										// Opens the dialog activity in view mode (IS_ADD_MODE
										// false) with the tapped document and the work order; no
										// equipment record is passed here.
										if (position >= 0) {
											R5DOCUMENTS documents = (R5DOCUMENTS) mDocData
													.get(position);
											Intent intent = new Intent(
													getActivity(),
													EAMBaseDialogActivity.class);
											intent.putExtra("R5DOCUMENTS",
													documents);
											intent.putExtra("R5EVENTS",
													mWorkOrder);
											intent.putExtra("IS_ADD_MODE", Boolean.FALSE);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("FRAGMENT_TAG",
													"DocumentViewFragment");
											startActivity(intent);
										}
									}
								});
					} catch (Exception ex) {
						loadDefaultImage(vDocThumbImageView);
						Logger.log("exception ", ex.toString());
					}

					return vPanelView;
				}
			});
			
			// A fetched but empty list hides the list view and shows the "No Documents" label.
			if (vListData.size() <= 0) {
				showEmptyMsg(true);
			} else {
				showEmptyMsg(false);
			}
			ScreenRenderListHelper.setListViewHeightBasedOnItems(mDocListView);

		} else {
			showEmptyMsg(true);
		}
	}

	/**
	 * Finds the placeholder by resource name in the app package at run time and shows it.
	 */
	private void loadDefaultImage(ImageView pthumbImageView) {
		String vFileName = "drawable/file_img";
		int vImageResourceId = Utility.currentActivity.getResources()
				.getIdentifier(vFileName, null,
						Utility.currentActivity.getPackageName());
		@SuppressWarnings("deprecation")
		Drawable vDrawableResource = Utility.currentActivity.getResources()
				.getDrawable(vImageResourceId);
		pthumbImageView.setImageDrawable(vDrawableResource);
	}

	private void loadBitMap(ImageView thumbnail, String imageFile) {
		// Loads only when cancelPotentialWork allows it; the synchronous result is set at once and
		// the null case shows the placeholder.
		if (cancelPotentialWork(imageFile, thumbnail)) {
			// The background task and the decode below both read the given path; the decode
			// below runs on the calling thread.
			final BitmapWorkerTask vBMTask = new BitmapWorkerTask(thumbnail);
			vBMTask.execute(imageFile);

			BitmapFactory.Options vOptions = new BitmapFactory.Options();
			vOptions.inSampleSize = calculateInSampleSize(vOptions);
			vOptions.inJustDecodeBounds = false;
			File vFile = new File(imageFile);
			Bitmap vBitMap = decodeFile(vFile);

			if (vBitMap != null) {
				thumbnail.setImageBitmap(vBitMap);
			} else {
				loadDefaultImage(thumbnail);
			}
		}
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with the
	 * power-of-two scale found by halving. Example: a 1000x800 image halves to 500x400, 250x200
	 * and 125x100 with scale 8; the next halving would give 62, below 64, so the image decodes at
	 * scale 8, about 125x100. An image under 128 pixels on either side keeps scale 1. A missing
	 * file is logged and gives null.
	 */
	private static Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options vBMFactoryOptions = new BitmapFactory.Options();
			vBMFactoryOptions.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(new FileInputStream(f), null,
					vBMFactoryOptions);

			int vWidth_tmp = vBMFactoryOptions.outWidth;
			int vHeight_tmp = vBMFactoryOptions.outHeight;

			int vScale = 1;
			while (true) {
				if (vWidth_tmp / 2 < 64 || vHeight_tmp / 2 < 64)
					break;
				vWidth_tmp /= 2;
				vHeight_tmp /= 2;
				vScale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options vNewBMFactoryOptions = new BitmapFactory.Options();
			vNewBMFactoryOptions.inSampleSize = vScale;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null,
					vNewBMFactoryOptions);

		} catch (FileNotFoundException e) {
			Logger.log("Exception :", e.toString());
		}
		return bitmap;
	}

	/**
	 * Takes the largest power of two that keeps half of each reported dimension at 64 or more
	 * after division. Example: 1000x800 gives halves 500 and 400; they stay at 64 or more at 1, 2
	 * and 4 (125 and 100), fail at 8 (62), so the result is 8. When neither dimension exceeds 64
	 * it returns 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options) {
		final int vHeight = options.outHeight;
		final int vWidth = options.outWidth;
		int vInSampleSize = 1;

		if (vHeight > 64 || vWidth > 64) {
			final int vHalfHeight = vHeight / 2;
			final int vHalfWidth = vWidth / 2;
			while ((vHalfHeight / vInSampleSize) >= 64
					&& (vHalfWidth / vInSampleSize) >= 64) {
				vInSampleSize *= 2;
			}
		}
		return vInSampleSize;
	}

	/**
	 * Shows exactly one of the list and the label; emptyListLabel is made by createEmptyListLabel
	 * in onCreateView, so this must not run before it.
	 */
	private void showEmptyMsg(boolean showMsgBool) {
		if (showMsgBool) {
			mDocListView.setVisibility(View.GONE);
			emptyListLabel.setVisibility(View.VISIBLE);
		} else {
			mDocListView.setVisibility(View.VISIBLE);
			emptyListLabel.setVisibility(View.GONE);
		}
	}
		
	private ArrayList<RecordData> getR5DOCUMENTSARR(){
		ArrayList<RecordData> vDocArr = new ArrayList<RecordData>();
		for(int i = 0; i <mDocData.size() ; i++){
			// Every element must be an R5DOCUMENTS; any other type makes the cast throw.
			R5DOCUMENTS docs = (R5DOCUMENTS)mDocData.get(i);
			vDocArr.add(i, docs);			
		}
		return vDocArr;		
	}
	
	/**
	 * Reloads the records so the permission check uses the current intent; with neither record,
	 * vCanInsert stays true and the menu is shown.
	 */
	public void addDocument() {	    
	    refreshRecordData();

	    StringBuilder  vErrorMessage = new StringBuilder();
	    Boolean		   vCanInsert 		   = true;
	    
	    if(mWorkOrder != null){
		    PermissionsController vPermissionController = new WorkOrderPermissionController(mWorkOrder);
		    // The permission controller fills vErrorMessage when it refuses, and the alert shows
		    // that text.
		    vCanInsert = vPermissionController.canInsert(FunctionType.WODOCUMENTS, vErrorMessage);
	    }
	    else if(mEquipment != null){
	    	PermissionsController vPermissionController = new EquipmentPermissionController(mEquipment);
	    	vCanInsert = vPermissionController.canInsert(FunctionType.EQUIPDOCUMENTS, vErrorMessage);
	    }

	    if (vCanInsert) {
	    	String[] strOptMenu = { GenericUtility.getString("Camera"),
					GenericUtility.getString("Picture Library") };
	    	this.showSubMenu(mBtnAdd, strOptMenu);
	    } else {
	    	DialogUtility.showAlertDialog(this.getView(),
	    			vErrorMessage.toString(),
						GenericUtility.getString("OK"),
						GenericUtility.getString("EAM Mobile"));
	    }
	}
	
	/**
	 * Menu item ids are the array indices; the click compares the title with the localized
	 * "Camera" string, and any other item opens the picture library.
	 */
	private void showSubMenu(final View v, String[] menuItms) {
		PopupMenu vOptionsMenu = new PopupMenu(v.getContext(), v);
		for (int i = 0; i < menuItms.length; i++) {
			vOptionsMenu.getMenu().add(0, i, 0, menuItms[i]);
		}
		vOptionsMenu.show();
		vOptionsMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					public boolean onMenuItemClick(MenuItem item) {

						if (item.getTitle().toString()
								.compareTo(GenericUtility.getString("Camera")) == 0) {
							showCamera();
						} else {
							showPictureLibrary();
						}
						return false;
					}
				});
	}

	/**
	 * Needs at least one camera; otherwise an alert is shown and nothing starts.
	 */
	private void showCamera() {
		if (Camera.getNumberOfCameras() > 0) {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mCameraImagePath = null;
			// We start the camera intent and return the image to sdcard
			File vCameraFile = createCameraImageFile();
			// When the folder cannot be made, the intent goes without EXTRA_OUTPUT and
			// mCameraImagePath stays null, which onActivityResult handles by opening the picker.
			if (vCameraFile != null){
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vCameraFile));
			mCameraImagePath = vCameraFile.getAbsolutePath();
			}
			startActivityForResult(camera,REQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA);
		}else{
			
			DialogUtility.showAlertDialog(Utility.currentActivity,
					GenericUtility.getString("Please select picture."),
 					GenericUtility.getString("OK"),
 				    GenericUtility.getString("EAM Mobile"));			
					}
	}

	/**
	 * Starts a content picker for any image type; the picked item comes back as the data URI of
	 * the result under the gallery request code.
	 */
	private void showPictureLibrary() {
		Intent vPhotoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mImagepath = Environment.getExternalStorageDirectory()+ "/sharedresources/*.png";
		mUriImagePath = Uri.fromFile(new File(mImagepath));
		vPhotoPickerIntent.setType("image/*");
		vPhotoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT,mUriImagePath);
		vPhotoPickerIntent.putExtra("outputFormat",Bitmap.CompressFormat.PNG.name());
		vPhotoPickerIntent.putExtra("return-data", true);
		startActivityForResult(vPhotoPickerIntent,REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY);
}
	
	/**
	 * Builds a uniquely numbered PNG path in the public Pictures folder under EAMImages; it
	 * returns null only when that folder is missing and mkdirs fails.
	 */
	private File createCameraImageFile() {		
		File vMediaStorageDir = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"EAMImages");
		File vMediaFile ;
		if (!vMediaStorageDir.exists() && !vMediaStorageDir.mkdirs()) {
			vMediaFile =  null;
		} else {
			vMediaFile = new File(vMediaStorageDir.getPath() + File.separator
						+ GenericUtility.genarateUniqueNumber() + ".png");
			// Make the file readable by other apps
			vMediaFile.setReadable(true,false);
		}
		return vMediaFile;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The record is marked changed before the switch, and each cancel or copy-failure path
		// below sets it back to false.
		super.onActivityResult(requestCode, resultCode, data);
		Utility.getSession().setisRecordChanged(true);
		switch (requestCode) {

		case REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY:

			// Android's RESULT_CANCELED is 0, so any other result code with a data URI counts as a
			// pick.
			if (data != null && data.getData() != null && resultCode != 0) {
				// A result Intent carrying a URI, with a result other than cancelled, is taken as
				// a successful pick.
				final String vImagePath = data.getData().toString();
				final Uri vUri = Uri.parse(vImagePath);
				// The content is copied into the cache; null means the stream could not be opened
				// or the copy failed.
				String filePath = getRealPathFromURI(vUri);
				if (filePath == null) {
					Utility.getSession().setisRecordChanged(false);
					break;
				}
				((DocumentsDataController) mDataController).mRecordValue.DOCFILEPATH = filePath;
				// The file name is the text after the last slash, so ".../cache/42.jpg" gives
				// "42.jpg"; with no slash, lastIndexOf returns -1 and the whole path is kept.
				int vIndx = filePath.lastIndexOf("/");
				((DocumentsDataController) mDataController).mRecordValue.DOC_FILENAME = filePath.substring(vIndx+1);
				
				showAddDocumentScreen();
				
			} else {
				((DocumentsDataController) mDataController).mRecordValue.DOC_FILENAME = null;
				Utility.getSession().setisRecordChanged(false);
			}
			break;

		case REQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA:
			if (resultCode != 0) {
				// No output file was given to the camera, so the user is sent to the picker, whose
				// result returns under the gallery code.
				if (mCameraImagePath == null)
					getFile();
				else{
					// The camera file is copied into the app cache under a new name, and that
					// copy's path is what the document record keeps.
					final String vFilePath = getRealPathFromString(mCameraImagePath);
					if (vFilePath == null) {
						Utility.getSession().setisRecordChanged(false);
						break;
					}
					((DocumentsDataController) mDataController).mRecordValue.DOCFILEPATH = vFilePath;
					int vIndx = vFilePath.lastIndexOf("/");
					((DocumentsDataController) mDataController).mRecordValue.DOC_FILENAME = vFilePath.substring(vIndx+1);
					
					showAddDocumentScreen();					
					}
			} else {
				// A cancelled capture clears the pending path and file name so a later result
				// cannot reuse them.
				mCameraImagePath = null;
				((DocumentsDataController) mDataController).mRecordValue.DOC_FILENAME = null;
				Utility.getSession().setisRecordChanged(false);
			}
			break;
		}
	}
	
	/**
	 * Passes the controller's record, already holding the file path and name, with both parent
	 * records and IS_ADD_MODE true to the dialog activity.
	 */
	private void showAddDocumentScreen() {
		R5DOCUMENTS vDocumentRec = ((DocumentsDataController) mDataController).mRecordValue;
		
		Intent vIntent = new Intent(getActivity(),EAMBaseDialogActivity.class);
		
		vIntent.putExtra("R5DOCUMENTS", vDocumentRec);
		vIntent.putExtra("R5EVENTS", mWorkOrder);
		vIntent.putExtra("R5OBJECTS", mEquipment);
		vIntent.putExtra("IS_ADD_MODE", Boolean.TRUE);		
		vIntent.putExtra("FRAGMENT_TAG","DocumentViewFragment");
		startActivity(vIntent);
	}

	/**
	 * Same picker request as showPictureLibrary; it is used when the camera had no output file.
	 */
	private void getFile() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mImagepath = Environment.getExternalStorageDirectory()
				+ "/sharedresources/*.png";
		mUriImagePath = Uri.fromFile(new File(mImagepath));
		photoPickerIntent.setType("image/*");
		photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriImagePath);
		photoPickerIntent.putExtra("outputFormat",
				Bitmap.CompressFormat.PNG.name());
		photoPickerIntent.putExtra("return-data", true);
		startActivityForResult(photoPickerIntent,
				REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY);

	}
		
	/**
	 * Copies the file at the given path into the app cache as a uniquely numbered PNG in 8 KB
	 * chunks; any IOException, including a missing file, shows its message in an alert and returns
	 * null.
	 */
	private String getRealPathFromString(String imagpath)
	{
		String vFilePath = null;

		final File vActualFile = new File(imagpath);
		try {
			FileInputStream vFileInputStream = new FileInputStream(vActualFile);
			File vCacheFile = new File(Utility.currentActivity
					.getApplicationContext().getCacheDir(),
					GenericUtility.genarateUniqueNumber() + ".png");
			FileOutputStream output = new FileOutputStream(vCacheFile, false);
			byte[] buffer = new byte[8192];
			int bytesRead = 0;
			while ((bytesRead = vFileInputStream.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
			output.close();
			vFileInputStream.close();
			vFilePath = vCacheFile.getAbsolutePath();
		} catch (IOException ex) {
			DialogUtility
			.showAlertDialog(
					Utility.currentActivity,
					ex.getMessage(),
					GenericUtility.getString("Ok"),
					GenericUtility.getString("EAM Mobile"));
		}

		return vFilePath;
		
	}
	
	/**
	 * Copies the content behind the URI into a uniquely numbered JPG in the app cache; a null
	 * stream returns null without an alert, while an IOException shows an alert and also returns
	 * null.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String vFilePath = null;
		InputStream vInputStream = null;
		try {
			vInputStream = Utility.currentActivity.getContentResolver()
					.openInputStream(contentUri);
			if (vInputStream != null) {

				File vCacheFile = new File(Utility.currentActivity
						.getApplicationContext().getCacheDir(),
						GenericUtility.genarateUniqueNumber() + ".jpg");
				FileOutputStream output = new FileOutputStream(vCacheFile, false);
				byte[] buffer = new byte[8192];
				int bytesRead = 0;
				while ((bytesRead = vInputStream.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
				output.close();
				vInputStream.close();
				vFilePath = vCacheFile.getAbsolutePath();
			}

		} catch (IOException ex) {
			DialogUtility
					.showAlertDialog(
							Utility.currentActivity,
							ex.getMessage(),
							GenericUtility.getString("Ok"),
							GenericUtility.getString("EAM Mobile"));
		}
		return vFilePath;
	}

	/**
	 * Used by the background task; the result comes entirely from decodeFile.
	 */
	private static Bitmap decodeSampledBitmapFromResource(String fileName) {

		// Calculate inSampleSize
		BitmapFactory.Options vOptions = new BitmapFactory.Options();
		vOptions.inSampleSize = calculateInSampleSize(vOptions);
		vOptions.inJustDecodeBounds = false;
		// The name is the absolute path that getFileAbsolutePath gave.
		File vBitMapFile = new File(fileName);
		return decodeFile(vBitMapFile);
	}

	/**
	 * An AsyncTask that decodes an image in the background and sets it on
	 * the ImageView, so the UI thread is not blocked.
	 */
	class BitmapWorkerTask extends AsyncTask<String, String, Bitmap> {

		/**
		 * Weak so the row view can be collected while a decode is still running.
		 */
		private final WeakReference<ImageView> imageViewReference;
		/**
		 * The path this task decodes, set when work starts; cancelPotentialWork compares it with a
		 * newly requested path.
		 */
		private String data;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Decode Bitmap from data in background
		@Override
		protected Bitmap doInBackground(String... params) {
			data = params[0];
			return decodeSampledBitmapFromResource(data);
		}

		// Once complete, see if the ImageView is still available and set the
		// bitmap
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Cancelled results are dropped; a bitmap is set only if the view's current
			// AsyncDrawable still points to this task.
			if (isCancelled()) {
				bitmap = null;
			}

			if (bitmap != null) {
				final ImageView imageView = imageViewReference.get();

				if (imageView != null) {
					final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
					if (this == bitmapWorkerTask) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	/**
	 * Drawable that keeps a weak link to the task decoding into its view, so getBitmapWorkerTask
	 * can find the task from the view.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Returns null when the view is null or its drawable is not an AsyncDrawable.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * With no task found it returns true. A task whose data is null or equals the new path is
	 * cancelled and true is returned; a task for a different path makes it return false, so no new
	 * load starts.
	 */
	private static boolean cancelPotentialWork(String data,
			ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.data;
			// A task for different data is already running
			if (bitmapData != null && !bitmapData.equals(data)) {
				return false;
			} else {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			}
		}
		return true;
	}
}
