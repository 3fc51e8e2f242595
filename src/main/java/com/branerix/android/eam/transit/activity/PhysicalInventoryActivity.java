/*
 * Runs the physical inventory screen inside a navigation drawer layout and stops the action bar
 * home button from quietly discarding unsaved edits. On create it inflates the drawer layout, sets
 * a translated title and applies action bar properties. When the shared session marks the record
 * as changed, pressing home shows a Yes/No dialog. Yes clears that flag and opens the drawer. No
 * leaves everything as it was.
 */
package com.branerix.android.eam.transit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.AssetInventoryDataController;
import com.branerix.android.eam.transit.fragments.PhysicalInvFragment;

public class PhysicalInventoryActivity extends EAMBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(
                R.layout.drawer_physicalinv_main);

        setupDrawer();

        setTitle(GenericUtility.getString("Physical Inventory"));
        UIUtility.setActionBarProp(this, true);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // onUserInteraction is called for every touch, key or trackball event on this screen, so
        // the app's touch() is refreshed on any user activity.
        getApp().touch();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // When the flag is set, the dialog replaces the default home handling and the
                // event counts as handled. Otherwise there is no break here, so control falls
                // through to default and the superclass handles home.
                if (Utility.getSession().isRecordChanged == true) {
                    showAlertDialogForRecordChange();
                    handled = true;
                    break;
                }
                // no unsaved changes: let the default handling run

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {

        // Stores this activity's simple class name under "last_activity" in the default shared
        // preferences on each resume. commit writes the change at once and its result is ignored.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putString("last_activity", this.getClass().getSimpleName());
        edit.commit();

        super.onResume();

        final PhysicalInvFragment fragment = (PhysicalInvFragment) getFragmentManager().findFragmentById(
            R.id.physicalInvFragment);

    }

    @Override
    protected void onPause() {

        super.onPause();

        final AssetInventoryDataController dataController = new AssetInventoryDataController();
        dataController.mRecordValue = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showAlertDialogForRecordChange() {

        final String dialogMessage = GenericUtility
                .getString("Record has been changed. Select Yes to continue and the changes will be lost. Select No to stay on the screen.");
        final String title = GenericUtility.getString("EAM Mobile");
        final String yesbutton = GenericUtility.getString("Yes");
        final String nobutton = GenericUtility.getString("No");

        final AlertDialog.Builder builder = new AlertDialog.Builder(PhysicalInventoryActivity.this);
        // The dialog is built before any message, title or buttons are given, so these are set on
        // the AlertDialog itself rather than on the builder.
        final AlertDialog alert = builder.create();
        alert.setMessage(dialogMessage);
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);

        alert.setButton(AlertDialog.BUTTON_POSITIVE, yesbutton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int id) {
                        onDialogYESClick();
                    }
                });

        alert.setButton(AlertDialog.BUTTON_NEGATIVE, nobutton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int id) {
                        onDialogNOClick();
                    }
                });

        alert.show();
    }

    public void onDialogYESClick() {
        // The flag is cleared first so that the next home press skips the dialog. The drawer is
        // then opened from the left edge directly, so the superclass home handling does not run on
        // this path.
        Utility.getSession().setisRecordChanged(false);
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void onDialogNOClick() {
        // Nothing is done here, so the record-changed flag stays set and the next home press asks
        // again.
        return;
    }
}
