/*
 * Feeds stored detail lines for one connection category to addLine and then uploads results. Each
 * of the seven *_dd methods casts object to OraConnectionsTest, picks one of its Hashtables
 * (active, inactive, killed, cached, sniped, blocked or background) and passes each non-null
 * String in the ArrayList stored under info to addLine. It then calls uploadResults with its own
 * arguments. Exceptions from either step are logged and printed rather than thrown to the caller.
 * The obj and uploadStatus fields are overwritten by each call.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraConnectionsTest_DD extends EgTest_DD
{
	/**
	 * Holds the return of the latest uploadResults call; every method writes it, so a value left
	 * by one category's call is overwritten by the next.
	 */
	boolean uploadStatus = false;
	/**
	 * Reassigned from the object argument in each method; if the cast fails the assignment does
	 * not happen and the value from an earlier call stays.
	 */
	private OraConnectionsTest obj = null;
	
	public OraConnectionsTest_DD(String name)
	{
		super(name);
	}//end OraConnectionsTest_DD(String)
	
	/**
	 * Writes the lines stored in the active hash under info, then uploads. Upload runs even
	 * if collecting lines threw, because the two steps have separate try blocks.
	 */
	public void Total_active_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo , String siteName , String info , String msmtHost , String msmtTime , String state , EgTest object)
	    {
		try
                {
			
			int length;
			ArrayList textList = null;
			// An object that is not an OraConnectionsTest throws ClassCastException here; the
			// catch logs it, no lines are added, and the upload below still runs.
			obj = (OraConnectionsTest)object;
			// The table's values are read as ArrayList objects keyed by the info string; a table
			// with no entries means nothing is added for this call.
			Hashtable table = obj.activeDDHash;
			int size = 0;
			
	                // size stays 0 for a null table, so the condition below is false both for a
	                // missing and for an empty table, and the method goes straight to the upload.
	                if(table != null)
	                	size = table.size();
			
	               	if(table != null && size > 0)
	               	{
		               // The key is looked up by string equality, so the copy finds the same entry
		               // as info itself. A null info throws NullPointerException here,
		               // which the catch logs.
		               textList = (ArrayList)table.get(new String(info));
				// length starts at 0 so that a missing entry for info, which get returns as null,
				// makes the loop run zero times.
				length = 0;
				if(textList != null)
					length = textList.size();
				for(int j = 0; j < length; j++)
				{
					// Each element is cast to String; a non-String element throws
					// ClassCastException and stops the loop with the earlier lines already added,
					// after which the catch logs it and the upload still happens.
					String text = (String)textList.get(j);
					// Null elements are skipped and the others reach addLine in list order, so a
					// list ["a", null, "b"] adds "a" then "b".
					if(text != null)
						addLine(text);
				}
	               	}

		}//end try
                catch(Exception e)
                {
					// The message joins the class name and e.toString(), so the exception type
					// appears in the error file alongside the printed stack trace.
					logToErrorFile("Error","OraConnectionsTest_DD "+e.toString());
                    e.printStackTrace();
                }//end catch
		// uploadResults gets every argument except targetHost and object; its boolean result is
		// kept in the shared uploadStatus field.
		try {
				uploadStatus = uploadResults( methodName, measureName, reportingName, portNo , siteName , info, msmtHost,  msmtTime, state );
		if ( !uploadStatus ) { }
		}
		catch(Exception e)
		{	e.printStackTrace();
		    // Only a fixed message goes to the error file here; the exception type and detail
		    // appear only in the printed stack trace.
		    logToErrorFile("Error","Exception while uploading");
		}		
	}// END of Total active count
		/**
		 * Same two steps as Total_active_count_dd, but the lines come from inactiveDDHash; a
		 * failure while collecting is logged and the upload still runs.
		 */
		public void Total_inactive_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo , String siteName , String info , String msmtHost , String msmtTime , String state , EgTest object)
	    {
		try
                {
			
			int length;
			ArrayList textList = null;
			obj = (OraConnectionsTest)object;
			Hashtable table = obj.inactiveDDHash;
                        int size = 0;

			
	                if(table != null)
	                        size = table.size();

	               if(table != null && size > 0)
	               {
		               textList = (ArrayList)table.get(new String(info));
				length = 0;
				// A missing entry leaves length at 0, so only the upload happens for this info.
				if (textList != null)
						length = textList.size();
				for (int j = 0 ; j < length; j++)
				{
				  String text = (String)textList.get(j);
				  if(text != null)
				    addLine(text);
				}
	               }

		}//end try
                catch(Exception e)
                {
					logToErrorFile("Error","OraConnectionsTest_DD "+e.toString());
                    e.printStackTrace();
                }//end catch
		try {
				uploadStatus = uploadResults( methodName, measureName, reportingName, portNo , siteName , info, msmtHost,  msmtTime, state );
		if ( !uploadStatus ) { }
		}
		catch(Exception e)
		{	e.printStackTrace();
		    logToErrorFile("Error","Exception while uploading");
		}		
	}// END of Total inactive count
	/**
	 * Mirrors Total_active_count_dd with killedDDHash as the source; the shared obj and
	 * uploadStatus fields end up holding this call's values.
	 */
	public void Total_killed_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo , String siteName , String info , String msmtHost , String msmtTime , String state , EgTest object)
	    {
		try
                {
			int length;
			ArrayList textList = null;
			obj = (OraConnectionsTest)object;
			// Lines come only from the entry stored under info.
			Hashtable table = obj.killedDDHash;
                        int size = 0;

	        if(table != null)
                        size = table.size();

	       if(table != null && size > 0)
	       {
		               textList = (ArrayList)table.get(new String(info));
				length = 0;
				if (textList != null)
						length = textList.size();
				for (int j = 0 ; j < length; j++)
				{
				  // Casting to String stops at the first non-String element; lines added before it
				  // stay added and the catch logs the error.
				  String text = (String)textList.get(j);
				  if(text != null)
				    addLine(text);
				}
	       }

		}//end try
                catch(Exception e)
                {
					logToErrorFile("Error","OraConnectionsTest_DD "+e.toString());
                    e.printStackTrace();
                }//end catch
		try {
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo , siteName , info, msmtHost,  msmtTime, state);
		if ( !uploadStatus ) { }
		}
		catch(Exception e)
		{	e.printStackTrace();
		    logToErrorFile("Error","Exception while uploading");
		}		
	}// END of Total killed count
	
	/**
	 * Same collect-then-upload flow, drawing lines from cachedDDHash; obj is replaced even if this
	 * table turns out to be empty.
	 */
	public void Total_cached_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo , String siteName , String info , String msmtHost , String msmtTime , String state , EgTest object)
        {
                try
                {
                        int length;
                        ArrayList textList = null;
                        obj = (OraConnectionsTest)object;
                        // Lines come only from the entry stored under info.
                        Hashtable table = obj.cachedDDHash;
                        int size = 0;

			// A null cachedDDHash leaves size at 0, so no lines are added and only the upload
			// runs.
			if(table != null)
                        	size = table.size();

		        if(table != null && size > 0)
		        {
                	       textList = (ArrayList)table.get(new String(info));
                        	length = 0;
	                        if (textList != null)
		                                length = textList.size();
        	                for (int j = 0 ; j < length; j++)
                	        {
                        	  String text = (String)textList.get(j);
	                          if(text != null)
        	                    addLine(text);
                	        }
		        }

                }//end try
                catch(Exception e)
                {
                                        logToErrorFile("Error","OraConnectionsTest_DD "+e.toString());
                    e.printStackTrace();
                }//end catch
                try {
                                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo , siteName , info, msmtHost,  msmtTime, state);
                if ( !uploadStatus ) { }
                }
                catch(Exception e)
                {       e.printStackTrace();
                    logToErrorFile("Error","Exception while uploading");
                }
        }// END of Total cached count
	
	/**
	 * Same flow for snipedDDHash: lines stored under info are handed to addLine in order, then
	 * uploadResults runs regardless of collection errors.
	 */
	public void Total_sniped_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo , String siteName , String info , String msmtHost , String msmtTime , String state , EgTest object)
        {
                try
                {
                        int length;
                        ArrayList textList = null;
                        obj = (OraConnectionsTest)object;
                        // Lines come only from the entry stored under info.
                        Hashtable table = obj.snipedDDHash;
                        int size = 0;

                if(table != null)
                        size = table.size();

               if(table != null && size > 0)
               {
                       textList = (ArrayList)table.get(new String(info));
                        length = 0;
                        if (textList != null)
                                        length = textList.size();
                        for (int j = 0 ; j < length; j++)
                        {
                          String text = (String)textList.get(j);
                          // Null entries in the list produce no line; the loop index still
                          // advances over them.
                          if(text != null)
                            addLine(text);
                        }
               }

                }//end try
                catch(Exception e)
                {
                                        logToErrorFile("Error","OraConnectionsTest_DD "+e.toString());
                    e.printStackTrace();
                }//end catch
                try {
                                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo , siteName , info, msmtHost,  msmtTime, state);
                if ( !uploadStatus ) { }
                }
                catch(Exception e)
                {       e.printStackTrace();
                    logToErrorFile("Error","Exception while uploading");
                }
        }// END of Total sniped count

	/**
	 * Same flow for blockedDDHash; an exception thrown by addLine itself is also caught by the
	 * first catch, leaving the remaining lines in the list unadded.
	 */
	public void Total_blocked_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo , String siteName , String info , String msmtHost , String msmtTime , String state , EgTest object)
        {
                try
                {
                        int length;
                        ArrayList textList = null;
                        obj = (OraConnectionsTest)object;
                        // Lines come only from the entry stored under info.
                        Hashtable table = obj.blockedDDHash;
                        int size = 0;

                if(table != null)
                        size = table.size();

               if(table != null && size > 0)
               {
                       textList = (ArrayList)table.get(new String(info));
                        length = 0;
                        if (textList != null)
                                        length = textList.size();
                        for (int j = 0 ; j < length; j++)
                        {
                          String text = (String)textList.get(j);
                          if(text != null)
                            addLine(text);
                        }
               }

                }//end try
                catch(Exception e)
                {
                                        logToErrorFile("Error","OraConnectionsTest_DD "+e.toString());
                    e.printStackTrace();
                }//end catch
                try {
                                // The upload result overwrites uploadStatus; an exception from
                                // uploadResults is caught here, so the method returns normally.
                                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo , siteName , info, msmtHost,  msmtTime, state);
                if ( !uploadStatus ) { }
                }
                catch(Exception e)
                {       e.printStackTrace();
                    logToErrorFile("Error","Exception while uploading");
                }
        }// END of Total Blocked count

	/**
	 * Same flow for backgroundDDHash; like the others it returns normally when a step throws an
	 * Exception, reporting problems only through the error log and printed traces.
	 */
	public void Total_background_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo , String siteName , String info , String msmtHost , String msmtTime , String state , EgTest object)
        {
                try
                {
                        int length;
                        ArrayList textList = null;
                        obj = (OraConnectionsTest)object;
                        // Lines come only from the entry stored under info.
                        Hashtable table = obj.backgroundDDHash;
                        int size = 0;

                if(table != null)
                        size = table.size();

               if(table != null && size > 0)
               {
                       // A lookup that finds nothing returns null, which the following null check
                       // turns into zero lines.
                       textList = (ArrayList)table.get(new String(info));
                        length = 0;
                        if (textList != null)
                                        length = textList.size();
                        for (int j = 0 ; j < length; j++)
                        {
                          String text = (String)textList.get(j);
                          if(text != null)
                            addLine(text);
                        }
               }

                }//end try
                catch(Exception e)
                {
                                        logToErrorFile("Error","OraConnectionsTest_DD "+e.toString());
                    e.printStackTrace();
                }//end catch
                try {
                                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo , siteName , info, msmtHost,  msmtTime, state);
                if ( !uploadStatus ) { }
                }
                catch(Exception e)
                {       e.printStackTrace();
                    logToErrorFile("Error","Exception while uploading");
                }
        }// END of background count
	
}//end class OraConnectionsTest_DD
