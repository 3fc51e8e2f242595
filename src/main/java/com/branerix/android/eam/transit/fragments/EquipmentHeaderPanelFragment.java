/*
 * Shows the equipment header panel for the R5OBJECTS record in the activity intent. It renders the
 * EquipmentMainPanel layout and labels the record type field from the one-letter OBJ_OBRTYPE. When
 * an image URL is set, it downloads the picture on a background thread and posts it to the image
 * field on the UI thread. refreshPanel rereads the record from the intent and repeats the
 * labelling and image steps. editEquipment opens the edit dialog for this record in update mode.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EquipmentHeaderPanelFragment extends BasePanelViewFragment {
    private R5OBJECTS mR5OBJECTS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mR5OBJECTS = (R5OBJECTS) getActivity().getIntent().getSerializableExtra("R5OBJECTS");

        String vPageTitle = "Equipment";
        View vReturnValue = getDefaultRootView(inflater, container,vPageTitle, "EquipmentMainPanel", mR5OBJECTS, this);
        setLabel();
        setImageURL(mR5OBJECTS);

        return vReturnValue;
    }

    @Override
    public void refreshPanel() {
        mR5OBJECTS = (R5OBJECTS) getActivity().getIntent().getSerializableExtra("R5OBJECTS");
        // The renderer is given the reread record before the label and image steps, because both
        // look up their fields through it.
        mScreenRenderer.setModel(mR5OBJECTS);

        setLabel();
        setImageURL(mR5OBJECTS);
    }
    private void setLabel(){
        TextView vOBJ_RTYPE=(TextView)mScreenRenderer.getField("OBJ_RTYPE");
        // "A", "P", "S" and "L" become Asset, Position, System and Location; any other code leaves
        // the text as rendered, and a null type throws in the switch.
        switch (mR5OBJECTS.OBJ_OBRTYPE){
            case "A":
                vOBJ_RTYPE.setText(GenericUtility.getString("Asset"));
                break;
            case "P":
                vOBJ_RTYPE.setText(GenericUtility.getString("Position"));
                break;
            case "S":
                vOBJ_RTYPE.setText(GenericUtility.getString("System"));
                break;
            case "L":
                vOBJ_RTYPE.setText(GenericUtility.getString("Location"));
                break;
        }
    }

    public void editEquipment() {
        Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
        vIntent.putExtra("isAddMode", Boolean.FALSE);
        vIntent.putExtra("R5OBJECTS", mR5OBJECTS);
        vIntent.putExtra("FRAGMENT_TAG", "EquipmentEditFragment");
        // Started for a result through the activity, so the result is delivered to the activity's
        // onActivityResult rather than to this fragment.
        getActivity().startActivityForResult(vIntent, 0);
    }

    private void setImageURL(R5OBJECTS pR5Object){
        // An empty URL skips the download and leaves the image field untouched, so after a refresh
        // any earlier picture stays.
        if (! GenericUtility.isEmptyString(pR5Object.OBJ_IMAGEURL)){
            setBitmapFromURL(pR5Object.OBJ_IMAGEURL);
        }
    }
    private void setBitmapFromURL(final String pImageUrlSrc){
        // Looked up before the thread starts, so the worker only reaches the view through
        // runOnUiThread.
        final ImageView vOBJ_IMAGEURL=(ImageView)mScreenRenderer.getField("OBJ_IMAGEURL");
        Thread thread =new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap vImageBitMap;
                try {
                    URL vUrl = new URL(pImageUrlSrc);
                    HttpURLConnection vConnection=(HttpURLConnection)vUrl.openConnection();
                    // The 5000 ms limit applies to connecting only; no read timeout is set here.
                    vConnection.setConnectTimeout(5000);
                    vConnection.setDoInput(true);
                    vConnection.connect();
                    InputStream vInput = vConnection.getInputStream();
                    // decodeStream returns null for data it cannot decode, and passing that null
                    // to setImageBitmap clears the image.
                    vImageBitMap = BitmapFactory.decodeStream(vInput);
                    Activity vActivity=getActivity();
                    // The fragment may be detached by the time the download ends; getActivity is
                    // then null and the bitmap is dropped.
                    if (vActivity!=null) {
                        vActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    vOBJ_IMAGEURL.setImageBitmap(vImageBitMap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    // Network and stream failures are only printed, so the image field keeps
                    // whatever it showed before.
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }
}
