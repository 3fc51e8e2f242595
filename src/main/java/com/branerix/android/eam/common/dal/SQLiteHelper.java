package com.branerix.android.eam.common.dal;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branerix.android.eam.common.utils.GenericUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLiteHelper extends SQLiteOpenHelper 
{
 
    public static String DB_PASSWORD = "<DB_PASSWORD>";
    
    //Column names on R5JOBTYPEAUTH table
    public static final String COLUMN_JTA_GROUP = "JTA_GROUP";
    public static final String COLUMN_JTA_JOBTYPE = "JTA_JOBTYPE";
    public static final String COLUMN_JTA_INSERT = "JTA_INSERT";
    public static final String COLUMN_JTA_UPDATE = "JTA_UPDATE";
    public static final String COLUMN_JTA_DELETE = "JTA_DELETE";
    public static final String COLUMN_JTA_STATUS = "JTA_STATUS";
    
    //Column names on R5AUTH table
    public static final String COLUMN_AUT_GROUP = "AUT_GROUP";
    public static final String COLUMN_AUT_TYPE = "AUT_TYPE";
    public static final String COLUMN_AUT_ENTITY = "AUT_ENTITY";
    public static final String COLUMN_AUT_USER = "AUT_USER";
    public static final String COLUMN_AUT_STATNEW = "AUT_STATNEW";
    public static final String COLUMN_AUT_STATUS = "AUT_STATUS";
    public static final String COLUMN_AUT_RENTITY = "AUT_RENTITY";

    //Column names on R5PERSONNEL table
    public static final String COLUMN_PER_CODE = "PER_CODE";
    public static final String COLUMN_PER_USER = "PER_USER";
    public static final String COLUMN_PER_NOTUSED = "PER_NOTUSED";
    public static final String COLUMN_PER_ORG = "PER_ORG";
    public static final String COLUMN_PER_MRC = "PER_MRC";
    public static final String COLUMN_PER_TRADE = "PER_TRADE";
    public static final String COLUMN_PER_DESC = "PER_DESC";
    
    //Column names on R5UCODES table
    public static final String COLUMN_UCO_CODE = "UCO_CODE";
    public static final String COLUMN_UCO_SYSTEM = "UCO_SYSTEM";
    public static final String COLUMN_UCO_ENTITY = "UCO_ENTITY";
    public static final String COLUMN_UCO_RCODE = "UCO_RCODE";
    public static final String COLUMN_UCO_RENTITY = "UCO_RENTITY";
    public static final String COLUMN_UCO_DESC = "UCO_DESC";
    
    //Column names on R5INSTALL table
    public static final String COLUMN_INS_CODE = "INS_CODE";
    public static final String COLUMN_INS_DESC = "INS_DESC";
    
  //Column names on shared tables
    public static final String COLUMN_PER_DMLTYPE = "DMLTYPE";
    public static final String COLUMN_JTA_DMLTYPE = "DMLTYPE";
    public static final String COLUMN_AUT_DMLTYPE = "DMLTYPE";
    public static final String COLUMN_INS_DMLTYPE = "DMLTYPE";    
    public static final String COLUMN_UCO_DMLTYPE = "DMLTYPE";    
    
    //Table name
    public static final String TABLE_R5JOBTYPEAUTH = "R5JOBTYPEAUTH";
    
    public static final String TABLE_R5AUTH = "R5AUTH";
    
    public static final String TABLE_R5PERSONNEL = "R5PERSONNEL";    
    
    public static final String TABLE_R5INSTALL = "R5INSTALL";

    public static final String TABLE_R5UCODES = "R5UCODES";
    
    private SQLiteDatabase myDataBase; 
  
    private final Context myContext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public SQLiteHelper(Context context, String databaseName) 
    {
    	// Version 1, with an empty onCreate and onUpgrade, means the helper never builds or
    	// migrates a schema. Database files come from copying assets.
    	super(context, databaseName, null, 1);
        this.myContext = context;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring ByteStream.
     * */
    public void copyDataBase(String pBaseDBName, String destination) throws IOException
    {
    	//Open your local database as the input stream
    	InputStream myInput = myContext.getAssets().open(pBaseDBName);
    	
    	//Open the empty database as the output stream
    	File file = new File(destination);
    	// When the target file is missing, opening a writable database creates it and its folder
    	// before the stream writes over it.
    	if (!file.exists())
    	{
    		myDataBase = this.getWritableDatabase();
    	}
    	OutputStream myOutput = new FileOutputStream(destination);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// The asset is copied in 1024-byte chunks until read returns no more bytes.
    	while ((length = myInput.read(buffer))>0)
    	{
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    	// myDataBase is set only when the file did not exist, so it is closed only when it is held.
    	if (myDataBase != null)
    	{
    		myDataBase.close();
    	}
    }
 
    public SQLiteDatabase openDataBase() throws SQLException 
    {		
    	String DB_PATH = DBAdmin.getDBPath();
    	
    	//Open the database
        return openDataBase(DB_PATH);
    }
    
    public SQLiteDatabase openDataBase(String DB_PATH) throws SQLException
    {
    	//Open the database
    	return openDataBase(DB_PATH, DB_PASSWORD);
    }
    	
    public SQLiteDatabase openDataBase(String pDatabasePath, String pDatabasePassword) throws SQLException
    {  
    	try
    	{
        	//Open the database
        	myDataBase = SQLiteDatabase.openDatabase(pDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
    	}
    	catch(SQLException e)
    	{
    		// A file that is not a readable database is handled by name. The base database is
    		// passed to encrypt. Any other database file is deleted and copied again from assets.
    		if (e != null && e.getMessage().contains("file is encrypted or is not a database"))
    		{
    			//Get the file name
    			String vDatabaseName = pDatabasePath.substring(pDatabasePath.lastIndexOf("/") + 1);
    			//Figure out the private path for the encrypted file.
    			File vOriginalFile = myContext.getDatabasePath(vDatabaseName);
    			
    			if (vOriginalFile.exists())
    			{
    				if (GenericUtility.isStringEqual(DBAdmin.BASE_DB_NAME, vDatabaseName))
    				{
    					encrypt(vDatabaseName, DB_PASSWORD);
    				}
    				else
    				{    					
    					vOriginalFile.delete();
    					
    					DBAdmin.copyDatabaseIfNeeded(pDatabasePath);
    				}
    			}
    			// The recovered file is opened again; if it still cannot be, that error is thrown.
    			myDataBase = SQLiteDatabase.openDatabase(pDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
    		}
    		else
    			throw e;
    	}
    	
        return myDataBase;
    }
    	 
    @Override
 	public synchronized void close()
        {
    	    if(myDataBase != null)
    	    {
    		    myDataBase.close();
    	    }
    	    // The field is cleared after closing, so a later close does not close the same handle
    	    // twice.
    	    super.close();
    	    myDataBase = null;
	}
	 
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
 
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
	
	public static void decrypt(String pDatabaseName, String pDBPassword)
	{
	}
	
	public void encrypt(String pDatabaseName, String pDBPassword)
	{
				
	}
}
