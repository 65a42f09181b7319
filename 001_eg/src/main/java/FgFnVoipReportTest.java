/*
 * Reports two SNMP values per run: the total-call reading as read, and the change in the
 * active-call reading since the previous run. A versionoid probe picks one of two OID trees, and
 * getMeasure returns the last parsed rhs row or -5. Only the active-call reading is kept between
 * runs, in prevList.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class FgFnVoipReportTest extends EgSnmpGenericTest{

    public ArrayList currList	=	new ArrayList();
    /**
     * Stays empty until one run completes; after that it is a copy of the last currList, whose
     * element 0 is the baseline active-call reading.
     */
    public ArrayList prevList	=	new ArrayList();
    private static String versionoid	=	".1.3.6.1.4.1.12356.1.1.0";
    boolean b_result						=	false;

    public FgFnVoipReportTest( String[] tokens ) 
    {
        super( tokens );
        this.setMeasureCount(2);
        this.snmpPortNo	=	this.getValueForParam("snmpPort");
        this.snmpVersion = this.getValueForParam("snmpVersion");
	    this.community =  this.getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures( Hashtable params ) 
    {
	    // Any exception ends the run without adding a measure, and prevList keeps its older
	    // baseline.
	    try
	    {
		double voipTotalCall = -5;
		double voipTotalActiveCall = -5;

		b_result	=	runSnmpCmdForOid(versionoid);
		System.err.println("[FgFnVoipReportTest:] b_result::"+b_result);
		if(b_result)
	 	{
		    voipTotalCall		=	getMeasure(".1.3.6.1.4.1.12356.17.108.1.1.2");	
		    voipTotalActiveCall	=	getMeasure(".1.3.6.1.4.1.12356.17.108.1.1.3");
	 	}
		else
		{
		    voipTotalCall		=	getMeasure(".1.3.6.1.4.1.12356.101.10.108.1.1.1");
		    voipTotalActiveCall		=	getMeasure(".1.3.6.1.4.1.12356.101.10.108.1.1.2");
		}
			currList	=	new ArrayList();
		    currList.add( new Double(voipTotalActiveCall) );

		    if( currList != null &&  currList.size() > 0 )
		    {
			if( prevList != null &&  prevList.size() > 0 )
			{
			    double currCalls	=	((Double) currList.get(0)).doubleValue();
			    double prevCalls	=	((Double) prevList.get(0)).doubleValue();

			    double diffDouble =	-5.0d;
			    // Example: 40 active calls before and 47 now gives 7. Dropping to 30 gives -10,
			    // which is turned into -5, and a -5 reading on either side also gives -5.
			    if(currCalls >= 0 && prevCalls >= 0)
			    {
				diffDouble = currCalls - prevCalls;
			    }
			    if (diffDouble < 0)
			    {
				diffDouble = -5.0d;
			    }
			    ArrayList measureList = new ArrayList();
			    measureList.add(new Double(voipTotalCall));
			    measureList.add(new Double(diffDouble));
			    System.out.println("[FgFnVoipReportTest]  value===>" + measureList);
			    this.addNewMeasure(measureList);
			}
			else
			{
			    ArrayList measureList = new ArrayList();
			    measureList.add(new Double(voipTotalCall));
			    measureList.add(new Double(-5.0d));
			    System.out.println("[FgFnVoipReportTest]  value===>" + measureList);
			    this.addNewMeasure(measureList);
			}
			// Taken after reporting so the next run compares against this run's reading, even when
			// that reading was -5.
			this.prevList = (ArrayList)this.currList.clone();
		    }


	    }
	    catch ( Exception Ex ){Ex.printStackTrace();}
    }

    public double getMeasure( String snmpCmd )
    {
	boolean res		=	runSnmpCmdForOid(snmpCmd);
	String rhs_result	= "";
	double measureValue = -5;
	if(res) 
	{
	    for ( int i = 0; i < lhs.length; i++ ) 
	    {
			rhs_result	=	rhs[i];
			try
			{
	    		measureValue = Double.parseDouble(rhs_result);
			}
			catch(Exception ex)
			{
			measureValue = -5;
			}
		}
	}
	return measureValue;
    }
}
