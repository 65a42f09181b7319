/*
 * Gathers five iSCSI figures from a storage server each cycle and hands them to addNewMeasure.
 * computeMeasures opens one connection and runs the initiator, connection and session list queries
 * through execONTAPIlog, in that order. It then closes the connection and unpacks the results into
 * a fixed-order list of Doubles. getLoginDetails signals failure by returning -5, while the two
 * list helpers return an empty list, which computeMeasures turns into -5 placeholders. The three
 * boolean fields persist across cycles, so each query logs its missing-license message only once
 * per instance, and main repeats computeMeasures every ten seconds for standalone runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class ISCSIConnStatsTest extends NAUSDBase {

    // Number of measures reported by this test
    private static final int measureCount = 5;
    /**
     * Starts true and is cleared the first time the initiator query fails with errno 13008, so
     * later cycles skip that log line; iscsiconn and iscisession do the same for the connection
     * and session queries.
     */
    private boolean iscsiinit = true;
    private boolean iscsiconn = true;
    private boolean iscisession = true;

    public ISCSIConnStatsTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        isDynamicInfoTest = true;
    }

    // The main method that computes the measures that needs to be displayed in
    // the USD performance graph
    public void computeMeasures(Hashtable parameters) {
        NaServer server = null;

        // With no connection the cycle ends here and no measure row is added.
        if ((server = getConnection()) == null) {
           return;
        }


        // -5 marks a value that could not be read; each one stays -5 unless its query returned
        // data.
        int newAuthFld = -5;
        int currSession = -5;
        int newDiscSession = -5;
        int establishedSession = -5;

        int iscsiInitEnabledValue = getLoginDetails(server);
        ArrayList connDetails = getExistingDetail(server);
        ArrayList sessionDetails = getSessionDetail(server);

        // Closed only after all three queries have run on the shared connection; nothing below
        // touches the server.
        closeConnection(server);

        if (connDetails != null) {
            // The list helpers return either an empty list or exactly two Integers, so a non-empty
            // list always has index 1.
            if (connDetails.size() > 0) {
                currSession = ((Integer) connDetails.get(0)).intValue();
                newDiscSession = ((Integer) connDetails.get(1)).intValue();
            }

        }

        if (sessionDetails != null) {
            if (sessionDetails.size() > 0) {
                newAuthFld = ((Integer) sessionDetails.get(0)).intValue();
                establishedSession = ((Integer) sessionDetails.get(1)).intValue();
            }

        }

        // Row order: initiator count, total connections, connections without a session, sessions
        // whose type is normal, then all other sessions. It must stay five entries to match
        // measureCount.
        ArrayList measureArray = new ArrayList();

        measureArray.add(new Double(iscsiInitEnabledValue));

        measureArray.add(new Double(currSession));

        measureArray.add(new Double(newDiscSession));

        measureArray.add(new Double(newAuthFld));

        measureArray.add(new Double(establishedSession));

        addNewMeasure(measureArray);
    }

    /**
     * Returns the number of children under iscsi-initiator-list-entries, for example 3 for three
     * initiator entries, or -5 on any failure. Unlike the list helpers it is wrapped in a try, so
     * a reply missing that element throws a NullPointerException here and still yields -5.
     */
    private int getLoginDetails(NaServer server) {
    	int iscsiInitEnabledValue = -5;
    	try{
    	    NaElement queryiscisnitDetail = new NaElement("iscsi-initiator-list-info");

    	    Object outputiscsiinfo = execONTAPIlog(server, queryiscisnitDetail);
    	    List outputinfoval = null;
    	    NaElement resp = null;
    	    if (outputiscsiinfo instanceof Exception)
    		{
    	    	if(outputiscsiinfo instanceof NaAPIFailedException){
    	    		NaAPIFailedException apiFailed = (NaAPIFailedException) outputiscsiinfo;
    				// The log text ties errno 13008 to a missing iSCSI license. It is logged once
    				// through iscsiinit, while every other API failure is logged on each cycle.
    				if (13008 == apiFailed.getErrno()) {//[This test cannot be monitored without ISCSI License
    					if(iscsiinit){
    						logToErrorFile("INFO","ISCSIConnStatsTest","NaAPIFailedException[iscsi-initiator-list-info] This test cannot be monitored without ISCSI License");
    						iscsiinit=false;

    					}
    				} else {
    					String message = "NaAPIFailedException API is not Executing" + apiFailed.toString();
    					logToErrorFile("INFO","ISCSIConnStatsTest",message);
    				}
    	    	}else{
    	    		String message = "Exception" + outputiscsiinfo.toString();
    				logToErrorFile("INFO","ISCSIConnStatsTest",message);
    	    	}
    		}
    	    else{
    	    	resp = (NaElement) outputiscsiinfo;
          		NaElement outputinfo = resp.getChildByName("iscsi-initiator-list-entries");
          		outputinfoval = outputinfo.getChildren();
    	    	iscsiInitEnabledValue = outputinfoval.size();
    	    }
    	}catch (Exception ex) {
    		iscsiInitEnabledValue = -5;

    	}


        return iscsiInitEnabledValue;
    }

    /**
     * Returns [total connections, connections whose has-session is "false"], or an empty list when
     * the API call yields an exception. A missing entries element counts as no connections. There
     * is no try block here, so a missing has-session child throws out to computeMeasures.
     */
    private ArrayList getExistingDetail(NaServer server) {
        ArrayList returnArray = new ArrayList();


           NaElement queryiscisconDetail = new NaElement("iscsi-connection-list-info");

           Object outputiscicon = execONTAPIlog(server, queryiscisconDetail);
           List outputcnval = null;
           NaElement resp = null;
           if (outputiscicon instanceof Exception)
   		  {
        	   if(outputiscicon instanceof NaAPIFailedException){
    	    		NaAPIFailedException apiFailed = (NaAPIFailedException) outputiscicon;
    				if (13008 == apiFailed.getErrno()) {//[This test cannot be monitored without ISCSI License
    					if(iscsiconn){
    						logToErrorFile("INFO","ISCSIConnStatsTest","NaAPIFailedException[iscsi-connection-list-info] This test cannot be monitored without ISCSI License");
    						iscsiconn=false;

    					}
    				} else {
    					String message = "NaAPIFailedException API is not Executing" + apiFailed.toString();
    					logToErrorFile("INFO","ISCSIConnStatsTest",message);
    				}
    	    	}else{
    	    		String message = "Exception" + outputiscicon.toString();
    				logToErrorFile("INFO","ISCSIConnStatsTest",message);
    	    	}
   		  }

           else
           {
        	   resp = (NaElement) outputiscicon;
       		NaElement outputcn = resp.getChildByName("iscsi-connection-list-entries");
       		 // A reply without the entries element is treated as an empty list, giving [0, 0].
       		 outputcnval = (outputcn != null) ? outputcn.getChildren() : new ArrayList();
       		 int connectionlistsize = outputcnval.size();
       		int connwithoutsession = 0;
       		for (Iterator it = outputcnval.iterator(); it.hasNext();) {
       			  NaElement test = (NaElement) it.next();
       			String tmp = test.getChildContent("has-session");
       		    // Only the exact string "false" counts; for example three connections with
       		    // has-session values true, false, true give [3, 1].
       		    if (tmp.equals("false")) {
       		        connwithoutsession += 1;
       		    }

       		}

       		returnArray.add(new Integer(connectionlistsize));

       		returnArray.add(new Integer(connwithoutsession));
          }


        return returnArray;
    }

    /**
     * Returns [sessions whose session-type is "normal", all other sessions], or an empty list when
     * the API call yields an exception. A reply without iscsi-session-list-entries gives [0, 0].
     * There is no try block, so a session lacking session-type makes equals throw, and that
     * exception leaves computeMeasures.
     */
    private ArrayList getSessionDetail(NaServer server) {
        ArrayList returnArray = new ArrayList();


           NaElement queryIcision = new NaElement("iscsi-session-list-info");

           Object outputicis = execONTAPIlog(server, queryIcision);

           List outputsesval = null;
           NaElement resp = null;
           if (outputicis instanceof Exception)
   		  {
        	   if(outputicis instanceof NaAPIFailedException){
      	    		NaAPIFailedException apiFailed = (NaAPIFailedException) outputicis;
      				if (13008 == apiFailed.getErrno()) {//[This test cannot be monitored without ISCSI License
      					if(iscisession){
      						logToErrorFile("INFO","ISCSIConnStatsTest","NaAPIFailedException[iscsi-session-list-info] This test cannot be monitored without ISCSI License");
      						iscisession=false;

      					}
      				} else {
      					String message = "NaAPIFailedException API is not Executing" + apiFailed.toString();
      					logToErrorFile("INFO","ISCSIConnStatsTest",message);
      				}
      	    	}else{
      	    		String message = "Exception" + outputicis.toString();
      				logToErrorFile("INFO","ISCSIConnStatsTest",message);
      	    	}
   		  }
           else
           {
        	   resp = (NaElement) outputicis;
           		NaElement outputses = resp.getChildByName("iscsi-session-list-entries");
           		outputsesval = (outputses != null) ? outputses.getChildren() : new ArrayList();
           		int newinitiator = 0;
           		int failedinitiator = 0;
           		for (Iterator it = outputsesval.iterator(); it.hasNext();) {
           			  NaElement test = (NaElement) it.next();
           			String tmp = test.getChildContent("session-type");
           		    // Any value other than "normal" lands in the second count; sessions typed
           		    // normal, normal and anything else give [2, 1].
           		    if (tmp.equals("normal")) {
           		        newinitiator += 1;
           		    }
           		    else
           		    {
           		    	failedinitiator +=1;
           		    }
           		}

           		returnArray.add(new Integer(newinitiator));

           		returnArray.add(new Integer(failedinitiator));
          }


        return returnArray;
    }

    // This is the method that needs to be invoked if an indiviual test has to
    // be run for this USD Base class
    public static void main(String args[]) {
        // Runs the test standalone: builds it from the command-line args and computes measures
        // forever, sleeping ten seconds between cycles. An exception from computeMeasures is
        // swallowed, and the loop goes straight to the next cycle without that sleep.
        ISCSIConnStatsTest cmssc = new ISCSIConnStatsTest(args);
        while (true) {
            try {
                cmssc.computeMeasures(new Hashtable());
                Thread.sleep(10000L);
            } catch (Exception e) {
            }

        }
    }

}
