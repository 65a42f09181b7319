import java.util.ArrayList;
import java.util.Hashtable;

/****************************************************************************
 * <p>Title: BBRouterTest.java</p>
 * <p>Description: This test returns the values of Routed Packet Loss and
 * Average Latency</p>
 * <p><pre>
 * This Test uses the OID .1.3.6.1.4.1.3530.5.55.2
 * The 10.router_packet_loss and 11.average_latency parameters are fetched from this OID
 * </pre></p>
 ****************************************************************************/

public class BBRouterTest extends EgSnmpGenericTest
{
	/**
	 * This single walk returns both parameters; the first part of each index, 10 or 11, tells
	 * which one a row holds.
	 */
	private static final String routHealthVariablesEntry="."+"1.3.6.1.4.1.3530.5.55.2";

	


	/**
	 * Constructor 
	 * @param argStrs String[]
	 */
    public BBRouterTest( String[] argStrs)
    {
		super(argStrs);
		//this test provides 2 measures
		setMeasureCount(2);
		
	}

	/**
	 * Runs the test and computes the measures.
	 * @param params Hashtable
	 */
	public void computeMeasures( Hashtable params)
    {

		// Both default to -5 so a parameter absent from the walk is still reported as unavailable.
		double routerPacketLoss = -5;
        double averageLatency = -5;

		//fetch OID routHealthVariablesEntry
		if(runSnmpCmdForOid(routHealthVariablesEntry))
		{
			if(lhs==null)
				return;
				
			for (int i=0;i <lhs.length;i++)
			{
				//parse for first part of index
				String lhByInstance=lhs[i];
										
				// The trailing dot keeps column 10 from matching indexes such as 100.
				if(lhByInstance.startsWith("10.")==true)
				{			                       						
				    routerPacketLoss=parseRHSValue(i);
				}
				else if(lhByInstance.startsWith("11.")==true)
				{  
					averageLatency=parseRHSValue(i);
				}	
			}
			
				
			// Order must match the measures: packet loss first, then latency.
			ArrayList arrayList=new ArrayList();
			arrayList.add(new Double(routerPacketLoss));
			arrayList.add(new Double(averageLatency));				
			addNewMeasure( arrayList);
					
			
		}

		

	}
	
	private double parseRHSValue(int i)
	{
	if(lhs==null || lhs.length==0 )
		return -5;

	double value=-5;
	try{
		value=Double.parseDouble(rhs[i]);
	}
	catch(Exception e)
		{}
		return value;
	
	}

	


}
