/*
 * Runs the Solaris device listing over SSH and reports one status measure per device line, keyed
 * by the line's first token. Only lines with at least eight tokens are used. The third token maps
 * up to 0, down to 1 and anything else to 2. The first, fifth and eighth tokens are kept in
 * ddlink_status under the same key, and freeTest replaces that table.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EthernetStatsTest extends GenericTest
{
public Hashtable ddlink_status = new Hashtable();
String command = null;
public String prefix = "sudo";
public EthernetStatsTest(String args[])
        {
                super(args);
                setMeasureCount( measureCount );
                isNewDynamicInfoTest = true;
		String connectVal = getValueForParam( "connect_using" );
                if ( connectVal != null && connectVal.length() > 0 )
                {
                    prefix = connectVal;
                
                }
                // The command is prefixed with connect_using when that is set, and with "sudo"
                // otherwise.
                command = prefix +" "+ "dladm show-dev";
        }
	public void computeMeasures(Hashtable params ){
		ArrayList cmdOutput =null;
		String data="";
		double status = 0.0;
		String	key	=	null;
		try 
       		{

		// Runs only when agentless, over SSH or rexec, against a Solaris target, with a user and
		// password other than none; otherwise it returns with no measures.
		if ( ! meAgentless )
		{
			return ;
		}
		if( ((!isSSH) && (!isRexec)) || !alos.equalsIgnoreCase("SOLARIS") )
		{
            		return;
		}
		if(aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none") )
                {
		  	errorMsg = "EthernetStatsTest is configured in Agentless and os/aluser can't  be NONE for "+reportingName;
                  	logToErrorFile( "ERROR", entity, errorMsg );
                    	return;
                 }

		try 
		{
        		cmdOutput = (new EgJavaSSH(targetHost,sshPort,aluser,alpassword,EgMainAgent.TIME_OUT_JavaSsh)).executeCommand(command);
        	}
         	catch ( Exception e )
        	{
                	System.out.println("Error in executing the command for solaris in [EthernetStatsTest]");
        	}

		// A two-element result holds the output lines as its first element.
		if (cmdOutput != null && cmdOutput.size()== 2)
                 {
                        cmdOutput = (ArrayList)cmdOutput.get(0);
                 }
		 if (cmdOutput == null || cmdOutput.size()== 0) return;
		 key=null;
		 for (int j = 0; j < cmdOutput.size(); j++)
                 {
                        data = (String) cmdOutput.get(j);
                        if (data == null || data.trim().length()== 0) continue;
                        data = data.trim();
			StringTokenizer	st=new	StringTokenizer(data);
			// Lines with fewer than eight tokens are skipped.
			if(st.countTokens()>=8){
				// Token order: first is the key, third is the state, fifth and eighth are kept for
				// diagnosis, and the rest are skipped.
				key=st.nextToken();
				st.nextToken();
				String	status_str=	st.nextToken();
				st.nextToken();
				String	fifth=	st.nextToken();
				st.nextToken();
				st.nextToken();
				String	eighth=st.nextToken();
				if(status_str !=null){
					if (status_str.equalsIgnoreCase("up")) status = 0.0;
					else if(status_str.equalsIgnoreCase("down")) status = 1.0;
					else status = 2.0;
				}
				ArrayList ddlink_statusArray=new ArrayList();
				ddlink_statusArray.add(key);
				ddlink_statusArray.add(fifth);
				ddlink_statusArray.add(eighth);
				// A repeated first token replaces the earlier entry in ddlink_status.
				ddlink_status.put(key,ddlink_statusArray);

				ArrayList measureList = new ArrayList();
				measureList.add( new Double(status));
				addNewMeasure(key,measureList);
			}
		  }
	}
        catch(Exception e )
        {
    		logToErrorFile("ERROR",entity,"Executing Solaris Ethernet status Test command is not found");
    		
        }
        }
	public void freeTest(){
	    ddlink_status = new Hashtable();
	}
}
