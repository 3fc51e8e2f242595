/*
 * Covers GridData on its own and as GridDataXMLParser builds it from a SOAP grid reply. Column
 * lookups by name ignore case, and an unknown or null name gives null from getFieldAsString and -1
 * from getIndex. The parsed grid must keep the FIELD names as sent, unescape the text of D
 * elements, turn an empty D into null, and carry over the METADATA cursor position and
 * more-records flag.
 */
package com.branerix.android.eam.common.struct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branerix.android.eam.common.service.GridDataXMLParser;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GridDataTest {

	@Test
	public void looksUpColumnsIgnoringCase() {
		GridData grid = new GridData();
		grid.fieldName = new String[] {"EVT_CODE", "evt_desc"};
		grid.addRowToGrid(new String[] {"1001", "Pump"});

		assertEquals("1001", grid.getFieldAsString("evt_code", 0));
		assertEquals("Pump", grid.getFieldAsString("EVT_DESC", 0));
		assertEquals(1, grid.getIndex("Evt_Desc"));
		assertNull(grid.getFieldAsString("EVT_NOTUSED", 0));
		assertNull(grid.getFieldAsString(null, 0));
		assertEquals(-1, grid.getIndex("EVT_NOTUSED"));
	}

	@Test
	public void decodesAGridReply() throws Exception {
		String reply = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>"
				+ "<MP0118_GetGridHeaderData_001_Result xmlns='urn:eam-stand-in:MP0118_001'>"
				+ "<GRIDRESULT><GRID><METADATA><CURRENTCURSORPOSITION>2</CURRENTCURSORPOSITION>"
				+ "<MORERECORDPRESENT>+</MORERECORDPRESENT></METADATA>"
				+ "<FIELDS><FIELD name='evt_code'/><FIELD name='evt_desc'/></FIELDS>"
				+ "<DATA><R><D>1001</D><D>Pump &amp; motor</D></R><R><D>1002</D><D/></R></DATA>"
				+ "</GRID></GRIDRESULT></MP0118_GetGridHeaderData_001_Result></soapenv:Body></soapenv:Envelope>";
		// The parser matches local names, which the device's SAX parser reports by default; the
		// JDK's reports them only when namespace-aware.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		GridDataXMLParser parser = new GridDataXMLParser();
		reader.setContentHandler(parser);
		reader.parse(new InputSource(new StringReader(reply)));
		GridData grid = parser.getParsedData();

		assertArrayEquals(new String[] {"evt_code", "evt_desc"}, grid.fieldName);
		assertEquals(2, grid.fieldValues.size());
		// The "&amp;" in the reply comes back as "Pump & motor", so the text is unescaped before
		// it is stored.
		assertEquals("Pump & motor", grid.getFieldAsString("EVT_DESC", 0));
		assertEquals("1002", grid.getFieldAsString("EVT_CODE", 1));
		// The empty <D/> of the second row reads back as null, not as an empty string.
		assertNull(grid.getFieldAsString("evt_desc", 1));
		// A MORERECORDPRESENT of "+" sets moreData, and CURRENTCURSORPOSITION 2 becomes
		// currentPosition 2.
		assertTrue(grid.moreData);
		assertEquals(2, grid.currentPosition);
	}
}
