/*
 * Hosts the asset inventory list fragment and drives its search from an action-bar search field
 * and, when a camera exists, from a barcode scanner. The current query is kept in the static
 * searchText, so entering the same query again does not reload. Each new or cleared search empties
 * the fragment's results, resets Variables.REC_POS_WO_EQUIP to 1 and asks the fragment to fetch
 * again. searchItem is set only in onCreateOptionsMenu, so hideKeyboard and notifyScannerInput
 * need the menu to exist first.
 */
package com.branerix.android.eam.transit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.controller.AssetInventoryDataController;
import com.branerix.android.eam.transit.custom.ScannerInputHandler;
import com.branerix.android.eam.transit.fragments.AssetInvFragment;

public class AssetInventoryActivity extends EAMBaseActivity  implements ScannerInputHandler{
	public static Boolean blnNewAsset = false;
	/**
	 * Static, so the last query outlives this instance; null means no filter.
	 */
	public static String searchText = null;
	private MenuItem searchItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_assetinv_main);
		super.setupDrawer();
		setTitle(GenericUtility.getString("Asset Inventory"));
		UIUtility.setActionBarProp(this, true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.assetinv_options, menu);
		MenuItem mnuOptItm = menu.findItem(R.id.menu_search);
		mnuOptItm.setTitle(GenericUtility.getString("Search"));
		// Flags.ASSET_INV_ENAB_MENU decides whether the search item can be used at all.
		mnuOptItm.setEnabled(Flags.ASSET_INV_ENAB_MENU);
		searchItem = menu.findItem(R.id.menu_search);
		// The search field's listeners are wired only here, once the menu's action view exists.
		setSearchtext(searchItem);
		return true;
	}

	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
		// Each touch is reported to the application object through touch().
		getApp().touch();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {

		// The simple class name of this screen is saved as last_activity each time it comes to the
		// foreground, before the fragment is asked to show a new asset.
		SharedPreferences.Editor e =  PreferenceManager.getDefaultSharedPreferences(this).edit();
		e.putString("last_activity", getClass().getSimpleName());
		e.commit();

		super.onResume();
		AssetInvFragment vAssetInvFragment = (AssetInvFragment) getFragmentManager().findFragmentById(R.id.woAssetInvFragment);
		vAssetInvFragment.showNewAsset();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AssetInventoryDataController vWOAsstInvDtCntr = new AssetInventoryDataController();
		vWOAsstInvDtCntr.mRecordValue = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void setSearchtext(MenuItem searchItem) {
		// The fragment is looked up once here and captured by the listeners below. They keep using
		// this instance for as long as the menu lives.
		final AssetInvFragment Frgmnt = (AssetInvFragment) getFragmentManager().findFragmentById(R.id.woAssetInvFragment);
		LinearLayout lllayout = (LinearLayout)searchItem.getActionView();
		final EditText editText = (EditText)lllayout.findViewById(R.id.etSearch);
		String hint = GenericUtility.getString("Search Asset");
		editText.setHint(hint);
		ImageButton ibScan = (ImageButton) lllayout.findViewById(R.id.ibScan);

		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						String query = null;
						if (editText.getText() != null)
							query = editText.getText().toString();
						// Three cases. A new non-blank query, for example "PUMP" replacing null,
						// reloads from position 1. A blank query clears the filter and the field,
						// then reloads. Entering "PUMP" again while searchText is "PUMP" reloads
						// nothing and only hides the keyboard.
						if (!GenericUtility.isStringBlank(query) && !query.equals(searchText)) {
							searchText = query;
							Frgmnt.clearSessionResultList();
							// Resetting the position to 1 makes the fragment fetch again from the
							// first record instead of continuing the old result's paging.
							Variables.REC_POS_WO_EQUIP = 1;
							Frgmnt.getSessionResults();
						} else if (GenericUtility.isStringBlank(query)) {
							searchText = null;
							Frgmnt.clearSessionResultList();
							Variables.REC_POS_WO_EQUIP = 1;
							Frgmnt.getSessionResults();
							editText.setText("");
						}

						editText.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						// Enter is consumed in all three cases; other keys, and key-up events, go
						// on to default handling.
						return true;
					default:
						break;
					}
				}
				return false;
			}

		});

		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				LinearLayout lllayout = (LinearLayout) item.getActionView();
				EditText editText = (EditText) lllayout.findViewById(R.id.etSearch);
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing the search view always drops the filter and reloads, even if no query
				// was ever entered.
				searchText = null;
				Frgmnt.clearSessionResultList();
				Variables.REC_POS_WO_EQUIP = 1;
				Frgmnt.getSessionResults();

				editText.clearFocus();
				editText.setText("");
				hideKeyboard();
				return true;
			}

		});

		if (Flags.ISCAMERAEXISTS) {
			ibScan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					hideKeyboard();

					// ScannerActivity reports back through the static mDelegate, so it must be set
					// before the scanner starts.
					ScannerActivity.mDelegate = AssetInventoryActivity.this;
					Intent i = new Intent(AssetInventoryActivity.this, ScannerActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			});
		} else {
			// Without a camera the scan button is hidden and no scanner is ever started from here.
			ibScan.setVisibility(View.GONE);
		}
	}

	public void hideKeyboard(){
		LinearLayout llLayout = (LinearLayout) searchItem.getActionView();
		EditText editText = (EditText) llLayout.findViewById(R.id.etSearch);
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	@Override
	public void notifyScannerInput(String cntrName, String[] retVal) {

		// An empty result array is ignored. Only the first scanned value is used; it is put into
		// the field and searched like an Enter press with a non-blank query. A repeat of the
		// current query fills the field but does not reload.
		if(retVal.length > 0)
		{
			String retrievedVal = retVal[0];
			LinearLayout llLayout = (LinearLayout) searchItem.getActionView();
			EditText editText = (EditText) llLayout.findViewById(R.id.etSearch);
			editText.setText(retrievedVal);
			AssetInvFragment Frgmnt = (AssetInvFragment) getFragmentManager().findFragmentById(R.id.woAssetInvFragment);

			if (!GenericUtility.isStringBlank(retrievedVal) && !retrievedVal.equals(searchText)) {
				searchText = retrievedVal;
				Frgmnt.clearSessionResultList();
				Variables.REC_POS_WO_EQUIP = 1;
				Frgmnt.getSessionResults();
			} 
		}

	}

}
