/*
 * Reads the switch's operational and admin status scalars over SNMP and reports the operational
 * status as the single measure. The admin status is only printed. A value is taken only when the
 * returned instance suffix is "0"; otherwise it stays -1.0. A failed SNMP command returns without
 * reporting anything.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class FaSwitchStatusTest extends EgSnmpGenericTest
{

	public FaSwitchStatusTest(String argv[])
	{
		super(argv);
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params)
	{
		try
		{
			double status=-1.0;
			double operationalstatus=-1.0;
			double adminstatus =-1.0;
			boolean retStatus = false;
			ArrayList al_Measures=new ArrayList() ;
			retStatus = runSnmpCmdForOid(".1.3.6.1.4.1.1588.2.1.1.1.1.7");
			if(!retStatus)
				return ;
		
			System.out.println("Opertational Status LHS : "+lhs[0]);
			System.out.println("Opertational Status RHS : "+rhs[0]);
		
			// Only the ".0" instance of the scalar is accepted. A parse failure leaves
			// operationalstatus at -1.0.
			if(retStatus && lhs[0].trim().equals("0"))
			{
				try
				{
				operationalstatus = Double.parseDouble(rhs[0]);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			retStatus = runSnmpCmdForOid(".1.3.6.1.4.1.1588.2.1.1.1.1.8");
			if(!retStatus)
				return ;
		
			System.out.println("Admin Status LHS : "+lhs[0]);
			System.out.println("Admin Status RHS : "+rhs[0]);
		
			if(retStatus && lhs[0].trim().equals("0"))
			{
				try
				{
				adminstatus = Double.parseDouble(rhs[0]);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// The measure is the operational status alone, so -1.0 means it could not be read.
			status = operationalstatus;

			al_Measures.add( new Double(status) );

			System.out.println("Operational Status : "+operationalstatus);
			System.out.println("Adminstrational Status : "+adminstatus);
			System.out.println("Al_measures : "+al_Measures);
	
			addNewMeasure(al_Measures);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
}
