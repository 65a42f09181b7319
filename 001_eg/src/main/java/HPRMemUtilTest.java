/*
 * Collects four memory measures for each named entity from an SNMP agent. computeMeasures walks
 * one OID to get a list of index values. For each index it walks three more OIDs ending in that
 * index, and getMeasures turns each walk into a table keyed by the trimmed left-hand string. Rows
 * are joined across the three tables by that key, converted by getDouble, and reported through
 * addNewMeasure. getMeasures and getMeasure both copy from the inherited lhs and rhs arrays right
 * after their own runSnmpCmdForOid call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HPRMemUtilTest extends EgSnmpGenericTest
{
	boolean isFirst = true;
	
	/**
	 * 1048576 is 1024 * 1024, so a byte count divided by it gives megabytes; for example,
	 * 2147483648 bytes becomes 2048.0.
	 */
	double bytetoMB = 1048576.00;
	
	public HPRMemUtilTest (String[] args)
	{
		super(args);
		// Each row reports four values, in the order total, used, free and percentage that
		// computeMeasures builds.
		setMeasureCount(4);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isDynamicInfoTest = true;
		
	}
	
	public void computeMeasures (Hashtable parameters)
	{
		try
		{
			ArrayList<String> lstindex = getMeasure(".1.3.6.1.4.1.25506.2.3.1.3.3.1.2");
			for(int i=0;i<lstindex.size();i++)
			{
				// The three tables are joined by key, so a key missing from totalTable or
				// percentageTable gives null, and getDouble turns that null into -5.
				Hashtable<String,String> nameTable = getMeasures(".1.3.6.1.2.1.47.1.1.1.1.7."+lstindex.get(i));
				Hashtable<String,String> totalTable = getMeasures(".1.3.6.1.4.1.25506.2.6.1.1.1.1.10."+lstindex.get(i));
				Hashtable<String,String> percentageTable = getMeasures(".1.3.6.1.4.1.25506.2.6.1.1.1.1.8."+lstindex.get(i));
			
				// An empty name table for an index skips that index; the error is logged only once
				// per instance.
				if (nameTable == null || nameTable.size()==0)
				{
					if(isFirst)
					{
						logToErrorFile("Error :","HPRMemUtilTest error occured in getMeasure for targetHost:",targetHost);
						isFirst = false;
					}
					
					continue;
				}
				else
				{
					double totalvalue=0;
					double total = 0;
					double soo = 0;
					double used = 0;
					
					Enumeration enumer = nameTable.keys ();
					
					while (enumer.hasMoreElements ())
					{
						String oid = (String)enumer.nextElement ();
						String name = nameTable.get (oid);
						
						String totalstr = totalTable.get (oid);
						String percentageStr = percentageTable.get (oid);
						
						totalvalue = getDouble(totalstr);
						// Only a non-negative total is converted; the -5 placeholder is never
						// divided.
						if(totalvalue >= 0)
						{
							total = (totalvalue/bytetoMB);
						}
						double perc = getDouble(percentageStr);
						// Example: a total of 2048 MB at 25 percent gives 512 MB used and 1536 MB
						// free.
						used = (total *perc)/100;
						soo = total - used;
						ArrayList<Double> MeasureList = new ArrayList<Double>();
						MeasureList.add(new Double(total));
						MeasureList.add(new Double(used));
						MeasureList.add(new Double(soo));
						MeasureList.add(new Double(perc));
						
						System.out.println("[HPRMemUtilTest]MeasureList=====>"+MeasureList);
						// When there is more than one index, each row carries its entity name so
						// rows can be told apart; with a single index, the unnamed form is used.
						if(lstindex.size()>1)
						{
							addNewMeasure(name,MeasureList);
						}
						else
						{
							addNewMeasure(MeasureList);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty table when the SNMP run reports failure. A blank value is stored as "-5",
	 * which getDouble later parses to -5.0.
	 */
	public Hashtable<String,String> getMeasures(String oid)
	{
		boolean flag = runSnmpCmdForOid(oid);
		Hashtable<String,String> orgTable = new Hashtable();
		String str = "";
		String value = "";
		
		try
		{
			if(flag)
			{
				for(int i=0;i<lhs.length;i++)
				{
					String key = lhs[i].trim();
					
					if(rhs[i] != null && rhs[i].trim().length() > 0)
					{
						value = rhs[i].trim();
					}
					else
					{
						value = "-5";
					}
					
					orgTable.put(key,value);
				}
			}
		}
		catch(Exception ex)
		{
			logToErrorFile("Error:","HPRMemUtilTest error occured in getMeasure",ex.toString());
			ex.printStackTrace();
		}
		return orgTable;
		
	}
	
	/**
	 * Returns the right-hand values in walk order, trimmed when non-empty. Null values stay as
	 * null entries, and a failed run gives an empty list.
	 */
	public ArrayList<String> getMeasure(String oid)
	{
		boolean flag = runSnmpCmdForOid(oid);
		ArrayList<String> orgList = new ArrayList<String>();
		String str = "";
		try
		{
			if(flag)
			{
				for(int i=0;i<lhs.length;i++)
				{
					str = rhs[i];
					if(str != null && str.length() > 0)
					{
						str = str.trim();
					}
					orgList.add(str);
				}
			}
			
		}
		catch(Exception ex)
		{
			logToErrorFile("Error:","HPRMemUtilTest error occured in getMeasure",ex.toString());
			ex.printStackTrace();
		}
		
		return orgList;
	}
	
	/**
	 * Null or empty input gives -5.0. Any other non-numeric text throws NumberFormatException,
	 * which only computeMeasures' outer catch handles, and that ends the whole pass.
	 */
	public double getDouble(String str)
	{
		double doub = 0;
		if(str != null && str.length() > 0)
		{
			doub = Double.parseDouble(str);
		}
		else
		{
			doub = -5.00;
		}
		return doub;
	}
	
	/**
	 * Runs one collection pass with an empty parameter table, which computeMeasures does not read.
	 */
	public static void main(String[] args)
	{
		HPRMemUtilTest mem = new HPRMemUtilTest(args);
		mem.computeMeasures(new Hashtable());
	}
}
