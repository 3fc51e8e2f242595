/*
 * Maps an image name from screen data to a drawable resource id, returning 0 for any name other
 * than the six handled ones.
 */
package com.branerix.android.eam.transit.ScreenRenderer;

import com.branerix.android.eam.transit.R;

public class ScreenRenderImageUtility {

	public static int getImage(String pImageName) {
		int vImageId= 0;
		// A String switch throws NullPointerException when pImageName is null.
		switch(pImageName){
			case "arrow-right-01-128":
				vImageId = R.drawable.icn_down_arrow;
				break;
			case "btn_close_panel":
				vImageId = R.drawable.btn_close_panel;
				break;
			case "icon_check":
				vImageId = R.drawable.icon_check;
				break;
			case "print":
				vImageId = R.drawable.print;
				break;
			case "icon_inverse":
				vImageId = R.drawable.icon_inverse;
				break;
			case "icn_greater_than":
				vImageId = R.drawable.icn_greater_than;
				break;
		}
		return vImageId;
	}

}
