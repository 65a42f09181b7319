/*
 * Reads seven columns of a virtual-disk table over SNMP, one getMeasure call per column, and joins
 * them by row index into one six-value measure row per disk, keyed by the value in the name
 * column. getMeasure turns the lhs/rhs arrays filled by runSnmpCmdForOid into an index-to-value
 * table. computeMeasures then replaces blank cells with -5, parses them and hands each row to
 * addNewMeasure. If the name column comes back empty, the poll ends with no measures, and isFirst
 * limits the error log to the first such poll.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxVDiskTest extends EgSnmpGenericTest
{
	/**
	 * Set to false once the first empty poll is logged, so later empty polls of this instance
	 * return without logging.
	 */
	boolean isFirst=true;
	public VrtxVDiskTest(String test[])
	{		
		super(test);
		// Six matches the number of values added to each row below.
		setMeasureCount(6);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");		
		isNewDynamicInfoTest=true;
		
	}

	public void computeMeasures(Hashtable params)
	{
		
		try
		{
			//Virtual Disk Name
			String oid=".1.3.6.1.4.1.674.10892.5.5.1.20.140.1.1.36";
			Hashtable virtualDiskNames=getMeasure(oid);
			
			//Corresponding Virtual Disk Status
			oid=".1.3.6.1.4.1.674.10892.5.5.1.20.140.1.1.20";
			Hashtable virtualDiskStatus=getMeasure(oid);
			
			//Corresponding Virtual Disk Capacity
			oid=".1.3.6.1.4.1.674.10892.5.5.1.20.140.1.1.4";
			Hashtable virtualDiskCapacity=getMeasure(oid);
			
			//Corresponding Virtual Disk Layout
			oid=".1.3.6.1.4.1.674.10892.5.5.1.20.140.1.1.6";
			Hashtable virtualDiskLayout=getMeasure(oid);
			
			//Corresponding Virtual Disk Controller Id
			oid=".1.3.6.1.4.1.674.10892.5.5.1.20.140.1.1.14";
			Hashtable virtualDiskControllerId=getMeasure(oid);
			
			//Corresponding Virtual Disk Write Policy
			oid=".1.3.6.1.4.1.674.10892.5.5.1.20.140.1.1.11";
			Hashtable virtualDiskWritePolicy=getMeasure(oid);
			
			//Corresponding Virtual Disk Read Policy
			oid=".1.3.6.1.4.1.674.10892.5.5.1.20.140.1.1.10";
			Hashtable virtualDiskReadPolicy=getMeasure(oid);
			
			// Only the name column is tested. A failed or empty walk of any other column just
			// makes its cells null, and the checks below turn those into -5.
			if(virtualDiskNames==null||virtualDiskNames.size()==0)
			{
				if(isFirst)
				{
					logToErrorFile("Error :","VrtxVDiskTest error occured in getMeasure for targetHost:",targetHost);
					isFirst=false;
				}
				return;
			}

			// Each key is a row index, and the same index is looked up in every other column, so a
			// row missing from a column gets null there.
			for (Enumeration physicalDiskNameEnum = virtualDiskNames.keys(); physicalDiskNameEnum.hasMoreElements();)
			{
				String indexValue=(String)physicalDiskNameEnum.nextElement();
				String diskName= (String)virtualDiskNames.get(indexValue);
				String rStatus = (String)virtualDiskStatus.get(indexValue);
				String cCapacity   = (String)virtualDiskCapacity.get(indexValue);
				String layout =    (String)virtualDiskLayout.get(indexValue);
				String controllerId = (String)virtualDiskControllerId.get(indexValue);
				String writePolicy     = (String)virtualDiskWritePolicy.get(indexValue);
				String readPolicy     = (String)virtualDiskReadPolicy.get(indexValue);
				
				// Blank or absent cells become "-5" so that new Double below always gets a string.
				// For example, a row with no status reports -5.0 as its first measure.
				if (rStatus == null || rStatus.trim().length() == 0) 
				{
					rStatus = "-5";
				}
				if (cCapacity == null || cCapacity.trim().length() == 0) 
				{
					cCapacity = "-5";
				}
				if (layout == null || layout.trim().length() == 0) 
				{
					layout = "-5";
				}
				if (controllerId == null || controllerId.trim().length() == 0) 
				{
					controllerId = "-5";
				}
				if (writePolicy == null || writePolicy.trim().length() == 0) 
				{
					writePolicy = "-5";
				}
				if (readPolicy == null || readPolicy.trim().length() == 0) 
				{
					readPolicy = "-5";
				}

				double doubleCCapacityMB = getDoubleValue(layout);
				
				//scaled down by 1024
				if(doubleCCapacityMB>0)
				    doubleCCapacityMB = doubleCCapacityMB / (1024);

                                //a reported value of 3 is stored as zero
				if(cCapacity.trim().equalsIgnoreCase("3"))
					cCapacity="0";


				ArrayList measureList = new ArrayList();
				// new Double throws NumberFormatException for a non-numeric cell. The catch below
				// then ends the loop, so rows later in the enumeration get no measures this poll.
				measureList.add(new Double(rStatus));
				measureList.add(new Double(cCapacity));
				measureList.add(new Double(doubleCCapacityMB));	
				measureList.add(new Double(controllerId));
				measureList.add(new Double(writePolicy)); 
				measureList.add(new Double(readPolicy));
		
				addNewMeasure(diskName, measureList);
			}
		
		}		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Maps each left-hand key to its right-hand value and drops keys that start with ".". A failed
	 * call returns an empty table, never null. An exception part-way returns the pairs stored so
	 * far.
	 */
	public Hashtable getMeasure(String outStr)
	{
		boolean result=runSnmpCmdForOid(outStr);
		Hashtable rhsKeyValue = new Hashtable();
		String key="";
		String value="";
		
		try
		{
			if(result)
			{
				for(int i =0; i<lhs.length; i++)
				{
					if(!lhs[i].startsWith("."))
					{
					key = lhs[i];
					value = rhs[i];
					rhsKeyValue.put(key,value);
					}
				}
			}
		}
		catch (Exception e) 
		{
			logToErrorFile("Error :","VrtxVDiskTest error occured in getMeasure",e.toString());
			e.printStackTrace();
		}
		return rhsKeyValue;
	}

	/**
	 * Returns -5 when the string does not parse, after printing the exception. For example, "2048"
	 * gives 2048.0 and "abc" gives -5.0.
	 */
	private double getDoubleValue(String value) 
	{
		double doubleValue = -5;
		try
		{
			doubleValue = Double.parseDouble(value);
		}
		catch(Exception e)
		{
			System.out.println("Exception in getDoubleValueMethod:"+e);
			e.printStackTrace();
		}
		return doubleValue;
    }

	}
