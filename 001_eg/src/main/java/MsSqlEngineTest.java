/*
 * Gathers nine server-wide SQL Server engine measures on each run through an MsSqlDbStats helper.
 * The helper is built once in the constructor from the test parameters and a processor count. Each
 * computeMeasures call opens the helper's connection and collects stats either through sp_monitor
 * or through a query. On failure it falls back to nine default values, then closes the connection
 * and reports one unkeyed list.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlEngineTest extends GenericTest{
    private String user;
    private String passwd;
    private String useProcedure;
    private String instance=null;
    private String domain = "none";
    private String ssl = "false";
    private boolean procedurevalue=false;

    private static final int i_measureCount = 9;
	private int defValue=-1;
    private int count = 0;
    private boolean isNTLMv2 = false;
    private boolean debugFlag=false;

    private int numberOfProcessors;

    MsSqlDbStats sp=null;
    public MsSqlEngineTest(String[] args){

        super(args);
        setMeasureCount(i_measureCount);
            user=getValueForParam("user");
            passwd=getValueForParam("password");
            instance=getValueForParam("instance");
            domain=getValueForParam("domain");
            // use sp_monitor unless explicitly disabled; otherwise a query is used
            useProcedure=getValueForParam("use_sp_monitor");
            // procedurevalue starts false, so any value other than true or yes selects the query
            // path.
            if(useProcedure == null || useProcedure.equalsIgnoreCase("true") || useProcedure.equalsIgnoreCase("yes"))  
               procedurevalue = true;
	   ssl = getValueForParam("ssl");
	    if(domain==null) domain="none";

            String param=getValueForParam("isntlmv2");
            if(param!=null &&
            	(param.trim().equalsIgnoreCase("true") ||
            	 param.trim().equalsIgnoreCase("yes") ||
            	 param.trim().equalsIgnoreCase("y"))
            	)
			isNTLMv2 = true;
		else
			isNTLMv2 = false;

	if(ssl != null && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes")))
		ssl="true";
	if(passwd==null ||passwd.equalsIgnoreCase("NULL")|| passwd.equalsIgnoreCase("none"))
		passwd="";


	// For an agent-based test the processor count comes from the local agent. For agentless
	// perfmon it is looked up by nbtName, with -1 marking a missing name. Agentless without
	// perfmon leaves it at 0.
	if(!meAgentless)
	{

		numberOfProcessors = EgMainAgent.numProcessors;
	}
	else if(isPerfmon) //agentless
	{
		checkNbt();
		if (nbtName == null || nbtName.length() == 0) {
			errorMsg = "MsSqlEngineTest is configured as Agentbased and nbtName name is null";
			logToErrorFile("ERROR", entity, errorMsg);
			numberOfProcessors = -1;
		}
		else
		{
			numberOfProcessors = EgMainAgent.numProcessors(nbtName);
		}

		System.out.println("MsSqlEngineTest numberOfProcessors:::"+numberOfProcessors);
	}

        // The helper always connects to the master database.
        sp=new MsSqlDbStats(targetHost,portNo,"master",user, passwd, domain,instance,ssl , debugFlag, isNTLMv2, numberOfProcessors);
		// Passive tests report -5 instead of -1 when stats cannot be gathered.
		if(isPassive) defValue = -5;
		this.isNewDynamicInfoTest = true;

    }

    public void computeMeasures(Hashtable hash){
        try{
            sp.setConnection();
            ArrayList al=null;
			if(procedurevalue){
				if(sp.executeSpMonitor()){
					al=sp.getSpMonitorStats();
				}else{
					al=new ArrayList(i_measureCount);
					for(int i=0;i<i_measureCount;i++){
						al.add(new Double(defValue));
					}
				}	
			}else{
				// count starts at 0 and becomes 1 after the first failed query; nothing in this
				// class sets it back.
				if(sp.executeQueryMonitor(count,reportingName)){
					al=sp.getSpMonitorStats();
				}else{
					al=new ArrayList(i_measureCount);
					for(int i=0;i<i_measureCount;i++){
						al.add(new Double(defValue));
					}
					count = 1;
				}	
			}
            // The connection is closed here on success and in the catch block on failure; if an
            // exception is thrown, no measures are added for this run.
            sp.close();
            addNewMeasure(al);
        }catch(Exception e){
		   logToErrorFile("Error :",entity+" computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" Instance : "+instance,e.toString());
			sp.close();
	    }
    }

    public static void main(String[] args){
        Hashtable hash=new Hashtable();
        MsSqlEngineTest ms=new MsSqlEngineTest(args);
        ms.computeMeasures(hash);
    }
}
