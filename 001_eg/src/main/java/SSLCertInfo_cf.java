/*
 * For each configured host and port, runs the checkSSLCert class in a separate Java process and
 * scans the first certificate in the chain it prints. It reports up to seven text fields of that
 * certificate, keyed by the certificate's common name. The constructor turns parameters into the
 * targets list and builds the Windows launch pieces. computeMeasures then calls doTheWork once per
 * target; doTheWork validates the target, builds the command, parses the output and calls
 * addNewMeasure at most once.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
This measure collects various certificate details
for the ssl certificates of the configured targets.
It does this by using our
trust store checking utility(checkSSLCert). 
 */
public class SSLCertInfo_cf extends GenericTest {
    public EgUtilities egutil = null;
    public String timeout = "60000";
	/**
	 * These launch pieces are only filled in on Windows; on other systems the command starts with
	 * a bare java and they stay empty.
	 */
	private String javaPath = "";
	private boolean isWindowsOS = false;
	private String param = "";
    private String javaProps = "";
	private static double msecPerDay = 86400000;
	private ArrayList targets=new ArrayList();
    /** 
    Reads the timeout and the list of host:port targets
    */
    public SSLCertInfo_cf(String[] args) {
        super(args);
		egutil=EgUtilities.createInstance();
        timeout = getValueForParam("timeout");
        // The timeout parameter is read in seconds and turned into milliseconds by appending three
        // zeros, e.g. 30 becomes 30000; without the parameter the default is 60000.
        if (timeout == null) {
            timeout = "60000";
        } else {
            timeout = timeout + "000";
        }
        String valueTarget = getValueForParam("targets");
        // With no targets parameter, only the single host and port inherited from the base class
        // are checked.
        if (valueTarget == null)
        {
            String target[] = new String[2];
            target[0] = targetHost;
            target[1] = portNo;
            targets.add(target);
        }
        else
        {
            // Entries are comma-separated, each a host or host:port; e.g. "a.example.com:8443,
            // b.example.com" yields {a.example.com, 8443} and {b.example.com, 443}. The port text
            // is not trimmed here; isValidTarget trims it only for parsing.
            StringTokenizer st = new StringTokenizer(valueTarget,",");
            while (st.hasMoreTokens())
            {
                String value = st.nextToken().trim();
                //separate by :
                int index = value.indexOf(":");    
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
        setMeasureCount(8);
		
		// Windows is detected by a case-insensitive "win" anywhere in os.name.
		if (System.getProperty("os.name").toLowerCase().indexOf("win")>=0)
		{	
			isWindowsOS = true;
		}
		
		if (isWindowsOS)
		{
			// The child JVM gets this process's class path in quotes so it can load checkSSLCert,
			// and it is started from the jre/bin folder of the install directory.
			String classPath = System.getProperty("java.class.path");
			param = " -cp \"" + classPath + "\"";
			javaProps = "";
			
			javaPath = EgInstallInfo.getInstallDir() + "/jre/bin/";
		}	
		setConfigInfoTestFlag(true);
    }

    public static void main(String argv[]) {
        SSLCertInfo_cf info = new SSLCertInfo_cf(argv);
        Hashtable ds = new Hashtable();
        info.computeMeasures(ds);
    }

    /**
    This will get the certificate information for the different
    servers
    */
    public void computeMeasures(Hashtable params) {
        // Targets are handled one after another, each in its own child process; a target that
        // fails adds nothing and the loop moves on.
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
     * Accepts only a non-empty host made of letters, digits, '.', '-', '_' and ':', a port that
     * parses as an int after trimming, and a timeout that parses as a long. This keeps each value
     * a single token of the command line built in doTheWork.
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
        String os_name = "";
        String java_version = "";
        String errOut = "";
        String err_hs = "";
        String err_hps = "";
        String err = "";
        String execStr = "";
        String cmdStart = "";
        String cmd = "";				
		ArrayList certInfoList = new ArrayList();
        java_version = System.getProperty("java.version");
        String optionsInfo = null;
        // Version strings are compared as text: "1.8.0" sorts after "1.7" and gets all three
        // options, "1.6.0_45" lands in the second branch, and "1.5.0" gets none. The options send
        // crash and heap dump files to the OS null device.
        if (java_version.compareTo("1.7") > 0) {
            optionsInfo="-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
            if ((System.getProperty("os.name").toLowerCase().indexOf("win") >= 0)) {
               optionsInfo="-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
            }
        } else if (java_version.compareTo("1.6") > 0) {
            optionsInfo="-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
            if ((System.getProperty("os.name").toLowerCase().indexOf("win") >= 0)) {
                optionsInfo="-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
            }
        }
        String cmd_java="java ";
        if (optionsInfo != null) {
            cmd_java+=optionsInfo+" ";
        }
		if (isWindowsOS)
		{
			command = javaPath + cmd_java + param + " " + javaProps + " checkSSLCert " + host + " " + port + " " + timeout;
		}
		else
			command = cmd_java + "checkSSLCert " + host + " " + port + " "  + timeout;
        ArrayList result = egutil.getExecOutputLines(command);
		// Only the first element of the returned list is read, as the list of output lines; a list
		// with fewer than two elements reports nothing.
		if ( (result != null) && ((result.size() >= 2)))
		{	
			ArrayList certInfo = (ArrayList)result.get(0);
			if (certInfo != null && certInfo.size() != 0)
			{
				int state = 0;
				String commonName = "";	
				String outLine = "";
				
				for (int i = 0; i < certInfo.size(); i++) 
				{
					outLine = (String)certInfo.get(i);
					outLine = outLine.trim();
					// The scan has two states: lines are skipped until the "chain [0] =" header,
					// and after it each recognised field line is handled in whatever order it
					// appears.
					if (state == 0) //Searching for section for cert
					{
						if (outLine.startsWith("chain [0] ="))
							state = 1;
					}
					else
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
						}   
						else if (outLine.startsWith("Version:"))
						{
							// Values are appended in the order their lines appear, so each field's
							// position in the measure list follows the tool's output order. Offset
							// 8 is the length of "Version:".
							certInfoList.add(outLine.substring(outLine.indexOf("Version:") + 8));
							
						}
						else if (outLine.startsWith("Signature Algorithm:"))
						{
							// Offset 20 is the length of "Signature Algorithm:"; the value stops
							// at the first comma of the line.
							certInfoList.add(outLine.substring(outLine.indexOf("Signature Algorithm:") + 20, outLine.indexOf(",")));
							
						}
						else if (outLine.startsWith("Key:"))
						{
							certInfoList.add(outLine.substring(4).trim());
							
						}
						else if (outLine.startsWith("Validity: [From:") && outLine.endsWith (","))
						{
							
							// Offset 16 skips "Validity: [From:", and the start date ends before
							// the line's trailing comma.
							certInfoList.add(outLine.substring (outLine.indexOf("Validity: [From:") + 16, 
										outLine.lastIndexOf(",")).trim());
						}
						else if (outLine.startsWith ("To:") && outLine.endsWith ("]") )
						{
							int indexStart = outLine.indexOf(":");
							if (indexStart >= 0)
							{
								// For "To: <date>]" the text after the first colon is taken and
								// its closing bracket removed, leaving the end date.
								String dateString = outLine.substring (indexStart + 1).trim();
								certInfoList.add(dateString.substring(0, dateString.length() - 1).trim());
								
							}
							
						}
						else if (outLine.startsWith("Issuer:"))
						{
							certInfoList.add(outLine.substring(outLine.indexOf("Issuer:") + 7).trim());
							
						}
						else if (outLine.startsWith("SerialNumber:"))
						{
							// The serial number inside the outer brackets is the last field taken.
							// Reaching it reports the collected list and returns, so only the
							// first certificate is reported and later lines are ignored. If no
							// SerialNumber line appears, nothing is added.
							certInfoList.add(
								outLine.substring(outLine.indexOf("[") + 1, outLine.lastIndexOf("]")).trim());
							
							addNewMeasure(commonName, certInfoList);
							return;

						}
					}
				}
			}				
		}  
    }//end of doTheWork(String host, String port, String timeout)   
}
