/*
 * Reports CPU used and memory used for one SNMP host as two measures, in that order, using -5 when
 * a value is absent or negative. It walks the OID_perf subtree and reads rows whose lhs is "9.0"
 * or "10.0".
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SysHostTest extends EgSnmpGenericTest
{
	private static final String OID_perf =".1.3.6.1.4.1.6213.2.4.1.4";
	private static final String OID_cpuUsed =".1.3.6.1.4.1.6213.2.4.1.4.9";
	private static final String OID_memUsed =".1.3.6.1.4.1.6213.2.4.1.4.10";
	private static int numMeasures =2;
	public SysHostTest(String[] inputParams){
		super(inputParams);
		isSnmpV2=true;
		setMeasureCount(numMeasures);
	}
	/**
	 * Text that does not parse as a number, such as "abc", gives -5.
	 */
	private double getValue(int i){
		double val =-5;
		try{
			val = Double.parseDouble(rhs[i]);
		}catch(Exception ex){}
		return val;
	}
	public void computeMeasures(Hashtable ignoredOpts) {
		double cpuUsed=-5, memUsed=-5;
		if(runSnmpCmdForOid(OID_perf)){
			for(int i=0; i<lhs.length; i++){
				if(lhs[i].equals("9.0")){//cpu used
					double dval = getValue(i);
					// CPU is clamped to -5 below zero and capped at 100, so 130 reports 100;
					// memory has no upper cap.
					if(dval < 0){
						dval = -5;
					}
					if(dval > 100){
						dval = 100;
					}
					cpuUsed = dval;
				}
				else if(lhs[i].equals("10.0")){//memory used
					double dval = getValue(i);
					if(dval < 0){
						dval = -5;
					}
					memUsed = dval;
				}
			}
		}
		// Both measures are added even when the SNMP call fails, and both are then -5.
		ArrayList msrList = new ArrayList();
		msrList.add(new Double(cpuUsed));
		msrList.add(new Double(memUsed));
		addNewMeasure(msrList);
	}
	public static void main(String[] args) {
		SysHostTest ts = new SysHostTest(args);
		Hashtable tempHash = new Hashtable();
		ts.computeMeasures(tempHash);
	}
}
