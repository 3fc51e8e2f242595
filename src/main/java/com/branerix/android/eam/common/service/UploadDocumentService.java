/*
 * Builds a multipart/related SOAP request that carries one file as a binary attachment and posts
 * it to the session user's server under /axis/services/EWSConnector. uploadDocument stores the
 * server URL in mServerName and has getDataString assemble the XML part: an envelope filled with
 * session credentials and a body naming the file and its byte count. connectToURL then opens an
 * HTTP or HTTPS connection chosen by that URL's prefix, writes the XML part, the raw bytes and the
 * closing delimiter, and returns the response text. uploadDocument finally compares the CHUNKSIZE
 * value in the response with the number of bytes sent.
 */
package com.branerix.android.eam.common.service;

import android.util.Log;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.GlobalInfo;
import com.branerix.android.eam.common.utils.WSUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * This class is used to upload files to Application server. It is
 * programmed to use SOAP calls to perform this action.
 */
public final class UploadDocumentService implements HostnameVerifier{

    /**
     * Log tag for the error message that connectToURL records before rethrowing, used only when
     * unit test mode is off.
     */
    private static final String TAG = UploadDocumentService.class.getName();

    //SOAP Message - Content Headers
    private static final String CONTENTTYPE_HEADER = "multipart/related; type=\"text/xml\"; start=\"<A580516814ED19F6ED98A81DECA9CCB2>\"; boundary=\"----=_Part_0_9717476.1180609409200\"";
    /**
     * Part headers for the first MIME part, which holds the SOAP XML.
     */
    private static final String CONTENTTYPE_TEXT = "Content-Type: text/xml; charset=UTF-8";
    private static final String CONTENT_ENCODING = "Content-Transfer-Encoding: binary";
    /**
     * Matches the start parameter of the request Content-Type header, so the server treats the XML
     * part as the root part.
     */
    private static final String CONTENTID_TEXT = "Content-Id: <A580516814ED19F6ED98A81DECA9CCB2>";
    /**
     * Identifies the second part, which holds the raw file bytes.
     */
    private static final String CONTENTID_BINARY = "Content-Id: <8D5F8659328CB17A9737107B27614C07>";

    /**
     * The boundary parameter of the request Content-Type header prefixed with "--", as MIME
     * requires for each part delimiter; the closing delimiter adds a further "--".
     */
    private static final String BOUNDARY = "------=_Part_0_9717476.1180609409200";

    /**
     * Part header for the binary attachment part.
     */
    private static final String CONTENTTYPE_BINARY = "Content-Type: application/octet-stream";

    private static final String BOUNDARY_HEADER = "----=_Part_0_9717476.1180609409200";

    /**
     * MIME headers and delimiters need CRLF line endings, not a bare newline.
     */
    private static final String CRLF = "\r\n";

    /**
     * #FILE# and #CHUNKSIZE# are filled by getRequestBody; CHUNKSIZE carries the whole byte count,
     * because the file is sent as a single part.
     */
    private static final String REQUEST_BODY_TEMPLATE = "<MP6281_UploadAttachment_001>"      +
                                                        "<FILE>#FILE#</FILE>"                 +
                                                        "<OVERWRITEEXISTING>true</OVERWRITEEXISTING>"  +
                                                        "<UPLOADMODE>CREATE</UPLOADMODE>"     +
                                                        "<CHUNKSIZE>#CHUNKSIZE#</CHUNKSIZE>"  +
                                                        "<UPLOADTYPE>MOBILE</UPLOADTYPE>"     +
                                                        "</MP6281_UploadAttachment_001>";

    /**
     * #Username#, #Password#, #Org# and #deviceid# are filled by getSoapEnvelopeHeader; the
     * template leaves soapenv:Body open so that the request body and SOAPFOOTER can follow it.
     */
    private static final String SOAPHEADER_TEMPLATE =   "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                                                                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                                                                "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                                                            "<soapenv:Header>" +
                                                                "<wsse:BinarySecurityToken xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/04/secext\" " +
                                                                    "Id=\"2010-04-06 10:55:39\" ValueType=\"dstm:WirelessTokenType\" " +
                                                                    "xmlns:dstm=\"http://schemas.datastream.net/MP_functions\" " +
                                                                    "EncodingType=\"wsse:Base64Binary\">" +
                                                                    "W1lYWURZXURZX0lYWVNcXFNaUA==" +
                                                                "</wsse:BinarySecurityToken>" +
                                                                "<wsse:Security xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/04/secext\">" +
                                                                    "<UsernameToken Id=\"MyID\">" +
                                                                    "<Username>#Username#</Username>" +
                                                                    "<Password>#Password#</Password>" +
                                                                "</UsernameToken>" +
                                                                "</wsse:Security>" +
                                                                "<SessionScenario>terminate</SessionScenario>" +
                                                                "<Organization>#Org#</Organization>" +
                                                                "<dstm:UsageIdentification xmlns:dstm=\"http://schemas.datastream.net/MP_functions\" " +
                                                                    "type=\"Mobile\">#deviceid#</dstm:UsageIdentification>" +
                                                            "</soapenv:Header>" +
                                                            "<soapenv:Body>" +
                                                            "<tt:echoElements xmlns:tt=\"EWSConnector\"/>";

    /**
     * Read only by verify.
     */
    private boolean mCheckHostName = true;
    /**
     * Set by uploadDocument before each connection; its "https:" or "http:" prefix selects the
     * branch in connectToURL.
     */
    private String mServerName = "";

    /**
     * When true, connectToURL prints error messages to standard output instead of the Android log.
     */
    private boolean mUnitTestMode = false;

    /**
     * Static, so the certificate is fetched once per process for all instances; it is set only
     * after getHttpsCertificate returns without throwing, so a failed fetch is retried on the next
     * HTTPS upload.
     */
    private static boolean certDownloaded = false;

    /**
     * Closes the Body and Envelope elements opened by SOAPHEADER_TEMPLATE.
     */
    private static final String SOAPFOOTER = "</soapenv:Body></soapenv:Envelope>";

    /****************************************************************
     * Helper function to set the default https socket factory, which
     * checks certificates with the platform's trust managers.
     * @throws Exception
     ***************************************************************/
    private static void trustAllHttpsCertificates() throws Exception {

        // The context uses the platform default trust managers, which validate certificate chains:
        SSLContext sc = SSLContext.getInstance("SSL");
        // Null key managers, trust managers and random source make init use the platform defaults
        // for each.
        sc.init(null, null, null);
        // Changes the default factory for every HttpsURLConnection opened afterwards in the
        // process, not just the one made here.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

    }

    public static class miTM implements javax.net.ssl.TrustManager, javax.net.ssl.X509TrustManager {
        public boolean isServerTrusted(X509Certificate[] certs) {
            return true;
        }

        public boolean isClientTrusted(X509Certificate[] certs) {
            return true;
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        }
    }


    /***********************************************************
     * Connects to the web service and uses the mServerName to
     * determine if the connection should go over HTTP or HTTPS
     * @param connectUrl Connection path
     * @param dataString Lightweight web service header
     * @param data The file itself
     * @return Return string from web service.
     * @throws Exception
     * @throws IOException
     ***********************************************************/
    private String connectToURL(URL connectUrl, String dataString, byte []data) throws Exception,IOException {
        // Only one of the two typed references gets a connection; the generic connection reference
        // holds whichever one was opened.
        HttpsURLConnection httpsConnection = null;
        HttpURLConnection  httpConnection = null;
        URLConnection connection = null;

        OutputStreamWriter out = null;
        BufferedReader bReader = null;
        InputStream input = null;
        // Returned unchanged when mServerName has neither prefix, because no connection is then
        // opened.
        String outData = "";
        try{

            if (mServerName != null && mServerName.startsWith("https:")) {
                final String hostName = connectUrl.getHost();

                //Not sure how to check bCertificate already available on device.
                //This shouldn't hurt though.
                if (!certDownloaded) {
                    // Runs before the first HTTPS connection; an exception here leaves
                    // certDownloaded false and reaches the caller through the catch block.
                    WSUtils.getHttpsCertificate(hostName);
                    certDownloaded = true;
                }

                // Prints both host names to standard output, then returns whatever the default
                // verifier decides.
                HostnameVerifier hv = new HostnameVerifier() {
                    @Override
                    public boolean verify(String urlHostName, SSLSession session) {
                        System.out.println("Warning: URL Host: " + urlHostName + " vs. "
                                + session.getPeerHost());
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
                    }
                };

                // Must run before openConnection so that the new connection uses the socket
                // factory installed here; it runs on every HTTPS upload.
                trustAllHttpsCertificates();
                httpsConnection = (HttpsURLConnection) connectUrl.openConnection();
                httpsConnection.setHostnameVerifier(hv);
                httpsConnection.setDoInput(true);
                httpsConnection.setUseCaches(false);
                httpsConnection.setRequestMethod("POST");

                // The HTTP branch sets the same four headers, so both schemes send an identical
                // request.
                httpsConnection.setRequestProperty("SOAPAction", "urn:processMessage");
                // Declares the multipart boundary that BOUNDARY and the closing delimiter depend
                // on.
                httpsConnection.setRequestProperty("Content-Type", CONTENTTYPE_HEADER);
                httpsConnection.setRequestProperty("Accept", "application/soap+xml, application/dime, multipart/related, text/*");
                httpsConnection.setRequestProperty("Connection", "keep-alive");


                connection = httpsConnection;
            }
            else if (mServerName != null && mServerName.startsWith("http:")) {
                httpConnection = (HttpURLConnection) connectUrl.openConnection();

                httpConnection.setRequestMethod("POST");

                httpConnection.setRequestProperty("SOAPAction", "urn:processMessage");
                httpConnection.setRequestProperty("Content-Type", CONTENTTYPE_HEADER);
                httpConnection.setRequestProperty("Accept", "application/soap+xml, application/dime, multipart/related, text/*");
                httpConnection.setRequestProperty("Connection", "keep-alive");


                connection = httpConnection;

            }

            // Null when mServerName matched neither scheme.
            if (connection != null) {

                // 3 minutes
                connection.setConnectTimeout(Constants.WEB_SERVICE_TIMEOUT);
                // The same timeout applies to the connection attempt and to each read of the
                // response.
                connection.setReadTimeout(Constants.WEB_SERVICE_TIMEOUT);
                connection.setUseCaches(false);
                connection.setDefaultUseCaches(false);
                // setDoOutput has to be called before connect; after connect it throws
                // IllegalStateException.
                connection.setDoOutput(true);

                // connect to server
                connection.connect();

                //Transmit the soap message.
                if (GenericUtility.isStringBlank(dataString) == false) {
                    // Skipped when dataString is blank, in which case no body is written but the
                    // response is still read; the writer encodes text with the platform default
                    // charset.
                    out = new OutputStreamWriter(connection.getOutputStream());
                    out.write(dataString);
                    // This flush is needed so that the buffered XML text reaches the stream before
                    // the raw bytes; without it the file data would come first.
                    out.flush();

                    // The bytes are written unencoded, which is why CONTENT_ENCODING declares
                    // binary transfer.
                    connection.getOutputStream().write(data);
                    connection.getOutputStream().flush();

                    //Append the Boundary at the end to mark the end of request.
                    out.write(CRLF + BOUNDARY + "--" + CRLF);
                    // Pushes the closing delimiter out before the response is requested, so the
                    // server sees a complete multipart body.
                    out.flush();
                }

                //Wait for the response
                input = connection.getInputStream();

                // Reads one byte at a time until end of stream, then decodes everything with the
                // platform default charset.
                ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
                int ch = 0;
                while ((ch = input.read()) >= 0) {
                    outBuffer.write(ch);
                }
                outData = outBuffer.toString();
            }
        } catch(Exception e){
            // The exception is logged here and rethrown unchanged, so the caller gets the original
            // type.
            if(!mUnitTestMode)
                Log.e(TAG, e.getMessage());
            else
                System.out.println(e.getMessage());
            // Rethrowing still runs the finally block, which closes whatever streams were opened.
            throw e;
        } finally {
            if(out != null) {
                // Closing the writer also closes the connection's output stream beneath it.
                out.close();
            }
            if(bReader != null) {
                bReader.close();
            }
            if(input != null) {
                input.close();
            }
        }

        // Holds the full response body, or "" when no connection was made.
        return outData;
    }

    /**********************************************************************
     * Complete SOAP data string used by the web service.
     * Note: The format of this string is very strict and must be followed
     * exactly for the web service to process it properly.
     * @param fileName
     * @param data
     * @return
     * @throws UnsupportedEncodingException
     **********************************************************************/
    private String getDataString(String fileName, byte []data) throws UnsupportedEncodingException{
        // For file "a.txt" with 10 bytes the result is: delimiter, the three text part headers, a
        // blank line, the envelope with body and footer, a second delimiter, the binary part
        // headers, and a final blank line.
        String dataString = "";
        StringBuilder sb = new StringBuilder();

        /*****************************
         * 1st section: Soap Header
         *****************************/
        sb.append(BOUNDARY + CRLF);

        //Section1 : content header
        sb.append(CONTENTTYPE_TEXT + CRLF);
        sb.append(CONTENT_ENCODING + CRLF);
        sb.append(CONTENTID_TEXT + CRLF);
        // The empty line ends the part headers; the XML content starts right after it.
        sb.append(CRLF);

        //Section 2: soap envelope header
        sb.append(getSoapEnvelopeHeader());

        //Section 3: Request body
        sb.append(getRequestBody(fileName,data));

        //Section 4: Soap footer
        sb.append(SOAPFOOTER + CRLF);

        /***********************************************************************
         * 2nd section: raw file content prepared for upload. (binary file data)
         ***********************************************************************/
        //Section 1 : content header
        sb.append(BOUNDARY + CRLF);
        // The binary part headers follow the same layout as the text part headers.
        sb.append(CONTENTTYPE_BINARY + CRLF);
        sb.append(CONTENT_ENCODING + CRLF);
        sb.append(CONTENTID_BINARY + CRLF);
        // The file bytes that connectToURL writes next start immediately after this empty line, so
        // no further text may be appended.
        sb.append(CRLF);

        //The file data itself is written directly to the connection stream.
        dataString = sb.toString();

        // The closing delimiter is not part of this string; connectToURL writes it after the data.
        return dataString;
    }

    /*******************************************************************************
     * LW web service only uses the filename and size. Remaining fields are ignored
     * @param fileName
     * @param data
     * @return String containing web service request body
     ******************************************************************************/
    private Object getRequestBody(String fileName, byte []data) throws UnsupportedEncodingException {
        // The returned value is appended as text by getDataString.
        String requestBody = REQUEST_BODY_TEMPLATE;

        // URL-encoding the name turns spaces into "+" and "&" into "%26", so "my file&1.pdf"
        // becomes "my+file%261.pdf", which leaves no XML-special characters in the element.
        requestBody = requestBody.replace("#FILE#", URLEncoder.encode(fileName, "UTF-8"));
        // A 2048-byte file gives <CHUNKSIZE>2048</CHUNKSIZE>; null data throws
        // NullPointerException here, before any connection is opened.
        requestBody = requestBody.replace("#CHUNKSIZE#",String.valueOf(data.length));
        return requestBody;
    }

    /***********************************************************************************
     * Function reads the current server name from the SessionUser object.
     * @return If server name is invalid, blank string is returned. Otherwise,
     *         the server name is returned.
     ***********************************************************************************/
    private String getServerName() {
        // Stays "" when the session user's server URL is blank; uploadDocument then builds a URL
        // with no protocol, which throws MalformedURLException.
        String serverName = "";

        if (GenericUtility.isStringBlank(GenericUtility.getSessionUser().getServerURL()) == false) {
            // Trimming removes leading spaces, so the scheme prefix tests in connectToURL still
            // work.
            serverName = GenericUtility.getSessionUser().getServerURL().trim();
        }

        return serverName;
    }

    /****************************************************************
     * FUnction to prepare the soap envelope header for web services.
     * @return
     * @throws UnsupportedEncodingException
     ****************************************************************/
    private String getSoapEnvelopeHeader() throws UnsupportedEncodingException {
        String soapHeader = SOAPHEADER_TEMPLATE;

        // All values except the password and device id come from the current session user.
        String tenant = GenericUtility.getSessionUser().getTenant();
        String userID = GenericUtility.getSessionUser().getId();
        String password = GlobalInfo.getEncGlobalInfoProperty("password");
        String org = GenericUtility.getSessionUser().getLoginOrg();

        // The username is the user id and tenant joined by "@", so id "USER1" and tenant "T1" give
        // "USER1@T1"; each value goes through XMLDecoder.escapeXml before it is inserted.
        soapHeader = soapHeader.replace("#Username#",XMLDecoder.escapeXml(userID+"@"+tenant))
                               .replace("#Password#", XMLDecoder.escapeXml(password))
                               .replace("#Org#", XMLDecoder.escapeXml(org));
        // The device id is inserted as it stands, without going through escapeXml.
        soapHeader = soapHeader.replace("#deviceid#", Variables.DEVICE_ID);

        return soapHeader;
    }

    //Not used by this class; the HTTPS path installs its own verifier.
    //Host verification is only used for HTTPS.
    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (!mCheckHostName) {
            return false;
        }

        if (hostname.equals(this.mServerName))
            return true;
        return false;
    }

    public boolean isCheckHostName() {
        return mCheckHostName;
    }

    public boolean isUnitTestMode() {
        return mUnitTestMode;
    }

    /**
     * Only verify reads this flag.
     */
    public void setCheckHostName(boolean mCheckHostName) {
        this.mCheckHostName = mCheckHostName;
    }

    /**
     * Only affects where connectToURL sends error messages.
     */
    public void setUnitTestMode(boolean mUnitTestMode) {
        this.mUnitTestMode = mUnitTestMode;
    }

    /******************************************************
     * Function to upload the file to the server.
     * @param fileName                     Client file name
     * @param data                         Content of the file
     * @return                             Web service response.
     * @throws Exception                   Catches any error and throws to the caller
     ******************************************************/
    public String uploadDocument(String fileName, byte[] data) throws Exception {
        String retVal = "";
        // Read again on every call, so a change to the session's server URL takes effect on the
        // next upload.
        mServerName = getServerName();
        // The service path is appended directly, so a server URL that ends in "/" produces a
        // double slash.
        URL uploadUrl = new URL(mServerName + "/axis/services/EWSConnector");

        // Built before connecting, so a null file name or null data fails without any network
        // traffic.
        String dataString = getDataString(fileName, data);

        try {
            retVal = connectToURL(uploadUrl, dataString, data);

            //The return string should contain the CHUNKSIZE XML element.
            //If it does, then we know the file uploaded properly.
            int chunkIndex = retVal.indexOf("CHUNKSIZE");
            // When the response has no CHUNKSIZE, no size check is made and the response is
            // returned as it is.
            if (chunkIndex > -1) {
                int startIndex = retVal.indexOf(">", chunkIndex);
                int endIndex = retVal.indexOf("<", startIndex);
                // For "<CHUNKSIZE>2048</CHUNKSIZE>", startIndex points at the first ">" after the
                // name, endIndex at the next "<", and the substring between them is "2048"; text
                // that is not a number throws NumberFormatException.
                int size = Integer.parseInt(retVal.substring(startIndex + 1, endIndex));
                // A mismatch between the echoed count and data.length fails the upload even though
                // the server replied.
                if (size != data.length) {
                    throw new RuntimeException("File not completely uploaded!");
                }
            }

        } catch (Exception e) {
            // Rethrown unchanged, so the caller sees network, parsing and size-mismatch errors as
            // they were thrown.
            throw e;
        }

        // Holds the raw response text, not the parsed size.
        return retVal;
    }

}
