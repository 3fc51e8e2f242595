/*
 * Sends SOAP 1.1 requests to the EWSConnector service at the session user's server URL and returns
 * the reply. execute returns a parsed envelope through a cached ksoap2 transport, and execute2
 * returns raw text through a new Apache HTTP client. Both paths build the same envelope with a
 * security header taken from the session user, serialize it once to log a copy with the password,
 * device ID and bypass key masked, and log the response. A static map shared by every instance
 * links server session IDs to cookie stores, so a later execute2 call that sets sessionID reuses
 * the cookies of the call that received that ID.
 */
package com.branerix.android.eam.common.service;

import android.util.Xml;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.GlobalInfo;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.common.utils.WSUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.kxml2.kdom.Element;
import org.repackage.ksoap2.SoapEnvelope;
import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.repackage.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlSerializer;

 /**
  * Callers set sessionID, terminateSession and useDeviceLicense before calling execute or
  * execute2, because getEAMSoapHeader and getSessionCookie read them during the call.
  */
 class WebService 
{

	private static final String XML_MESSAGE_END =":Message>";
	private static final String XML_REASON_CODE_BEGIN =":ReasonCode>";
	private static final String XML_EXCEPTION_NAME_BEGIN ="Exception name=\"";
	private static final String XML_ELEMENT_BEGIN= "</";
	private static final String XML_ELEMENT_END = "\">";
	private static final String XML_VERSION_TAG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	private static final String HTTP_WWW_W3_ORG_2001_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	private static final String HTTP_WWW_W3_ORG_2001_XML_SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
	
	/**
	 * Copied from the transport after each execute call, so it only reflects the latest request.
	 */
	public byte[] fileBytes;
	
	private Transport mClient = null;
	
	/**
	 * Set once the server certificate has been fetched, so buildClient fetches it at most once per
	 * instance even when the transport is rebuilt.
	 */
	protected boolean certDownloaded;
	/**
	 * Last non-blank server URL seen by getClient; when the URL changes, the cached transport is
	 * dropped.
	 */
	private String mServerAddress = null;
	/**
	 * Server URL plus the services path, without the service name. buildClient overwrites it on
	 * every build, while getEAMSoapHeader only fills it while it is still null.
	 */
	private String mServiceUrl = null;
	
	/**
	 * Static, so every instance shares it. It maps a session ID returned by the server to the
	 * cookie store that was in use when that ID arrived.
	 */
	private static HashMap<String, Object> cookies = new HashMap<String, Object>();
	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String ENCODING_GZIP = "gzip";
	public String sessionID;
	public boolean terminateSession;
	private static final String HTTPS = "https";
	public boolean useDeviceLicense;
	private static final String HTTPPREFIX = "http://";
	private static final String HTTPSPREFIX = "https://";
	private static final String SERVICE = "EWSConnector";
	private static final String SERVICE_URL = "/axis/services";
	private static final String FORWARDSLASH = "/";
	private static final String ATSIGN = "@";
	
	/**
	 * Creates the transport client
	 */
	private Transport buildClient() throws Exception 
	{
				Transport client = null;
				
				// The endpoint is the trimmed server URL, then /axis/services, then /EWSConnector.
				// If the server URL is blank, the value kept from an earlier build or header call
				// is used.
				if (!GenericUtility.isStringBlank(GenericUtility.getSessionUser().getServerURL()))
				{
					mServiceUrl = GenericUtility.getSessionUser().getServerURL().trim() + SERVICE_URL;
				}
				
				if(!GenericUtility.isStringBlank(mServiceUrl))
				{
					// For HTTPS, the host is parsed from the full endpoint and its certificate is
					// fetched before the first transport of this instance is created; otherwise
					// both branches build the same transport.
					if(mServiceUrl.startsWith(HTTPS))
					{
						URL url = new URL(mServiceUrl+FORWARDSLASH+SERVICE);
						String host = url.getHost();
						
						if(!this.certDownloaded)
						{
							WSUtils.getHttpsCertificate(host);
							this.certDownloaded = true;
						}
						client = new HttpTransportSE(mServiceUrl+FORWARDSLASH+SERVICE,Constants.WEB_SERVICE_TIMEOUT);
					}
					else
					{
					client = new HttpTransportSE(mServiceUrl+FORWARDSLASH+SERVICE,Constants.WEB_SERVICE_TIMEOUT);
					}
				}
				
				// With debug on, the ksoap2 transport keeps responseDump, which execute parses for
				// fault details and logs.
				client.debug = true;
				
		
		return client;
	}
	
	
	/**
	 * When sessionID is non-empty and already mapped, the stored store is returned. Otherwise a
	 * new store is returned holding a JSESSIONID with a random UUID, scoped to the server's domain
	 * and path "/". Either way the value is a cookie store, so the cast in execute2 holds.
	 */
	private Object getSessionCookie()
	{
		Object cookie;
		if(!(this.sessionID != null && !this.sessionID.equals("") && cookies.containsKey(this.sessionID)))
		{
			   BasicCookieStore cookieStore = new BasicCookieStore() ;
			   BasicClientCookie cookie1 = new BasicClientCookie("JSESSIONID", UUID.randomUUID().toString()); 

			   cookie1.setDomain(getDomainName(GenericUtility.getSessionUser().getServerURL()));

			   cookie1.setPath("/"); 

			   cookieStore.addCookie( cookie1) ;
			   cookie = cookieStore;
			   
		}
		else 
		{
			cookie = cookies.get(this.sessionID);
		}
		return cookie;
	}
	
	public static String getDomainName(String url) {
		String domain = null;
        try 
        {
			URI uri = new URI(url);
			domain = uri.getHost();
			if (domain.startsWith("www."))
				   domain = domain.substring(4);
		} catch (URISyntaxException e) 
		{
				e.printStackTrace();
		}
        return domain;
} 
	
	/**
	 * Posts the request to the web service over HTTP
	 * and returns the raw response text
	 */
	public String execute2(SoapObject request) throws Exception
	{
		
		// Connection and read timeouts both use the same web service timeout.
		HttpParams my_httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(my_httpParams, Constants.WEB_SERVICE_TIMEOUT);
		HttpConnectionParams.setSoTimeout(my_httpParams, Constants.WEB_SERVICE_TIMEOUT);
		
		
		// Create a new HttpClient and Post Header
		DefaultHttpClient httpclient = getHttpClient(my_httpParams);
		String serverAddress = GenericUtility.getSessionUser().getServerURL() + SERVICE_URL + FORWARDSLASH + SERVICE;
		HttpPost httppost = new HttpPost(serverAddress);
		// The store is attached before the request is sent, so calls that share a sessionID send
		// the same JSESSIONID.
		Object cookie = getSessionCookie();
		httpclient.setCookieStore((CookieStore) cookie);

		httppost.setHeader("Content-Type", "text/xml; charset=utf-8");

		// These envelope settings match execute, so both paths send the same XML.
		SoapSerializationEnvelope soapEnvelope= new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.xsd = HTTP_WWW_W3_ORG_2001_XML_SCHEMA;
		soapEnvelope.xsi = HTTP_WWW_W3_ORG_2001_XML_SCHEMA_INSTANCE;
		soapEnvelope.dotNet = true;
		soapEnvelope.implicitTypes = true;
		soapEnvelope.setAddAdornments(false);
		soapEnvelope.headerOut = getEAMSoapHeader();	
		soapEnvelope.setOutputSoapObject(request);
		
		XmlSerializer aSerializer;

		aSerializer = Xml.newSerializer();

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		String encoding = "UTF-8";

		aSerializer.setOutput(os, encoding);


		soapEnvelope.write(aSerializer);

		aSerializer.flush();

		// The unmasked text is what is sent; msg is only a masked copy for the log, and each
		// replace masks every occurrence.
		String strRequest = new String(os.toByteArray());
		String msg = new String(strRequest);
		 msg = msg.replace("<Password>"+GlobalInfo.getEncGlobalInfoProperty("password")+"</Password>", "<Password>******</Password>");
		 msg = msg.replace(Variables.DEVICE_ID, "******");
		 msg = msg.replace(WSUtils.getByPassKey(), "******");
		writeToLog("Soap Request", msg);

		// Adding Soap object as HttpPost entity
		StringEntity se = new StringEntity(strRequest,HTTP.UTF_8);
		se.setContentType("text/xml");
		httppost.setEntity(se);
		
		// The client is new on every call, so these interceptors never pile up. The request asks
		// for gzip unless it already names an accepted encoding.
		httpclient
	    .addRequestInterceptor(new HttpRequestInterceptor()
	    {

	        @Override
	        public void process(
	                final HttpRequest request,
                    final HttpContext context) throws HttpException, IOException
	        {
	            if (!request.containsHeader(HEADER_ACCEPT_ENCODING))
	            {
	            	request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
	            }
	        }
	    });
		
	// When gzip is among the declared content encodings, the entity is wrapped in InflatingEntity
	// before it is read below; other encodings are left as they are.
	httpclient.addResponseInterceptor(new HttpResponseInterceptor() {

	    @Override
	    public void process(final HttpResponse response, final HttpContext context)
	    {
	        final HttpEntity entity = response.getEntity();
	        final Header encoding = entity.getContentEncoding();

	        // check if we need to uncompress
	        if (encoding != null)
	        {
		        for (HeaderElement element : encoding.getElements())
		        {
		            if (element.getName().equalsIgnoreCase(ENCODING_GZIP))
		            {
		            	response.setEntity(new InflatingEntity(response.getEntity()));
		                return;
		            }
		        }
		    }
	        // if not we don't care
	        return;
	    }
	});

		// Execute HTTP Post Request
		HttpResponse response = httpclient.execute(httppost);
        // The body is read whole and logged in one call, unlike the chunked request log.
        String data = EntityUtils.toString(response.getEntity());
		Logger.log("Soap Response", data);
        // The reply's session ID is mapped to this call's store only the first time it appears, so
        // an existing mapping is never replaced. Example: a reply carrying 42 that is not yet
        // mapped adds 42 → this store, and a later instance with sessionID 42 reuses it.
        String responseSessionID = getSessionId(data);
        if(cookie!=null && responseSessionID !=null && !responseSessionID.equals("") && !cookies.containsKey(responseSessionID) )
        {
			cookies.put(responseSessionID, cookie);
        }
        // Removal uses the session ID set before the call and happens after any new mapping has
        // been added.
        if(terminateSession && !GenericUtility.isEmptyString(this.sessionID))
		{
			cookies.remove(this.sessionID);
			Logger.log(this.sessionID, "Termination Session");
		}
		return data;
     
	}

 /**
  * Returns the text between the first sessionId element and its closing tag, or "" when the
  * response is null, the tag is missing or the element is empty. 11 is the length of
  * "<sessionId>": for "<sessionId>42</sessionId>", start is 0, end is 13 and substring(11,13)
  * gives "42".
  */
 public static String getSessionId(String response)
	{
	
		if(response == null)
		{
			return "";
		}
		int start = response.indexOf("<sessionId>");
		String sessionId = "";
		if(start < 0)
		{
			return sessionId;
		}
		int end = response.indexOf("</sessionId>", start);
		if(end < 0 || start >= end)
		{
			return sessionId;
		}
		sessionId = response.substring(start + 11, end);
		return sessionId;
	}
	
	/**
	 * Sends the request through the cached transport and returns the envelope with bodyIn filled
	 * by WSUtils.callService.
	 */
	public SoapSerializationEnvelope execute(SoapObject request) throws Exception 
	{
		SoapSerializationEnvelope soapEnvelope = null;
		soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.xsd  = HTTP_WWW_W3_ORG_2001_XML_SCHEMA;
		soapEnvelope.xsi  = HTTP_WWW_W3_ORG_2001_XML_SCHEMA_INSTANCE;
		soapEnvelope.dotNet = true;
		soapEnvelope.implicitTypes=true;
		soapEnvelope.setAddAdornments(false);
		Transport client = getClient();
		soapEnvelope.headerOut = getEAMSoapHeader();
		soapEnvelope.setOutputSoapObject(request);
		client.setXmlVersionTag(XML_VERSION_TAG);
		
		// The envelope is serialized here only to make the masked log copy; the send happens in
		// WSUtils.callService.
		XmlSerializer aSerializer = Xml.newSerializer();

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		String encoding = "UTF-8";

		aSerializer.setOutput(os, encoding);

		soapEnvelope.write(aSerializer);

		aSerializer.flush();

		String msg = new String(os.toByteArray());

		 msg = msg.replace("<Password>"+GlobalInfo.getEncGlobalInfoProperty("password")+"</Password>", "<Password>******</Password>");
		 msg = msg.replace(Variables.DEVICE_ID, "******");
		 msg = msg.replace(WSUtils.getByPassKey(), "******");
		
		writeToLog("Soap Request", msg);

	
		WSUtils.callService(soapEnvelope, client);
		this.fileBytes =client.fileBytes;
		// Pull the fault code and message out of the raw response
		int index =client.responseDump .indexOf(XML_EXCEPTION_NAME_BEGIN);
		if(index>=0){
			int indexEnd = client.responseDump .indexOf(XML_ELEMENT_END,index);
			
			// 16 is the length of the Exception name=" marker, so the code is the attribute value
			// up to the closing quote and bracket.
			String faultCode = client.responseDump .substring( index+ 16,indexEnd);
			
			// The search starts at the exception marker. 9 is the length of ":Message>", so the
			// message runs from after that tag to the next "</". If no such tag follows, the
			// SoapFault's own faultstring is kept.
			index = client.responseDump .indexOf(XML_MESSAGE_END, index);
			
			SoapFault fault = (SoapFault)soapEnvelope.bodyIn;
			String faultString=fault.faultstring;
			
			if(index>=0){
				 indexEnd = client.responseDump .indexOf(XML_ELEMENT_BEGIN,index);
				faultString = client.responseDump .substring( index + 9,indexEnd);
				
			}
			
			// A ReasonCode element after the exception marker replaces the attribute value as the
			// fault code; 12 is the length of ":ReasonCode>".
			index = client.responseDump .indexOf(XML_REASON_CODE_BEGIN, client.responseDump .indexOf(XML_EXCEPTION_NAME_BEGIN));
			
			if(index>=0){
				 indexEnd = client.responseDump .indexOf(XML_ELEMENT_BEGIN,index);
				faultCode = client.responseDump .substring( index + 12,indexEnd );
				
			}
			
			
			fault.faultcode = faultCode;
			fault.faultstring = faultString;

	}
		
		writeToLog("Soap Response", client.responseDump);
		return soapEnvelope;
	}
	
	/**
	 * Logs the message in pieces of at most 4000 characters. Example: 9000 characters are logged
	 * as [0,4000), [4000,8000) and [8000,9000). An empty message logs one empty piece.
	 */
	private void writeToLog(String tag, String logMessage){
		
		int initialPos = 0;
		int maxLogSize = 4000;
		boolean finish = false;
		do {
			
			if(logMessage.length()-initialPos<=maxLogSize)
				finish = true;
			
			int startPos = initialPos;
			int endPos = finish ? logMessage.length() : initialPos + maxLogSize;
			 String temp = logMessage.substring(startPos , endPos );
			 initialPos+=maxLogSize;
			 Logger.log(tag,temp);
			
		} while (!finish);
	}
	
	
	/**
	 * Method returns the built client
	 */
	private Transport getClient() throws Exception
	{
		
		// The transport is rebuilt when the session user's server URL has changed since the last
		// call, or when the cached host with an http or https prefix differs from that URL,
		// ignoring case. Otherwise the cached transport is returned.
		String serverAddress = GenericUtility.getSessionUser().getServerURL();
		
		if(!GenericUtility.isStringBlank(serverAddress)){
			
			if(mServerAddress == null)
				mServerAddress = serverAddress;
			
			// mServerAddress is seeded on the first call, so only a later, different non-blank URL
			// drops the cached transport.
			if(!GenericUtility.isStringBlank(mServerAddress) && !mServerAddress.equals(serverAddress)){
				mClient = null;
				mServerAddress = serverAddress;
			}
		}
		
		if(mClient == null)
		{
			mClient = buildClient();
		}
		else
		{
			if(mClient != null )
			{
				String hostname = mClient.getHost(); 
				String usrHostname = GenericUtility.getSessionUser().getServerURL();
				if(usrHostname.contains("https://"))
				{
					hostname = "https://"+hostname;
				}
				else
					hostname = "http://"+hostname;
				if(!usrHostname.equalsIgnoreCase(hostname))
				{
					mClient = buildClient();
				}
			}
			
			
		}
		return mClient;	
	}

	/**
	 * Construct the EAM SOAP header with security tokens
	 */
	private Element[] getEAMSoapHeader() 
	{
		// The header is rebuilt on every call from the session user and the stored password, so
		// changes to the user or the session flags take effect on the next request.
		String tenant = GenericUtility.getSessionUser().getTenant();
		String userID = GenericUtility.getSessionUser().getExternUser();
		String password = GlobalInfo.getEncGlobalInfoProperty("password");
		String organization = GenericUtility.getSessionUser().getLoginOrg();
		Element[] soapHeader;

		if(mServiceUrl == null && !GenericUtility.isStringBlank(GenericUtility.getSessionUser().getServerURL()))
		{
			mServiceUrl = GenericUtility.getSessionUser().getServerURL().trim() + SERVICE_URL;
		}

		// useDeviceLicense picks which WSUtils header builder is used; both get the same
		// arguments, including sessionID and terminateSession. With a non-empty tenant, the user
		// ID becomes user@tenant.
		if(this.useDeviceLicense)
		{
			if(tenant != null && !tenant.isEmpty())
			{
				userID = userID + ATSIGN + tenant;
				soapHeader = WSUtils.getEAMWSSecHeader(userID, password,
						mServiceUrl+FORWARDSLASH+SERVICE, organization,sessionID, terminateSession);
			}
			else
			{
				soapHeader = WSUtils.getEAMWSSecHeader(userID, password,
						mServiceUrl+FORWARDSLASH+SERVICE, organization,sessionID, terminateSession);
			}
		}
		else
		{
			if(tenant != null && !tenant.isEmpty())
			{
				userID = userID +  ATSIGN + tenant;
				soapHeader = WSUtils.getEAMWSSecHeader_SuperKey(userID, password,
						mServiceUrl+FORWARDSLASH+SERVICE, organization,sessionID, terminateSession);
			}
			else
			{
				soapHeader = WSUtils.getEAMWSSecHeader_SuperKey(userID, password,
						mServiceUrl+FORWARDSLASH+SERVICE, organization,sessionID, terminateSession);
			}
		}
		return soapHeader;
	}

	/**
	 * Builds the http client with its own SSL socket factory,
	 * falling back to a default client on failure
	 */
	private DefaultHttpClient getHttpClient(HttpParams myParams){

	        DefaultHttpClient ret = null;

	        try {

	            // Uses the default SSL socket factory with browser-compatible hostname checks. Any
	            // exception while building falls back to a plain DefaultHttpClient without this
	            // registry or the given params.
	            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	            SchemeRegistry registry = new SchemeRegistry(); 
	            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	            registry.register(new Scheme(HTTPS, sf, 80));
	            registry.register(new Scheme(HTTPS, sf, 443));

	            // The thread-safe manager and params are used only by this client, which execute2
	            // creates fresh for every request.
	            ClientConnectionManager ccm = new ThreadSafeClientConnManager(myParams, registry);
	            ret = new DefaultHttpClient(ccm, myParams);

	        } catch (Exception e) {
	            ret = new DefaultHttpClient();
	        }

	        return ret;
	    }
	
}
