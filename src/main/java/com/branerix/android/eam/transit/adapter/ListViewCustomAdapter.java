package com.branerix.android.eam.transit.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row adapter that builds every cell from the same screen description file through a new
 * ScreenRenderer.
 */
public class ListViewCustomAdapter extends ArrayAdapter<RecordData> {

    /**
     * List of data to set target fields
     */
    private final ArrayList<RecordData> mListData;
    private final String mJsonFileName;
    /**
     * Maps each returned row view to the renderer that built it, so callers can find the renderer
     * behind a row; only the first renderer for a given view is kept.
     */
    public final HashMap<View, ScreenRenderer> mScreenRendererHashMap = new HashMap<>();
    /**
     * Observer passed to each screen renderer
     */
    private final Object mObserver;

    /**
     * Context Reference for Context
     */
    private final Context mContext;


    public ListViewCustomAdapter(Context pContext, Object pObject, ArrayList<RecordData> pRecordData, String pFilename) {
        super(pContext, 0, pRecordData);
        mListData = pRecordData;
        mObserver = pObject;
        mContext = pContext;
        mJsonFileName = pFilename;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return (mListData != null) ? mListData.size() : 0;
    }

    @Override
    public RecordData getItem(int pIndex) {
        return mListData.get(pIndex);
    }

    @Override
    public long getItemId(int pIndex) {
        return pIndex;
    }

    /**
     * This method will render the view and will set the data of the row
     *
     * @param pPosition    - This is the position of the cell
     * @param pView        - This is reusable view
     * @param pViewGroup - The parent view group
     * @return reference of View
     */
    @Override
    @NonNull
    public View getView(int pPosition, View pView, @NonNull ViewGroup pViewGroup) {
        /**
         * Creating a ScreenRenderer instance for each list view cell
         */
        ScreenRenderer screenRenderer = new ScreenRenderer(mContext, mJsonFileName, mObserver);
        // convertView is ignored, so each call renders a brand-new cell.
        screenRenderer.renderScreenOnView(null);
        View rowView = screenRenderer.getListViewFromSection().getRootView();
        screenRenderer.setModel(mListData.get(pPosition));
        // Rows are new on every call; the recycled view handed back is dropped by this adapter, so
        // its entry is removed to keep the map to the rows still in use.
        if (pView != null) {
            mScreenRendererHashMap.remove(pView);
        }
        if (!mScreenRendererHashMap.containsKey(rowView)) {
            mScreenRendererHashMap.put(rowView, screenRenderer);
        }
        return rowView;
    }

    /* For Appending data into the list     */
    public void appendData(ArrayList<RecordData> pRecordData) {
        // Items go straight into the backing list with no change notification; the caller must
        // call notifyDataSetChanged for the list to redraw.
        if (mListData != null) {
            for (int i = 0; i < pRecordData.size(); i++) {
                mListData.add(pRecordData.get(i));
            }
        }

    }

    public void appendDataToList(RecordData pRecordData, int pRow) {


        // pRow must be between 0 and the current size or add throws IndexOutOfBoundsException.
        mListData.add(pRow, pRecordData);

    }

}
