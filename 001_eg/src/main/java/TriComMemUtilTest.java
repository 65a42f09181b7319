/*
 * Reports total, used and available memory figures for each hardware entity read over SNMP.
 * computeMeasures walks an index list, entity names and two size columns into maps keyed by row
 * identifier. It computes used space from the total and the available figure and adds a
 * three-value list per selected entity. A key must appear among the index walk's values to be
 * reported, and names are used only when more than one index value is present.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TriComMemUtilTest extends EgSnmpGenericTest
{
	/**
	 * Limits the "no entity" log line to the first empty poll.
	 */
	boolean isFirst = true;
	public TriComMemUtilTest(String args[])
    {
        super(args);
        // Three values per entity, in the order total, used, available.
        setMeasureCount(3);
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
			
			ArrayList port_dis_values = getMeasure(port_dis_oid);
			String disk_des_oid = ".1.3.6.1.2.1.47.1.1.1.1.7";
			String totoal_disk_space_oid = ".1.3.6.1.4.1.43.45.1.10.2.6.1.1.1.1.10";
			String availabel_disk_space_oid = ".1.3.6.1.4.1.43.45.1.10.2.6.1.1.1.1.8";
			
			Hashtable disk_des = getMeasures(disk_des_oid);
			Hashtable totoaldiskspace = getMeasures(totoal_disk_space_oid);
			Hashtable availabeldiskspace = getMeasures(availabel_disk_space_oid);
			
			// Without entity names, nothing is reported for this poll.
			if(disk_des == null || disk_des.size() == 0)
	        {
				if(isFirst)
				{
					logToErrorFile("Info :","TriComMemUtilTest No entity available for targetHost:", targetHost);
					isFirst = false;
				}
				return;
			}
			
			Enumeration diskmapenum = disk_des.keys();
			
			while(diskmapenum.hasMoreElements())
			{
				double used_space = -5;
				String diskmapenumStr = (String)diskmapenum.nextElement();
				// Rows whose identifier is not among the index walk's values are skipped.
				if(!port_dis_values.contains(diskmapenumStr))
					continue;
				String entityNamestr = (String)disk_des.get(diskmapenumStr);
				
				String totoaldiskspaceValue = (String)totoaldiskspace.get(diskmapenumStr);
				
				String avaiabeldiskspacevalue = (String)availabeldiskspace.get(diskmapenumStr);
				
				double totoaldiskspacedbl = getDouble(totoaldiskspaceValue);
				
				double avaiabeldiskspacedbl = getDouble(avaiabeldiskspacevalue);
				// A missing or blank total stays -5 and leaves used at -5.
				if(totoaldiskspacedbl >= 0 )
				{
					// Total is divided by 1048576, and the available value is applied as a
					// percentage of it. For example, total 2097152 becomes 2, and available 25
					// gives used 2 - 0.5 = 1.5.
					totoaldiskspacedbl = totoaldiskspacedbl/1048576;
					used_space = totoaldiskspacedbl - ((totoaldiskspacedbl * avaiabeldiskspacedbl)/100);
				}
				
				ArrayList memalist = new ArrayList();
				memalist.add(new Double(totoaldiskspacedbl));
				memalist.add(new Double(used_space));
			    memalist.add(new Double(avaiabeldiskspacedbl));
			    System.out.println(entity+" MeasureList=====>"+memalist);
			    
				// More than one index value reports under the entity name; exactly one reports
				// unnamed.
				if(port_dis_values.size() > 1)
					addNewMeasure(entityNamestr, memalist);
				else
					addNewMeasure( memalist);
				
				
			}
		} 
		catch (Exception e) 
		{
			logToErrorFile("Error:","TriComMemUtilTest Exception occured in computeMeasure",e.toString());
			e.printStackTrace();
		}				
	}

	/**
	 * Maps each trimmed row identifier to its trimmed value, substituting "-5" for blank values; a
	 * failed walk returns an empty map.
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
			logToErrorFile("Error:","TriComMemUtilTest error occured in getMeasures",e.toString());
			e.printStackTrace();
		}
		return ht;
	}

	/**
	 * Collects the untrimmed values of the walk in row order.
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
			logToErrorFile("Error:","TriComMemUtilTest error occured in getMeasure",e.toString());
			e.printStackTrace();
		}

		return al;
	}
	/**
	 * Null or empty input gives -5; non-numeric text throws NumberFormatException, which
	 * computeMeasures catches, ending the poll.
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
		TriComMemUtilTest test = new TriComMemUtilTest(args);
		test.computeMeasures(new Hashtable());
	}
}
