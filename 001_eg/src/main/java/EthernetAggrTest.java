/*
 * Runs the Solaris link-aggregation listing over SSH and reports one status measure per member
 * link, keyed by aggregation name and link name. A line beginning "key:" sets the current
 * aggregation, and each later line with at least seven tokens becomes a link. The link's status
 * maps up to 0, down to 1 and anything else to 2. The link's details are kept in ddlink for the
 * detail-diagnosis class to read back under the same key, and freeTest replaces that table.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EthernetAggrTest extends GenericTest
{
/**
 * Maps aggrName:linkName to five strings: the link name and the second, third, fifth and seventh
 * tokens of its line.
 */
public Hashtable ddlink	=	new Hashtable();
String command = null;
public String prefix = "sudo";
public EthernetAggrTest(String args[])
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
                command = prefix +" "+ "dladm show-aggr";
                
        }
	public void computeMeasures(Hashtable params )
        {
	
		String linkName ="";
		double status = -5.0;
		ArrayList cmdOutput =null;
		String data="";
		String aggrName = "";
                String Key="";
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
		  	errorMsg = "EthernetAggrTest is configured in Agentless and os/aluser can't  be NONE for "+reportingName;
                  	logToErrorFile( "ERROR", entity, errorMsg );
                    	return;
                 }

		try 
		{
        		cmdOutput = (new EgJavaSSH(targetHost,sshPort,aluser,alpassword,EgMainAgent.TIME_OUT_JavaSsh)).executeCommand(command);
        	}
         	catch ( Exception e )
        	{
                	System.out.println("Error in executing the command for solaris in [EthernetAggrTest]");
        	}

		// A two-element result holds the output lines as its first element.
		if (cmdOutput != null && cmdOutput.size()== 2)
                 {
                        cmdOutput = (ArrayList)cmdOutput.get(0);
                 }
		 if (cmdOutput == null || cmdOutput.size()== 0) return;

		 for (int j = 0; j < cmdOutput.size(); j++)
                  {
                        data = (String) cmdOutput.get(j);
                        if (data == null || data.trim().length()== 0) continue;
			if(data.startsWith("device")) continue;
                                data = data.trim();
			// For example, "key: 1 (0x1234)" leaves Key as "key: 1 ", and aggrName below becomes
			// "key 1 " with the trailing space kept.
			if(data.startsWith("key:")){
                                Key = data.substring(0, data.indexOf("("));
                                continue;
                        }
                        // A link line that comes before any "key:" line gives indexOf -1 and a
                        // substring exception. The outer catch logs that exception, which ends the
                        // run.
                        int i = Key.indexOf(":");
                        aggrName = Key.substring(0, i)+Key.substring(i+1);
			
			StringTokenizer	st=new	StringTokenizer(data);
			if(st.countTokens()>=7){
				// Tokens are read in order: link name, second and third tokens, fourth skipped,
				// fifth, sixth as the state, and seventh.
				linkName=st.nextToken();
				String	fourth=st.nextToken();
				String	fifth=st.nextToken();
				st.nextToken();
				String	seventh=st.nextToken();
				String	status_str=st.nextToken();
				String	eight=st.nextToken();
				if(status_str !=null){
					if (status_str.equalsIgnoreCase("up")) status = 0.0;
					else if(status_str.equalsIgnoreCase("down")) status = 1.0;
					else status = 2.0;
				}
				ArrayList ddlinkArray=new ArrayList();
				ddlinkArray.add(linkName);
				ddlinkArray.add(fourth);
				ddlinkArray.add(fifth);
				ddlinkArray.add(seventh);
				ddlinkArray.add(eight);
				String key=aggrName+":"+linkName;
				// A repeated aggregation and link pair replaces the earlier entry.
				ddlink.put(key,ddlinkArray);

				ArrayList measureList = new ArrayList();
				measureList.add( new Double(status));
				addNewMeasure(key,measureList);
			}
		  }
	}
        catch(Exception e )
        {
    		logToErrorFile("ERROR",entity,"Solaris Ethernet Aggregation Test command not found");
    		
        }
        }
        public void freeTest()
        {
             ddlink	=	new Hashtable();
        }
}
