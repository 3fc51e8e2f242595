/*
 * Lets a list view have its empty-state view set, either publicly or internally.
 */
package com.branerix.android.eam.transit.custom;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
