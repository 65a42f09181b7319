/*
 * Collects two measures, a source code and a status code, for each named power entity over SNMP.
 * computeMeasures walks one OID for a list of index values, then walks a name column and two value
 * columns suffixed with each index. Rows are joined by the key that getMeasures builds from the
 * trimmed left-hand strings. Values pass through getDouble, with -5 for anything missing. Rows are
 * reported by name only when more than one index exists.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HPRPwrSupplyTest extends EgSnmpGenericTest
{
	/**
	 * Set to false after the first empty-name log entry, so that later empty indexes stay silent
	 * for this instance.
	 */
	boolean isFirst = true;
	
	public HPRPwrSupplyTest (String[] args)
	{
		super(args);
		// Two values per row: the source first, then the status.
		setMeasureCount(2);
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
				Hashtable<String,String> nameTable = getMeasures(".1.3.6.1.2.1.47.1.1.1.1.7."+lstindex.get(i));
				// A key that the name table has but sourceTable or statusTable lacks reads as
				// null, and getDouble then reports it as -5.
				Hashtable<String,String> sourceTable = getMeasures(".1.3.6.1.4.1.25506.2.6.1.3.1.1.2."+lstindex.get(i));
				Hashtable<String,String> statusTable = getMeasures(".1.3.6.1.4.1.25506.2.6.1.3.1.1.3."+lstindex.get(i));
			
				// A missing name table skips this index; the log line is written once per
				// instance.
				if (nameTable == null || nameTable.size()==0)
				{
					if(isFirst)
					{
						logToErrorFile("Info :","HPRPwrSupplyTest error occured in getMeasure for targetHost:",targetHost);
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
						
						String sourceStr = sourceTable.get (oid);
						String statusStr = statusTable.get (oid);
						
						// Codes are kept as doubles, not decoded; "3", for example, becomes 3.0.
						double source = getDouble(sourceStr);
						double status = getDouble(statusStr);
						
						ArrayList<Double> MeasureList = new ArrayList<Double>();
						MeasureList.add(new Double(source));
						MeasureList.add(new Double(status));
						System.out.println("[HPRPwrSupplyTest]MeasureList=====>"+MeasureList);
						// With one index, rows are added without a name; with several, the entity
						// name separates them.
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
	 * Builds a key-to-value table from the latest walk, with blank values stored as "-5". A failed
	 * run returns an empty table.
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
			logToErrorFile("Error:","HPRPwrSupplyTest error occured in getMeasure",ex.toString());
			ex.printStackTrace();
		}
		return orgTable;
		
	}
	
	/**
	 * Lists the right-hand values of the walk in order, trimming only non-empty ones. This list
	 * supplies the index suffixes that computeMeasures uses.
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
			logToErrorFile("Error:","HPRPwrSupplyTest error occured in getMeasure",ex.toString());
			ex.printStackTrace();
		}
		
		return orgList;
	}
	
	/**
	 * Null or empty input gives -5.0. Non-numeric text throws, which aborts computeMeasures
	 * through its outer catch.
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
	 * Runs one pass with an empty parameter table.
	 */
	public static void main(String[] args)
	{
		HPRPwrSupplyTest pwr = new HPRPwrSupplyTest(args);
		pwr.computeMeasures(new Hashtable());
	}
	}
