/*
 * Polls five SNMP values, turns each into a number, and reports them as one five-value measure
 * whose first value comes from the change in the first reading since the previous run. When the
 * fail readings parse, it also fetches their message texts into public fields that
 * NetCluSysStatTest_DD uploads as detail lines. prevList carries the first reading from one
 * computeMeasures call to the next.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/*
* Program Name  : NetCluSysStatTest.java
* Description   : Getting CPU, fan failure and power supply failure details
				  using SNMP queries
*/

class NetCluSysStatTest extends EgSnmpGenericTest{
	/**
	 * Kept between runs: each is overwritten only when its reading parses to zero or more,
	 * otherwise the text from an earlier run remains.
	 */
	public String fanFailMsg	= "";
	public String powerfailMsg	= "";

	/**
	 * Holds the previous run's first reading; empty until the first pass that gets through to the
	 * copy below.
	 */
	ArrayList prevList  = new ArrayList();
	public NetCluSysStatTest(String []_params){
		super(_params);
		setMeasureCount(5);
		// The SNMP port, version and community come from the test parameters and are stored in
		// inherited fields.
		snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params){
		String CPU_temp = "";
		//Collect current system info
		String CPU_temp_oid = ".1.3.6.1.4.1.789.1.2.1.2.0";
		String Status_oid = ".1.3.6.1.4.1.789.1.2.4.1.0";
		String Fail_oid = ".1.3.6.1.4.1.789.1.2.4.2.0"; // netapp oid for polling the Failed fan info
		String diskfrmail_oid = ".1.3.6.1.4.1.789.1.2.4.4.0"; // netapp oid for polling the power supply failure info
		String powerfailed_oid = ".1.3.6.1.4.1.789.1.2.5.1.0";


		ArrayList   currList = new ArrayList();
		try{
			String Status = "";
			String Fail = "";
			String diskfrmail = "";
			String powerfailed  = "";


			//executing SNMP query to get system info.
			CPU_temp = getMeasure(CPU_temp_oid);
			Status = getMeasure(Status_oid);
			Fail = getMeasure(Fail_oid);
			diskfrmail = getMeasure(diskfrmail_oid);
			powerfailed = getMeasure(powerfailed_oid);

			// Unparsable or missing readings become -5.0, via stringtoDouble.
			double d_CPU_temp		= stringtoDouble(CPU_temp);
			double d_Status			= stringtoDouble(Status);
			double d_Fail			= stringtoDouble(Fail);
			double d_diskfrmail		= stringtoDouble(diskfrmail);
			double d_powerfailed	= stringtoDouble(powerfailed);

			// A value of -5.0 from a failed parse skips the message fetch.
			if(d_Fail >= 0)
				fanFailMsg = getMeasure(".1.3.6.1.4.1.789.1.2.4.3.0");

			if(d_diskfrmail >= 0)
				powerfailMsg = getMeasure(".1.3.6.1.4.1.789.1.2.4.5.0");

			currList.add(new Double(d_CPU_temp));

			if(currList!=null && currList.size()>0){
				if(prevList !=null && prevList.size()>0 ){
					// First value is the current minus the previous reading, only when both are
					// positive, divided by timeSinceLastTest and times 100; e.g. 40 then 46 over
					// 300 gives 6/300*100 = 2.0. A drop or a missing reading gives -5.0.
					double prevCPUTemp  = ((Double)currList.get(0)).doubleValue();
					double currCPUTemp  = ((Double)prevList.get(0)).doubleValue();

					double CPUTemp  = -5.0;
					if(prevCPUTemp >0 && currCPUTemp >0)
						CPUTemp = prevCPUTemp-currCPUTemp;

					if(timeSinceLastTest>0)
						CPUTemp = CPUTemp/timeSinceLastTest*100;

					if(CPUTemp<0)
						CPUTemp = -5.0;

					ArrayList measure = new ArrayList();
					measure.add(new Double(CPUTemp));
					measure.add(new Double(d_Status));
					measure.add(new Double(d_Fail));
					measure.add(new Double(d_diskfrmail));
					measure.add(new Double(d_powerfailed));

					addNewMeasure(measure);
				}
				else{
					// On the first run there is no previous reading, so the first value is -5.0
					// while the other four are reported as read.
					ArrayList measure = new ArrayList();
					measure.add(new Double(-5.0));
					measure.add(new Double(d_Status));
					measure.add(new Double(d_Fail));
					measure.add(new Double(d_diskfrmail));
					measure.add(new Double(d_powerfailed));

					addNewMeasure(measure);
				}

				// Copied for the next run; skipped when an exception occurs above, so the older
				// reading stays.
				prevList = (ArrayList)currList.clone();
			}
		}catch(Exception ex){
			logToErrorFile("Error :", "NetCluSysStatTest error occured in computeMeasures ", ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * API to convert String to double
	 */
	private double stringtoDouble(String str){
		// -5.0 covers both a null and a non-numeric string, since parseDouble throws for each.
		double ret = -5.0;
		try{
			ret = Double.parseDouble(str);
		}catch(Exception ex){
			ret = -5.0;
		}
		return ret;
	}

	public String getMeasure(String oid){
		String ret				= "";
		String value			= "";
		try{
			//executing SNMP query
			boolean collected = runSnmpCmdForOid(oid);

			if(collected){
				// Keeps only the last rhs entry from the inherited lhs and rhs arrays; an
				// uncollected oid, an empty result or an exception returns an empty string.
				for( int i = 0; i< lhs.length; i++){
					String name = lhs[i];
					value	= rhs[i];
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error :", "NetCluSysStatTest error occured in getMeasure ", ex.toString());
			ex.printStackTrace();
		}
		return value;
	}
}
