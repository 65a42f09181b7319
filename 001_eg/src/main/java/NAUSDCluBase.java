/*
 * Base test class that talks to a storage system through the netapp.manage API. The constructor
 * reads the test parameters once and stores them in fields: authentication mechanism, HTTP or
 * HTTPS, port, user, password and timeout. getConnection turns these fields into a configured
 * NaServer, execONTAPI or execONTAPIlog send requests over it, and closeConnection ends it, so
 * subclasses call them in that order. The remaining helpers turn API output into Double measures.
 * Many of them produce or check -5 (NADbl) as the not-available marker, notably getChildDbl,
 * calculatePercentage, getDiffList and getDummyList.
 */
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaAuthenticationException;
import netapp.manage.NaElement;
import netapp.manage.NaProtocolException;
import netapp.manage.NaServer;

public class NAUSDCluBase extends GenericTest 
{
    
    private int AuthMech;   // the auth mech preferred to be used (1 = login/password, 2 = hosts.equiv, 3 = Windows RPC)
    private String user;    // user name
    private String password;    // password
    /**
     * Resolved in the constructor: an explicit numeric API_Port, otherwise 443 for HTTPS or 80 for
     * HTTP.
     */
    private int APIPort;    // port to connect to
    private boolean useSSL = false; 

	private static final int majorVersion = 1;	// the ONTAP version to use for the API 
	private int minorVersion = 0;	// minor version for API 
	/**
	 * Seconds passed to NaServer.setTimeout; it stays 120 unless the timeout(secs) parameter
	 * parses to another integer.
	 */
	private int timeout = 120;	// timeout for API 
	/**
	 * 12-hour clock with an AM/PM marker and the day before the month; every printOut time stamp
	 * uses it.
	 */
	private SimpleDateFormat mySDF = new SimpleDateFormat ("dd/MM/yy hh:mm:ss a");

	/**
	 * -5 marks a value as not available; getDiffList compares against it by value, so a measure
	 * that really equals -5.0 is treated the same way.
	 */
	protected static final Double NADbl = new Double (-5);
	/**
	 * 0 and 1 are how boolean measures are reported, and FalseDbl is also what divide returns when
	 * it cannot divide.
	 */
	protected static final Double FalseDbl = new Double (0);
	protected static final Double TrueDbl = new Double (1);
    /**
     * Shared by all instances and filled lazily from the agent's EgTesterInfo in the first
     * constructor; an empty string means it has not been loaded yet.
     */
    private static String fieldSep = new String ("");
    /**
     * Lock object that guards the one-time load of fieldSep.
     */
    private static String sync0 = new String ("x");
    public static final String maxIterRecs = "20"; 

	public NAUSDCluBase (String [] args)
	{
	    super (args);

        // The check is done twice so that only the first constructor pays for the EgTesterInfo
        // lookup; the inner check stops a thread that waited on the lock from loading the
        // separator again.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0)
                    fieldSep = (new EgTesterInfo("agent")).getDDSeparator1 ();
            }
        }

        String authMech = getValueForParam ("Authentication_Mechanism");
        // Login/password is the default, and a parameter value other than the three recognised
        // ones also leaves it at 1 without a log line.
        AuthMech = 1;
        
        System.out.println (" AuthMech:" + AuthMech);

        // Matching ignores case; the number chosen here is passed unchanged to NaServer.setStyle
        // in getConnection.
        if (authMech == null || authMech.equalsIgnoreCase ("LOGIN_PASSWORD")) {
            AuthMech = 1;
            printOut ("INFO", "Authentication Mechanism : login/password");
        } else if (authMech.equalsIgnoreCase ("HOSTS.EQUIV FILE")) {
            AuthMech = 2;
            printOut ("INFO", "Authentication Mechanism : hosts.equiv file");
        } else if (authMech.equalsIgnoreCase ("WINDOWS RPC")) {
            AuthMech = 3;
            printOut ("INFO", "Authentication Mechanism : Windows RPC authentication");
        }

        String useSSLParam = getValueForParam ("Use_SSL");

        // Only the text true, in any case, turns HTTPS on; a missing or different value means
        // HTTP.
        if (useSSLParam == null || !useSSLParam.equalsIgnoreCase ("true")) {
            useSSL = false;
            printOut ("INFO", "Transport type is HTTP");
        } else {
            useSSL = true;
            printOut ("INFO", "Transport type is HTTPS");
        }

        String apiPort = getValueForParam ("API_Port");

        // Example: Use_SSL=true with API_Port=default gives 443, API_Port=8080 gives 8080 whatever
        // the transport, and API_Port=abc falls back to the same 443/80 default.
        if (apiPort == null || apiPort.equalsIgnoreCase ("default")) {
            if (useSSL)
                APIPort = 443;
            else 
                APIPort = 80;
        } else {
            try {
                APIPort = Integer.parseInt (apiPort);
            } catch (NumberFormatException ne) {
                // set to default
                if (useSSL)
                    APIPort = 443;
                else 
                    APIPort = 80;
            }
        }

        printOut ("INFO", "Using API port : " + APIPort);

        user = getValueForParam ("user");
        password = getValueForParam ("password");

        // Hosts.equiv authentication needs no credentials, so only the other two mechanisms are
        // checked; the error is logged but construction goes on, and getConnection later refuses
        // to connect in the same case.
        if (AuthMech != 2) {
            if (user.equalsIgnoreCase ("none") && password.equalsIgnoreCase ("none")) {
                logToErrorFile ("ERROR", entity, "For login/password authentication or Windows RPC "
                    + "authentication, both username and password cannot be 'none'");
                printOut ("ERROR", "For login/password authentication or Windows RPC "
                    + "authentication, both username and password cannot be 'none'");
            }
        }

        String to = getValueForParam ("timeout(secs)");

        printOut ("SUPER_DEBUG", "Timeout string is " + to);

        // The literal 120 is skipped because it equals the default; a value that fails to parse
        // logs an error and keeps 120 seconds.
        if (to != null && !to.equals ("120")) {
            try {
                timeout = Integer.parseInt (to);
                printOut ("INFO", "Timeout in seconds is " + timeout);
            } catch (NumberFormatException ne) {
                printOut ("ERROR", "Could not parse specified timeout " + to + ". Using 120 seconds");
                timeout = 120;
            }
        }

	}


    /**
     * Builds a new NaServer from the constructor's settings without sending any request. It
     * returns null, after logging, when a mechanism that needs credentials has none or when the
     * host name cannot be resolved. Callers must check for null and hand a non-null result to
     * closeConnection when done.
     */
    protected NaServer getConnection ()
    {
        boolean doNotConnect = false;

        if (AuthMech != 2 && user.equalsIgnoreCase ("none") && password.equalsIgnoreCase ("none")) 
            doNotConnect = true;

        if (doNotConnect) {
            printOut ("ERROR", "Not creating connection due to no user and password being specified");
            return null;
        }

        NaServer cluster = null;
        
        try {
             // majorVersion and minorVersion select the API version the server object speaks, here
             // 1.0.
             cluster = new NaServer (targetHost, majorVersion, minorVersion);
             printOut ("DEBUG" , "Created NaServer for NA USD at " + targetHost 
                + " object with version " + majorVersion + "." + minorVersion);
        } catch (UnknownHostException ue) {
            logToErrorFile ("ERROR", entity, "UnknownHostException upon trying to create server connection to " + 
                targetHost + " : " + ue.toString());
            printOut ("ERROR", "UnknownHostException upon trying to create server connection to " + 
                targetHost + " : " + ue.toString());
            return null;
        }

        // AuthMech values 1, 2 and 3 are handed over unchanged as the connection style.
        cluster.setStyle (AuthMech);

        // With hosts.equiv the admin user is not set at all.
        if (AuthMech != 2) {
            cluster.setAdminUser (user, password);
            printOut ("DEBUG", "set server admin user");
        }

        // 2 = HTTPS, 1 = HTTP
        if (useSSL)
            cluster.setTransportType (2);
        else
            cluster.setTransportType (1);

        cluster.setPort (APIPort);

        cluster.setTimeout (timeout);

        if (cluster != null)
            printOut ("INFO", "Connection created ");

        return cluster;
    
    }

    /**
     * Sends one request and returns its reply, or null on any failure. Each exception type gets
     * its own message prefix, and the message goes both to the error file and to standard output.
     * Callers therefore only test for null and never handle exceptions themselves.
     */
    protected NaElement execONTAPI (NaServer server, NaElement input)
    {
        printOut ("DEBUG",  "Executing " + input.getName () + "." + input.getContent ());
        NaElement output = null;
        boolean hit = false;
        String msg = "";
        
        try {
            output = server.invokeElem (input);
        } catch (NaAuthenticationException ne) {
            hit = true;

            msg = "username/password is invalid. " 
                + "Could not execute : " + input.getName () 
                + "." + input.getContent () + " : " + ne.toString ();
        } catch (NaAPIFailedException ae) {
            hit = true;

            msg = "Server returned a failure result. " 
                + "Could not execute : " + input.getName () 
                + "." + input.getContent () + " : " + ae.toString ();
        } catch (NaProtocolException pe) {
            hit = true;

            msg = "Protocol issue encountered. " 
                + "Could not execute : " + input.getName () 
                + "." + input.getContent () + " : " + pe.toString ();
        } catch (IOException ie) {
            hit = true;
            msg =  "Communication issue encountered. " 
                + "Could not execute : " + input.getName () 
                + "." + input.getContent () + " : " + ie.toString ();
        } catch (Exception e) {
            hit = true;
            msg = "Exception occurred. Could not execute : " + input.getName () 
                + "." + input.getContent () + " : " + e.toString ();
        }

        // A call that throws nothing yet returns null is also treated as a failure, so a non-null
        // return always means a usable reply.
        if (!hit && output == null) {
            hit = true;
            msg = "No exceptions but output null while executing " + input.getName () 
                + "." + input.getContent ();
        }


        if (hit) {
            logToErrorFile ("ERROR", entity, msg);
            printOut ("ERROR", msg);
            return null;
        } else
            return output;
    }

    /**
     * Variant that leaves failure handling to the caller: it returns either the NaElement reply or
     * the Exception that was thrown and logs nothing on failure. Callers must test the result with
     * instanceof before casting.
     */
    protected Object execONTAPIlog (NaServer server, NaElement input)
    {
        printOut ("DEBUG",  "Executing with output/exception  : " + input.getName () + "." + input.getContent ());
        NaElement output = null;
        boolean hit = false;
        String msg = "";
        
        try {
            output = server.invokeElem (input);
        } catch (Exception e) {
            return e;
        }

        return output;
    }


	/**
	 * Null is ignored, so the result of a failed getConnection can be passed here directly.
	 */
	protected void closeConnection (NaServer myServer)
	{
		if (myServer != null) {
			myServer.close ();
			printOut ("INFO", "Connection closed");
		}
	}

	/**
	 * Writes one line to standard output shaped as [ SEVERITY ] [ host timestamp] entity :
	 * message.
	 */
	protected void printOut (String severity, String msg)
	{
		System.out.println ("[ " + severity + " ] [ " + targetHost 
			+ " " + mySDF.format (new Date ()) +  "] " 
			+ entity + " : " + msg);
	}

	/**
	 * Reads a child element's text as a Double. A null parent, a missing child or unparsable text
	 * all give NADbl; for example, content 42 gives 42.0 and content n/a gives -5.
	 */
	protected Double getChildDbl (NaElement ne, String child)
	{
		if (ne == null) {
			printOut ("DEBUG", "getChildDbl parent Element null for child " 
				+ child + ". returning NaDbl");
			return NADbl;
		}
		String outStr = ne.getChildContent (child);

		Double out = null;

		if ( outStr == null ) {
			printOut ("INFO", "Could not find child of name " + child + " in parent element " 
			   + ne.getName ());
			return NADbl;
		}

		try {
			out = new Double (outStr);
		} catch (NumberFormatException e) {
			printOut ("ERROR", "Could not parse value '" + outStr + "' for " + 
			  ne.getName () + "." + child );
			out = NADbl;
		}	

		return out;
	}


	protected Double getChildBooleanMeas (NaElement ne, String child)
	{
		// A null parent is reported as false, the same as a missing child.
		if (ne == null) { 
			printOut ("DEBUG", "getChildBooleanMeas parent Element null for child " 
				+ child + ". returning false");
			return FalseDbl;
		}

		// If the child is missing, getChildContent can return null, which counts as false.
		// Any text other than "true" counts as false.
		if ("true".equalsIgnoreCase (ne.getChildContent (child)))
			return TrueDbl;
		else 
			return FalseDbl;
	}

	/**
	 * Returns num/denom*100, for example 25 and 200 give 12.5. A zero denominator gives NADbl
	 * instead of infinity or NaN. Both arguments must be Double objects because of the casts.
	 */
	protected Double calculatePercentage (Object num, Object denom) 
	{
		Double n = (Double) num;	
		Double d = (Double) denom;

		if (d.doubleValue () == 0)
			return NADbl;
		else 
			return new Double (n.doubleValue ()/d.doubleValue () *100);
	}			


	// a denominator of -5 (NADbl) would give a negative result, 
	// so return FalseDbl unless both values are usable
	protected Double divide (Object num, Object denom)
	{
		// Example: 6 over 3 gives 2.0, while 6 over 0, or a numerator of -5, gives 0.
		Double n = (Double) num;
		Double d = (Double) denom;

		if (d.doubleValue () > 0 &&  n.doubleValue () >= 0.0 )
			return new Double (n.doubleValue ()/d.doubleValue ());
		else
			return FalseDbl;
	}



/**
 * This method is used to convert bytes to MB.
 *
 * @method:  convertBytesToMB
 * @param:   measureValue double that contains the value to be converted.
 * @return:  double with the value in MB as a double.
 */
    
	public double convertBytesToMB(double measureValue){

		// initialize MB value as a -5, in the case of an exception is thrown.
		double MB = -5;
		try {
			// Conversion for MB as 1048576.
			MB = (measureValue/(1048576)); 
		} catch (Exception e) {
			// do nothing
		}

		// Example: 2097152 bytes returns 2.0.
		return MB;

    }



/**
 * This method is used to convert String to Double
 *
 * @method:  stringtoDouble
 * @param:   measureValue String that contains the value to be converted.
 * @return:  double with the value  as a double.
 */
    
	protected double stringtoDouble (String measureValue){

		// initialized as a -5, in the case of an exception is thrown.
		double value = -5;
		// A null string or text that is not a number leaves value at -5; for example, 12.5 gives
		// 12.5 but abc gives -5.
		try {
			  // parse double from the string
			  value = Double.parseDouble(measureValue);
		} catch (Exception e) {
			// do nothing
		}

		return value;

    }


	/**
	 * Returns a new list holding, position by position, the current value minus the previous one,
	 * and null for lists of unequal length. A position becomes NADbl when either input is NADbl or
	 * the difference is negative; for example, previous [10, 5, -5] and current [15, 3, 7] give
	 * [5.0, -5, -5].
	 */
	protected ArrayList getDiffList (ArrayList currMeasList, ArrayList prevMeasList)
	{
		if (prevMeasList.size () != currMeasList.size ()) {
			printOut ("ERROR", "Cannot diff lists of unequal sizes. prev size = " + prevMeasList.size () 
				+ " and  curr List size " + currMeasList.size ());
			return null; 
		}

		printOut ("INFO","getDiffList: prevMeasList is " + prevMeasList.toString());
		printOut ("INFO","getDiffList: currMeasList is " + currMeasList.toString());

		ArrayList diffMeasList = new ArrayList ();

		for (int i = 0; i < prevMeasList.size (); i++) {
			// currD holds the previous list's value and prevD the current list's value, so diffV
			// below is current minus previous.
			Double currD = (Double) prevMeasList.get (i);
			Double prevD = (Double) currMeasList.get (i);

			if (currD.equals (NADbl) || prevD.equals (NADbl)) {
				diffMeasList.add (NADbl);
				continue;
			}

			double currV = (double) currD; 
			double prevV = (double) prevD;

			double diffV = prevV - currV;

			if (diffV < 0 ) {
				diffMeasList.add (NADbl);
				continue;
			} 

			diffMeasList.add (new Double (prevV-currV)); 

		}
		printOut ("INFO","getDiffList: diffMeasList is " + diffMeasList.toString());

		return diffMeasList;
	}

	/**
	 * Builds a list of size NADbl entries, for example size 3 gives [-5, -5, -5]; zero or a
	 * negative size gives an empty list.
	 */
	protected static ArrayList getDummyList (int size)
	{
		ArrayList out =  new ArrayList ();

		for (int i=0; i < size ; i++)
			out.add (NADbl);

		return out;
	}

    /**
     * Replaces each non-overlapping occurrence of findString from left to right; for example,
     * a.b.c with . and / gives a/b/c. After each replacement the search continues only on the rest
     * of the string, so inserted text is never searched again.
     */
    protected String  findAndReplaceString( String s, String findString, 
        String replaceString) {

        StringBuffer result = new StringBuffer();

        while( s.indexOf( findString ) > -1 ) {

            result.append( s.substring( 0, s.indexOf( findString ) ) );
            result.append( replaceString );
            s = s.substring( s.indexOf( findString ) + (findString).length(), 
                s.length() );
        }

        if ( s.length() > 0 ) {
            result.append( s );
        }
        
        return result.toString();
        
    }

    /**
     * Connects once with the given parameters and closes again, which exercises the connection
     * settings without sending a request.
     */
    public static void main (String[] args)
	{
		String[] testArgs = { "user_writes" };

        NAUSDCluBase cmdTest = new NAUSDCluBase (args);

        NaServer server = cmdTest.getConnection ();

		if (server == null)
			return;
 
        cmdTest.closeConnection (server);
	}

}
