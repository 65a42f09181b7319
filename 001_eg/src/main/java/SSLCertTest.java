/*
 * Reports, for each configured host and port, how many days remain until the first certificate in
 * the chain printed by the checkSSLCert class expires, keyed by that certificate's common name.
 * The constructor parses the timeout and targets and prepares the Windows launch pieces, and
 * computeMeasures runs doTheWork per target. doTheWork validates the target and picks JVM flags
 * from the running Java version and OS. It then runs the child process and turns the certificate's
 * "To:" line into a day count.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
This measure reports the number of days until the
SSL certificates of the configured targets expire.
It does this by using our
trust store checking utility(checkSSLCert). 
 */
public class SSLCertTest extends GenericTest {
    public EgUtilities egutil = null;
    public String timeout = "60000";
	private String javaPath = "";
	private boolean isWindowsOS = false;
	private String param = "";
    private String javaProps = "";
	private static double msecPerDay = 86400000;
	private ArrayList targets=new ArrayList();
    /** 
    Reads the timeout and the list of host:port targets
    */
    public SSLCertTest(String[] args) {
        super(args);
		egutil=EgUtilities.createInstance();
        timeout = getValueForParam("timeout");
        // The timeout is given in seconds and becomes milliseconds by appending three zeros, e.g.
        // 30 becomes 30000; without the parameter it is 60000.
        if (timeout == null) {
            timeout = "60000";
        } else {
            timeout = timeout + "000";
        }
        String valueTarget = getValueForParam("targets");
        // With no targets parameter, the single host and port from the base class are checked.
        if (valueTarget == null)
        {
            String target[] = new String[2];
            target[0] = targetHost;
            target[1] = portNo;
            targets.add(target);
        }
        else
        {
            StringTokenizer st = new StringTokenizer(valueTarget,",");
            while (st.hasMoreTokens())
            {
                String value = st.nextToken().trim();
                //separate by :
                if (value.startsWith("https://")) {
                    value=value.substring(8);
                }
                int index = value.indexOf(":");    
                // An entry without a colon is taken as a bare host on port 443.
                if (index >= 0)
                {
                    String host = value.substring(0, index).trim();
                    String port = value.substring(index+1);
                    String target[] = new String[2];
                    target[0] = host;
                    target[1] = port;
                    targets.add(target);
                }
                else
                {
                    String target[] = new String[2];
                    target[0] = value;
                    target[1] = "443";
                    targets.add(target);
                }
                
            }
        }
        setMeasureCount(1);
		isDynamicInfoTest=true;
		
		if (System.getProperty("os.name").toLowerCase().indexOf("win")>=0)
		{	
			isWindowsOS = true;
		}
		
		if (isWindowsOS)
		{
			String classPath = System.getProperty("java.class.path");
			param = " -cp \"" + classPath + "\"";
			
			// getEnvParameters returns an empty string here, so javaProps adds only a blank to the
			// Windows command; a subclass can override it to pass extra JVM arguments.
			javaProps = getEnvParameters();
			
			javaPath = EgInstallInfo.getInstallDir() + "/jre/bin/";
		}
    }

    public static void main(String argv[]) {
        SSLCertTest certData = new SSLCertTest(argv);
        Hashtable ds = new Hashtable();
        certData.computeMeasures(ds);
    }
    public String getEnvParameters()
    {
        return "";
    }


    /**
    This will get the certificate information for the different 
    server
    */
    public void computeMeasures(Hashtable params) {
        for (int iii=0; iii<targets.size();++iii)
        {
            String target[] = (String[])targets.get(iii);
            if (target != null)
            {
                if (target.length >= 2)
                {
                    doTheWork(target[0],target[1], timeout);
                }//end if (target.length >= 2)
            }//end iff (target != null)
        }//end for (int iii=0; iii<targets.size();++iii)
    }
    
    /**
     * Requires a non-empty host of letters, digits, '.', '-', '_' and ':', an int port and a long
     * timeout, both trimmed for parsing. This keeps each value a single token of the command line.
     */
    private static boolean isValidTarget(String host, String port, String timeout)
    {
        if (host == null || host.length() == 0 || port == null || timeout == null)
            return false;
        for (int i = 0; i < host.length(); i++)
        {
            char c = host.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' || c == ':'))
                return false;
        }
        try
        {
            Integer.parseInt(port.trim());
            Long.parseLong(timeout.trim());
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        return true;
    }

    private void doTheWork(String host, String port, String timeout)
    {
        if (!isValidTarget(host, port, timeout))
            return;
		String command = "";
		String osName = System.getProperty("os.name");
		String javaVersion = System.getProperty("java.version");
        String optionsInfo = null;
        // Any version text that sorts after "1.5", such as "1.6.0", asks for the client VM; older
        // versions do not.
        boolean needClientParam = true;
        if (javaVersion.compareTo("1.5") > 0) {
            needClientParam = true;
        } else {
            needClientParam = false;
        }
        // This is a text comparison, not a numeric one: "1.8.0" gets all three options and
        // "1.6.0_45" the middle set. The options send crash and heap dump files to the OS null
        // device.
        if (javaVersion.compareTo("1.7") > 0) {
            optionsInfo="-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
            if ((osName.toLowerCase().indexOf("win") >= 0)) {
                optionsInfo="-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
            }
        } else if (javaVersion.compareTo("1.6") > 0) {
            optionsInfo="-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
            if ((osName.toLowerCase().indexOf("win") >= 0)) {
                optionsInfo="-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
            }
        }
        String cmd_java="java";
        if (optionsInfo != null) {
            cmd_java+=" "+optionsInfo;
        }
		if (isWindowsOS)
		{
            boolean clientDirExists = true;
			// The Windows command starts the install's bundled JRE, so -client is only added when
			// that JRE has a jre/bin/client folder.
			if (new File(EgInstallInfo.getInstallDir()+"/jre/bin/client").exists() == false)
			{
				clientDirExists = false;
			}
			
			//Use the "client" parameter on newer Java versions when the client VM is installed
			if (needClientParam == true && clientDirExists == true)
			{
				command = javaPath + cmd_java+ " -client " + param + " " + javaProps + " checkSSLCert " 
							+ host + " " + port + " "  + timeout;	
			}
			else
				command = javaPath + cmd_java+ " " + param + " " + javaProps + " checkSSLCert " 
                        + host + " " + port + " " + timeout;
		}
		else
        {
            // Here os.name is matched case-sensitively. Other non-Windows systems get -client
            // whenever the version allows it.
            if(osName.indexOf("AIX")>=0)
            {
                //No client parameter on AIX
                command =  cmd_java+" checkSSLCert " + host + " " + port + " " + timeout;
            }
            else if (needClientParam)
            {
                command = cmd_java + " -client checkSSLCert " + host + " " + port + " " + timeout;
            }
            else
            {
                command = cmd_java + " checkSSLCert " + host + " " + port + " "  + timeout;
            }
        }
          
        ArrayList result = egutil.getExecOutputLines(command);
		// Only the first element of the result, the list of output lines, is used; fewer than two
		// elements means no measure.
		if ( (result != null) && ((result.size() >= 2)))
		{	
			ArrayList certInfo = (ArrayList)result.get(0);
			int state = 0;
			String commonName = "";	
			String outLine = "";
			
			if (certInfo != null && certInfo.size() > 0) 
			{
				for (int i = 0; i < certInfo.size(); i++) 
				{
					outLine = (String)certInfo.get(i);
					outLine = outLine.trim();
					// Lines are skipped until the "chain [0] =" header; after it only the Subject
					// and "To:" lines matter here.
					if (state == 0) //Searching for section for cert
					{
						if (outLine.startsWith("chain [0] ="))
							state = 1;
					}
					else
					{
						{
							if ( (outLine.indexOf("Subject: ") >= 0) && (outLine.indexOf("CN=") >= 0) )
							{
									
								int indexCN = outLine.indexOf("CN=");
								if (indexCN >= 0)
								{
									String cnStr = outLine.substring (indexCN + 3);
									int commaIndex = cnStr.indexOf(",");
									
									if (commaIndex < 0)
										commonName = cnStr;
									else
										commonName = cnStr.substring(0, commaIndex);
									
								}
							}  //Looking for Certificate "To" line for end date/time 
							else if (outLine.startsWith ("To:") && outLine.endsWith ("]") )
							{
								int indexStart = outLine.indexOf(":");
								if (indexStart >= 0)
								{
									// The text up to the first colon and the closing bracket are
									// dropped, leaving only the end date.
									String dateString = outLine.substring (indexStart + 1).trim();
									
									dateString = dateString.substring(0, dateString.length() - 1).trim();
									
									try
									{
										// The pattern matches the form printed by Date.toString.
										// parse with a ParsePosition returns null instead of
										// throwing on a mismatch, and the Date(String) constructor
										// is then tried; that constructor throws on text it cannot
										// read.
										SimpleDateFormat formatter	= new SimpleDateFormat ("EEE MMM dd HH:mm:ss zzz yyyy");
										ParsePosition pos = new ParsePosition (0);
										Date date = null;
										Object objDate = null;
										objDate = formatter.parse (dateString, pos);
										date = (Date)objDate;
										
										if (date == null)
											date = new Date(dateString);
										
										// The result is in fractional days: an end date 36 hours
										// ahead gives 129600000 / 86400000 = 1.5. Certificates
										// that have already expired report 0 rather than a
										// negative value.
										double expireInDays = 
												(date.getTime() - System.currentTimeMillis()) / msecPerDay;
										if (expireInDays < 0)
											expireInDays = 0;
										ArrayList valArray = new ArrayList();
										valArray.add (new Double(expireInDays));
										// Returning after the first readable end date gives one
										// measure per target. It is keyed by the common name seen
										// so far, which is empty if no Subject line came before.
										addNewMeasure(commonName, valArray);	
										return;
									}//end try
									catch (Exception ex)
									{
										// A date that cannot be read is printed and the scan goes
										// on, so a later "To:" line can still produce the measure;
										// if none succeeds, nothing is added.
										ex.printStackTrace();
										
									}//end catch
									
								} //if (indexStart >= 0)	
							} //if (outLine.startsWith ("To:") && outLine.endsWith ("]") )
						}
					} //else (searching for cert state
				} //end for (int i = 0; i < certInfo.size; i++) 		
			} //end if (certInfo != null && certInfo.size() > 0) 
		}  		
    }//end of doTheWork(String host, String port, String timeout)   
}//end of SSLCertTest class
