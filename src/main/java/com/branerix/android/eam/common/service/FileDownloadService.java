package com.branerix.android.eam.common.service;

import android.content.Context;
import android.os.AsyncTask;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs one download per instance on a background thread; the delegate is told of the result only
 * when fileDownloadComplete is set.
 */
public class FileDownloadService extends AsyncTask<String, Void, String> implements QueryEventHandler {

	public Context context;
	public String url;
	public List<NameValuePair> payload;
	public String fileName;
	private boolean fileDownloadComplete = false;
	private String fileNameWithPath = null;
	private String errorMessage = null;
	private int offset;
	private String DEFAULT_FILEDOWNLOAD_ERROR = "FILEDOWNLOADERROR";
	
	public interface FileDownloadEventHandler 
	{
		public void fileDownloadOnComplete(String fileNameWithPath, String errorMessage);
	}
	
	public FileDownloadEventHandler delegate = null;
	
	/**
	 * Downloads the file through the attachment service
	 * @param fileName - String. Name of the file
	 * @param delegate - FileDownloadEventHandler. Delegate
	 */
	public static void getDocument (String fileName, FileDownloadEventHandler delegate)
	{
		FileDownloadService fdService = new FileDownloadService();
		fdService.delegate = delegate;
		fdService.fileName = fileName;
		// The argument is ignored; with no url set, doInBackground takes the attachment service
		// path.
		fdService.execute("");
	}
	
	/**
	 * Downloads an attachment from an http or ftp url
	 * @param context - Context
	 * @param url - String. The url of the file
	 * @param payload - List. The list of name value pairs
	 * @param fileName - String. The name of the file
	 * @param delegate - FileDownloadEventHandler. Delegate
	 */
	public static void getFile(Context context, String url, List<NameValuePair> payload, String fileName, FileDownloadEventHandler delegate) 
	{
		FileDownloadService fdService = new FileDownloadService();
		fdService.delegate = delegate;
		fdService.context = context;
		fdService.url = url;
		fdService.payload = payload;
		fdService.fileName = fileName;
		fdService.execute("");
	}
	
	@Override
	protected String doInBackground(String... params) {
		errorMessage = null;
		fileNameWithPath = null;
		// A url that starts with neither http nor ftp downloads nothing, yet still reports
		// completion with a null path and null error.
		if ( url != null ) 
		{
			if ( url.toLowerCase().startsWith("http") )
				downloadFileFromHttp(url, payload);
			else if ( url.toLowerCase().startsWith("ftp") )
				downloadFileFromFTP(url, fileName);
			
			//Allow onPostExecute to notify the delegate
			fileDownloadComplete = true;
		}
		else
			getDocument(fileName, 1);
		
		return null;
	}
	
	/**
	 * Downloads file from http
	 * @param url - String. The url of the file
	 * @param payload - List. The list of name value pairs
	 * @return boolean - True or False
	 */
	private boolean downloadFileFromHttp(String url, List<NameValuePair> payload) 
	{
		// A non-null payload, even an empty list, turns the request into a form-encoded POST; a
		// null payload sends a GET.
		Boolean isHttpPost =  payload != null;
		DefaultHttpClient client = new DefaultHttpClient();
	    HttpUriRequest request;
	    if (isHttpPost)
	        request = new HttpPost(url);
	    else
	    	request = new HttpGet(url);
	    
	    HttpResponse response;
		try {
			if (isHttpPost)
				((HttpPost)request).setEntity(new UrlEncodedFormEntity(payload, "UTF-8"));
			response = client.execute(request);
		} catch (ClientProtocolException e) {
			errorMessage = e.getMessage();
			Logger.printStackTrace(e);
			return false;
		} 
		catch (UnsupportedEncodingException e) {
			errorMessage = e.getMessage();
			Logger.printStackTrace(e);
			return false;
		}
		catch (IOException e) {
			errorMessage = e.getMessage();
			Logger.printStackTrace(e);
			return false;
		}
		
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode < 200 || statusCode >= 300)
		{
			errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
			Logger.log("HTTP File ", "Failed to download file, status " + statusCode);
			return false;
		}
		
		HttpEntity entity = response.getEntity();
		InputStream is = null;
		try {
			is = entity.getContent();
		} catch (IllegalStateException e) {
			errorMessage = e.getMessage();
			Logger.printStackTrace(e);
			return false;
		} catch (IOException e) {
			errorMessage = e.getMessage();
			Logger.printStackTrace(e);
			return false;
		}
				
		// The whole body is held in memory before it is written, so memory use grows with file
		// size.
		byte[] buffer = new byte[8192];
		int bytesRead;  
		ByteArrayOutputStream output = new ByteArrayOutputStream();  
		try {
			while ((bytesRead = is.read(buffer)) != -1) 
				output.write(buffer, 0, bytesRead);
		} catch (IOException e) {
			errorMessage = e.getMessage();
			Logger.printStackTrace(e);
			return false;
		} 
		byte[] dataBlob = output.toByteArray();
		// The path is set only after the full body has been read; any earlier failure returns with
		// fileNameWithPath still null.
		if (dataBlob != null)
			fileNameWithPath = GenericUtility.saveFileToAppCache(fileName, dataBlob);
		return true;
	}
	
	/**
	 * Download a file from FTP server
	 * @param inFileUrl - String. The ftp url with port number and path to the file
	 * @param fileName - String. The name of the file
	 * @return boolean - True if the server accepted the connection and the session completed
	 */
	private boolean downloadFileFromFTP(String inFileUrl, String fileName) 
	{
		String inFilePath = inFileUrl;
		String ftpUserID = null;
		String ftpPort = null;
		String ftpPwd = null;
		String pServerName;
		String ftpFileName;
		int iPos;
		boolean oReturnValue = false;
		
		//Extract Domain and file name from the url
		inFilePath = inFilePath.replace("ftp://", "");
	    inFilePath = inFilePath.replace("ftps://", "");
	    
	    iPos = inFilePath.indexOf("/");
	    // A url with no path after the host, or one starting with a slash, is rejected as having
	    // no file name.
	    if ( iPos > 0 ) 
		{
	    	ftpFileName = inFilePath.substring(iPos + 1);
	    	pServerName = inFilePath.substring(0, iPos);
			//Extract user id and password if the user id and password availabe with url
			iPos = pServerName.indexOf("@");
			if ( iPos > 0 )
			{
				ftpUserID = pServerName.substring(0, iPos);
				pServerName = pServerName.substring(iPos + 1);
				iPos = ftpUserID.indexOf(":");
				if ( iPos > 0 )
				{
					ftpPwd = ftpUserID.substring(iPos + 1);
					ftpUserID = ftpUserID.substring(0, iPos);
				}
			}
			//Extract port number if it is part of server name 
			iPos = pServerName.indexOf(":");
			if ( iPos > 0)	
			{
				ftpPort = pServerName.substring(iPos + 1);
				pServerName = pServerName.substring(0, iPos);			
			} 
			
        	FTPClient oFTPClient = new FTPClient();
        	 try 
             {
        		if ( GenericUtility.isStringBlank(ftpPort) )
        			 oFTPClient.connect(pServerName);
        		else
        			oFTPClient.connect(pServerName, Integer.parseInt(ftpPort)); 
 
 	            int iReply = oFTPClient.getReplyCode();
 	            if(FTPReply.isPositiveCompletion(iReply))
 	            {
 	            	// Passive mode is set before login and transfer so the data connection is
 	            	// opened from the client side.
 	            	oFTPClient.enterLocalPassiveMode();
 	            	if ( GenericUtility.isStringBlank(ftpUserID) )
 	            		oFTPClient.login("anonymous", "");
 	            	else
 	            		oFTPClient.login(ftpUserID, ftpPwd);
 	            	oFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
 	            	oFTPClient.setAutodetectUTF8(true);
 	            	InputStream is = oFTPClient.retrieveFileStream(ftpFileName);
                	if (is != null)
                	{
     					// The local name comes from fileName rather than from the url, and is
     					// checked to stay inside the cache directory.
     					File file = resolveInDirectory(GenericUtility.getApplicationContext().getCacheDir(), fileName);
    					FileOutputStream fileInForWriting = new FileOutputStream(file, false);
    					
    					byte[] buffer = new byte[8192];
    					int nr = 0;
    					nr = is.read(buffer);
    					while ( nr != -1 )
    					{
    						fileInForWriting.write(buffer, 0, nr);
    						nr = is.read(buffer);
    					}
    					fileInForWriting.close();
    					// Readable by all so that another app opened on this path can read it.
    					file.setReadable(true, false);
    					fileNameWithPath = file.getAbsolutePath();
                	}
                	else 
                	{
                		errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
                		Logger.log("FTP File ", "Failed to retrieve file stream " + ftpFileName);
                	} 
                	oFTPClient.logout();
                	// True means the session ran to logout, even when the file stream could not be
                	// retrieved.
                	oReturnValue = true;
 	            	
 	            }			
 	            else
 	            {
 	            	oFTPClient.disconnect();
 	            	errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
 	            	Logger.log("FTP File ", "Failed to connect to server" + pServerName);
 	            }
             } 
        	 catch(Exception e) 
             {
        		 errorMessage = e.getMessage();
        		 Logger.printStackTrace(e);
             } 
             finally 
             {
            	 // Runs after success and failure alike so the control connection is always
            	 // dropped; errors on disconnect are ignored.
            	 if(oFTPClient.isConnected()) 
                 {
                     try 
                     {
                    	 oFTPClient.disconnect();
                     } 
                     catch(IOException ioe) 
                     {
                     }
                 }
             }
		}	    
	    else 
	    {
	    	Logger.log("FTP File ", "FTP file name is not found in the url");
	    	errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
	    }
		return oReturnValue;
	}
	
	/**
	 * Resolves a file name against a directory, rejecting names that lead outside of it
	 * @param baseDir - File. The directory that holds the file
	 * @param name - String. The name of the file
	 * @return File - The file inside the directory
	 */
	private static File resolveInDirectory(File baseDir, String name) throws IOException
	{
		File file = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Compares canonical paths with a trailing separator so that "../x" is rejected, and so is
		// a sibling such as "cache2" sharing the base prefix.
		if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
			throw new IOException("Invalid file name " + name);
		return file;
	}
	
	/**
	 * Downloads the file in chunks through the DownloadAttachment service
	 * @param name - String. The name of the file
	 * @param offset - integer. The current offset read
	 */
	private void getDocument (String name, int offset)
	{
		//If the file is there in the cache folder, use it else call the service to download the file
		String filePath = GenericUtility.getFileAbsolutePath(name);
		// A cached file is reused only for the first request; later chunks always go to the
		// service.
		if ( filePath == null || offset > 1 )
		{
			// Kept so QueryOnComplete can ask for the next chunk at offset plus the chunk size.
			this.offset = offset;
			Query oQuery = new Query();
			oQuery.connectionMode = ConnectionMode.ConnectedMode;
			QueryParameters oQueryParameters = new QueryParameters();
			oQueryParameters.addField("FILE",  name);
			oQueryParameters.addField("STARTOFFSET", String.valueOf(offset));
			//Chunk size in bytes
			oQueryParameters.addField("CHUNKSIZE", "100000");
			oQueryParameters.addField("UPLOADTYPE", "MOBILE");
			oQuery.delegate = this;
			oQuery.runRequest("DownloadAttachment", oQueryParameters);	
		}
		else
		{
			fileNameWithPath = filePath;
			fileDownloadComplete = true;
		}
	}
	
	/**
	 * If the download is complete, passes the path of the downloaded file to the delegate
	 */
	@Override
	protected void onPostExecute(final String result) 
	{
		// Also called directly from QueryOnComplete, so the delegate may be notified from
		// whichever thread delivers the query response.
		if ( delegate != null && fileDownloadComplete )
		{
			delegate.fileDownloadOnComplete(fileNameWithPath, errorMessage);
		}
	}
	
	@Override
	public void QueryOnComplete(QueryResponse response) 
	{
		// Each chunk is passed to saveFileToAppCache under the same name; the path left at the end
		// is the one from the last chunk.
		if ( response.data != null && GenericUtility.isStringBlank(response.fault) )
		{
			HashMap record = (HashMap) response.data.get(0);
			String endOfFile = (String)record.get("ENDOFFILE");
			fileNameWithPath = GenericUtility.saveFileToAppCache(fileName, response.fileBytes);
			// Any ENDOFFILE value other than "false" ends the download; a missing value throws
			// NullPointerException.
			if ( endOfFile.equals("false") )
			{
				fileDownloadComplete = false;
				getDocument (this.fileName, offset + 100000);
			}
			else
			{
				fileDownloadComplete = true;
				onPostExecute(null);
			}
		}
		else
		{
			// A response with null data but a blank fault reports completion with that blank fault
			// as the error.
			errorMessage =  response.fault;
			fileDownloadComplete = true;
			onPostExecute(null);
		}
	}
}
