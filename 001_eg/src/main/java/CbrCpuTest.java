/*
 * Reads one scalar SNMP value on each run and reports it as the only measure, keeping no state
 * between calls. computeMeasures fetches the string through getMeasure and parses it directly with
 * new Double.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CbrCpuTest extends EgSnmpGenericTest
{
        public CbrCpuTest(String args[])
        {
                super(args);
                this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");
                setMeasureCount(1);
                isNewDynamicInfoTest= true;
        }

        public void computeMeasures(Hashtable params)
        {
                String cpuUtilizationOid = ".1.3.6.1.4.1.3845.30.4.1.1.1.24.0";;
                String cpuUtilizationValStr = "";
                cpuUtilizationValStr = getMeasure(cpuUtilizationOid);

		ArrayList measureList = new ArrayList();
		// An empty string from a failed call, or non-numeric text, makes new Double throw
		// NumberFormatException. That ends computeMeasures before addNewMeasure is reached.
		measureList.add(new Double(cpuUtilizationValStr));
		System.out.println("[CbrCpuTest]:Non Info====================>"+measureList);
		addNewMeasure(measureList);
        }


        /**
         * Unlike the table readers, no key is filtered here. The rhs at the last position is
         * returned, or "" if the call fails.
         */
        public String getMeasure(String mib)
        {
                boolean success =  runSnmpCmdForOid(mib);
                String key = "";
                String val = "";
		String value = "";
                if (success)
                {
                        for (int i = 0; i < lhs.length; i++)
                        {
                                key = lhs[i];
                                val = rhs[i];
				value = val;
                        }
                }
                return value;
        }
	/**
	 * Maps null or unparsable text to -5 and otherwise returns the parsed number; for example,
	 * "37.5" gives 37.5.
	 */
	private double getDoubleValue(String value)
	{
		if (value == null)
		{
			return -5.00;
		}
		double val = -5.00;
		try{
			val = Double.parseDouble(value);
		}catch(Exception ex){
			return -5.00;
		}
		return val;
	}
}
