/*
 * Turns five cumulative SNMP counters into per-run increments plus a failure rate. The prev fields
 * carry each counter's last reading from one computeMeasures call to the next and are overwritten
 * only after the measures are added. As a result, the first run, and any run where a reading is
 * missing, reports increments of 0.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class gets the RSA authentication counters with snmp
 */
class RSAAuthenticateTest extends EgSnmpGenericTest
{
	/**
	 * -5 marks that no earlier reading exists.
	 */
	double prevTotalAuth = -5, prevSuccessAuth = -5, prevFailedAuth = -5,prevNewPinAuth = -5,prevNextTokenAuth = -5;
	
	public RSAAuthenticateTest(String args[])
	{
		super(args);
		setMeasureCount(measureCount);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	/**
	 * Computes the increments of the authentication counters since the previous run
	 */
	public void computeMeasures(Hashtable ht)
	{
		try
		{
			double totalAuth = getMeasure(".1.3.6.1.4.1.2197.20.10.0");
			double successAuth = getMeasure(".1.3.6.1.4.1.2197.20.12.0");
			double failedAuth = getMeasure(".1.3.6.1.4.1.2197.20.14.0");
			double newPinAuth = getMeasure(".1.3.6.1.4.1.2197.30.1.9.0");
			double nextTokenAuth = getMeasure(".1.3.6.1.4.1.2197.30.1.10.0");

			double totalInc = 0.0d, successInc = 0.0d, failedInc = 0.0d,newPinInc=0.0d ,nextTokenInc = 0.0d;
			
			// An increment is computed only when both readings are positive: 1250 now and 1000
			// before give 250, while a -5 or 0 reading leaves 0. A counter lower than before gives
			// a negative increment.
			if(totalAuth>0 && prevTotalAuth>0)
				totalInc = totalAuth - prevTotalAuth;
			if(successAuth>0 && prevSuccessAuth>0)
				successInc = successAuth - prevSuccessAuth;
			if(failedAuth>0 && prevFailedAuth>0)
				failedInc = failedAuth - prevFailedAuth;
			if(newPinAuth>0 && prevNewPinAuth>0)
				newPinInc = newPinAuth - prevNewPinAuth;
			if(nextTokenAuth>0 && prevNextTokenAuth>0)
				nextTokenInc = nextTokenAuth - prevNextTokenAuth;

			// Failed increments over the total increment, so 10 failures out of 1000 authentications
			// in the interval give 1 percent; -5 when no total is available.
			double failuerRate = -5;
			if(totalAuth > 0)
				failuerRate = totalInc > 0 ? (failedInc/totalInc) * 100 : 0;			
			
			ArrayList measList = new ArrayList();
			measList.add(new Double(totalInc));
			measList.add(new Double(successInc));
			measList.add(new Double(failedInc));
			measList.add(new Double(failuerRate));
			measList.add(new Double(newPinInc));
			measList.add(new Double(nextTokenInc));
			System.out.println("[RSAAuthenticateTest] measureList: "+ measList);
			addNewMeasure(measList);					

			// If anything above throws, these stay at the older readings and the next run diffs
			// against them.
			prevTotalAuth = totalAuth;
			prevSuccessAuth = successAuth;
			prevFailedAuth = failedAuth;
			prevNewPinAuth = newPinAuth;
			prevNextTokenAuth = nextTokenAuth;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses the last rhs entry; returns -5 when the query fails, returns no rows or the value is
	 * not numeric.
	 */
	public double getMeasure(String snmpOid)
	{
		boolean status = runSnmpCmdForOid(snmpOid);
		double ret = -5;
		if(status){
		for(int i = 0; i < lhs.length; i++)
		{
			String strValue = rhs[i];
			try
			{
				ret = Double.parseDouble(strValue);
			}
			catch (Exception e)
			{
				ret = -5;
				e.printStackTrace();
			}
		}
		}
		return ret;
	}
}
