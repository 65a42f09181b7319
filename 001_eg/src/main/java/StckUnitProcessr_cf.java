/*
 * Collects per-processor SNMP table data on each run. Three columns are fetched as index-to-value
 * tables. The type column is mapped to a readable name that becomes the row key, and the two
 * memory columns become the row's values with an " MB" suffix. getMeasures turns one column into a
 * Hashtable keyed by lhs entries, and getType maps numeric type codes to names. isFirst persists
 * across runs, so the missing-data notice is written to the error log only once per instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class StckUnitProcessr_cf extends EgSnmpGenericTest
{
	boolean isFirst=true;
	public StckUnitProcessr_cf(String[] args)
	{
		super(args);
	
         setMeasureCount(3);
		
		  setConfigInfoTestFlag(true);
		  
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		        isNewDynamicInfoTest=true;
	}

	/**
	 * Rows are keyed by processor type name; a repeated or unknown (empty) name gets the row index
	 * appended so that each row keeps its own key.
	 */
	public void computeMeasures(Hashtable params)
	{
		try
		{
			//SNMP OID list.
			Hashtable unitprocessorTypeList = getMeasures( ".1.3.6.1.4.1.6027.3.19.1.2.6.1.1");
			Hashtable unitprocessormemoryAsizeList = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.6.1.3");
			Hashtable unitprocessormemoryBsizeList = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.6.1.4");
						
					// An empty type column ends the run with no rows; the other columns are not
					// checked.
					if(unitprocessorTypeList == null || unitprocessorTypeList.size() == 0) 
						{
                                                    if(isFirst)
							{
							logToErrorFile("Info :","StckUnitProcessr_cf error occured in getMeasure for targetHost:",targetHost);
							isFirst = false;
							}
							return;
						}


			Enumeration enumKeys = unitprocessorTypeList.keys();
			String unitKey;
			ArrayList al;
			Hashtable usedKeys = new Hashtable();
			
			while(enumKeys.hasMoreElements())
			{

			
			String unitprocessorindex = (String)enumKeys.nextElement();
			String unitprocessorTypelist = (String)unitprocessorTypeList.get(unitprocessorindex);
			// A non-numeric type, such as the "-" placeholder, makes getType throw; the catch
			// below logs it, and rows not yet added are skipped.
			String unitprocessorTypename = getType(unitprocessorTypelist);
			String unitprocessorMemA = (String)unitprocessormemoryAsizeList.get(unitprocessorindex);
			unitprocessorMemA=unitprocessorMemA+" MB";
			String unitprocessorMemB = (String)unitprocessormemoryBsizeList.get(unitprocessorindex);
			unitprocessorMemB=unitprocessorMemB+" MB";
			

				
			unitKey = unitprocessorTypename;
			// Keys depend on enumeration order: if indexes 1 and 2 are both type 1, whichever
			// comes first is "Control Processor" and the other becomes "Control
			// Processor_<index>". An unknown type gives "_<index>".
			if(unitKey.length() == 0 || usedKeys.containsKey(unitKey)) unitKey = unitKey + "_" + unitprocessorindex;
			usedKeys.put(unitKey, unitKey);

				al = new ArrayList();
				
				al.add(unitprocessorMemA);
				al.add(unitprocessorMemB);
				
		
				addNewMeasure(unitKey, al);

			
			}//while
		}//try
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	//This takes OID and returns its value
	public Hashtable getMeasures(String oid)
	{
		boolean error = runSnmpCmdForOid(oid);
		Hashtable result = new Hashtable();
		String oidKey = "";
		String oidVal = "";

		try
		{
			if(error)
			{
				for(int i = 0; i < lhs.length; i++)
				{
					oidKey = lhs[i];		//get index.
					oidVal = rhs[i];            //get value.

					// Empty or null values are stored as "-", so every returned index has a value.
					if(oidVal != null && oidVal.length() > 0) result.put(oidKey, oidVal);
					else result.put(oidKey, "-");
				}//for
			}//if
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}//getMeasures

public String getType(String type)
	{
// Codes 1 to 6 map to names; any other number returns an empty string.
int typeId=Integer.parseInt(type);
	String unitprocessorTypename="";
    
	switch(typeId)
	{
        case 1  : unitprocessorTypename ="Control Processor"; 
		  break; 
        case 2  :  unitprocessorTypename ="Routing Processor1";  
		  break; 
        case 3  :  unitprocessorTypename ="Routing Processor2";  
		  break; 
		case 4  :  unitprocessorTypename ="Linecard Processor";    
		  break; 
		   case 5  : unitprocessorTypename ="Rpm Processor";    
		  break; 
		   case 6  :  unitprocessorTypename ="Routing Processor";    
		  break; 
        }
		return unitprocessorTypename;
	}

	//Runs the test once from the command line.
	public static void main(String args[])
	{
		StckUnitProcessr_cf test = new StckUnitProcessr_cf(args);
		test.computeMeasures(new Hashtable());
	}//main
}
