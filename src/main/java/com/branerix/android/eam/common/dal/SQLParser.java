/*
 * Splits one SQL statement into its command type, target table, FROM text and WHERE text, using
 * word and keyword searches rather than a grammar. Quoted literals are masked first so that
 * keywords inside strings are not matched, and offsets found in the masked text are then cut from
 * originalSQL, which preprocessing rewrites into the same newline-free trimmed form. The
 * constructor does all the work and the fields are read afterwards; isParsed drops to false when
 * no table word or command word is found, or when parsing throws.
 */
package com.branerix.android.eam.common.dal;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;

import java.util.Arrays;
import java.util.List;

public class SQLParser 
{
		public enum CommandType
		{
			Insert, Update, Delete, Select, Unknown
		}
	
		/**
		 * These words are skipped when looking for the table name; any other token is taken as the
		 * table.
		 */
		private String [] CONST_RESERVEWORDS = { "select", "insert", "delete","update","into", "from", "set"}; 
		
		private String [] CONST_COMMANDS = { "select", "insert", "delete","update"}; 

		public String tableName = "";
		
		public String whereClause = "";
		
		public String originalSQL = "";
		
		private String maskedSQL = "";
		
		public CommandType command;
		
		public Boolean isParsed = true;
		
		public SQLParser(String SQL)
		{
			originalSQL = SQL;
			this.parseSQL(originalSQL);
		}
		
		/**
		 * Rewrites originalSQL with newlines turned into spaces and trimmed, and stores the masked
		 * text in maskedSQL. It returns a further copy with brackets removed and a space before
		 * each "(" so that INSERT INTO T(A) splits into the word T; that copy shifts offsets and
		 * is used only for word splitting.
		 */
		private String preProcessString(String sql)
		{
			String s = sql.replace("\n", " ");
			originalSQL= s.trim();
				
			String vTempString = s.replace("''", "xx"); // Replace the possible escaped single quotes with some other non special values.
			
			Integer firstIndex = vTempString.indexOf("'");
			Integer nextIndex = 0;
			
			//Lets process the string in to temp string without out the string values in the query. (including the single quotes.)
			//We are taking a processed String with same length (only the string values are replaced with another char reprenting the different charcters). 
			while (firstIndex > 0) 
			{
				String dummyString = "";
				nextIndex = vTempString.indexOf("'", firstIndex + 1);
				
				if (nextIndex == 0)
				{
					 dummyString = GenericUtility.padRight("x", vTempString.substring(firstIndex).length() + 1);
					 
					 vTempString = vTempString.substring(0, firstIndex) + dummyString;
				}
				else
				{
					 // Example: in SET A='a where b' WHERE C=1 the literal is overwritten, so the
					 // later search for " where " finds only the real keyword.
					 dummyString = GenericUtility.padRight("x", vTempString.substring(firstIndex, nextIndex).length() + 1);
					 
					 vTempString = vTempString.substring(0, firstIndex) + dummyString + vTempString.substring(nextIndex + 1, vTempString.length());
				}
				firstIndex = vTempString.indexOf("'");
			}
			
			maskedSQL = vTempString.trim();
			return vTempString.replace("[", "").replace("]", "").replace("(", " (").trim();
	    }
		
		
		//SELECT * FROM TABLENAME WHERE FIELD = VALUE
		private String parseWhereClause(String sql)
		{
			//anything after the first encountered where clause
			String whereKeyWord = " where ";
			
			int index = sql.toLowerCase().indexOf(whereKeyWord);
			
			if (index < 0) return "";
			
			// The offset carries over because maskedSQL and originalSQL differ only inside masked
			// literals, and the text returned keeps the real literal values; searching in
			// lowercase lets WHERE match in any case.
			return originalSQL.substring(index + whereKeyWord.length()).trim();
		}
		
		//SELECT * FROM TABLENAME
		private String parseTableName(String sql)
		{
			// Example: delete from main.r5events where x=1 skips delete and from, takes
			// main.r5events, keeps the part after the last period and returns R5EVENTS.
			String [] words = sql.split(" ");
			
			for(String word : words )
			{
			    if (word != null && !word.trim().isEmpty())
			    {
			    	List<String> vConstants = Arrays.asList(CONST_RESERVEWORDS);
			    	if(!vConstants.contains(word.toLowerCase()))
			    	{		    		    		
			    		String vReturnValue = word;
			    		
			    		if (word.contains("."))
			    		{
			    			String [] Period = word.trim().split("\\.");
			    			
			    			vReturnValue = Period[Period.length - 1];
			    		}
			    		
			    		return vReturnValue.toUpperCase();
			    	}
			    }
			}
			
			isParsed = false;
			return "";
		}
		
		/**
		 * The first word that is one of the four commands decides the type, so any earlier words
		 * are passed over.
		 */
		private CommandType parseCommandType(String sql)
		{
			
			String [] words = sql.split(" "); 
			
			for(String word : words )
			{
			    if (word != null && !word.trim().isEmpty())
			    {
			    	List<String> vConstants = Arrays.asList(CONST_COMMANDS);
			    	if(vConstants.contains(word.toLowerCase()))
			    	{
			    		switch(word.trim().toLowerCase())
			    		{
			    			case "select":
			    				
			    				return CommandType.Select;
			    				
			    			case "insert":
			    			
			    				return CommandType.Insert;
			    				
			    			case "update":
			    			
			    				return CommandType.Update;
			    			
			    			case "delete":
			    				
			    				return CommandType.Delete;
			    		}
			    	}
			    }
			}
			
			isParsed = false;
			return CommandType.Unknown;
		}
		
		private void parseSQL(String SQL)
		{
			 try
			 {
				 // This must run first because it sets originalSQL and maskedSQL, which the where
				 // and from parsers index into.
				 String vProcessedString = preProcessString(SQL);
				 						 
				 vProcessedString = vProcessedString.trim();
				 
				 this.tableName = parseTableName(vProcessedString);
				 
				 this.command = parseCommandType(vProcessedString);
				 
				 this.whereClause = parseWhereClause(maskedSQL);
				 
				 this.fromClause = parseFromClause(maskedSQL);
			 }
			 catch(Exception ex)
			 {
				 Logger.printStackTrace(ex);
				 
				// Intentionally blanked out the values
				 this.tableName = "";	
				 this.command = CommandType.Unknown;
				 this.whereClause = "";
				 this.fromClause="";
				 this.isParsed = false;
			 }
			 
			 return;
		}   
		
		public String fromClause = ""; 
		
		private String parseFromClause(String sql)
		{
			 //anything between the last encountered from and the where clause
					
				String fromKeyWord = " from ";
				
				String whereKeyWord = " where ";
				
				String returnValue = "";
				
				// Example: select a from t1, t2 where x=1 gives "t1, t2". A from that comes after
				// the first where, or a where with no from before it, gives an empty string.
				int indexWhere = sql.toLowerCase().indexOf(whereKeyWord);
				int indexFrom = sql.toLowerCase().lastIndexOf(fromKeyWord);
				
				if (indexWhere > 0 )
				{
					if(indexFrom < indexWhere & indexFrom > 0)
					{
						// Subtracting one keeps the keyword's trailing space, which trim then
						// removes.
						returnValue= originalSQL.substring(indexFrom + fromKeyWord.length() -1,indexWhere).trim();
					}
				}
				else
				{
					if (indexFrom > 0)
					{
						returnValue = originalSQL.substring(indexFrom + fromKeyWord.length() - 1).trim();
					}
				}
				
				return returnValue;
		}
}
