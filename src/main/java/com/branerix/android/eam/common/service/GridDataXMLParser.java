/*
 * Builds a GridData from a grid result XML document using SAX callbacks. The handler tracks the
 * slash-joined path of local element names in currentPath and compares it with fixed path strings.
 * Each FIELD element adds a field name, each R element gathers the text of its D elements into one
 * row, and metadata text sets the cursor position and the more-records flag. The tracked paths
 * start under the header-data result and are moved under a data-only result when one of those
 * result elements is opened, so the same handler reads any of the three result kinds. Read the
 * result with getParsedData after parsing ends.
 */
package com.branerix.android.eam.common.service;

import com.branerix.android.eam.common.struct.GridData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GridDataXMLParser extends DefaultHandler {

	private String GETGRIDHEADERDATA = "/Envelope/Body/MP0118_GetGridHeaderData_001_Result";
	private String GETGRIDDATAONLYCACHE = "/Envelope/Body/MP0117_GetGridDataOnlyCache_001_Result";
	private String GETGRIDDATAONLY = "/Envelope/Body/MP0117_GetGridDataOnly_001_Result";
	
	private String CURRENTCURSORPOSITION = GETGRIDHEADERDATA + "/GRIDRESULT/GRID/METADATA/CURRENTCURSORPOSITION";
	private String MORERECORDPRESENT = GETGRIDHEADERDATA + "/GRIDRESULT/GRID/METADATA/MORERECORDPRESENT";
	private String FIELDS = GETGRIDHEADERDATA + "/GRIDRESULT/GRID/FIELDS";
	private String D = GETGRIDHEADERDATA + "/GRIDRESULT/GRID/DATA/R/D";
	private String R = GETGRIDHEADERDATA + "/GRIDRESULT/GRID/DATA/R";
	private String FIELD = GETGRIDHEADERDATA + "/GRIDRESULT/GRID/FIELDS/FIELD";
	/**
	 * Grows by "/" plus the local name on each start tag and is cut back at the last slash on each
	 * end tag, so inside Body it reads "/Envelope/Body".
	 */
	private String currentPath = "";
	private ArrayList<String> fieldNames = new ArrayList<String>();
	private ArrayList<String> fieldValues = new ArrayList<String>();
	private StringBuilder cursorText = new StringBuilder();
	
	private GridData gridData = new GridData();
	
	public GridData getParsedData()
	{
		return this.gridData;
	}
	
	
	@Override
	public void startDocument() throws SAXException 
	{
		// Gives each parse a fresh GridData, so getParsedData does not carry over rows from an
		// earlier parse.
		gridData = new GridData();
	}
	
	@Override
	public void endDocument() throws SAXException 
	{
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException 
	{
		super.startElement(uri, localName, qName, atts);
		currentPath = currentPath + "/" + localName;
	    if (currentPath.equals(FIELD)) 
	    	fieldNames.add(atts.getValue("name"));
	    else if (currentPath.equals(R))
	    {
	    	fieldValues = new ArrayList<String>();
	    }
	    else if (currentPath.equals(D))
	    {
	    	// A null slot is added for each D so a cell with no text still keeps its column
	    	// position; characters fills in the slot later.
	    	fieldValues.add(null);
	    }
	    else if (!currentPath.equals(GETGRIDHEADERDATA))
	    {
		    //Re-root the tracked paths when the response is a data-only result
		    if (currentPath.equals(GETGRIDDATAONLYCACHE))
		    {
			    // Rewrites every tracked path from the header-data prefix to the data-only-cache
			    // prefix, so elements below this result match the comparisons in all three
			    // callbacks.
			    CURRENTCURSORPOSITION = CURRENTCURSORPOSITION.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);
			    MORERECORDPRESENT = MORERECORDPRESENT.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);
			    FIELDS = FIELDS.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);
			    D = D.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);
			    R = R.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);
			    FIELD = FIELD.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);
		    }
		    else if (currentPath.equals(GETGRIDDATAONLY))
		    {
			    CURRENTCURSORPOSITION = CURRENTCURSORPOSITION.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);
			    MORERECORDPRESENT = MORERECORDPRESENT.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);
			    FIELDS = FIELDS.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);
			    D = D.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);
			    R = R.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);
			    FIELD = FIELD.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);
		    }
	    }
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException 
	{
		// These checks run before currentPath is shortened, so they compare against the path of
		// the element being closed.
		if (currentPath.equals(FIELDS))
		{
			gridData.fieldName = new String[fieldNames.size()];
			for (int i = 0; i < fieldNames.size(); i++)
				gridData.fieldName[i] = fieldNames.get(i);
		}
		else if (currentPath.equals(R))
		{
			String[] values = new String[fieldValues.size()];
			for (int i = 0; i < fieldValues.size(); i++)
				values[i] = fieldValues.get(i);
			// Copies the row into an array so later changes to the list do not change the stored
			// row.
			gridData.fieldValues.add(values);
		}
		else if (currentPath.equals(CURRENTCURSORPOSITION))
		{
			String text = cursorText.toString().trim();
			cursorText.setLength(0);
			if (text.length() > 0)
				gridData.currentPosition = Integer.parseInt(text);
		}
		currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
	}
	
	@Override
	public void characters(final char[] ch, final int start, final int length) 
	{
		String value = String.valueOf(ch, start, length);
		//Check if more records are present
		if ( currentPath.equals(MORERECORDPRESENT) )
		{
			// Only text that is exactly "+" sets the flag; any other text clears it.
			if ( value.equals("+") )
				gridData.moreData = true;
			else
				gridData.moreData = false;
		}
		else if ( currentPath.equals(CURRENTCURSORPOSITION) )
		{
			// The text may arrive in several callbacks, so it is collected here and parsed, trimmed,
			// when the element ends.
			cursorText.append(value);
		}
		else if ( currentPath.equals(D) )
		{
			// Cell text can arrive in several chunks, so each chunk is appended to the last slot:
			// "ab" followed by "c" gives "abc".
			String oldValue = fieldValues.get(fieldValues.size()-1);
			if (oldValue == null)
				fieldValues.set(fieldValues.size() - 1, value);
			else
				fieldValues.set(fieldValues.size() - 1, oldValue + value);
		}
	}
}
