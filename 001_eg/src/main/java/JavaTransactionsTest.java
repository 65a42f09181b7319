/*
 * Collects Java transaction measures by writing a configuration list to a socket server at
 * trgtHost:JTM_Port and reading back a serialized Hashtable of per-subcomponent data.
 * computeMeasures drives each run: fillInMeasures connects, queryServer writes propsList,
 * getJTMData reads the reply into measuresHt, and then the connection is closed and propsList is
 * cleared or rebuilt. computeMeasures then reports each subcomponent whose first pattern value is
 * positive, and stores its slow and error URL lists in two tables. JavaTransactionsTest_DD reads
 * those tables through getSlowURLDetails and getErrorURLDetails. The reply stream accepts only
 * java.lang and java.util classes.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class JavaTransactionsTest extends GenericTest {

    /**
     * Twenty-one subcomponent names; NUM_MEASURES is derived from this count.
     */
    public final static String[] subCompNames = {
	"ALL_URLS",
	"SLOW_URLS",
	"ERROR_URLS",
	"FILTER",
	"JSP",
	"HTTPSERVLET",
	"GENERICSERVLET",
	"JDBC",
	"SQL",
	"EXCEPTION",
	"STRUTS",
	"NATIVE",
	"RMI",
	"JAXM",
	"EMAIL",
	"EJB",
	"JNDI",
	"JXTA",
	"POJO",
	"HTTP",
	"WEBSERVICE"
    };


    /*
     * Keep this and the propsOrderDefaultValue consistent as they
     * are used to build the propsList ArrayList
     */
    public final static String[] propsOrder = {
	"Url_Pattern_Discovery_Mode",
	"URL_Patterns",
	"Max_URL_Segments",
	"Filtered_URL_Patterns",
	"Slow_URL_Threshold",
	"Method_Exec_CutOff",
	"Max_Slow_URLs_Per_Test_Period",
	"Max_Error_URLs_Per_Test_Period",
	"egMeasPeriod"
    };


    /**
     * Read in parallel with propsOrder by index; makePropsList never uses index 0 because the mode
     * entry is derived separately.
     */
    public final static String[] propsOrderDefaultValue = {
	"Auto", // mode,
	"none", // "URL pattern",
	"2", // "Max URL segments",
	"none", //"Filtered_URL_Patterns"
	"3", // "Slow_URL_Threshold",
	"0.050", //"Method_Exec_CutOff"
	"10", // "Max_Slow_URLs_Per_Test_Period",
	"10", // "Max_Error_URLs_Per_Test_Period",
	"180" // "egMeasPeriod"
    };


    /**
     * 21 names times 2 gives 42.
     */
    public final static int NUM_MEASURES =
	JavaTransactionsTest.subCompNames.length * 2;

    private String logPrefix = " JavaTrans : "; 

    private final String jtmSecurity = "JTM";
    private Hashtable measuresHt;
    /**
     * Payload written to the server: "JTM", then the mode, then one value for each of
     * propsOrder[1..8], so a freshly built list has 10 entries.
     */
    private ArrayList propsList = new ArrayList();


    /* Socket settings */

    private static final int SOCK_TIMEOUT = 250;


    /* Date format */

    private static final String myDatePattern = "dd/MM/yy hh:mm:ss a";
    private static final SimpleDateFormat mySDF = 
	new SimpleDateFormat(myDatePattern);


    private static String servername = "localhost";
    private Socket cliSock = null;
    private ObjectOutputStream oos = null;
    private ObjectInputStream ois = null;

    private int JTM_Port = 13631;
    private String trgtHost = "localhost";

    /**
     * Set after a failed connection so the "previous successful connection" message is logged only
     * on the first failure after a success.
     */
    private boolean prevTryFailed = false;
    private boolean firstRun;

    /*
     * Host to which this agent component belongs
     * Currently not used.
     */
    private String egMeasHost = "Unknown";

    /**
     * Keyed by the subcomponent key from the server reply; both tables are replaced at the start
     * of every computeMeasures run.
     */
    private Hashtable slowURLTable = null;
    private Hashtable errorURLTable = null;

    public JavaTransactionsTest(String args[]) {

	super(args);

	needAgentlessDD = true;
	isNewDynamicInfoTest = true;

	firstRun = true;

	// The measure count is set before initProps, which reads the parameters through
	// getValueForParam.
	setMeasureCount(JavaTransactionsTest.NUM_MEASURES);

	initProps();

	printOut("Properties initialized. Ready to contact JTM.");
    }


    private void initProps() {

	makePropsList();

	trgtHost = getValueForParam("trgtHost");

	String tmpPort = getValueForParam("JTM_Port");
	try  {
	    // If parsing fails, JTM_Port keeps its initial value of 13631.
	    JTM_Port = Integer.parseInt(tmpPort);
	}
	catch (NumberFormatException nfe) {
	    printErr("JTM_Port value " +
		     getValueForParam("JTM_Port") + 
		     " is invalid. Connecting to default JTM port");
	}
    }


    private void makePropsList() {

	// Clearing first lets this method be called again without appending a second copy of the
	// entries.
	if(propsList != null && propsList.size() > 0)
	    propsList.clear();

	String tmp = getValueForParam(JavaTransactionsTest.propsOrder[0]);

	String mode = "Auto";
	Object obj = null;
	Double dblObj = new Double(-1);

	// A value of "false" in any letter case selects Manual; any other value, or no value, leaves
	// Auto.
	if(tmp != null && tmp.equalsIgnoreCase("false"))
	    mode = "Manual";

	propsList.add(jtmSecurity); // security of JTM
	propsList.add(mode);

	// Starts at 1 because index 0 was already turned into the mode entry.
	for (int i=1; i<propsOrder.length; i++) {

	    obj = null;
	    dblObj = null;
	    tmp = getValueForParam(propsOrder[i]);

	    String defaultVal = propsOrderDefaultValue[i];

	    try {
		/* Verify that the config param is a proper format */

		if(propsOrder[i].equals("Slow_URL_Threshold") || 
		   propsOrder[i].equals("Method_Exec_CutOff")) {
		    // Parsing only validates the value; the original string is what gets sent. For
		    // example, "abc" or a null value throws, and the catch adds the default "3" instead.
		    dblObj = Double.valueOf(tmp);
		    obj = tmp;
		}
		else if(propsOrder[i].equals("Max_Slow_URLs_Per_Test_Period") || 
			propsOrder[i].equals("Max_Error_URLs_Per_Test_Period")) {
		    // Same validation for whole numbers: "10.5" fails Integer.valueOf, so the default "10"
		    // is sent.
		    Integer integer = Integer.valueOf(tmp);
		    obj = tmp;
		}
		else if(propsOrder[i].equals("Filtered_URL_Patterns")) {
		    // An empty value becomes "none"; a null value throws here and falls to the default in
		    // the catch.
		    if(tmp.equals(""))
			obj = defaultVal;
		    else
			obj = tmp;
		}
		else
		    obj = tmp;

		// Each iteration adds exactly one entry, on success or in the catch, so positions stay
		// aligned with propsOrder.
		propsList.add(obj);
	    }
	    catch(Exception e) {
		obj = null;
		dblObj = null;
		printErr(propsOrder[i] + " is invalid, assigning default value :" +
			 defaultVal);
		propsList.add(defaultVal);
	    }
	}

	printOut("propsList is " + propsList);
    }

    /*
     * Get the SlowURL details for a particlar subcomponent from 
     * the slowURLTable data structure.
     * If slowURLTable data structure is not available/empty, return null
     */

    public ArrayList getSlowURLDetails(String subCompName) {

	ArrayList urlDetails = null;

	// Returns null when the table is null or empty, or when it has no entry for the key.
	if(slowURLTable != null && slowURLTable.size() > 0)
	    urlDetails = (ArrayList)slowURLTable.get(subCompName);

	return urlDetails;
    }

    /*
     * Get the ErrorURL details for a particular subcomponent from 
     * the errorURLTable data structure.
     * If errorURLTable data structure is not available/empty, return null
     */
    public ArrayList getErrorURLDetails(String subCompName) {

	ArrayList urlDetails = null;

	if(errorURLTable != null && errorURLTable.size() > 0)
	    urlDetails = (ArrayList)errorURLTable.get(subCompName);

	return urlDetails;
    }

    public void computeMeasures(Hashtable params) {

	printOut(" ********************* BEGIN RUN ************************* ");

	fillInMeasures();

	// Fresh tables mean the detailed-diagnosis class only ever sees lists from the latest run.
	slowURLTable = new Hashtable();
	errorURLTable = new Hashtable();

	if(measuresHt != null &&
	   measuresHt.size() > 0) {

	    Set subCompKeys = measuresHt.keySet();
	    Iterator iter = subCompKeys.iterator();


	    while(iter.hasNext()) {

		String subCompKey = (String)iter.next();

		Hashtable subCompMeasureHt = 
		    (Hashtable)measuresHt.get(subCompKey);
		
		if(subCompMeasureHt != null &&
		   subCompMeasureHt.size() > 0) {

		    ArrayList aListPatternData =
			(ArrayList)subCompMeasureHt.get("patternData");

		    if(aListPatternData != null &&
		       aListPatternData.size() > 0) {

			// The first element of patternData is treated as a total; only positive totals produce
			// a measure row.
			Double totalAvg = (Double)aListPatternData.get(0);

			if(totalAvg.doubleValue() > 0) {

			    addNewMeasure(subCompKey, aListPatternData);
			}
		    }

		    ArrayList aListSlowURLDetails = 
			(ArrayList)subCompMeasureHt.get("SlowURLLists");
		    
		    ArrayList aListErrorURLDetails = 
			(ArrayList)subCompMeasureHt.get("ErrorURLLists");

		    // URL lists are stored even when the subcomponent's total was not positive.
		    if(aListSlowURLDetails != null)
			slowURLTable.put(subCompKey, aListSlowURLDetails);

		    if(aListErrorURLDetails != null)
			errorURLTable.put(subCompKey, aListErrorURLDetails);

		}
	    }
	}

	firstRun = false;

	printOut(" ======================  END RUN ====================== ");
    }


    public void fillInMeasures() {

	// Order matters: the list is written before the reply is read, and the connection is closed
	// before propsList is changed.
	if(establishConnectionResources()) {

	    queryServer();

	    boolean gotResults = getJTMData();

	    closeConnectionResources();

	    // After a successful reply the list stays empty, so the next queryServer sends only "JTM".
	    // When no results came back, the full list is rebuilt so the next run resends the
	    // configuration.
	    propsList.clear();

	    prevTryFailed = false;

	    if(!gotResults)
		makePropsList();

	} else {

	    printErr("Could not establish connection to JTM");

	    // An empty table makes computeMeasures add no measures for this run.
	    measuresHt = new Hashtable();

	    // Not logged on the first run, and not repeated while failures continue.
	    if(!prevTryFailed && !firstRun)
		printErr("Could not establish connection following a " +
			 "previous successful connection attempt. " +
			 "Preparing dummy data.");

	    prevTryFailed = true;

	    makePropsList();
	}
    }


    public boolean establishConnectionResources() {

	boolean gotConn = false;

	try {

	    InetAddress serverHost = InetAddress.getByName(trgtHost);

	    cliSock = new Socket();
	    // Binding to null uses an ephemeral local port and any local address before connecting.
	    cliSock.bind(null);

	    printOut("Trying to connect to " + 
		     serverHost + 
		     " at port " +
		     JTM_Port);

	    // Waits at most SOCK_TIMEOUT (250 ms) before the connect attempt fails with an
	    // IOException.
	    cliSock.connect(new InetSocketAddress(serverHost, 
						  JTM_Port), SOCK_TIMEOUT);

	    printOut("Connected to " + 
		     serverHost + 
		     " on port " +
		     JTM_Port);

	    gotConn = true;

	} 
	catch (UnknownHostException eU) {
	    printErr(eU.toString());
	    printErr(STEs2Str(eU.getStackTrace()));
	    gotConn = false;
	}
	catch  (IOException eIO) {
	    printErr(eIO.toString());
	    printErr(STEs2Str(eIO.getStackTrace()));
	    gotConn = false;
	}
	finally {

	    // The socket is closed only on failure; on success it stays open for queryServer and
	    // getJTMData.
	    if(!gotConn) { /* Handle "No connection" */

		if (cliSock != null) {

		    try {
			cliSock.close();
		    }
		    catch (IOException eIO) {

			printErr("Unable to close client socket \n");
			printErr(eIO.toString());
			printErr(STEs2Str(eIO.getStackTrace()));
		    }
		}
	    }

	    // Returning from finally means any exception thrown in the try block is swallowed here.
	    return gotConn;
	}
    }


    public void closeConnectionResources() {
	// Closes in order: input stream, output stream, socket. An IOException from one close skips
	// the closes after it.
	try {
	    if(ois != null)
		ois.close();
	    if(oos != null)
		oos.close();
	    if(cliSock != null)
		cliSock.close();
	}
	catch(IOException eIO) {
	    printErr("Error closing connection resources after " +
		     "getting measures from JTM");
	    printErr(eIO.toString());
	    printErr(STEs2Str(eIO.getStackTrace()));
	}
    }


    private void queryServer() {

	try {

	    // The output stream is created and flushed before the input stream is created, because the
	    // ObjectInputStream constructor blocks until it reads the peer's stream header.
	    oos = new ObjectOutputStream(cliSock.getOutputStream());

	    // An empty list is sent as just the security entry.
	    if(propsList.size() == 0)
		propsList.add(jtmSecurity);

	    oos.writeObject(propsList);
	    oos.flush();

	    printOut("Sent the following props list to JTM : " +
			     propsList);

	}
	catch (IOException e) {
	    printErr(e.toString());
	    printErr(STEs2Str(e.getStackTrace()));
	}
    }


    public boolean getJTMData() {

	boolean gotResults = false;

	measuresHt = new Hashtable();

	try {

	    // Class resolution is restricted: any class outside java.lang and java.util, and any proxy
	    // class, raises InvalidClassException. The IOException catch handles it, and the method
	    // returns false.
	    ois = new ObjectInputStream(cliSock.getInputStream()) {
		    protected Class resolveClass(ObjectStreamClass desc)
			throws IOException, ClassNotFoundException {
			if(!isJTMDataClass(desc.getName()))
			    throw new InvalidClassException(desc.getName(),
							    "Unexpected class in JTM response");
			return super.resolveClass(desc);
		    }

		    protected Class resolveProxyClass(String[] interfaces)
			throws IOException, ClassNotFoundException {
			throw new InvalidClassException("Unexpected proxy class in JTM response");
		    }
		};

	    Object obj = ois.readObject();

	    // A String reply means no data, and measuresHt stays empty. Any other object,
	    // including null, replaces measuresHt.
	    if(obj != null && obj instanceof String)
		gotResults = false;
	    else {
		// Any object other than a String or Hashtable fails this cast before the assignment, so
		// measuresHt stays the empty table created above and gotResults stays false.
		measuresHt = (Hashtable)obj;
		printOut("Obtained measures object from JTM");
		gotResults = true;
	    }
	}
	catch (ClassNotFoundException cnfE) {
	    printErr(cnfE.toString());
	    printErr(STEs2Str(cnfE.getStackTrace()));
	}
	catch (EOFException eEOF) {
	    printErr(eEOF.toString());
	    printErr(STEs2Str(eEOF.getStackTrace()));
	}
	catch (IOException eIO) {
	    printErr(eIO.toString());
	    printErr(STEs2Str(eIO.getStackTrace()));
	}
	catch (Exception e) {
	    printErr(e.toString());
	    printErr(STEs2Str(e.getStackTrace()));
	}

	return gotResults;
    }


    /*
     * JTM responses are built from java.lang and java.util types
     * (Hashtable, ArrayList, String, Double, ...).
     */
    private static boolean isJTMDataClass(String name) {
	// For "java.util.Hashtable", pkg is "java.util" and is accepted. "java.util.concurrent.X"
	// gives "java.util.concurrent" and is rejected. An array name such as "[Ljava.lang.String;"
	// gives "[Ljava.lang" and is rejected.
	int dot = name.lastIndexOf('.');
	// A name without a dot has no package and is rejected.
	if(dot < 0)
	    return false;
	String pkg = name.substring(0, dot);
	return pkg.equals("java.lang") || pkg.equals("java.util");
    }


    /**
     * Empties the payload list and closes any streams and socket still held before the superclass
     * finalizer runs.
     */
    protected void finalize() throws Throwable {
	propsList.clear();
	closeConnectionResources();
	super.finalize();
    }


    /**
     * Each line has this object's identity, the reporting name, the current time and the prefix,
     * so output from several instances can be told apart.
     */
    public void printOut(String msg) {
	System.out.println(this.toString() + " " +
			   reportingName + " " +
			   mySDF.format(new Date()) +
			   " :" +
			   logPrefix +
			   msg);
    }

    public void printErr(String msg) {
	System.err.println(this.toString() + " " +
			   reportingName + " " +
			   mySDF.format(new Date()) +
			   " :" +
			   logPrefix +
			   msg);
    }


    /**
     * One tab-indented line per stack frame.
     */
    String STEs2Str(StackTraceElement[] elements) {

	StringBuffer sb = new StringBuffer();

	for(int i=0; i<elements.length; i++)
	    sb.append('\t').append(elements[i].toString()).append('\n');

	return sb.toString();
    }
}
