/*
 * Converts between app records or query parameters and ksoap2 SOAP trees, driven by JSON mapping
 * resources under /XMLMappings and /ModelMappings. To encode, it parses a mapping's XML template
 * into a SoapObject, then adds, replaces or removes the element at each mapped field's
 * slash-separated path, with dedicated encodings for DATE, TIME, TIMEEND, NUMBER, NUMBER2 and
 * custom-field values; grid requests instead fill a fixed template by text substitution. To
 * decode, it finds the record elements at the mapping's rootPath and reads each field by path and
 * type into a model instance for GetModel, or into a HashMap for the other request types. It also
 * reads grid results into GridData and pulls fault text, reason codes and session ids out of
 * responses. All members are static and the only shared data are constants, though the grid
 * helpers add default optional parameters to the QueryParameters they are given.
 */
package com.branerix.android.eam.common.service;

import android.annotation.SuppressLint;
import android.util.Xml;

import com.branerix.android.eam.common.model.CustomField;
import com.branerix.android.eam.common.model.R5CONFIGSETTINGS;
import com.branerix.android.eam.common.model.R5LBSDATA;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.JSONUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.common.utils.WSUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kxml2.kdom.Element;
import org.repackage.ksoap2.SoapEnvelope;
import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.AttributeInfo;
import org.repackage.ksoap2.serialization.PropertyInfo;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static constants and methods, so no state carries over between calls.
 */
class XMLDecoder {

    private static final String ACTUAL = "ACTUAL";

    private static final String AND = "AND";

    /**
     * Text a value-less element yields when read as a string; getValueAsString and
     * decodeResponseAsGridData turn it into null.
     */
    private static final String ANY_TYPE = "anyType{}";
    
    private static final String ASC = "ASC";

    private static final String ATSIGN = "@";

    private static final String BEGINS = "BEGINS";

    /**
     * Package prefix joined with a request name in createDataObject, so a GetModel request name
     * must equal the simple name of a class in that package.
     */
    private static final String COM_INFOR_ANDROID_EAM_COMMON_MODEL = "com.branerix.android.eam.common.model.";

    private static final String CONTAINS = "CONTAINS";

    private static final String CURRENCY = "CURRENCY";

    private static final String CURRENTPOSITION = "CURRENTPOSITION";

    private static final String CUSTOMFIELD = "CustomField";

    private static final String DATA = "DATA";
    
    private static final String DATASPY = "DATASPYHOLDER";
    
    /**
     * Pattern that parses strings built from DATE_TEMPLATE in getValueAsDate; the components
     * arrive unpadded, but each is delimited, so a month of 3 still parses.
     */
    private static final String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    
    private static final String DATASPY_TEMPLATE = "<DATASPY DATASPY_ID='%s'/>";
    
    private static final String DATE = "DATE";
    
    private static final String DATE_TEMPLATE = "%s-%s-%s %s:%s:%s.%s";

    private static final String DAY = "DAY";

    private static final String DESC = "DESC";

    private static final String DRCR = "DRCR";

    private static final String EMPTY_STRING = "";
    
    private static final String END = "END";

    /**
     * deserializeSoapObject wraps a fragment in SOAPENV_TEMPLATE only when this text is absent, so
     * a full envelope with any prefix is parsed as it is.
     */
    private static final String ENVELOPE_START = "Envelope>";

    private static final String EQUAL = "=";

    private static final String FUNCTIONNAME = "FUNCTIONNAME";

    private static final String FALSE = "false";

    private static final String FIELDS = "FIELDS";
    
    private static final String FIELDS2 = "fields";

    private static final String FILTERPARAMS = "FILTERPARAMS";
    
    private static final String FORWARDSLASH = "/";

    /**
     * Three grid service names chosen by getGridWebServiceName; getGridType pairs each one with a
     * request-type string.
     */
    private static final String GETGRIDDATA = "MP0116_GetGridDataOnly_001";

    private static final String GETGRIDDATACACHE = "MP0117_GetGridDataOnlyCache_001";

    private static final String GETGRIDHEADER = "MP0118_GetGridHeaderData_001";

    private static final String GREATERTHANEQUAL = ">=";

    private static final String GRID = "GRID";
    
    private static final String GRIDNAME2 = "GRIDNAME";
    
    private static final String GRID2TYPE = "GRID2TYPE";

    private static final String GRIDRESULT = "GRIDRESULT";
    
    private static final String GRIDTYPE = "GRIDTYPE";

    /**
     * Grid request template whose upper-case placeholders (WEBSERVICENAME, GRIDNAME, FUNCTIONNAME,
     * NUMBEROFROWS, CURRENTPOSITION, GRIDTYPE, GRID2TYPE, TAGNAME_PLACE_HOLDER, LOVPARAMS,
     * FILTERPARAMS, SORTPARAMS, DATASPYHOLDER) are replaced as text by encodeRequestAsGridRequest.
     * WEBSERVICENAME is both the opening and the closing tag, so both receive the service name.
     */
    private static final String gridHeader = "<WEBSERVICENAME xmlns='http://schemas.datastream.net/MP_functions/MP0116_GetGridDataOnly_001' xmlns:dsg='http://schemas.datastream.net/MP_functions/GridRequest' xmlns:xs='http://www.w3.org/2001/XMLSchema'><FUNCTION_REQUEST_INFO REQUEST_TYPE='GRID2TYPE'><GRID GRID_NAME='GRIDNAME' NEWFUNCNAME='' USER_FUNCTION_NAME='FUNCTIONNAME' NUMBER_OF_ROWS_FIRST_RETURNED='NUMBEROFROWS' CURSOR_POSITION='CURRENTPOSITION' RESULT_IN_SAXORDER='true' LOCALIZE_RESULT='false' TERSERESPONSE='true'/><GRID_TYPE TYPE='GRIDTYPE' /><LOV TAGNAME='TAGNAME_PLACE_HOLDER'>LOVPARAMS</LOV><MULTIADDON_FILTERS>FILTERPARAMS</MULTIADDON_FILTERS>SORTPARAMS DATASPYHOLDER</FUNCTION_REQUEST_INFO></WEBSERVICENAME>";

    /**
     * Same text as GRID2TYPE; encodeRequestAsGridRequest replaces the placeholder through this
     * constant.
     */
    private static final String GRIDTYPE2 = "GRID2TYPE";

    private static final String HOUR = "HOUR";

    private static final String IN = "IN";
    
    private static final String INDEX = "index";

    private static final String IS_EMPTY = "IS EMPTY";

    /**
     * Stored already escaped because getGridFilters puts operators into an attribute without
     * escapeXml; a raw less-than sign there would not parse.
     */
    private static final String LESSTHANEQUAL = "&lt;=";
    
    private static final String LIST = "LIST";
    
    /**
     * Values sent in GRID2TYPE: an LOV or LIST prefix from the GridQueryType, then
     * HEAD_DATA.STORED, DATA_ONLY.STORED or DATA_ONLY.CACHE from the grid service name.
     */
    private static final String LIST_DATA_ONLY_CACHE = "LIST.DATA_ONLY.CACHE";

    private static final String LIST_DATA_ONLY_STORED = "LIST.DATA_ONLY.STORED";

    private static final String LIST_HEAD_DATA_STORED = "LIST.HEAD_DATA.STORED";

    private static final String LOV = "LOV";
    
    private static final String LOVPARAMS = "LOVPARAMS";

    private static final String LOV_DATA_ONLY_CACHE = "LOV.DATA_ONLY.CACHE";

    private static final String LOV_DATA_ONLY_STORED = "LOV.DATA_ONLY.STORED";

    private static final String LOV_HEAD_DATA_STORED = "LOV.HEAD_DATA.STORED";

    /**
     * Filled with the escaped key, type and value of each optional parameter in getGridParameters.
     */
    private static final String LOV_PARAMETER_TEMPLATE = "<LOV_PARAMETER ALIAS_NAME='%s' TYPE='%s' VALUE='%s'/>";
    
    /**
     * VALUE is in double quotes, and escapeXml escapes both quote kinds, so a filter value holding
     * either quote stays inside its attribute.
     */
    private static final String MADDON_FILTER_TEMPLATE = "<MADDON_FILTER ALIAS_NAME='%s' OPERATOR='%s' VALUE=\"%s\" JOINER='%s' LPAREN='%s' RPAREN='%s' SEQNUM='%s' />";

    private static final String METADATA = "METADATA";

    private static final String MINUTE = "MINUTE";

    private static final String MINUS = "-";
    
    /**
     * Resource path of a model mapping; %s is the model name.
     */
    private static final String MODEL_MAPPINGS_FILE_TEMPLATE = "/ModelMappings/%s.json";

    private static final String MONTH = "MONTH";

    private static final String NAME2 = "name";

    private static final String NOTEQUALS = "!=";

    private static final String NOT_EMPTY = "NOT EMPTY";

    private static final String NUMBER = "NUMBER";
    
    private static final String NUMBER2 = "NUMBER2";

    private static final String NUMOFDEC = "NUMOFDEC";

    private static final String OR = "OR";

    private static final String OTHER = "OTHER";
    
    /**
     * Optional-parameter keys that getGridParameters fills in when the caller has not.
     */
    private static final String PARAMETER_LASTUPDATED = "parameter.lastupdated";
    
    private static final String PARAMETER_ORGANIZATION = "parameter.organization";
    
    private static final String PATH = "path";
    
    private static final String PLUS = "+";
    
    private static final String QUALIFIER = "qualifier";
    
    private static final String ROOT_PATH = "rootPath";
    
    private static final String SECOND = "SECOND";

    private static final String SIGN = "SIGN";
    
    private static final String SOAPENV_BODY = "soapenv:Body";

    private static final String SOAPENV_ENVELOPE = "soapenv:Envelope";
    
    /**
     * Wrapper added by deserializeSoapObject so a bare fragment parses as a SOAP body.
     */
    private static final String SOAPENV_TEMPLATE = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

    private static final String SORTPARAMS = "SORTPARAMS";
    
    private static final String STRING = "STRING";
    
    private static final String STRINGARRAY = "STRINGARRAY";
    
    /**
     * Splits a STRINGARRAY value into separate COLUMNNAME elements in
     * encodePrepareMobileDownloadingRequest.
     */
    private static final String STRINGARRAYDELIMITER = ",";
    
    private static final String SUBSECOND = "SUBSECOND";
    
    private static final String SYNC_NODE = "syncNode";
    
    private static final String T = "T";
    
    private static final String TEMPLATE = "template";
    
    private static final String TIME = "TIME";
    
    private static final String TIMEEND = "TIMEEND";
    
    private static final String TRUE = "true";
    
    private static final String TYPE = "type";

    private static final String UOM = "UOM";

    private static final String UTF_8 = "UTF-8";
    
    private static final String VALUE = "VALUE";
    
    /**
     * Value given to the last-updated parameter, typed DATE, when a grid request arrives with no
     * optional parameters.
     */
    private static final String VALUE_01_01_1900 = "01/01/1900";
    
    private static final String WEBSERVICENAME = "WEBSERVICENAME";
    
    /**
     * Resource path of a web service's XML mapping; %s is the service name.
     */
    private static final String XML_MAPPINGS_FILE_TEMPLATE = "/XMLMappings/%s.json";

    private static final String XXX = "XXX";
    
    private static final String YEAR = "YEAR";
    
    private static final String ZERO = "0";
    
    /**
     * Appended to a derived web service name to choose the response mapping when decodeResponse
     * gets no explicit mapping.
     */
    private static final String _RESULT = "_Result";
    
    /**
     * Insert request for a configuration-settings record; its seven %s slots are filled in order
     * with code, group, user, component type, XML config, config and desk. The XML config slot
     * sits inside a CDATA section.
     */
    private static final String soapConnectorRequest = "<MP0123_ConnectorRequest_001 xmlns='http://schemas.datastream.net/MP_functions/MP0123_001' xmlns:cr='http://schemas.datastream.net/MP_functions/MP0110_001' xmlns:mpf='http://schemas.datastream.net/MP_fields' xmlns:mpl='http://schemas.datastream.net/BaseLib' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><request><action aid='1' type='insert'><daoClass>DAOConfigsettings</daoClass><data><datafield><mpl:name>cfs_code</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield><datafield><mpl:name>cfs_group</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield><datafield><mpl:name>cfs_user</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield><datafield><mpl:name>cfs_comptype</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield><datafield><mpl:name>cfs_xmlconfig</mpl:name><mpl:value encoding='none'><![CDATA[%s]]></mpl:value></datafield><datafield><mpl:name>cfs_config</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield><datafield><mpl:name>cfs_desk</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield></data></action></request></MP0123_ConnectorRequest_001>"; 
    
    /**
     * Fills soapConnectorRequest from the record, parses it with namespaces kept, and adds an
     * xmlns:mpl attribute to the parsed request element, whose name and value children use the mpl
     * prefix.
     */
    private static final SoapObject encodeConnectorRequest(R5CONFIGSETTINGS pRecordData)  {

        // CFS_XMLCONFIG goes in without escapeXml because the template places it inside CDATA; the
        // other six values are escaped.
        String vRequestString = String.format(soapConnectorRequest, escapeXml(pRecordData.CFS_CODE), escapeXml(pRecordData.CFS_GROUP),
                escapeXml(pRecordData.CFS_USER), escapeXml(pRecordData.CFS_COMPTYPE), pRecordData.CFS_XMLCONFIG, escapeXml(pRecordData.CFS_CONFIG),
                escapeXml(pRecordData.CFS_DESK));

        // true keeps namespaces: the envelope's implicitTypes flag is turned off for this parse.
        SoapObject request = deserializeSoapObject(vRequestString, true);

        AttributeInfo attributeInfo = new AttributeInfo();
        attributeInfo.setName("xmlns:mpl"); 
        attributeInfo.setValue("http://schemas.datastream.net/BaseLib"); 
        request.addAttribute(attributeInfo);

        return request;
    }

    /**
     * Escapes the five XML special characters. The ampersand is replaced first so the ampersands
     * added by later replacements are not escaped again; a<b becomes a&lt;b, not a&amp;lt;b.
     * String.valueOf turns a null argument into the text null.
     */
    static String escapeXml(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Builds the location-data insert field by field: each string field is added only when
     * GenericUtility.isEmptyString rejects it and each date only when non-null, while latitude and
     * longitude are always written. Dates use the MM-dd-yyyy HH:mm:ss pattern in the device's
     * default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SoapObject encodeConnectorRequestForLBSData(R5LBSDATA pRecordData) {

        StringBuilder requestString = new StringBuilder();

        requestString.append("<MP0123_ConnectorRequest_001 xmlns='http://schemas.datastream.net/MP_functions/MP0123_001' xmlns:cr='http://schemas.datastream.net/MP_functions/MP0110_001' xmlns:mpf='http://schemas.datastream.net/MP_fields' xmlns:mpl='http://schemas.datastream.net/BaseLib'><request><action aid='1' type='insert'><daoClass>DAOMobilelbsdata</daoClass><data>");
        // Created without an explicit Locale, which is what the SimpleDateFormat lint suppression
        // on this method covers.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

        if (!GenericUtility.isEmptyString(pRecordData.LBS_CREATED_BY)) {
            requestString.append(String.format(
                    "<datafield><mpl:name>lbs_created_by</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(pRecordData.LBS_CREATED_BY)));
        }

        if (pRecordData.LBS_DATE != null) {
            requestString.append(String.format(
                    "<datafield><mpl:name>lbs_date</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    df.format(pRecordData.LBS_DATE)));
        }

        if (!GenericUtility.isEmptyString(pRecordData.LBS_DEVICEID)) {
            requestString.append(String.format(
                    "<datafield><mpl:name>lbs_deviceid</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(pRecordData.LBS_DEVICEID)));
        }

        // Locale.US keeps a dot as the decimal separator; %f prints six decimals, rounding half
        // up, so 12.3456789 is sent as 12.345679.
        requestString.append(String.format(Locale.US,
                "<datafield><mpl:name>lbs_latitude</mpl:name><mpl:value encoding='none'>%f</mpl:value></datafield>",
                pRecordData.LBS_LATITUDE));

        requestString.append(String.format(Locale.US,
                "<datafield><mpl:name>lbs_longitude</mpl:name><mpl:value encoding='none'>%f</mpl:value></datafield>",
                pRecordData.LBS_LONGITUDE));

        if (!GenericUtility.isEmptyString(pRecordData.LBS_USER)) {
            requestString.append(String.format(
                    "<datafield><mpl:name>lbs_user</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(pRecordData.LBS_USER)));
        }

        if (!GenericUtility.isEmptyString(pRecordData.LBS_EMPLOYEE)) {
            requestString.append(String.format(
                    "<datafield><mpl:name>lbs_employee</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(pRecordData.LBS_EMPLOYEE)));
        }

        if (!GenericUtility.isEmptyString(pRecordData.LBS_OBJECT)) {
            requestString.append(String.format(
                    "<datafield><mpl:name>lbs_object</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(pRecordData.LBS_OBJECT)));
        }

        if (!GenericUtility.isEmptyString(pRecordData.LBS_OBJECT_ORG)) {
            requestString.append(String.format(
                    "<datafield><mpl:name>lbs_object_org</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(pRecordData.LBS_OBJECT_ORG)));
        }

        if (!GenericUtility.isEmptyString(pRecordData.LBS_EVENT)) {
            requestString.append(String.format(
                    "<datafield><mpl:name>lbs_event</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(pRecordData.LBS_EVENT)));
        }

        if (!GenericUtility.isEmptyString(pRecordData.LBS_EVENT_ORG)) {
            requestString.append(String.format(
                    "<datafield><mpl:name>lbs_event_org</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(pRecordData.LBS_EVENT_ORG)));
        }

        if (pRecordData.LBS_EVENT_START != null) {
            requestString.append(String.format(
                    "<datafield><mpl:name>lbs_event_start</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    df.format(pRecordData.LBS_EVENT_START)));
        }

        if (pRecordData.LBS_EVENT_STOP != null) {
            requestString.append(String.format(
                    "<datafield><mpl:name>lbs_event_stop</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    df.format(pRecordData.LBS_EVENT_STOP)));
        }

        // These closing tags must match the opening string built at the start of the method.
        requestString.append("</data></action></request></MP0123_ConnectorRequest_001>");

        // Parsed with namespaces kept, then given the same xmlns:mpl attribute as in
        // encodeConnectorRequest.
        SoapObject request = deserializeSoapObject(requestString.toString(), true);

        AttributeInfo attributeInfo = new AttributeInfo();
        attributeInfo.setName("xmlns:mpl"); 
        attributeInfo.setValue("http://schemas.datastream.net/BaseLib"); 
        request.addAttribute(attributeInfo);

        return request;
    }

    /**
     * Creates the element for one mapped field at a slash-separated nodePath below rootNode,
     * building missing intermediate elements on the way. For each segment it either restarts at
     * rootNode when the segment equals the current node's name, descends into an existing property
     * or attribute, writes the value when it is the last segment, or else creates an empty child
     * element. A null value adds nothing.
     */
    @SuppressWarnings("unchecked")
    private static void addNode(SoapObject rootNode, String name, String type, Object value, String rootPath, String nodePath, String qualifier) {

        if (value != null) {
        	
            // String.split takes a regular expression, and a slash in it matches literally.
            String[] chunks = nodePath.split(FORWARDSLASH);
            SoapObject childNode = rootNode;

            int i = 0;

            for (String chunk : chunks) {

                i++;

                // A segment equal to the current node's name restarts from rootNode, so a path may
                // begin with the root's own element name.
                if (childNode.getName().equals(chunk)) {
                    childNode = rootNode;
                } 
                else if (childNode.hasProperty(chunk)) {
                	 childNode = (SoapObject) childNode.getProperty(chunk);
                }
                else if (childNode.hasAttribute(chunk)) {
                	childNode = (SoapObject) childNode.getAttribute(chunk);                	
                }
                else if (i == chunks.length) { 
                	
                	if (type.equals(XMLDecoder.DATE)) {
                		if(value instanceof String)
                        	value = GenericUtility.getStr_Dt((String)value);
                    	
                    	XMLDecoder.addNodeAsDate(childNode, nodePath, (Date) value);
                    }
                    else if (type.equals(XMLDecoder.TIME)) { 
                    	if(value instanceof String)
                        	value = GenericUtility.getStr_Dt((String)value);
                    	
                    	XMLDecoder.addNodeAsTime(childNode, nodePath, (Date) value);
                    }
                    else if (type.equals(XMLDecoder.TIMEEND)) {
                    	if(value instanceof String)
                        	value = GenericUtility.getStr_Dt((String)value);
                    	
                    	XMLDecoder.addNodeAsTime2(childNode, nodePath, (Date) value);       
                    }
                    else if (type.equals(XMLDecoder.NUMBER)) {                             
                    	// A String such as 12.50 becomes a BigDecimal, whose scale carries into
                    	// addNodeAsNumber's digit count.
                    	if(value instanceof String)
                        	value = new BigDecimal((String) value);
                    	
                    	XMLDecoder.addNodeAsNumber(childNode, nodePath, (Number) value, qualifier);
                    }
                    else if (type.equals(XMLDecoder.NUMBER2)) { 
                    	if(value instanceof String)
                        	value = new BigDecimal((String) value);
                    	
                    	XMLDecoder.addNodeAsNumber2(childNode, nodePath, (Number) value, qualifier);                                
                    }
                    else if (GenericUtility.isStringEqual(CUSTOMFIELD, type)) {
                    	if(value != null){
                    		SoapObject vNewChild = new SoapObject("", chunk);
                    		childNode.addProperty(chunk, vNewChild);
                    		
                    		XMLDecoder.addNodeAsCustomField(vNewChild, nodePath, (ArrayList<CustomField>) value);
                    	}
                    }
                    else {
                        // A segment containing @ marks an attribute named by everything after its
                        // first character; an existing attribute of that name gets its value
                        // replaced rather than a second copy.
                        if (chunk.indexOf(ATSIGN) >= 0) {
                            String attname = chunk.substring(1);
                            int attindex = -1;
                            if (childNode.hasAttribute(attname)) {
                                attindex = childNode.attributeIndex(attname); 
                            }

                            if (attindex >= 0) {
                                AttributeInfo ai = childNode.attributes.elementAt(attindex);
                                ai.setValue(value);
                            } else {
                                childNode.addAttribute(chunk.substring(1), value);
                            }
                        }
                        else {
                            // A plain segment adds a property even if one of that name exists;
                            // callers remove the old element first when replacing.
                            childNode.addProperty(chunk, value);
                        }
                    }
                }
                else {
                    // A missing intermediate segment becomes a new empty element, and the walk
                    // continues inside it.
                    SoapObject newChild = new SoapObject("", chunk);
                    childNode.addProperty(chunk, newChild);
                    childNode = newChild;
                }
            }
        }
    }

    /**
     * Encodes a date as an element named after the last path segment, with YEAR, MONTH, DAY, HOUR,
     * MINUTE, SECOND and SUBSECOND children read from a Calendar in the device's default time
     * zone, plus TIMEZONE 0 and a qualifier attribute of OTHER. getValueAsDate reads the same
     * children back.
     */
    private static void addNodeAsDate(SoapObject parentNode, String path, Date value) {

        String[] chunks = path.split(Pattern.quote(FORWARDSLASH));
        SoapObject dateSoapObject = new SoapObject(null, null);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);

        dateSoapObject.addAttribute(QUALIFIER, OTHER);
        dateSoapObject.addProperty(YEAR, Integer.toString(calendar.get(Calendar.YEAR)));
        // Calendar months count from 0, so Calendar month 2 is sent as MONTH 3.
        dateSoapObject.addProperty(MONTH, Integer.toString(calendar.get(Calendar.MONTH) + 1));
        dateSoapObject.addProperty(DAY, Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        // HOUR_OF_DAY runs from 0 to 23, and SUBSECOND carries milliseconds.
        dateSoapObject.addProperty(HOUR, Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
        dateSoapObject.addProperty(MINUTE, Integer.toString(calendar.get(Calendar.MINUTE)));
        dateSoapObject.addProperty(SECOND, Integer.toString(calendar.get(Calendar.SECOND)));
        dateSoapObject.addProperty(SUBSECOND, Integer.toString(calendar.get(Calendar.MILLISECOND)));
        dateSoapObject.addProperty("TIMEZONE", ZERO);

        parentNode.addProperty(chunks[chunks.length - 1], dateSoapObject);
    }

    /**
     * Sends a number as its digits without the decimal point in VALUE, the count of decimal digits
     * in NUMOFDEC, + or - in SIGN and an empty UOM. Decimals past the seventh are cut, not
     * rounded, and an all-zero fraction is dropped. For 12.50, VALUE is 1250 and NUMOFDEC 2; for
     * -4.25, VALUE 425, NUMOFDEC 2, SIGN -; for 3.000, VALUE 3 and NUMOFDEC 0; for 1.123456789,
     * VALUE 11234567 and NUMOFDEC 7.
     */
    private static void addNodeAsNumber(SoapObject parentNode, String path, Number value, String qualifier) {

        String[] chunks = path.split(Pattern.quote(FORWARDSLASH));
        SoapObject numberSoapObject = new SoapObject(null, null);

        // toPlainString avoids exponent notation, so the decimal-point search below sees every
        // digit.
        String stringValue = new BigDecimal(value.toString()).toPlainString();
        int index = Math.max(stringValue.indexOf("."), stringValue.indexOf(","));
        int numOfDec = 0;

        if (index >= 0) {           	
            numOfDec = stringValue.length() - index - 1;
            if (numOfDec > 7) {
                numOfDec = 7;
            }

            String start = stringValue.substring(0, index);
            // Keeps only the first numOfDec digits after the point; with numOfDec capped at 7, the
            // rest is discarded.
            String end = stringValue.substring(index + 1, index + 1 + numOfDec);

            // An all-zero fraction such as .000 encodes as the integer part alone, with NUMOFDEC
            // 0.
            if (Long.parseLong(end) == 0) {              
                numOfDec = 0;
                stringValue = start;
            } else {
                stringValue = String.format("%s%s", start, end);
            }
        }

        // bd only decides the sign; multiplying by ten million doesn't change it.
        BigDecimal bd = new BigDecimal(value.toString());
        bd.setScale(8, RoundingMode.HALF_UP);
        bd = bd.multiply(new BigDecimal(10000000));
        String sign = PLUS;

        if (bd.compareTo(new BigDecimal("0")) == -1) {
            sign = MINUS;
        }

        // ACCEPTED is the default qualifier; addNode passes any mapping qualifier straight
        // through.
        if (qualifier == null) {
            numberSoapObject.addAttribute(QUALIFIER, "ACCEPTED");
        } else {
            numberSoapObject.addAttribute(QUALIFIER, qualifier);
        }

        // The minus sign is removed from VALUE because SIGN carries it.
        numberSoapObject.addProperty(VALUE, stringValue.replace(MINUS, ""));
        numberSoapObject.addProperty(NUMOFDEC, numOfDec);
        numberSoapObject.addProperty(SIGN, sign);
        numberSoapObject.addProperty(UOM, "");
        parentNode.addProperty(chunks[chunks.length - 1], numberSoapObject);
    }

    /**
     * Encodes a number in fixed-point form with seven decimals: VALUE is the absolute value times
     * ten million with any remaining fraction truncated, NUMOFDEC is always 7 and SIGN is + or -.
     * It also adds type T, an empty index attribute, CURRENCY XXX and an empty DRCR. 12.5 gives
     * VALUE 125000000; -0.25 gives 2500000 with SIGN -; 0.123456789 gives 1234567.
     */
    private static void addNodeAsNumber2(SoapObject parentNode, String path, Number value, String qualifier) {

        String[] chunks = path.split(Pattern.quote(FORWARDSLASH));
        SoapObject numberSoapObject = new SoapObject(null, null);

        BigDecimal bd = new BigDecimal(value.toString());
        bd.setScale(8, RoundingMode.HALF_UP);
        bd = bd.multiply(new BigDecimal(10000000));
        String sign = PLUS;

        if (bd.compareTo(new BigDecimal("0")) == -1) {
            sign = MINUS;
        }

        // toBigInteger drops any fraction left after the multiply, truncating toward zero.
        String stringValue = bd.abs().toBigInteger().toString();

        if (qualifier == null) {
            // ACTUAL is the default qualifier here, unlike ACCEPTED in addNodeAsNumber.
            numberSoapObject.addAttribute(QUALIFIER, ACTUAL);
        } else {
            numberSoapObject.addAttribute(QUALIFIER, qualifier);
        }

        numberSoapObject.addAttribute(TYPE, T);
        numberSoapObject.addAttribute(INDEX, "");
        numberSoapObject.addProperty(VALUE, stringValue.replace(MINUS, ""));
        numberSoapObject.addProperty(NUMOFDEC, 7);
        numberSoapObject.addProperty(SIGN, sign);
        numberSoapObject.addProperty(CURRENCY, XXX);
        numberSoapObject.addProperty(DRCR, "");
        parentNode.addProperty(chunks[chunks.length - 1], numberSoapObject);
    }

    /**
     * Encodes only the time of day, as HOUR (0 to 23), MINUTE, SECOND and SUBSECOND in
     * milliseconds in the default time zone, under an element named after the last path segment,
     * with no date parts or qualifier.
     */
    private static void addNodeAsTime(SoapObject parentNode, String path, Date value) {

        String[] chunks = path.split(Pattern.quote(FORWARDSLASH));
        SoapObject dateSoapObject = new SoapObject(null, null);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);

        dateSoapObject.addProperty(HOUR, Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
        dateSoapObject.addProperty(MINUTE, Integer.toString(calendar.get(Calendar.MINUTE)));
        dateSoapObject.addProperty(SECOND, Integer.toString(calendar.get(Calendar.SECOND)));
        dateSoapObject.addProperty(SUBSECOND, Integer.toString(calendar.get(Calendar.MILLISECOND)));

        parentNode.addProperty(chunks[chunks.length - 1], dateSoapObject);        
    }

    /**
     * End-time form of addNodeAsTime, used for TIMEEND fields.
     */
    private static void addNodeAsTime2(SoapObject parentNode, String path, Date value) {

        String[] chunks = path.split(Pattern.quote(FORWARDSLASH));
        SoapObject dateSoapObject = new SoapObject(null, null);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);

        // An end time at midnight is sent as hour 24
        if ((calendar.get(Calendar.HOUR_OF_DAY) == 0) && (calendar.get(Calendar.MINUTE) == 0) && (calendar.get(Calendar.SECOND) ==0)) {
            // The midnight check ignores milliseconds, so 00:00:00.500 also becomes HOUR 24 with
            // SUBSECOND 500, while 00:00:01 stays HOUR 0.
            dateSoapObject.addProperty(HOUR, "24");
            dateSoapObject.addProperty(MINUTE, Integer.toString(calendar.get(Calendar.MINUTE)));
            dateSoapObject.addProperty(SECOND, Integer.toString(calendar.get(Calendar.SECOND)));
            dateSoapObject.addProperty(SUBSECOND, Integer.toString(calendar.get(Calendar.MILLISECOND)));
        } else {
            dateSoapObject.addProperty(HOUR, Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
            dateSoapObject.addProperty(MINUTE, Integer.toString(calendar.get(Calendar.MINUTE)));
            dateSoapObject.addProperty(SECOND, Integer.toString(calendar.get(Calendar.SECOND)));
            dateSoapObject.addProperty(SUBSECOND, Integer.toString(calendar.get(Calendar.MILLISECOND)));
        }

        parentNode.addProperty(chunks[chunks.length - 1], dateSoapObject);
    }

    /**
     * Makes the empty container a decoded record is written into: for GetModel, an instance of the
     * model class named requestName, loaded by reflection, which needs a public no-argument
     * constructor; for the other listed request types, a HashMap. Any other request type yields
     * null. setValue expects the same pairing of request type and container.
     */
    private static Object createDataObject(QueryRequestType requestType, String requestName) throws Exception{

        Object o = null;

        if (requestType == QueryRequestType.QueryRequestTypeGetModel) {                
            // A requestName with no matching model class throws ClassNotFoundException, which
            // decodeResponse passes on.
            Class<?> modelClass = Class.forName(COM_INFOR_ANDROID_EAM_COMMON_MODEL + requestName);
            o = modelClass.newInstance();
        }
        else if ((requestType == QueryRequestType.QueryRequestTypeGetModelDefault) || 
                 (requestType == QueryRequestType.QueryRequestTypeRunRequest) || 
                 (requestType == QueryRequestType.QueryRequestTypeGetGrid) ||
                 (requestType == QueryRequestType.QueryRequestTypeAdd) ||
                 (requestType == QueryRequestType.QueryRequestTypeDelete) ||
                 (requestType == QueryRequestType.QueryRequestTypeSync)) {
            o = new HashMap<String,Object>();
        }

        return o;
    }

    public static ArrayList<Object> decodeConnectorResponse(String requestName, QueryRequestType requestType, RecordData object, SoapSerializationEnvelope response) {

        ArrayList<Object> models = new ArrayList<Object>();

        return models;
    }

    /**
     * Uses the mapping derived from the request name and the envelope body; see the six-argument
     * form.
     */
    public static ArrayList<Object> decodeResponse(String requestName, QueryRequestType requestType, RecordData object, SoapSerializationEnvelope response) throws Exception {
    	return decodeResponse(requestName, requestType, object, response, null, null);
    }
    
    /**
     * Turns a SOAP response into a list of records. Without pMapping, the mapping file is the
     * request's web service name plus _Result and the data comes from the envelope body; with
     * pMapping, that mapping is applied to pSoapObject, which is how custom fields nested in a
     * response are decoded. Each element at the mapping's rootPath yields one record, filled from
     * the mapping's name, path and type entries.
     */
    public static ArrayList<Object> decodeResponse(String requestName, QueryRequestType requestType, RecordData object, SoapSerializationEnvelope response, String pMapping, SoapObject pSoapObject) throws Exception {

        ArrayList<Object> models = null;

        // These two record classes, matched by simple class name, go through the connector path
        // instead of the XML mappings.
        if ((object != null) && 
            ((object.getClass().getSimpleName().equals("R5CONFIGSETTINGS")) || 
             (object.getClass().getSimpleName().equals("R5LBSDATA")))) {
            models = decodeConnectorResponse(requestName, requestType, object, response);
        } else {
			models = new ArrayList<Object>();
			SoapObject responseObj;
			// The first container is made here and each later one right after the previous record
			// is added, so every root element gets its own container.
			Object model = createDataObject(requestType, requestName);
			Boolean isMappingBlank;
			String requestWebService;
	        
			isMappingBlank = GenericUtility.isStringBlank(pMapping);
			if(isMappingBlank) {
				requestWebService = getRequestWebServiceName(requestType, requestName, object);
		    	requestWebService = requestWebService + _RESULT;
			}else {
				requestWebService = pMapping;
			}
			
	        // The mapping JSON holds rootPath, an optional syncNode and a fields array; a missing
	        // required key makes the JSONObject getter throw, which this method propagates.
	        JSONObject xmlMapping = new JSONObject(getXMLMapping(requestWebService));
	        
	        if(isMappingBlank)
	        	responseObj = (SoapObject) response.bodyIn;
	        else
	        	responseObj = pSoapObject;
	        
	        String rootPath = xmlMapping.getString(ROOT_PATH);
	        String syncPath = null;
	        
	        if (xmlMapping.has(SYNC_NODE)) {
	            syncPath = xmlMapping.getString(SYNC_NODE);
	        }
	        
	        JSONArray fieldMappings = xmlMapping.getJSONArray(FIELDS2);

	        // getNodes returns every repeated element at the last path segment, so three rows give
	        // three records; when rootPath matches nothing the result list is empty.
	        for (SoapObject rootNode : getNodes(responseObj, rootPath)) {
	        	
	        	 if (rootNode!= null) {
	                for (int i = 0; i < fieldMappings.length(); i++) {
	                    String name = fieldMappings.getJSONObject(i).getString(NAME2);
	                    String path = fieldMappings.getJSONObject(i).getString(PATH);
	                    String type = fieldMappings.getJSONObject(i).getString(TYPE);
	                    Object o = null;
	                    SoapObject node = null;
	                    
	                    // DATE and NUMBER fields need the element itself; node stays null when the
	                    // path is missing, which skips setValue below.
	                    if (type.equals(XMLDecoder.DATE)){
	                        node = (SoapObject) getNode(rootNode, path);
	                        if (node != null) {
	                            o = getValueAsDate(node);
	                        }
	                    }
	                    else if (type.equals(XMLDecoder.NUMBER) || type.equals(XMLDecoder.NUMBER2)) {
	                        node = (SoapObject) getNode(rootNode, path);

	                        if (node != null) { 
	                            o = getValueAsNumber(node);
	                        } 
	                        
	                        try {
	                        	// When the model has a public field whose type accepts a String,
	                        	// such as String or Object, the decoded number is stored as its
	                        	// text. A HashMap container has no such field, so getField throws
	                        	// and the number is kept.
	                        	if(model.getClass().getField(name).getType().isAssignableFrom(String.class)){
	                        		o = String.valueOf(o);
			                    }
	                        }
	                        catch(NoSuchFieldException e){
	                        	;
	                        }                        
	                    }
	                    else if (type.equals(XMLDecoder.STRING)) {
	                        // STRING fields use the root element as node, so setValue always runs
	                        // for them and stores null when the path is missing or the element is
	                        // empty.
	                        node = rootNode;
	                        o = getValueAsString(rootNode, path);
	                    }
	                    else if (GenericUtility.isStringEqual(CUSTOMFIELD, type)){
	                        node = (SoapObject) getNode(rootNode, path);
	                        
	                        if (node != null) { 
	                        	o = decodeResponse(type, QueryRequestType.QueryRequestTypeGetModel, null, null, type, node);
	                        }
	                    }
	                    // Types other than the four handled above also leave node null and end up
	                    // in this warning.
	                    if (node != null) {
	                    	setValue(model, name, o, requestType);
	                    }
	                    else {
	                        Logger.log("WARNING", "Invalid path " + path + " for request " + requestName);
	                    }
	                }

	                // For GetModel with a syncNode entry, the model keeps that path and the first
	                // matching element of the whole response; encodeRequest attaches this element
	                // again for sync requests.
	                if ((requestType == QueryRequestType.QueryRequestTypeGetModel) && (syncPath != null)) {
	                    RecordData model2 = (RecordData) model;
	                    model2.syncPath = syncPath;
	                    ArrayList<SoapObject> syncNodes = getNodes(responseObj, syncPath);
	                    if (syncNodes.size() > 0) {
	                        model2.xmldata = syncNodes.get(0);                            
	                    }
	                }

	                models.add(model);
	                model = createDataObject(requestType, requestName);
	        	 }
	        }
	    }

        return models;
    }

    /**
     * Parses a grid response string with a namespace-aware SAX parser and returns what
     * GridDataXMLParser collected. Configuration and parse errors are logged, not thrown, so a
     * response that fails partway returns the data gathered up to the error.
     */
    public static GridData decodeResponseAsGridData2(String response){
    	GridData grdData = null;
    	
    	SAXParserFactory spf = SAXParserFactory.newInstance();
    	spf.setNamespaceAware(true);
    	SAXParser sp = null;
    	try {
    		sp = spf.newSAXParser();
    	} catch (ParserConfigurationException e) {
    		Logger.printStackTrace(e);
    	} catch (SAXException e) {
    		Logger.printStackTrace(e);
    	}
    	
    	XMLReader xr = null;
    	try {
    		xr = sp.getXMLReader();
    	} catch (SAXException e) {
    		Logger.printStackTrace(e);
    	}
    	
    	GridDataXMLParser myExampleHandler = new GridDataXMLParser();
    	xr.setContentHandler(myExampleHandler);

    	// Do not resolve external entities from the response
    	try {
    		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	} catch (SAXException e) {
    		Logger.printStackTrace(e);
    	}
    	
    	InputSource inputSource = new InputSource();
    	// With a character stream set, InputSource ignores this encoding, since the text is
    	// already decoded.
    	inputSource.setEncoding(UTF_8);
    	inputSource.setCharacterStream(new StringReader(response));
    	try {
    		xr.parse(inputSource);
    	} catch (IOException e) {
    		Logger.printStackTrace(e);
    	} catch (SAXException e) {
    		Logger.printStackTrace(e);
    	}
    	
    	grdData = myExampleHandler.getParsedData();
    	return grdData;
    }
    
    /**
     * Reads a grid result from the envelope body into GridData: paging state from METADATA, column
     * names from FIELDS and one String array per DATA row. A null body returns an empty GridData.
     */
    public static GridData decodeResponseAsGridData(SoapEnvelope responseEnvelope) {

        GridData grdData = new GridData();    
        SoapObject response = (SoapObject) responseEnvelope.bodyIn;
        if (response != null) {

            SoapObject gridResultObj = (SoapObject) response.getProperty(GRIDRESULT);
            Integer Indx_Property = 0;

            if (gridResultObj.hasProperty(GRID)) {
                SoapObject gridObj = (SoapObject) gridResultObj.getProperty(GRID);

                // get metadata
                if (gridObj.hasProperty(METADATA)) {
                    SoapObject metadataObj = (SoapObject) gridObj.getProperty(METADATA);
                    // The value at index 6 decides paging: a dash means no more rows, anything
                    // else means more. It is read only when there are more than seven values.
                    if (metadataObj.getPropertyCount() > 7) {

                        String desc = metadataObj.getPropertyAsString(6);
                        if ((desc != null) && desc.equalsIgnoreCase("-")) { //NON-NLS
                            grdData.moreData = false;
                        }else{
                            grdData.moreData = true;
                        }
                    }
                    // Index 7 holds the cursor position, read only when there are more than eight
                    // values; a non-numeric value throws NumberFormatException.
                    if(metadataObj.getPropertyCount() > 8){
                        String desc = metadataObj.getPropertyAsString(7);
                        if(desc != null){
                            grdData.currentPosition = Integer.parseInt(desc);
                        }
                    }
                }

                if (gridObj.hasProperty(DATA)) {
                    SoapObject dataObjTemp = (SoapObject) gridObj.getProperty(DATA);
                    // The column count comes from the first data row when rows exist; otherwise
                    // the number of FIELDS entries is used below.
                    SoapObject rowObjTemp = (SoapObject) dataObjTemp.getProperty(0);
                    Indx_Property = rowObjTemp.getPropertyCount();
                }

                if (gridObj.hasProperty(FIELDS)) {
                    
                    SoapObject fieldObj = (SoapObject) gridObj.getProperty(FIELDS);
                    
                    if (Indx_Property == 0) {
                        Indx_Property = fieldObj.getPropertyCount();	
                    }
                    
                    grdData.fieldName = new String[Indx_Property];
                    grdData.contentValues = new ArrayList<>();

                    // Each column name is the name attribute of the FIELDS child at the same
                    // index, taken in order up to the column count.
                    for (int i = 0; i < Indx_Property; i++) {
                        SoapObject rowObj = (SoapObject) fieldObj.getProperty(i);    		
                        grdData.fieldName[i] = rowObj.getAttributeAsString(NAME2);
                    }
                }

                if (gridObj.hasProperty(DATA)) {
                    SoapObject dataObj = (SoapObject) gridObj.getProperty(DATA);
                    // Rows replace any values held before rather than being appended.
                    grdData.fieldValues.clear();

                    for (int i = 0; i < dataObj.getPropertyCount(); i++) {
                        SoapObject rowObj = (SoapObject) dataObj.getProperty(i);
                        String[] rawData = new String[Indx_Property];

                        for (int j = 0; j < rowObj.getPropertyCount(); j++) {
                            String property = (rowObj.getPropertyAsString(j));                           

                            // Empty cells read as anyType{} and are stored as null, so callers can
                            // tell an empty cell from an empty string.
                            if (!(property.equals(ANY_TYPE))) {
                                rawData[j] = property;
                            } else {
                                rawData[j] = null;	
                            }
                        }
                        grdData.fieldValues.add(rawData);
                    }
                }
            }
        }
        return grdData;
    }

    /**
     * Parses with implicit types on, which is the form used for templates and grid requests.
     */
    private static SoapObject deserializeSoapObject(String response) {
        return deserializeSoapObject(response, false);
    }

    /**
     * Parses XML text into a SoapObject through a ksoap SOAP 1.1 envelope and returns the
     * envelope's bodyIn. Text without an Envelope> tag is wrapped in SOAPENV_TEMPLATE first. Any
     * failure, including a body that is a fault rather than a SoapObject, is logged and gives
     * null.
     */
    private static SoapObject deserializeSoapObject(String response, boolean withNamespaces) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = !withNamespaces;
        SoapObject soap = null;
        String wrapped = response;

        if (response.indexOf(ENVELOPE_START) < 0) {
            wrapped = String.format(SOAPENV_TEMPLATE, response);
        }

        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(wrapped.getBytes());
            XmlPullParserFactory factory  = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            String encoding = "UTF-8";
            parser.setInput(inputStream, encoding);
            envelope.parse(parser);
            soap = (SoapObject) envelope.bodyIn;

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return soap;
    }

    /**
     * Builds the SOAP request for a record or query. Configuration-settings and location-data
     * records and the PrepareMobileDownloading request have dedicated builders; everything else
     * parses the XML mapping's template and, for each mapped field, adds, replaces or removes the
     * element at the field's path. Any exception is logged and null is returned.
     */
    public static SoapObject encodeRequest(String requestName, QueryRequestType requestType, RecordData object, QueryParameters parameters) {

        SoapObject request = null;

        try {

            if ((object != null) && (object.getClass().getSimpleName().equals("R5CONFIGSETTINGS"))) {
                request = XMLDecoder.encodeConnectorRequest((R5CONFIGSETTINGS) object);

                return request;
            } 
            else if ((object != null) && (object.getClass().getSimpleName().equals("R5LBSDATA"))) {
                request = XMLDecoder.encodeConnectorRequestForLBSData((R5LBSDATA) object);

                return request;
            }
            else if ("PrepareMobileDownloading".equalsIgnoreCase(requestName)) {
                request = XMLDecoder.encodePrepareMobileDownloadingRequest(requestName, requestType, parameters);

                return request;
            }
            // Use generic logic
            String requestWebService = getRequestWebServiceName(requestType, requestName, object);

            JSONObject xmlMapping = new JSONObject(getXMLMapping(requestWebService));
            boolean isSync = false;

            if (requestType == QueryRequestType.QueryRequestTypeSync) {
                isSync = true;
            }
            
            String rootPath = xmlMapping.getString(ROOT_PATH);
            String xmlTemplate = xmlMapping.getString(TEMPLATE);
            JSONArray fieldMappings = xmlMapping.getJSONArray(FIELDS2);
            // Public fields of the record, used below to tell a declared field from an entry in
            // additionalFields.
            HashMap<String, Field> fields = getFields(object);
            request = XMLDecoder.deserializeSoapObject(xmlTemplate);
            SoapObject rootNode = (SoapObject) XMLDecoder.getNode(request, rootPath);
            boolean refetchRootNode = false;

            // When the template lacks rootPath, the request itself stands in as root so sync data
            // can be attached, and the lookup is repeated afterwards, which can then find an
            // element that data supplied.
            if (rootNode == null) {
                refetchRootNode = true;
                rootNode = request;
            }

            // For sync, the element kept at decode time is attached under the last segment of its
            // syncPath; a path X/Y/Z adds it as Z.
            if (isSync && (object.syncPath != null)) {
                String[] elements = object.syncPath.split(Pattern.quote(FORWARDSLASH));
                String element = elements[elements.length - 1];
                rootNode.addProperty(element, object.xmldata);
            }

            if (refetchRootNode) {
                rootNode = (SoapObject) XMLDecoder.getNode(request, rootPath);
            }

            if (fieldMappings.length() > 0) {             

                for (int i = 0; i < fieldMappings.length(); i++) {
                    String name = fieldMappings.getJSONObject(i).getString(NAME2);
                    String path = fieldMappings.getJSONObject(i).getString(PATH);
                    String type = fieldMappings.getJSONObject(i).getString(TYPE);
                    String qualifier = null;

                    if (type.equals(XMLDecoder.NUMBER2)) {
                        try {
                            qualifier = fieldMappings.getJSONObject(i).getString(QUALIFIER);                  
                        }
                        catch (JSONException e){ //NON-NLS
                            // qualifier will just be null
                        }                        
                    }

                    Object value = null;
                    Object node = null;
                    // GetModel and RunRequest take values from the query parameters by field name;
                    // other request types read the record's public field or, when it has none,
                    // additionalFields.
                    if ((requestType == QueryRequestType.QueryRequestTypeGetModel) || 
                            (requestType == QueryRequestType.QueryRequestTypeRunRequest)) {
                        
                    	value = parameters.getFields().get(name);
                        
                    } else {
                        if (fields.containsKey(name)) {
                            value = object.getClass().getField(name).get(object);               
                            
                        } else {
                            value = object.additionalFields.get(name);
                            
                        }
                    }

                    // Looks up the field's element in the template so it is replaced rather than
                    // duplicated.
                    node = XMLDecoder.getNode(rootNode, path);

                    if (value != null) {
                        
                        if (node == null) { // Add new node                    
                            XMLDecoder.addNode(rootNode, name, type, value, rootPath, path, qualifier);	
                        } else { // Update existing node
                            // Removing first, then adding, keeps one element per path; removeNode
                            // may also prune ancestors left empty, and addNode recreates them.
                            XMLDecoder.removeNode(rootNode, path);
                                
                            if (!type.equals(XMLDecoder.NUMBER) && !type.equals(XMLDecoder.NUMBER2)) {                       
                                XMLDecoder.addNode(rootNode, name, type, value, rootPath, path, qualifier);  
                                
                            } else {
                                // If we are dealing with a Number/Currency field then we need to validate before adding
                                
                                if(value.getClass() == Double.class){
                                
                                    // Double values are written as they are, zero included.
                                    XMLDecoder.addNode(rootNode, name, type, value, rootPath, path, qualifier);  
                                    
                                }else if(value.getClass() == String.class){
                                    // An empty string, or one Double.parseDouble rejects, leaves
                                    // the field out of the request, since its element has already
                                    // been removed.
                                    if (!value.equals(EMPTY_STRING))
                                    {
                                        // Now only if the value is a valid number do we want to add it
                                    	boolean isNumber = XMLDecoder.isNumeric(value);
                                        if(isNumber)
                                            XMLDecoder.addNode(rootNode, name, type, value, rootPath, path, qualifier);  
                                        
                                    }
                                }else if(value.getClass() == BigDecimal.class){
                                
                                    // BigDecimal is re-added; a numeric value of another class,
                                    // such as Integer, matches no branch here and stays removed.
                                    XMLDecoder.addNode(rootNode, name, type, value, rootPath, path, qualifier);  
                                }
                            }
                        }
                        
                    } else {
                        // A null value drops the template's element at this path, so unset fields
                        // are not sent.
                        XMLDecoder.removeNode(rootNode, path);
                    }
                }

            } else {
                // Without field mappings the template is filled by text substitution: each
                // parameter key is used as a regular expression and replaced by its value, and the
                // template is parsed again after each key. Values must be Strings, or the cast
                // throws and the whole request becomes null.
                Iterator<String> fieldsMapKeys = parameters.getFields().keySet().iterator();
                
                while(fieldsMapKeys.hasNext()){
                    String fieldKey = fieldsMapKeys.next();
                    String fieldValue = (String) parameters.getFields().get(fieldKey);
                    // replaceAll also gives a dollar sign or backslash in the value a special
                    // meaning.
                    xmlTemplate = xmlTemplate.replaceAll(fieldKey, fieldValue);
                    request = XMLDecoder.deserializeSoapObject(xmlTemplate);
                }
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }

        WSUtils.getstr_soap(request);
        return request;        
    }
    
    /**
     * True when Double.parseDouble accepts the value, as for 12.5, -3 or 1e3. The argument must be
     * a String; another class throws ClassCastException, which is not caught here.
     */
    public static boolean isNumeric(Object str)
    {
        boolean retVal = false;
        try {
            Double.parseDouble((String) str);
            
            retVal = true;
        } catch(NumberFormatException e) {
            //nothing to do
        }
        return retVal;
    }

    /**
     * Builds a grid fetch by replacing gridHeader's placeholders as text and parsing the result.
     * Positions 0 and 1 count as the first batch; with inSession this picks the service and
     * request type, so a list's first batch uses the header service with LIST.HEAD_DATA.STORED,
     * and a later batch in a session uses the cache service with LIST.DATA_ONLY.CACHE.
     */
    public static SoapObject encodeRequestAsGridRequest(String gridName, String function, GridQueryType type, int rows, int currentPosition, QueryParameters parameters, String dataSpyId, boolean inSession) {

        boolean isFirstBatch = false;
        
        if ((currentPosition == 0) || (currentPosition == 1)) {
            isFirstBatch = true;
        }

        // replaceAll reads the placeholder as a regular expression and treats a dollar sign or
        // backslash in the replacement specially, so grid and function names go in unescaped; the
        // parameter blocks below use the literal replace.
        String gridTemplate = gridHeader.replaceAll(GRIDNAME2, gridName);
        String gridServiceName = getGridWebServiceName(gridName, isFirstBatch, inSession);
        gridTemplate = gridTemplate.replaceAll(WEBSERVICENAME, gridServiceName);
        gridTemplate = gridTemplate.replaceAll(FUNCTIONNAME, function != null ? function : EMPTY_STRING);

        String typeString = LOV;

        if (type == GridQueryType.GridQueryTypeList) {
            typeString = LIST;
        }

        gridTemplate = gridTemplate.replaceAll(GRIDTYPE, typeString);	
        typeString = getGridType(gridName, isFirstBatch, type, inSession);

        gridTemplate = gridTemplate.replaceAll(GRIDTYPE2, typeString);
        gridTemplate = gridTemplate.replaceAll("NUMBEROFROWS", Integer.toString(rows));
        gridTemplate = gridTemplate.replaceAll(CURRENTPOSITION, Integer.toString(currentPosition));

        // getGridParameters may add default optional parameters to the caller's QueryParameters
        // before rendering them.
        String params = getGridParameters(parameters);
        gridTemplate = gridTemplate.replace(LOVPARAMS, params);

        // The LOV element's TAGNAME comes from the param.fieldid optional parameter, or stays
        // empty.
        String vUDFFieldname = parameters.getOptionalParamValue("param.fieldid");
        if(GenericUtility.isStringBlank(vUDFFieldname))
        {
            vUDFFieldname = EMPTY_STRING;
        }
        gridTemplate = gridTemplate.replaceAll("TAGNAME_PLACE_HOLDER", vUDFFieldname);
        
        String filters = getGridFilters(parameters);
        gridTemplate = gridTemplate.replace(FILTERPARAMS, filters);

        String sort = getGridSortOrder(parameters);
        gridTemplate = gridTemplate.replaceAll(SORTPARAMS, sort);

        if (dataSpyId == null) {
            dataSpyId = EMPTY_STRING;
        }

        // A DATASPY element is added only for a non-empty id; otherwise the placeholder is
        // removed.
        if (dataSpyId.length() > 0) {
            gridTemplate = gridTemplate.replaceAll(DATASPY, String.format(DATASPY_TEMPLATE, escapeXml(dataSpyId)));
        }
        else{
            gridTemplate = gridTemplate.replaceAll(DATASPY, EMPTY_STRING);
        }

        return deserializeSoapObject(gridTemplate);
    }

    /**
     * Returns the body only when the parsed response is a SoapFault; a null envelope or a normal
     * body gives null.
     */
    public static SoapFault getFault(SoapSerializationEnvelope soapEnvelope) {
        SoapFault fault = null;
        if ((soapEnvelope != null) && (soapEnvelope.bodyIn instanceof SoapFault)) {
           fault = (SoapFault) soapEnvelope.bodyIn;
        }
        return fault;
    }

    /**
     * Extracts fault text by plain string search, returning null unless faultstring> occurs. Then
     * the text inside soapenv:faultstring is preferred; when that is empty or unclosed, the
     * ns1:Message element is used, and without a soapenv prefix the unprefixed faultstring element
     * is used. If none of these yields text, a localized generic error message is returned.
     */
    public static String getFault(String response) {
        String fault = null;
        String fault_str_1 = "faultstring>";
        int start = response.indexOf(fault_str_1);

        if (start >= 0) {
            String fault_str_2 = "<soapenv:faultstring>";
            start = response.indexOf(fault_str_2);
               if (start >= 0)
               {
                  String fault_str_soap_end = "</soapenv:faultstring>";
                  // The end tag searched is the first in the whole response, not the first after
                  // start; start < end rejects an end tag that comes first.
                  int end = response.indexOf(fault_str_soap_end);
                  if ((end > 0) && (start < end))
                  {
                     fault = response.substring(start+fault_str_2.length(),end);
                  }
                  if((fault == null) || (fault.length() == 0))
                  {
                     String vFault = "<ns1:Message>";
                     start = response.indexOf(vFault);
                     String vFaultEnd = "</ns1:Message>";
                     if(start >= 0)
                     {
                        end = response.indexOf(vFaultEnd);
                        if ((end > 0) && (start <= end))
                        {
                           fault = response.substring(start+vFault.length(),end);
                        }
                     }
                  }

               }
               else
               {
                  String fault_str_3 = "<faultstring>";
                  start = response.indexOf(fault_str_3);

                  if (start >= 0)
                  {
                     String fault_str_end = "</faultstring>";
                     int end = response.indexOf(fault_str_end);
                     if ((end > 0) && (start <= end))
                     {
                        fault = response.substring(start+fault_str_3.length(),end);
                     }
                  }
               }
            if ((fault == null) || (fault.equals(EMPTY_STRING)))
            {
                fault = GenericUtility.getString("Error receiving data from server.");
            }
        }
        return fault;
    }

    /**
     * Only when the response contains faultstring>, returns the text after the first :ReasonCode>
     * up to the next closing tag, so <x:ReasonCode>ABC</x:ReasonCode> gives ABC; otherwise null.
     */
    public static String getFaultCode(String response) {
        String faultCode = null;
        String faultCode_str_1 = "faultstring>";
        int start = response.indexOf(faultCode_str_1);
        
        if (start >= 0) {
            String faultCode_str_3 = ":ReasonCode>";
            start = response.indexOf(faultCode_str_3);
            
            if (start >= 0)
            {
                String faultCode_str_end = "</";
                int end = response.indexOf(faultCode_str_end, start);
                if ((end > 0) && (start <= end))
                {
                    faultCode = response.substring(start+faultCode_str_3.length(),end);
                }
            }
        }
        return faultCode;
    }

    /**
     * Searches the SOAP header for the first element named Session and returns the first text of
     * its first child; an envelope without headers, or without that element, gives an empty
     * string.
     */
    public static String getSessionId(SoapSerializationEnvelope soapEnvelope) {
        if (soapEnvelope.headerIn != null) {
            
            for (Element element : soapEnvelope.headerIn) {
                
                if (element.getName().equals("Session")) {
                    Element child = (Element) element.getChild(0);
                    String text = child.getText(0);
                    return text;
                }
            }
        }
        return EMPTY_STRING;
    }
 
    /**
     * Returns the text between <sessionId> and the next </sessionId>, or an empty string when the
     * response is null or lacks either tag.
     */
    public static String getSessionId(String response) {
        String s = "";
        if (response != null) {
        	String sessionIdSearch = "<sessionId>";
            int start = response.indexOf(sessionIdSearch);
            if (start >= 0)
            {
                String end_str = "</sessionId>";
                int end = response.indexOf(end_str, start);
                if ((end > 0) && (start <= end))
                {
                    s = response.substring(start+sessionIdSearch.length(),end);
                }
            }
        }        
        return s;
    }

    /**
     * Maps each public field name of the record's class, inherited ones included, to its Field; a
     * null record gives null, not an empty map.
     */
    private static HashMap<String, Field> getFields(RecordData object) {
        HashMap<String, Field> fields = null;

        if (object == null) {
            fields = null;
            
        } else {
            fields = new HashMap<String, Field>();
            Field[] fieldsArray = object.getClass().getFields();
            
            for (int i = 0; i < fieldsArray.length; i++) {
                fields.put(fieldsArray[i].getName(), fieldsArray[i]);
            }
        }

        return fields;
    }

    /**
     * Turns each filter parameter into one MADDON_FILTER element and joins them in list order; an
     * empty list gives an empty string. Operator types map to the server's words and symbols, =
     * and AND are the defaults for unlisted values, lparen and rparen become true or false, and
     * seqNum is written as given.
     */
    private static String getGridFilters(QueryParameters parameters) {
        String paramString =  EMPTY_STRING;
        String param = EMPTY_STRING;

        ArrayList<FilterParameters> params = parameters.getFilterParameters();

        for (FilterParameters filterParm : params) {
        
        	String operatorTypeString = EQUAL;
        	
        	if (filterParm.operatorType == QueryParameterOperatorType.QueryParameterOperatorEqual) {
                operatorTypeString = EQUAL;
            } else if (filterParm.operatorType == QueryParameterOperatorType.QueryParameterOperatorContains) {
                operatorTypeString = CONTAINS;
            } else if (filterParm.operatorType == QueryParameterOperatorType.QueryParameterOperatorStartsWith) {
                operatorTypeString = BEGINS;
            } else if (filterParm.operatorType == QueryParameterOperatorType.QueryParameterOperatorEndsWith) {
                operatorTypeString = END;
            } else if (filterParm.operatorType == QueryParameterOperatorType.QueryParameterOperatorIn) {
                operatorTypeString = IN;
            } else if (filterParm.operatorType == QueryParameterOperatorType.QueryParameterOperatorNotEqual) {
                operatorTypeString = NOTEQUALS;
            } else if (filterParm.operatorType == QueryParameterOperatorType.QueryParameterLessThanEqualTo) {
                operatorTypeString = LESSTHANEQUAL;
            } else if (filterParm.operatorType == QueryParameterOperatorType.QueryParameterGreaterThanEqualTo) {
                operatorTypeString = GREATERTHANEQUAL;
            } else if (filterParm.operatorType == QueryParameterOperatorType.QueryParameterIsEmpty) {
                operatorTypeString = IS_EMPTY;
            } else if (filterParm.operatorType == QueryParameterOperatorType.QueryParameterNotEmpty) {
                operatorTypeString = NOT_EMPTY;
            }

            String joinerTypeString = AND;

            if (filterParm.joinerType == FilterJoinerType.FilterJoinerAnd) {
                joinerTypeString = AND;
            } else if (filterParm.joinerType == FilterJoinerType.FilterJoinerOr) {
                joinerTypeString = OR;
            }

            String lparenString = FALSE;

            if (filterParm.lparen == true) {
                lparenString = TRUE;
            }

            String rparenString = FALSE;

            if (filterParm.rparen == true) {
                rparenString = TRUE;
            }

            // Name and value are escaped; operator and joiner come from fixed constants and go in
            // as they are.
            param = String.format(MADDON_FILTER_TEMPLATE, escapeXml(filterParm.name), operatorTypeString, escapeXml(filterParm.value), joinerTypeString, lparenString, rparenString, filterParm.seqNum);
            paramString = String.format("%s%s", paramString, param);
        }
        return paramString;
    }

    /**
     * Renders optional parameters as LOV_PARAMETER elements. It first writes defaults into the
     * caller's parameters: a last-updated DATE parameter when there are none at all, and the
     * session user's login organization when parameter.organization is missing. Since they stay in
     * the map, later calls on the same parameters don't add them again.
     */
    private static String getGridParameters(QueryParameters parameters) {

        if(parameters.getOptionalParameters().isEmpty()){
            
            parameters.addOptionalParameter(PARAMETER_LASTUPDATED, VALUE_01_01_1900, DATE);
        }

        String organization = GenericUtility.getSessionUser().getLoginOrg();
        if (!parameters.getOptionalParameters().containsKey(PARAMETER_ORGANIZATION) ) {
            parameters.addOptionalParameter(PARAMETER_ORGANIZATION, organization,STRING);
        }

        String paramString = EMPTY_STRING;
        String param = EMPTY_STRING;

        for(String key : parameters.getOptionalParameters().keySet()) {
            
            // Each optional parameter is a list holding the value at index 0 and the type at index
            // 1, both Strings.
            @SuppressWarnings("unchecked")
            ArrayList<Object> parameter = (ArrayList<Object>) parameters.getOptionalParameters().get(key);
            
            String value = (String) parameter.get(0);
            String type = (String) parameter.get(1);  
            
            param = String.format(LOV_PARAMETER_TEMPLATE, escapeXml(key), escapeXml(type), escapeXml(value));
            paramString = paramString + param;
        }
        return paramString;
    }

    /**
     * Each sort entry is a list of alias name and SortType; only SortTypeDesc gives DESC, anything
     * else ASC. Entries become ADDON_SORT elements in list order, and none give an empty string.
     */
    private static String getGridSortOrder(QueryParameters parameters) {
        String paramString = EMPTY_STRING;
        String param = EMPTY_STRING;

        ArrayList<Object> params = parameters.getSortParameters();

        for (Object valuesObject : params) {        
            @SuppressWarnings("unchecked")
            ArrayList<Object> values = (ArrayList<Object>) valuesObject;
            SortType sortType = (SortType) values.get(1);
            String sortTypeString = ASC;

            if (sortType == SortType.SortTypeDesc) {
                sortTypeString = DESC;
            }

            param = String.format("<ADDON_SORT ALIAS_NAME='%s' TYPE='%s'/>", escapeXml(values.get(0)), sortTypeString); 
            paramString = String.format("%s%s", paramString, param);
        }

        return paramString;
    }

    /**
     * Pairs the grid service name with the query type to give the GRID2TYPE value; the cache
     * service with an LOV query gives LOV.DATA_ONLY.CACHE. A service name outside the three
     * constants gives an empty string.
     */
    private static String getGridType(String gridName, boolean isFirstBatch, GridQueryType type, boolean inSession) {
        String typeString = EMPTY_STRING;

        String gridWebServiceName = getGridWebServiceName(gridName, isFirstBatch, inSession);
        if(gridWebServiceName.equals(GETGRIDHEADER))
        {
            typeString = LOV_HEAD_DATA_STORED;

            if (type == GridQueryType.GridQueryTypeList) {
                typeString = LIST_HEAD_DATA_STORED;
            }
        }
        else if(gridWebServiceName.equals(GETGRIDDATA))
        {
            typeString = LOV_DATA_ONLY_STORED;

            if (type == GridQueryType.GridQueryTypeList) {
                typeString = LIST_DATA_ONLY_STORED;
            }	
        }
        else if(gridWebServiceName.equals(GETGRIDDATACACHE))
        {
            typeString = LOV_DATA_ONLY_CACHE;

            if (type == GridQueryType.GridQueryTypeList) {
                typeString = LIST_DATA_ONLY_CACHE;
            }
        }
        return typeString;
    }

    /**
     * Uses the header service for the first batch or whenever the call is outside a session, and
     * the cache service otherwise.
     */
    private static String getGridWebServiceName(String grid,boolean isFirstBatch, boolean inSession) {	
        return ((isFirstBatch || !inSession) ? GETGRIDHEADER : (inSession)?  GETGRIDDATACACHE : GETGRIDDATA);
    }

    /**
     * Reads the model mapping resource, e.g. /ModelMappings/Name.json for Name.
     */
    private static String getModelMapping(String modelName) {
        return readJSONFromFile(String.format(MODEL_MAPPINGS_FILE_TEMPLATE, modelName));
    }

    /**
     * Follows a slash-separated path from rootNode and returns what it ends on: a property's
     * value, usually a SoapObject, or an attribute's value. Envelope and Body segments and empty
     * segments, such as the one a leading slash makes, are skipped; a segment equal to the current
     * node's name restarts at rootNode. The first unmatched segment returns null, and among
     * properties sharing a name getProperty picks one, while getNodes returns them all.
     */
    private static Object getNode(SoapObject rootNode, String path) {

        SoapObject soChildNode;
        String[] chunks = path.split(Pattern.quote((FORWARDSLASH)));
        SoapObject childNode = rootNode;
        Object current = childNode;
        int i = 0;
        for (String chunk : chunks) {

            i++;

            if (chunk.equals(SOAPENV_ENVELOPE) || chunk.equals(SOAPENV_BODY) || (chunk.length() <= 0)) {
                // envelope wrappers and empty segments are skipped
            } else {
            	String element = chunk;
                // Every matched segment before the last must lead to a SoapObject, or this cast
                // throws.
                soChildNode = (SoapObject) current;
                
                if (soChildNode.getName().equals(chunk)) {
                    current = rootNode;
                    
                } else if (soChildNode.hasProperty(element)) {
                    current = soChildNode.getProperty(element);
                    
                } else if (soChildNode.hasAttribute(element)) {
                    current = soChildNode.getAttribute(element);
                    
                } else {
                    return null;
                }
            }
        }
        return current;
    }

    /**
     * Like getNode, but a last segment naming a property collects every property of that name
     * through getProperties, which is how decodeResponse gets one record per repeated element. If
     * the last segment is the current node's own name or an attribute, the single node reached is
     * returned instead. An unmatched segment doesn't end the walk, and a last segment that matches
     * nothing gives an empty list.
     */
    private static ArrayList<SoapObject> getNodes(SoapObject rootNode, String path) {

        SoapObject soChildNode;
        String[] chunks = path.split(Pattern.quote((FORWARDSLASH)));
        SoapObject childNode = rootNode;
        Object currentNode = childNode;
        ArrayList <SoapObject> nodes = new ArrayList<SoapObject>();
        int i = 0;
        boolean childFound = false;

        for (String chunk : chunks) {
            i++;
            childFound = false;

            if (chunk.equals(SOAPENV_ENVELOPE) || chunk.equals(SOAPENV_BODY) || (chunk.length() <= 0)) {
                // envelope wrappers and empty segments are skipped
            } else {
            	String element = chunk;
                soChildNode = (SoapObject) currentNode;
                
                if (soChildNode.getName().equals(chunk)) {                	
                    currentNode = rootNode;                    
                    childFound = true;
                    
                } else if (soChildNode.hasProperty(element)) {
                    
                    if (i == chunks.length) {
                        nodes = soChildNode.getProperties(element);
                        
                    } else {
                        currentNode = soChildNode.getProperty(element);
                        childFound = true;
                    }	
                    
                } else if (soChildNode.hasAttribute(element)) {
                    currentNode = soChildNode.getAttribute(element);
                    childFound = true;
                }
            }
        }

        // childFound reflects only the last non-skipped segment, so this fallback applies only
        // when that segment matched.
        if ((nodes.size() == 0) && (childFound)) {
            nodes.add((SoapObject) currentNode);
        }

        return nodes;
    }

    /**
     * For Add, Delete, GetModel and Sync, reads the model mapping named by requestName, or by the
     * model's simple class name when requestName is null, and returns its add, delete, get or sync
     * entry. Every other request type returns requestName unchanged.
     */
    private static String getRequestWebServiceName(QueryRequestType requestType, String requestName, Object model) throws Exception {

        if ((requestType == QueryRequestType.QueryRequestTypeAdd) ||
            (requestType == QueryRequestType.QueryRequestTypeDelete) ||
            (requestType == QueryRequestType.QueryRequestTypeGetModel) ||
            (requestType == QueryRequestType.QueryRequestTypeSync)) {

			if (requestName == null)
				requestName = model.getClass().getSimpleName();

            JSONObject modelMapping = new JSONObject(XMLDecoder.getModelMapping(requestName));
            if (requestType == QueryRequestType.QueryRequestTypeAdd) {
                return modelMapping.getString("add");                      
            }
            else if (requestType == QueryRequestType.QueryRequestTypeDelete) {
                return modelMapping.getString("delete");
            }
            else if (requestType == QueryRequestType.QueryRequestTypeGetModel) {
                return modelMapping.getString("get");         
            }
            else if (requestType == QueryRequestType.QueryRequestTypeSync) {
                return modelMapping.getString("sync");         
            }
        }

        return requestName;
    }

    /**
     * Rebuilds a Date from the YEAR to SUBSECOND children written by addNodeAsDate, in the
     * device's default time zone; the TIMEZONE child is not read. A parse failure throws
     * ParseException to the caller.
     */
    private static Date getValueAsDate(SoapObject dateNode) throws Exception {

        String sYEAR = dateNode.getPropertyAsString(YEAR);
        String sMONTH = dateNode.getPropertyAsString(MONTH);
        String sDAY = dateNode.getPropertyAsString(DAY);
        String sHOUR = dateNode.getPropertyAsString(HOUR);
        String sMINUTE = dateNode.getPropertyAsString(MINUTE);
        String sSECOND = dateNode.getPropertyAsString(SECOND);
        String sSUBSECOND = dateNode.getPropertyAsString(SUBSECOND);        
        // Parts are joined unpadded, so hour 9 and minute 5 give 9:5; SimpleDateFormat still
        // parses them because each numeric field is delimited.
        String dateString = String.format(DATE_TEMPLATE, sYEAR, sMONTH, sDAY, sHOUR, sMINUTE, sSECOND, sSUBSECOND);
        return new SimpleDateFormat(DATA_FORMAT, Locale.ENGLISH).parse(dateString);
        
    }

    /**
     * Reverses the NUMBER encodings: VALUE is divided by ten to the power NUMOFDEC and negated
     * when SIGN is -, rounded half up to six decimals. VALUE 1250, NUMOFDEC 2, SIGN + gives 12.5;
     * VALUE 1234567 with NUMOFDEC 7 gives 0.123457.
     */
    private static Number getValueAsNumber(SoapObject numberNode) {

        String svalue = numberNode.getPropertyAsString(VALUE);
        String snumofdec = numberNode.getPropertyAsString(NUMOFDEC);
        Boolean vIsNegativeNumber = GenericUtility.isStringEqual(MINUS, numberNode.getPropertyAsString(SIGN));        

        if (vIsNegativeNumber) {
            svalue = MINUS + svalue;
        }

        BigDecimal bd = new BigDecimal(svalue);	
        double powerNumOfDec = Math.pow(10.0, Integer.parseInt(snumofdec));
        bd = bd.divide(new BigDecimal(powerNumOfDec), 6, RoundingMode.HALF_UP);
        Number number = bd;
        // The result becomes a Double when the double's text compares equal to the BigDecimal, as
        // for 12.5; otherwise the BigDecimal is kept, so digits a double can't hold are not lost.
        String sDoubleValue = bd.doubleValue() + "";
        if(bd.compareTo(new BigDecimal(sDoubleValue)) == 0){
            number = bd.doubleValue();
        }
        
        return number;
    }

    /**
     * Walks the path like getNode but reads the last segment as text from a property or attribute,
     * stripping a leading @ from any segment. It returns null when a segment is missing or the
     * text is anyType{}. Envelope segments are not skipped here, so paths start below rootNode.
     */
    private static String getValueAsString(SoapObject rootNode, String path) {

        String value = null;
        String[] chunks = path.split(Pattern.quote((FORWARDSLASH)));
        SoapObject childNode = rootNode;
        int i = 0;

        for (String chunk : chunks) {

            i++;

            if (chunk.indexOf(ATSIGN) == 0) {
                chunk = chunk.substring(1);
            }

            if (childNode.hasProperty(chunk)) {

                if (i != chunks.length) {
                    childNode = (SoapObject) childNode.getProperty(chunk);
                } else {
                    value = childNode.getPropertyAsString(chunk);
                }
            } else if (childNode.hasAttribute(chunk)) {

                if (i != chunks.length) {
                    childNode = (SoapObject) childNode.getAttribute(chunk);
                } else {
                    value = childNode.getAttributeAsString(chunk);
                }
            } else {
                return null;
            }
        }

        if (value.equals(ANY_TYPE)) {
            value = null;
        }

        return value;
    }

    /**
     * Reads a web service's XML mapping resource, e.g. /XMLMappings/Name.json for Name.
     */
    private static String getXMLMapping(String service) {
        return readJSONFromFile(String.format(XML_MAPPINGS_FILE_TEMPLATE, service));
    }

    private static String readJSONFromFile(String file) { 

        return JSONUtility.readJSONFromFile(file);
    }

    /**
     * Removes the property at the last path segment, then prunes ancestors left empty. It records
     * each parent and child-name pair on the way down; if the removal empties the element that
     * held the property, that element is removed from its parent, and the recorded pairs are
     * walked upward, removing each empty element, until one still has children. For A/B/C where B
     * held only C, B goes too, and A as well if it is then empty. Attributes and unmatched paths
     * are left alone.
     */
    private static void removeNode(SoapObject rootNode, String path) {

        String[] chunks = path.split(Pattern.quote((FORWARDSLASH)));
        SoapObject childNode = rootNode;
        SoapObject parent = null;
        String parentElement = null;
        ArrayList<SoapObject> nodes = new ArrayList<SoapObject>();
        ArrayList<String> nodeNames = new ArrayList<String>();
        boolean bRemovedParent = false;
        int i = 0;

        for (String chunk : chunks) {

            int pindex;
            PropertyInfo pinfo;            
            i++;		

            if (chunk.equals(SOAPENV_ENVELOPE) || chunk.equals(SOAPENV_BODY) || (chunk.length() <= 0)) {
                // envelope wrappers and empty segments are skipped
            } else {

            	String element = chunk;

                if (childNode.getName().equals(chunk)) {
                    parent = childNode;
                    nodes.add(parent);
                    parentElement = element;
                    nodeNames.add(parentElement);
                    childNode = rootNode;
                    
                } else if (childNode.hasProperty(element)) {
                    
                    // Only the property at the index getPropertyIndex reports for this name is
                    // removed.
                    if (i == chunks.length) {
                        pindex = childNode.getPropertyIndex(element);
                        pinfo = childNode.getPropertyInfo2(pindex);
                        childNode.removeProperty(pinfo);

                        if (childNode.getPropertyCount() == 0) {
                            int parentpindex = parent.getPropertyIndex(parentElement);
                            PropertyInfo parentpinfo = parent.getPropertyInfo2(parentpindex);
                            parent.removeProperty(parentpinfo);
                            bRemovedParent = true;
                        }
                        break;
                        
                    }else {
                        parent = childNode;
                        nodes.add(parent);
                        parentElement = element;
                        nodeNames.add(parentElement);    
                        childNode = (SoapObject) childNode.getProperty(element);
                    }
                    
                } else if (childNode.hasAttribute(element)) {
                    SoapObject attribute = (SoapObject) childNode.getAttribute(element);
                    break;
                }
                else {
                    break;
                }
            }
        }

        if (bRemovedParent) {
            for (int ii = nodes.size() - 1; ii >= 0; ii--) {
                SoapObject node = nodes.get(ii);
                
                if (node.getPropertyCount() != 0) {
                    break;    
                }

                SoapObject parentNode = nodes.get(ii - 1);
                String parentName = nodeNames.get(ii - 1);
                int parentpindex = parentNode.getPropertyIndex(parentName);
                PropertyInfo parentpinfo = parentNode.getPropertyInfo2(parentpindex);
                parentNode.removeProperty(parentpinfo);
            }
        }
    }

    /**
     * Stores one decoded value in the container createDataObject made. GetModel records get it in
     * the public field of that name; when that field is missing or rejects the value, as on a type
     * mismatch, it goes into additionalFields instead. The other listed request types put it into
     * the HashMap, and any other type stores nothing.
     */
    @SuppressWarnings("unchecked")
    private static void setValue(Object object, String field, Object value, QueryRequestType requestType) throws Exception {

        if (requestType == QueryRequestType.QueryRequestTypeGetModel) {
            try
            {
                object.getClass().getField(field).set(object, value);
            }
            catch (NoSuchFieldException e){
                RecordData baseModel = (RecordData) object;
                baseModel.additionalFields.put(field, value);
            }
            catch (java.lang.Exception e) 
            {
                RecordData baseModel = (RecordData) object;
                baseModel.additionalFields.put(field, value);
            }

        }
        else if ((requestType == QueryRequestType.QueryRequestTypeGetModelDefault) || 
                 (requestType == QueryRequestType.QueryRequestTypeRunRequest) ||
                 (requestType == QueryRequestType.QueryRequestTypeAdd) ||
                 (requestType == QueryRequestType.QueryRequestTypeSync) ||
                 (requestType == QueryRequestType.QueryRequestTypeDelete) ||
                 (requestType == QueryRequestType.QueryRequestTypeGetGrid)) {
            
            HashMap<String, Object> objectHashMap = (HashMap<String, Object>) object;
            objectHashMap.put(field, value);
        }
    }
    
    /**
     * Builds the PrepareMobileDownloading request from the XML mapping named by the request name
     * itself, taking every value from the query parameters. Besides plain add, replace and remove
     * by path, the STRINGARRAY, MULTIADDON_FILTERS and LOV mapping types are built specially.
     * Errors are logged and give null.
     */
    private static SoapObject encodePrepareMobileDownloadingRequest(String requestName, QueryRequestType requestType, QueryParameters parameters) {

        SoapObject request = null;

        try {
            JSONObject xmlMapping = new JSONObject(getXMLMapping(requestName));

            String rootPath = xmlMapping.getString(ROOT_PATH);
            String xmlTemplate = xmlMapping.getString(TEMPLATE);
            JSONArray fieldMappings = xmlMapping.getJSONArray(FIELDS2);
            request = XMLDecoder.deserializeSoapObject(xmlTemplate);
            SoapObject rootNode = (SoapObject) XMLDecoder.getNode(request, rootPath);
            // Numbers built here get an empty qualifier attribute rather than the ACCEPTED or
            // ACTUAL defaults, since the qualifier passed to addNode is not null.
            String qualifier = EMPTY_STRING;
            boolean refetchRootNode = false;

            if (rootNode == null) {
                refetchRootNode = true;
                rootNode = request;
            }

            if (refetchRootNode) {
                rootNode = (SoapObject) XMLDecoder.getNode(request, rootPath);
            }

            if (fieldMappings.length() > 0) {             

                for (int i = 0; i < fieldMappings.length(); i++) {
                    String name = fieldMappings.getJSONObject(i).getString(NAME2);
                    String path = fieldMappings.getJSONObject(i).getString(PATH);
                    String type = fieldMappings.getJSONObject(i).getString(TYPE);
                    Object value = parameters.getFields().get(name);

                    // Each comma-separated item becomes a COLUMNNAME element under path: the first
                    // creates that element through addNode, later items are added to it, so A,B
                    // gives two COLUMNNAME children.
                    if ((STRINGARRAY.equalsIgnoreCase(type)) && (value != null) ) {
                        String[] vStringArray = ((String)value).split(STRINGARRAYDELIMITER);

                        for (int j = 0; j < vStringArray.length; j++) {
                            SoapObject vStringArrayNode = (SoapObject) XMLDecoder.getNode(rootNode, path);

                            if (vStringArrayNode == null) { // Add new node                    
                                XMLDecoder.addNode(rootNode, name, type, vStringArray[j], rootPath, path + FORWARDSLASH + "COLUMNNAME", qualifier);      
                            } else {
                                vStringArrayNode.addProperty("COLUMNNAME",vStringArray[j]);
                            }
                        }
                    }
                    else if ("MULTIADDON_FILTERS".equalsIgnoreCase(type)) {
                    
                    	// Filters from the query parameters are wrapped in MULTIADDON_FILTERS,
                    	// parsed, and attached under the GridInfo element; with no filters nothing
                    	// is added.
                    	String vAddOnFilters = getGridFilters(parameters);
                    
                    	if (!GenericUtility.isStringBlank(vAddOnFilters)) {
                    		String vFilterTemplate = "<MULTIADDON_FILTERS>%s</MULTIADDON_FILTERS>";
                    		vAddOnFilters = String.format(vFilterTemplate, vAddOnFilters);
                    		
                    		SoapObject vGridInfoNode = (SoapObject) XMLDecoder.getNode(rootNode, "GridInfo");                    		
                            vGridInfoNode.addProperty("MULTIADDON_FILTERS",XMLDecoder.deserializeSoapObject(vAddOnFilters));
                    	}
                    }
                    else if ("LOV".equalsIgnoreCase(type)) {
                        
                        // Optional parameters, plus the defaults getGridParameters adds, are
                        // wrapped in LOV and LOV_PARAMETERS and attached under GridInfo the same
                        // way.
                        String vLOVParameters = getGridParameters(parameters);
                        
                        if (!GenericUtility.isStringBlank(vLOVParameters)) {
                            String vFilterTemplate = "<LOV><LOV_PARAMETERS>%s</LOV_PARAMETERS></LOV>";
                            vLOVParameters = String.format(vFilterTemplate, vLOVParameters);
                            
                            SoapObject vGridInfoNode = (SoapObject) XMLDecoder.getNode(rootNode, "GridInfo");                         
                            vGridInfoNode.addProperty("LOV",XMLDecoder.deserializeSoapObject(vLOVParameters));
                        }
                    }
                    else {
                        // Other types are handled like encodeRequest without its number checks:
                        // replaced when present, added when missing, removed when the value is
                        // null.
                        Object node = XMLDecoder.getNode(rootNode, path);

                        if (value != null) {

                            if (node == null) { // Add new node                    
                                XMLDecoder.addNode(rootNode, name, type, value, rootPath, path, qualifier);  
                                
                            } else { // Update existing node
                                XMLDecoder.removeNode(rootNode, path);
                                XMLDecoder.addNode(rootNode, name, type, value, rootPath, path, qualifier);                          
                            }
                            
                        } else {
                            XMLDecoder.removeNode(rootNode, path);
                        }	                
                    }
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }

        WSUtils.getstr_soap(request);
        
        return request;

    }
    
    /**
     * Appends one child per CustomField to pParentNode, each a fresh parse of the CustomField
     * mapping's template filled in by setCustomFieldObject. A JSON error in the mapping is logged
     * and leaves the parent without children.
     */
    @SuppressWarnings("unchecked")
    private static void addNodeAsCustomField(SoapObject pParentNode, String pPath, ArrayList<CustomField> pCustomFields){
    	JSONObject vXmlMapping;
    	String vRootPath;
    	String vXmlTemplate;
    	JSONArray vFieldMappings;
    	
    	try {
    		vXmlMapping = new JSONObject(getXMLMapping(CUSTOMFIELD));
    		vRootPath = vXmlMapping.getString(ROOT_PATH);
    		vXmlTemplate = vXmlMapping.getString(TEMPLATE);
    		vFieldMappings = vXmlMapping.getJSONArray(FIELDS2);
    		
    		Iterator<CustomField> vItr = pCustomFields.iterator();
    		
    		while(vItr.hasNext()){
    			// Parsing the template again for each item gives every child its own tree instead
    			// of one object added several times.
    			SoapObject vNewChild = deserializeSoapObject(vXmlTemplate);
    			
    			setCustomFieldObject(vNewChild, vFieldMappings, vRootPath, vItr.next());
    			
    			pParentNode.addSoapObject(vNewChild);
    		}
    		
		} catch (JSONException e) {
			Logger.printStackTrace(e);
		}
    }
    
    /**
     * Fills one custom-field template the way encodeRequest fills a request, taking values only
     * from the CustomField's public fields. Fields without a value are removed from the template.
     * On replacement a Double is re-added only when non-zero, so a zero amount is left out, while
     * numeric strings and BigDecimal are re-added as in encodeRequest. Any exception is logged and
     * the remaining fields are skipped.
     */
    @SuppressWarnings("unchecked")
    private static void setCustomFieldObject(SoapObject pParentNode, JSONArray pFieldMapping, String pRootPath, CustomField pCustomField){
    	try {
    		HashMap<String, Field> vFields = getFields(pCustomField);
    		
    		for (int i = 0; i < pFieldMapping.length(); i++) {
                String name = pFieldMapping.getJSONObject(i).getString(NAME2);
                String path = pFieldMapping.getJSONObject(i).getString(PATH);
                String type = pFieldMapping.getJSONObject(i).getString(TYPE);
                String qualifier = null;
                Object node = null;

                if (type.equals(XMLDecoder.NUMBER2)) {
                    try {
                        qualifier = pFieldMapping.getJSONObject(i).getString(QUALIFIER);                  
                    }
                    catch (JSONException e){ //NON-NLS
                        // qualifier will just be null
                    }                        
                }

                node = XMLDecoder.getNode(pParentNode, path);
                
                Object value = null;
                
                // A name that is not a public field leaves value null, which removes its element
                // below.
                if (vFields.containsKey(name)) {
                    value = pCustomField.getClass().getField(name).get(pCustomField);                
                    
                }

                if (value != null) {    
                    
                    if (node == null) { // Add new node                    
                    	XMLDecoder.addNode(pParentNode, name, type, value, pRootPath, path, qualifier);	
                    } else { // Update existing node
                    	XMLDecoder.removeNode(pParentNode, path);
                                
                        if (!type.equals(XMLDecoder.NUMBER) && !type.equals(XMLDecoder.NUMBER2)) { //NON-NLS                      
                        	XMLDecoder.addNode(pParentNode, name, type, value, pRootPath, path, qualifier);  
                            
                        } else {
                                                    
                            // If we are dealing with a Number/Currency field then we need to validate before adding
                            
                            if(value.getClass() == Double.class){
                            
                                if ((Double) value != 0) {   // Now only if the value is a valid number do we want to add it 
                                	XMLDecoder.addNode(pParentNode, name, type, value, pRootPath, path, qualifier);  
                                }
                                
                            }else if(value.getClass() == String.class){
                            	
                                if (!value.equals(EMPTY_STRING))
                                {
                                    // Now only if the value is a valid number do we want to add it
                                	boolean isNumeric = XMLDecoder.isNumeric(value);
                                    if(isNumeric)
                                    	XMLDecoder.addNode(pParentNode, name, type, value, pRootPath, path, qualifier);  
                                    
                                }
                                
                            }else if(value.getClass() == BigDecimal.class){
                            
                            	XMLDecoder.addNode(pParentNode, name, type, value, pRootPath, path, qualifier);  
                                
                            }
                        }
                    }
                } else {
                	XMLDecoder.removeNode(pParentNode, path);
                }          
            }
    	} catch (Exception e){
		    Logger.printStackTrace(e);
		}

		WSUtils.getstr_soap(pParentNode);
    }
    
}
