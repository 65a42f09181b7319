/*
 * Reports one voltage value for each named entity from an SNMP agent. computeMeasures walks one
 * OID for a list of index values, then walks a name column and a voltage column suffixed with each
 * index. getMeasures turns each walk into a table keyed by trimmed left-hand strings, and the
 * voltage for each name key is found by that same key. Values go through getDouble, with -5
 * standing for a missing reading. A name is attached to a row only when more than one index
 * exists.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HPRVoltageTest extends EgSnmpGenericTest
{
	/**
	 * Cleared after the first empty-name log entry, so each instance logs that case once.
	 */
	boolean isFirst = true;
	
	public HPRVoltageTest (String[] args)
	{
		super(args);
		// Each row carries a single value, the voltage.
		setMeasureCount(1);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isDynamicInfoTest = true;
	}
	
	public void computeMeasures (Hashtable parameters)
	{
		try
		{
			// Each entry in this list becomes the suffix for the two walks below; an empty list
			// means no rows are added.
			ArrayList<String> lstindex = getMeasure(".1.3.6.1.4.1.25506.2.3.1.3.3.1.2");
			for(int i=0;i<lstindex.size();i++)
			{
				Hashtable<String,String> nameTable = getMeasures(".1.3.6.1.2.1.47.1.1.1.1.7."+lstindex.get(i));
				// A name key that voltageTable lacks reads as null, and getDouble maps it to -5.
				Hashtable<String,String> voltageTable = getMeasures(".1.3.6.1.4.1.25506.2.6.1.1.1.1.14."+lstindex.get(i));
			
				// An empty name table for an index skips that index; the log entry is written
				// only once per instance.
				if (nameTable == null || nameTable.size()==0)
				{
					if(isFirst)
					{
						logToErrorFile("Info :","HPRVoltageTest error occured in getMeasure for targetHost:",targetHost);
						isFirst = false;
					}
					
					continue;
				}
				else
				{
					Enumeration enumer = nameTable.keys ();
					
					while (enumer.hasMoreElements ())
					{
						String oid = (String)enumer.nextElement ();
						String name = nameTable.get (oid);
						
						String voltageStr = voltageTable.get (oid);
						
						
						// The reading is reported as received, with no unit conversion; "12" gives
						// 12.0.
						double voltage = getDouble(voltageStr);
						
						ArrayList<Double> MeasureList = new ArrayList<Double>();
						MeasureList.add(new Double(voltage));
						
						System.out.println("[HPRVoltageTest]MeasureList=====>"+MeasureList);
						// One index gives unnamed rows; two or more give rows named after each
						// entity.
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
	 * Blank values become "-5" and keys are trimmed. A failed run returns an empty table.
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
			logToErrorFile("Error:","HPRVoltageTest error occured in getMeasure",ex.toString());
			ex.printStackTrace();
		}
		return orgTable;
		
	}
	
	/**
	 * Returns the walk's right-hand values in order, trimmed when non-empty; null entries are
	 * kept.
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
			logToErrorFile("Error:","HPRVoltageTest error occured in getMeasure",ex.toString());
			ex.printStackTrace();
		}
		
		return orgList;
	}
	
	/**
	 * Null or empty input gives -5.0. Non-numeric text throws, and computeMeasures' outer catch
	 * then ends the pass.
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
	
	public static void main(String[] args)
	{
		// Runs one pass with an empty parameter table.
		HPRVoltageTest vol = new HPRVoltageTest(args);
		vol.computeMeasures(new Hashtable());
	}
}
