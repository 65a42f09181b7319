/*
 * Runs the Apache binary with -V and reports five strings parsed from its output: server version,
 * build, architecture, MPM and the -D lines appended with commas, each starting as "-". The
 * binary's directory comes from the Apache_Bin parameter. With a local agent it runs httpd, quoted
 * when the OS name contains win or microsoft, and on other systems falls back to apachectl -d.
 * Perfmon agentless runs execute httpd.exe remotely through XCmdGeneric after checkNbt, and SSH or
 * rexec runs ask ApacheGeneric. Output with no lines sets an error message or configError and adds
 * no measure.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class ApacheVersionTest_cf extends GenericTest 
{
	EgUtilities egu = null;
	String 	apacheHome = "";
	
	public ApacheVersionTest_cf(String []args )
    {
        super( args );
        setMeasureCount( 5 );
		
        apacheHome = getValueForParam("Apache_Bin");
		setConfigInfoTestFlag( false );
		egu = EgUtilities.createInstance();
		
    }
	
	public void computeMeasures( Hashtable params )
    {
		String serverVersion = "-";
		String serverBuilt = "-";
		String architecture = "-";
		String serverMpm = "-";
		String dFlags = "-";

		String OS = System.getProperty("os.name").toLowerCase();
		String command = "";
		
		ArrayList al = null;
		File tmp = null;
		ArrayList result = new ArrayList();
		if (!meAgentless){
			if ( OS != null && ( OS.startsWith ("win") || OS.indexOf("win")>=0 ||
			OS.indexOf("microsoft")>=0))
			{
				command = "\""+apacheHome+"/httpd\" -V";
				if ( apacheHome!= null && apacheHome.endsWith("/") )
					command = "\""+apacheHome+"httpd\" -V";
			}
			else
			{
				command = apacheHome + "/httpd -V";
				// A trailing slash on the directory avoids a doubled separator, e.g. "dir/" gives
				// "dir/httpd -V" rather than "dir//httpd -V".
				if ( apacheHome!= null && apacheHome.endsWith("/") )
					command = apacheHome+"httpd -V";
			}

			al = egu.getCommandOutputLines(command, false);
			// Fallback when httpd gave no lines. Windows retries with a trailing backslash also
			// accepted, while other systems try apachectl with -d pointing at the same directory.
			if( al == null || al.isEmpty() )
			{
			  if ( OS != null && ( OS.startsWith ("win") || OS.indexOf("win")>=0 ||
			  OS.indexOf("microsoft")>=0))
			  {
				command = "\""+apacheHome+"/httpd\" -V";
				if ( apacheHome!= null && (apacheHome.endsWith("/")||apacheHome.endsWith("\\")))
					command = "\""+apacheHome+"httpd\" -V";
				al = egu.getCommandOutputLines(command, false);
			  }
			  else
			  {
				tmp = new File(apacheHome+"/apachectl");
				command = apacheHome + "/apachectl -d " +apacheHome+" -V";
				if ( apacheHome!= null && apacheHome.endsWith("/") )
				{
					command = apacheHome+"apachectl -d "+apacheHome+" -V";
					tmp = new File(apacheHome+"apachectl");
				}
			  }

			  // tmp is set only on the apachectl path, so this runs only when that file exists.
			  if ( tmp != null && tmp.exists() )
			  {
				al =  egu.getCommandOutputLines(command,false);
			  }
			}

			if( al == null || al.isEmpty() )
			{
				setErrorMessage("Unable to run the command " + command);
				return;
			}
		}else if(isPerfmon){
			checkNbt();
			if(nbtName == null || nbtName.length() == 0){
				configError = true;
				return;
			}
			// Turns every / into \ so the remote path uses Windows separators.
			apacheHome = replace(apacheHome,"/","\\");
			command = apacheHome+"\\httpd.exe";
			if ( apacheHome!= null && apacheHome.endsWith("/") )
				command = apacheHome+"httpd.exe";
			XCmdGeneric xcmd = new XCmdGeneric(targetHost);
			System.out.println("command === " + command);
			ArrayList alist = new ArrayList();
			alist.add("-V");
			// The first element of the reply list is taken as the output lines.
			ArrayList amList = xcmd.executeRemoteCommand(command, alist,false);
			if(amList != null && amList.size() > 0) {
				al = (ArrayList) amList.get(0);
			}
			if(al == null || al.isEmpty())
			{
				command = apacheHome+"\\httpd.exe";
				if ( apacheHome!= null && (apacheHome.endsWith("/") || apacheHome.endsWith("\\")))
					command = apacheHome+"httpd.exe";
			}
			// Runs the command again whatever the first result was. A non-empty reply list
			// replaces al with its first element; otherwise the earlier al stays.
			amList = xcmd.executeRemoteCommand(command, alist,false);
			if(amList != null && amList.size() > 0) {
				al = (ArrayList) amList.get(0);
			}
			if( al == null || al.isEmpty() )
			{
				setErrorMessage("Unable to run the command " + command);
				return;
			}

		}else if(isSSH || isRexec) {
			if(aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none")) {
				errorMsg =  "ProcessorInfo_cf is configured in Agentless and os/aluser can't be NONE for " + targetHost;
				logToErrorFile("ERROR", entity, errorMsg);
				configError = true;
				return;
			}
			String mode="";
			if(isSSH) mode = "ssh";
			else if(isRexec) mode = "rexec";
			ApacheGeneric ap = new ApacheGeneric(mode, targetHost, sshPort, aluser, alpassword);
			try {
				al = ap.getApacheversionInfo(apacheHome);
                if (al == null || al.size() == 0) {
                    configError = true;
                    return;
                }
			}catch(Exception e) {e.printStackTrace(); configError = true; }
		}
		String tmpStr;
		// Covers any path that left no lines, including an SSH or rexec call that threw.
		if ((al == null || al.isEmpty())) {
			configError = true;
            return;
		}else {

		for ( int k=0; k<al.size(); k++ )
		{
			tmpStr = ((String)al.get(k)).trim();
			// Each label is cut off by its length (15, 13, 13 and 11 characters) and only the rest
			// is kept. Only the Server built value is trimmed, so the others keep any space after
			// the colon.
			if ( tmpStr.startsWith("Server version:"))
				serverVersion = tmpStr.substring(tmpStr.indexOf("Server version:")+15);
			else if ( tmpStr.startsWith("Server built:"))
				serverBuilt = tmpStr.substring(tmpStr.indexOf("Server built:")+13).trim();
			else if ( tmpStr.startsWith("Architecture:"))
				architecture = tmpStr.substring(tmpStr.indexOf("Architecture:")+13);
			else if ( tmpStr.startsWith("Server MPM:"))
				serverMpm = tmpStr.substring(tmpStr.indexOf("Server MPM:")+11);
			else if ( tmpStr.startsWith("-D"))
			{
				if ( dFlags.equals("") || dFlags.length()==0)
					dFlags = tmpStr;
				else
					dFlags += ", " + tmpStr;
			}
		}
		result.add(serverVersion);
		result.add(serverBuilt);
		result.add(architecture);
		result.add(serverMpm);
		result.add(dFlags);
		addNewMeasure(result);
		}
    }
	/**
	 * Replaces every occurrence of s1 by s2, scanning from the end so the positions found in str
	 * still match the buffer after each change, e.g. replace("a/b", "/", "\\") gives a\b.
	 */
	public static final String replace(String str, String s1, String s2)
    {
        StringBuffer stringbuffer = new StringBuffer(str);
        int i = s1.length();
        for(int k = str.length(); (k = str.lastIndexOf(s1, k - 1)) > -1;)
            stringbuffer.replace(k, k + i, s2);

        return stringbuffer.toString();
    }

    public static void main( String args[] ) throws Exception
    {
        ApacheVersionTest_cf obj = new ApacheVersionTest_cf( args );
	obj.computeMeasures( new Hashtable() ); 
    }
}
