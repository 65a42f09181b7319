/*
 * Writes detailed-diagnosis lines for the slow-URL and error-URL measures from the lists
 * JavaTransactionsTest stored on its latest run. Each method removes the first "+" from info to
 * get the subcomponent key. It converts each record's first field from the "dd/MM/yy hh:mm:ss a"
 * form to "dd/MM/yyyy HH:mm:ss" and joins it with the remaining fields using fieldSep. It passes
 * each line to addLine and then calls uploadResults once. The egTest argument is cast to
 * JavaTransactionsTest, so it must be one.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class JavaTransactionsTest_DD extends EgTest_DD  {

    private static final String logPrefix = " JavaTransDD : ";
    private boolean uploadStatus = false;


    private static final String myDatePattern = "dd/MM/yy hh:mm:ss a";

    /**
     * A fixed US locale keeps the AM/PM marker parseable whatever the default locale is.
     */
    private static final SimpleDateFormat mySDF = 
	new SimpleDateFormat(myDatePattern, Locale.US);


    public JavaTransactionsTest_DD(String testName) {
	super(testName);
    }


    /**
     * For example, info "+JSP" looks up "JSP". When there are no details, the method returns
     * before any upload.
     */
    public void Slow_urls_count_dd(String methodName,
				   String measureName,
				   String targetHost, 
				   String reportingName, 
				   String portNo, 	
				   String siteName, 	
				   String info,                                                                                           
				   String msmtHost,                                                                                         
				   String msmtTime, 
				   String state, 	
				   EgTest egTest)  {

	/* Strip the leading "+" before looking up the subcomponent. */

	ArrayList slowURLDetails =
	    ((JavaTransactionsTest)egTest).
	    getSlowURLDetails(info.replaceFirst("\\+",""));

	if(slowURLDetails == null || slowURLDetails.size() == 0)
	    return;

	String fDate;

	SimpleDateFormat dF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", 
						   Locale.US);

   	for(int i=0; i<slowURLDetails.size(); i++) {

	    ArrayList urlData =
		(ArrayList)slowURLDetails.get(i);

	    // Slow-URL records with fewer than six fields are skipped entirely.
	    if(urlData == null || urlData.size() < 6) // number of elements in slowurldetails
		continue;

	    String date = (String)urlData.get(0);

	    fDate = "-";
	    try {

		// A 12-hour time such as "02:15:30 PM" becomes "14:15:30", and the two-digit year is
		// widened to four digits. If parsing fails, the field stays "-".
		fDate = dF.format(mySDF.parse(date));
	    }
	    catch(Exception e) {
		System.out.println("Exception while Parsing Date in " +
				   "JavaTransactionsTest_DD");
	    }

	    StringBuffer sb = new StringBuffer(fDate);

	    for(int j=1; j<urlData.size(); j++) {

		sb.append(fieldSep).append(urlData.get(j));
	    }

	    if(sb.length() > 0)
		addLine(sb.toString());
	}

	try {

	    // Runs once, after all lines are added; an exception is logged and not rethrown.
	    uploadStatus = uploadResults(methodName,
					 measureName,
					 reportingName, 
					 portNo, 	
					 siteName, 	
					 info,                                                                                           
					 msmtHost,                                                                                         
					 msmtTime, 
					 state);
	}
	catch (Exception e) {
	    printOut(STEs2Str(e.getStackTrace()));
	}
    }



    /**
     * Same flow as Slow_urls_count_dd, reading from the error-URL table.
     */
    public void Error_urls_count_dd(String methodName,
				    String measureName,
				    String targetHost, 
				    String reportingName, 
				    String portNo, 	
				    String siteName, 	
				    String info,                                                                                           
				    String msmtHost,                                                                                         
				    String msmtTime, 
				    String state, 	
				    EgTest egTest)  {

	/* Strip the leading "+" before looking up the subcomponent. */

	ArrayList errorURLDetails =
	    ((JavaTransactionsTest)egTest).
	    getErrorURLDetails(info.replaceFirst("\\+",""));

	if(errorURLDetails == null || errorURLDetails.size() == 0)
	    return;

	String fDate;

	SimpleDateFormat dF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", 
						   Locale.US);

   	for(int i=0; i<errorURLDetails.size(); i++) {

	    ArrayList urlData =
		(ArrayList)errorURLDetails.get(i);

	    // Error records need only one field, unlike the six required for slow-URL records.
	    if(urlData == null || urlData.size() <= 0)
		continue;

	    String date = (String)urlData.get(0);

	    fDate = "-";
	    try {

		fDate = 
		    dF.format(mySDF.parse(date));
	    }
	    catch(Exception e) {
		System.out.println("Exception while Parsing Date in " +
				   "JavaTransactionsTest_DD");
	    }

	    StringBuffer sb = new StringBuffer(fDate);
	    for(int j=1; j<urlData.size(); j++) {

		sb.append(fieldSep).append(urlData.get(j));
	    }

	    if(sb.length() > 0)
		addLine(sb.toString());
	}

	try {

	    uploadStatus = uploadResults(methodName,
					 measureName,
					 reportingName, 
					 portNo, 	
					 siteName, 	
					 info,                                                                                           
					 msmtHost,                                                                                         
					 msmtTime, 
					 state);
	}
	catch (Exception e) {
	    printOut(STEs2Str(e.getStackTrace()));
	}
    }


    /**
     * One tab-indented line per stack frame, used when logging upload failures.
     */
    String STEs2Str(StackTraceElement[] elements) {

	StringBuffer sb = new StringBuffer();

	for(int i=0; i<elements.length; i++)
	    sb.append('\t').append(elements[i].toString()).append('\n');

	return sb.toString();
    }

    public void printOut(String msg) {

	System.out.println(this.toString() + " " +
			   mySDF.format(new Date()) +
			   " :" +
			   logPrefix + msg);
    }

    public void printErr(String msg) {

	System.err.println(this.toString() + " " +
			   mySDF.format(new Date()) +
			   " :" +
			   logPrefix + msg);
    }
}
