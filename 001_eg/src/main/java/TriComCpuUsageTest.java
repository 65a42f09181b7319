/*
 * Collects two CPU utilization figures per hardware entity over SNMP and reports them.
 * computeMeasures first walks a list of entity indexes, then walks entity names and two
 * utilization columns into maps keyed by row identifier. Only entities whose key appears among the
 * first walk's values are reported. When that index list has more than one entry, each entity is
 * reported under its name; otherwise the values go out unnamed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TriComCpuUsageTest extends EgSnmpGenericTest
{
	/**
	 * Ensures the "no entity" message is logged only on the first empty poll of this object.
	 */
	boolean isFirst = true;
	public TriComCpuUsageTest(String args[])
    {
        super(args);

        setMeasureCount(2);
   		// Port, version and community come from the test parameters and are assigned over the
   		// inherited fields.
   		snmpPortNo = getValueForParam("snmpPort");
   		snmpVersion = getValueForParam("snmpVersion");
   		community = getValueForParam("snmpCommunity");
		isDynamicInfoTest = true;
    }

	public void computeMeasures(Hashtable params)
	{
		try 
		{
			String port_dis_oid = ".1.3.6.1.4.1.43.45.1.5.25.19.1.3.3.1.2";
			
			// Values of this walk are strings that select which rows of the other walks are
			// reported.
			ArrayList port_dis_values = getMeasure(port_dis_oid);
			String disk_des_oid = ".1.3.6.1.2.1.47.1.1.1.1.7";
			String cpu_utilization_targetprc7oid = ".1.3.6.1.4.1.43.45.1.10.2.6.1.1.1.1.6";
			String cpu_utilization_targetprc10oid = ".1.3.6.1.4.1.43.45.1.10.2.6.1.1.1.1.20";
			
			Hashtable disk_des = getMeasures(disk_des_oid);
			Hashtable cpu_utilization = getMeasures(cpu_utilization_targetprc7oid);
			Hashtable cpu_utilization_30s = getMeasures(cpu_utilization_targetprc10oid);
			
			
			// An empty name walk ends the poll with no measures.
			if(disk_des == null || disk_des.size() == 0)
	        {
	        	if(isFirst)
	        	{
	        		logToErrorFile("Info :","TriComCpuUsageTest No entity available for targetHost:", targetHost);
	        		isFirst = false;
	        	}
				return;
	        }
			Enumeration dismapEnum = disk_des.keys();
			while(dismapEnum.hasMoreElements())
			{
				String dismapEnumStr = (String)dismapEnum.nextElement();
				if(!port_dis_values.contains(dismapEnumStr))
					continue;

				String entityNamestr = (String)disk_des.get(dismapEnumStr);
				
				// get returns null for an entity missing from a utilization walk, which getDouble
				// turns into -5.
				String cpu_utilizationValue = (String)cpu_utilization.get(dismapEnumStr);
				
				String cpu_utilization30sValue = (String)cpu_utilization_30s.get(dismapEnumStr);

				double cpu_utilizationDbl = getDouble(cpu_utilizationValue);
				double cpu_utilization30Dbl = getDouble(cpu_utilization30sValue);
				

				
				ArrayList al = new ArrayList();
				al.add(new Double(cpu_utilizationDbl));
				al.add(new Double(cpu_utilization30Dbl));
				
				System.out.println(entity+" MeasureList=====>"+al);
				

				// For example, with index values ["1","2"] both entities are reported by name;
				// with ["1"] the single entity's values are added without a name.
				if(port_dis_values.size() > 1)
					addNewMeasure(entityNamestr, al);	
				else
					addNewMeasure( al);
			}
		} 
		catch (Exception e) 
		{
			// Any exception in the loop stops processing of the remaining entities for this poll
			// and is logged with its message.
			logToErrorFile("Error:","TriComCpuUsageTest Exception occured in computeMeasure",e.toString());

			e.printStackTrace();
		}				
	}

	/**
	 * Builds a map from each trimmed row identifier of the walk to its trimmed value, storing "-5"
	 * for blank values; a failed walk gives an empty map.
	 */
	public Hashtable getMeasures(String oid)
	{
		
		boolean isRun = runSnmpCmdForOid(oid);
		Hashtable ht = new Hashtable();
		String key = "";
		String value = "";
		try 
		{	
			if(isRun)
			{
				for(int i=0;i<lhs.length;i++)
				{
					key = (lhs[i].trim());
					if(rhs[i] != null && rhs[i].trim().length() > 0)
						value = (rhs[i].trim());
					else
						value  = "-5";	
					ht.put(key, value);
				}
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error:","TriComCpuUsageTest error occured in getMeasures",e.toString());
			e.printStackTrace();
		}
		return ht;
	}

	/**
	 * Returns the values of the walk in row order without trimming, so the contains checks in
	 * computeMeasures match only exact strings.
	 */
	public ArrayList getMeasure(String oid)
	{
		boolean isRun = runSnmpCmdForOid(oid);
		ArrayList al = new ArrayList();
		String value="";

		try
		{
			if(isRun)
			{   
				for(int i=0;i<lhs.length;i++)
				{   
					al.add(rhs[i]);
				}
			} 
		}
		catch(Exception e)
		{
			logToErrorFile("Error:","TriComCpuUsageTest error occured in getMeasure",e.toString());

			e.printStackTrace();
		}

		return al;
	}
	/**
	 * Null or empty text gives -5; any other text that is not a number throws
	 * NumberFormatException to the caller.
	 */
	public double getDouble(String dbl)
	{
		double retVal = -5;
		
		if(dbl != null && dbl.length() > 0)
		{
		 	retVal = Double.parseDouble(dbl);
		   
		}
		
		return retVal;
	} 
	public static void main(String[] args)
	{
		TriComCpuUsageTest test = new TriComCpuUsageTest(args);
		test.computeMeasures(new Hashtable());
	}
}
