/*
 * Turns stored fault records into drill-down lines, one handler per severity bucket, and uploads
 * them. Each handler casts the passed test to UCSCsFaultTest and reads the key list for its bucket
 * from faultsDDHash. It looks each non-empty, trimmed key up in faultsHash and joins eighteen
 * fields of the matching record with fieldSep before calling addLine. After the loop each handler
 * calls uploadResults once and keeps the result in the shared uploadStatus field. The five
 * handlers differ only in the bucket key they read, the messages they log and how much of the work
 * sits inside a try block.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UCSCsFaultTest_DD extends EgTest_DD
{
    /**
     * Holds the result of the most recent uploadResults call made by any handler of this instance;
     * it starts false and is overwritten on each upload.
     */
    boolean uploadStatus=false;

    public UCSCsFaultTest_DD(String entity)
    {
        super((entity));
    }

    /**
     * Handles the critical bucket. Unlike the other handlers, the line-building part has no try
     * block, so a failed cast or a lookup error propagates to the caller and no upload happens for
     * that call.
     */
    public void Critical_dd(String methodName,String measureName,String targetHost,String reportingName,
      String portNo,String siteName,String info,String msmtHost,String msmtTime,String state, EgTest test)
    {
      UCSCsFaultTest faultsTest = (UCSCsFaultTest)test;
      Hashtable ddHash = faultsTest.faultsDDHash;
      // Returning here skips uploadResults entirely, so a call with no drill-down data uploads
      // nothing at all rather than an empty result.
      if ((ddHash == null) || (ddHash.size() == 0))
            return;
      // The list holds keys into faultsTest.faultsHash, and the order of the list is the order in
      // which lines are added.
      ArrayList dataArray = (ArrayList)ddHash.get("critical");
      if ((dataArray == null) || (dataArray.size() == 0))
            return;
        int iNDs = dataArray.size();
      for(int i=0;i<iNDs;i++) {
                String strAlgo = (String)dataArray.get(i);
                // The null and empty test runs before trim, so a key made only of spaces passes
                // and is then looked up as an empty string; for example entries [" f1 ", "", null]
                // lead to a lookup of "f1" only.
                if ((strAlgo == null) || (strAlgo.length() == 0)) continue;
                strAlgo = strAlgo.trim();
                Hashtable faultsData = (Hashtable)faultsTest.faultsHash.get(strAlgo);
                // Keys with no record, or with an empty record, add no line, so the number of
                // lines can be lower than the list size.
                if ((faultsData == null) || (faultsData.size() == 0)) continue;
	    // Each field is fetched by name and is null when the record lacks it.
	    String code = (String)faultsData.get("code");
	    String ack = (String)faultsData.get("ack");	   
            String type = (String)faultsData.get("type");
	    String changeSet = (String)faultsData.get("changeSet");
	    String cause = (String)faultsData.get("cause");
	    String created = (String)faultsData.get("created");
	    String rule = (String)faultsData.get("rule");	   
            String occur = (String)faultsData.get("occur");
	    String tags = (String)faultsData.get("tags");
	    String lastTransition = (String)faultsData.get("lastTransition");
	    String origSeverity = (String)faultsData.get("origSeverity");	   
            String id = (String)faultsData.get("id");	  
            String descr = (String)faultsData.get("descr");
	    String lc = (String)faultsData.get("lc");
	    String dn = (String)faultsData.get("dn");
	    String severity = (String)faultsData.get("severity");
	    String prevSeverity = (String)faultsData.get("prevSeverity");	   
            String highestSeverity = (String)faultsData.get("highestSeverity");
	    
	    
	    // The field order is dn, descr, id, code, cause, type, tags, rule, created,
	    // lastTransition, origSeverity, severity, prevSeverity, highestSeverity, occur, ack,
	    // changeSet, lc, the same in all five handlers. String concatenation turns a missing field
	    // into the text "null", so a record holding only dn still yields all eighteen slots.
	    String faultData = dn+fieldSep+descr+fieldSep+id+fieldSep+code+fieldSep+cause+fieldSep+type+fieldSep+tags+fieldSep+
			   rule+fieldSep+created+fieldSep+lastTransition+fieldSep+origSeverity+fieldSep+
			   severity+fieldSep+prevSeverity+fieldSep + highestSeverity+ fieldSep+occur+fieldSep+ack+fieldSep+
			   changeSet+fieldSep+ lc;	  
           // Lines accumulate through addLine and are sent together by the single uploadResults
           // call after the loop.
           addLine(faultData);
            }// Iter loop
       // Runs only once the loop has finished; an exception from uploadResults is written to the
       // error file and not rethrown.
       try
       {
         uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
         if(uploadStatus == false) return;
       }
       catch(Exception e )
        {
          logToErrorFile("Error","[UCSCsFaultsTest_DD] Exception while uploading Critical_dd");
        }
    }

    /**
     * Handles the major bucket. Here the whole build runs inside one try block, so an exception
     * stops further lines from being built but execution still falls through to the upload of the
     * lines added so far.
     */
    public void Major_dd(String methodName,String measureName,String targetHost,String reportingName,
      String portNo,String siteName,String info,String msmtHost,String msmtTime,String state, EgTest test)
    {
       try{
      UCSCsFaultTest faultsTest = (UCSCsFaultTest)test;
      Hashtable ddHash = faultsTest.faultsDDHash;
      // Writes the whole faultsDDHash to standard output on every call; the record and the built
      // line are also printed for each key further down.
      System.out.println("ddHash is---->"+ddHash);
   
      // A return inside the try block still exits the method, so empty drill-down data skips the
      // upload here as well.
      if ((ddHash == null) || (ddHash.size() == 0))
            return;
   
      // Reads the "major" key list; the same skipping and trimming rules as in Critical_dd apply
      // to its entries.
      ArrayList dataArray = (ArrayList)ddHash.get("major");
      if ((dataArray == null) || (dataArray.size() == 0))
           return;
        int iNDs = dataArray.size();
   for(int i=0;i<iNDs;i++) {
                String strAlgo = (String)dataArray.get(i);
                if ((strAlgo == null) || (strAlgo.length() == 0)) continue;
                strAlgo = strAlgo.trim();
   
              // The lookup runs before the emptiness check, so the print below shows null for keys
              // that have no record.
              Hashtable majorData = (Hashtable)faultsTest.faultsHash.get(strAlgo);
            System.out.println("majoridData"+majorData);
                 if ((majorData == null) || (majorData.size() == 0)) continue;
            String code = (String)majorData.get("code");
            String ack = (String)majorData.get("ack");
            String type = (String)majorData.get("type");
            String changeSet = (String)majorData.get("changeSet");
            String cause = (String)majorData.get("cause");
            String created = (String)majorData.get("created");
            String rule = (String)majorData.get("rule");
            String occur = (String)majorData.get("occur");
            String tags = (String)majorData.get("tags");
            String lastTransition = (String)majorData.get("lastTransition");
            String origSeverity = (String)majorData.get("origSeverity");
            String id = (String)majorData.get("id");
            String descr = (String)majorData.get("descr");
            String lc = (String)majorData.get("lc");
           String dn = (String)majorData.get("dn");
           String severity = (String)majorData.get("severity");
           String prevSeverity = (String)majorData.get("prevSeverity");
           String highestSeverity = (String)majorData.get("highestSeverity");
   
   
        // Same eighteen-field order as the other handlers, with missing fields appearing as
        // "null".
        String faultData = dn+fieldSep+descr+fieldSep+id+fieldSep+code+fieldSep+cause+fieldSep+type+fieldSep+tags+fieldSep+
                       rule+fieldSep+created+fieldSep+lastTransition+fieldSep+origSeverity+fieldSep+
                       severity+fieldSep+prevSeverity+fieldSep + highestSeverity+ fieldSep+occur+fieldSep+ack+fieldSep+
                   changeSet+fieldSep+ lc;
System.out.println("data is"+faultData);
           addLine(faultData);
    
            }
    
         }
      catch(Exception e)
     {
         // Reported only on standard output, not in the error file; execution continues to the
         // upload block.
         System.out.println("[UCSCsFaultTest_DD] Major_dd exception occured: "+e);
     }  
   
         try
       {
        // Uploads whatever lines were added before any exception in the loop above.
        uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
         if(uploadStatus == false) return;
       }
       catch(Exception e )
        {
          logToErrorFile("Error","[UCSCsFaultsTest_DD] Exception while uploading Major_dd");
        }
    }

    /**
     * Handles the minor bucket with the same structure as Major_dd, without the standard output
     * prints on the normal path.
     */
    public void Minor_dd(String methodName,String measureName,String targetHost,String reportingName,
      String portNo,String siteName,String info,String msmtHost,String msmtTime,String state, EgTest test)
    {
        try
        {
          UCSCsFaultTest faultsTest = (UCSCsFaultTest)test;
          Hashtable ddHash = faultsTest.faultsDDHash;
          if ((ddHash == null) || (ddHash.size() == 0))
            return;
          // Reads the "minor" key list; an absent or empty list ends the method before any upload.
          ArrayList dataArray = (ArrayList)ddHash.get("minor");
          if ((dataArray == null) || (dataArray.size() == 0))
            return;
        int iNDs = dataArray.size();
        for(int i=0;i<iNDs;i++) {
                String strAlgo = (String)dataArray.get(i);
                if ((strAlgo == null) || (strAlgo.length() == 0)) continue;
                strAlgo = strAlgo.trim();

            // Keys are trimmed before lookup, so a listed " m1 " finds the record stored under
            // "m1".
            Hashtable minorData = (Hashtable)faultsTest.faultsHash.get(strAlgo);
                if ((minorData == null) || (minorData.size() == 0)) continue;
            String code = (String)minorData.get("code");
            String ack = (String)minorData.get("ack");
            String type = (String)minorData.get("type");
            String changeSet = (String)minorData.get("changeSet");
            String cause = (String)minorData.get("cause");
            String created = (String)minorData.get("created");
            String rule = (String)minorData.get("rule");
            String occur = (String)minorData.get("occur");
            String tags = (String)minorData.get("tags");
                String lastTransition = (String)minorData.get("lastTransition");
            String origSeverity = (String)minorData.get("origSeverity");
            String id = (String)minorData.get("id");
            String descr = (String)minorData.get("descr");
            String lc = (String)minorData.get("lc");
                String dn = (String)minorData.get("dn");
                String severity = (String)minorData.get("severity");
                String prevSeverity = (String)minorData.get("prevSeverity");
                String highestSeverity = (String)minorData.get("highestSeverity");


                    // Same eighteen-field order as the other handlers.
                    String faultData = dn+fieldSep+descr+fieldSep+id+fieldSep+code+fieldSep+cause+fieldSep+type+fieldSep+tags+fieldSep+
                                   rule+fieldSep+created+fieldSep+lastTransition+fieldSep+origSeverity+fieldSep+
                                   severity+fieldSep+prevSeverity+fieldSep + highestSeverity+ fieldSep+occur+fieldSep+ack+fieldSep+
                               changeSet+fieldSep+ lc;
                  addLine(faultData);

                }


        }
        catch(Exception e)
        {
          // Reported on standard output only; the method then goes on to upload the lines built so
          // far.
          System.out.println("[UCSCsFaultTest_DD] Minor_dd exception occured: "+e);
        }


        try
       {
        // Reached only when no early return ran inside the try block above, since those returns
        // end the method.
        uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
         if(uploadStatus == false) return;
       }
       catch(Exception e )
        {
          logToErrorFile("Error","[UCSCsFaultsTest_DD] Exception while uploading Minor_dd");
        }


    }

    /**
     * Handles the warning bucket, structured like Minor_dd.
     */
    public void Warning_dd(String methodName,String measureName,String targetHost,String reportingName,
      String portNo,String siteName,String info,String msmtHost,String msmtTime,String state, EgTest test)
    {
        try
        {
          UCSCsFaultTest faultsTest = (UCSCsFaultTest)test;
          Hashtable ddHash = faultsTest.faultsDDHash;
          if ((ddHash == null) || (ddHash.size() == 0))
            return;
          // Reads the "warning" key list; an absent or empty list ends the method with no upload.
          ArrayList dataArray = (ArrayList)ddHash.get("warning");
          if ((dataArray == null) || (dataArray.size() == 0))
            return;
        int iNDs = dataArray.size();
        for(int i=0;i<iNDs;i++) {
                String strAlgo = (String)dataArray.get(i);
                if ((strAlgo == null) || (strAlgo.length() == 0)) continue;
                strAlgo = strAlgo.trim();

            // Trimmed key lookup; keys with no record or an empty one are skipped.
            Hashtable warningData = (Hashtable)faultsTest.faultsHash.get(strAlgo);
                if ((warningData == null) || (warningData.size() == 0)) continue;
            String code = (String)warningData.get("code");
            String ack = (String)warningData.get("ack");
            String type = (String)warningData.get("type");
            String changeSet = (String)warningData.get("changeSet");
            String cause = (String)warningData.get("cause");
            String created = (String)warningData.get("created");
            String rule = (String)warningData.get("rule");
            String occur = (String)warningData.get("occur");
            String tags = (String)warningData.get("tags");
                String lastTransition = (String)warningData.get("lastTransition");
            String origSeverity = (String)warningData.get("origSeverity");
            String id = (String)warningData.get("id");
            String descr = (String)warningData.get("descr");
            String lc = (String)warningData.get("lc");
                String dn = (String)warningData.get("dn");
                String severity = (String)warningData.get("severity");
                String prevSeverity = (String)warningData.get("prevSeverity");
                String highestSeverity = (String)warningData.get("highestSeverity");


                    // Same eighteen-field order as the other handlers.
                    String faultData = dn+fieldSep+descr+fieldSep+id+fieldSep+code+fieldSep+cause+fieldSep+type+fieldSep+tags+fieldSep+
                                   rule+fieldSep+created+fieldSep+lastTransition+fieldSep+origSeverity+fieldSep+
                                   severity+fieldSep+prevSeverity+fieldSep + highestSeverity+ fieldSep+occur+fieldSep+ack+fieldSep+
                               changeSet+fieldSep+ lc;
                  addLine(faultData);

                }


        }
        catch(Exception e)
        {
          // Printed only, then execution continues to the upload.
          System.out.println("[UCSCsFaultTest_DD] Warning_dd exception occured: "+e);
        }

        try
       {
        uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
         if(uploadStatus == false) return;
       }
       catch(Exception e )
        {
          logToErrorFile("Error","[UCSCsFaultsTest_DD] Exception while uploading Warning_dd");
        }


    }
    /**
     * Handles the information bucket, structured like Minor_dd.
     */
    public void Information_dd(String methodName,String measureName,String targetHost,String reportingName,
      String portNo,String siteName,String info,String msmtHost,String msmtTime,String state, EgTest test)
    {
        try
        {
          UCSCsFaultTest faultsTest = (UCSCsFaultTest)test;
          Hashtable ddHash = faultsTest.faultsDDHash;
          if ((ddHash == null) || (ddHash.size() == 0))
            return;
          // The bucket key is "info", not the method's name, so these lines appear only if
          // faultsDDHash holds a list under that exact key.
          ArrayList dataArray = (ArrayList)ddHash.get("info");
          if ((dataArray == null) || (dataArray.size() == 0))
            return;
        int iNDs = dataArray.size();
        for(int i=0;i<iNDs;i++) {
                String strAlgo = (String)dataArray.get(i);
                if ((strAlgo == null) || (strAlgo.length() == 0)) continue;
                strAlgo = strAlgo.trim();

            // Trimmed key lookup; keys with no record or an empty one are skipped.
            Hashtable infoData = (Hashtable)faultsTest.faultsHash.get(strAlgo);
                if ((infoData == null) || (infoData.size() == 0)) continue;
            String code = (String)infoData.get("code");
            String ack = (String)infoData.get("ack");
            String type = (String)infoData.get("type");
            String changeSet = (String)infoData.get("changeSet");
            String cause = (String)infoData.get("cause");
            String created = (String)infoData.get("created");
            String rule = (String)infoData.get("rule");
            String occur = (String)infoData.get("occur");
            String tags = (String)infoData.get("tags");
                String lastTransition = (String)infoData.get("lastTransition");
            String origSeverity = (String)infoData.get("origSeverity");
            String id = (String)infoData.get("id");
            String descr = (String)infoData.get("descr");
            String lc = (String)infoData.get("lc");
                String dn = (String)infoData.get("dn");
                String severity = (String)infoData.get("severity");
                String prevSeverity = (String)infoData.get("prevSeverity");
                String highestSeverity = (String)infoData.get("highestSeverity");


                    // Same eighteen-field order as the other handlers.
                    String faultData = dn+fieldSep+descr+fieldSep+id+fieldSep+code+fieldSep+cause+fieldSep+type+fieldSep+tags+fieldSep+
                                   rule+fieldSep+created+fieldSep+lastTransition+fieldSep+origSeverity+fieldSep+
                                   severity+fieldSep+prevSeverity+fieldSep + highestSeverity+ fieldSep+occur+fieldSep+ack+fieldSep+
                               changeSet+fieldSep+ lc;
                  addLine(faultData);

                }


        }
        catch(Exception e)
        {
          System.out.println("[UCSCsFaultTest_DD] Information_dd exception occured: "+e);
        }
       // Uploads the lines built so far, also after an exception caught in the loop.
       try
       {
        uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
         if(uploadStatus == false) return;
       }
       catch(Exception e )
        {
          logToErrorFile("Error","[UCSCsFaultsTest_DD] Exception while uploading Warning_dd");
        }


    }


}
