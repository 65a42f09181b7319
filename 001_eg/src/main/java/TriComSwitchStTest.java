import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Polls one walk of index values and two tables keyed by entity index, and reports one measure per
 * entity whose index appears in the first walk.
 */
public class TriComSwitchStTest extends EgSnmpGenericTest
{
	// Set once the "no entity" message has been logged
	 boolean isFirst = true;    




  // Constructor : Take the SNMP parameters for the test

  	public TriComSwitchStTest(String argv[])
	{   	
		super(argv);
	
    	setMeasureCount(1);

    	snmpPortNo = getValueForParam("snmpPort");
    	snmpVersion = getValueForParam("snmpVersion");
    	community = getValueForParam("snmpCommunity");
    	isDynamicInfoTest=true;
	
	}
	
	
	
	public void computeMeasures(Hashtable ht) 
	{
			 	

		try
		{
			ArrayList arrayList = null; 
			Hashtable table1 = null;
			Hashtable table2 = null;
		  	double measureValue;
		  
		  	arrayList = getMeasure(".1.3.6.1.4.1.43.45.1.5.25.19.1.3.3.1.2");
						
	  		table1 = getMeasures(".1.3.6.1.2.1.47.1.1.1.1.7");
		
	  		table2 = getMeasures(".1.3.6.1.4.1.43.45.1.10.2.6.1.1.1.1.3");
		
		
		  	// An empty or null name table ends the poll with no measures; the info line is logged
		  	// only on the first such poll, so a host that stays empty writes it once per instance.
		  	if(table1==null || table1.size()==0)
		  	{
		  		if (isFirst==true) 
			  	{
			 		logToErrorFile( "Info :", "TriComSwitchStTest No entity available for targetHost:", targetHost);	
					isFirst=false;
			  	}
				return;
		  	}
				
		  	for(Enumeration e1 = table1.keys(); e1.hasMoreElements();)
	   	  	{		 	
			 	String indx = (String) e1.nextElement();
			 						 			
				// Only indexes that occur as values of the first walk are reported. An index
				// missing there is skipped even if it has a name and a value.
				if(arrayList.contains(indx))
				{	
					 
		   			String entityName = (String) table1.get(indx);				   					 				   			
					// A null here means the value table has no row for this index. getDouble then
					// returns -5, so the measure becomes -5 and not an error.
					String cpuUsage = (String) table2.get(indx); 							
				  
					measureValue=getDouble(cpuUsage);		
					
					ArrayList MeasureList=new ArrayList();
					
					MeasureList.add(new Double(measureValue));
				
					System.out.println(entity+" MeasureList=====>"+MeasureList);
					
					// With more than one index in the first walk, each measure is keyed by entity
					// name; with exactly one, a single unnamed measure is added.
					if(arrayList.size()>1)
						addNewMeasure(entityName, MeasureList);
					else
						addNewMeasure(MeasureList);
						
				}
				
			 }	
						
			
		}
		catch(Exception e)
		{
		  	logToErrorFile("Error:","TriComSwitchStTest Exception occured in computeMeasure",e.toString());
		  	e.printStackTrace();
		} 
		 
	
	}
	
		
	
	
	// getMeasures method is called for the snmp get table method
	
	// This has the following parameters
	//
	//	oid 	oids for which snmp get is be performed
	//
	//  return
	//	Hashtable	of the value fetched from the snmpget
	
	
	public Hashtable getMeasures( String oid) 
	{
		String errorMessge = "";
		String errorCode = "";
		String measureValue;
		
		boolean isSnmpResultOK;	
		Hashtable hashTable = new Hashtable();
 				
		// lhs and rhs are read only when the command reports success; otherwise the returned table
		// is empty, never null.
		isSnmpResultOK=runSnmpCmdForOid(oid);
		
		try
		{
		
			if(isSnmpResultOK) 
			{
				
				for(int i = 0;i < lhs.length; i++)
				{
					String key=lhs[i].trim();
			    	
			    	// Blank or null values are stored as "-5", so callers see the same marker that
			    	// getDouble gives for missing input.
			    	if(rhs[i]!=null && rhs[i].trim().length() > 0)
			    		measureValue = rhs[i].trim();
					else
						measureValue="-5";
	    			
					hashTable.put(key,measureValue);
				}
			}
		}
		catch(Exception e)
		{
		  logToErrorFile("Error:","TriComSwitchStTest error occured in getMeasures",e.toString());
		  e.printStackTrace();
		} 	
		
		return hashTable; 
	}
	
	
	
	// getMeasure method is called for the snmp get method
	
	// This has the following parameters
	//
	//	oid 	oid for which snmp get is be performed
	//
	//  return
	//	viewTable	ArrayList of the value fetched from the snmpget
	
	public ArrayList getMeasure( String oid)
	{
		String errorMessge = "";
		boolean isSnmpResultOK;	
		ArrayList viewTable = new ArrayList();
		isSnmpResultOK=runSnmpCmdForOid(oid);
		
		try
		{
			if(isSnmpResultOK) 
			{
				// Values are appended in walk order and may include null; contains() on this list
				// matches keys by string equality.
				for(int i = 0;i < lhs.length; i++)
				{
					viewTable.add(rhs[i]);
				}
			}
		}
		catch(Exception e)
		{
		  logToErrorFile("Error:","TriComSwitchStTest error occured in getMeasure",e.toString());
		  e.printStackTrace();
		} 
		
		return viewTable; 
	
	}
	
	
	// getDouble is used to return valid double value	
	
	public double getDouble(String input)
	{		
		double val;
		
	    // An empty or null input gives -5. Any other text that is not a number throws
	    // NumberFormatException, which computeMeasures catches, ending the whole poll.
	    if(input != null && input.length()>0)
	    	val=Double.parseDouble(input);
    	else
        	val=-5;
	    		
	    return val;
	    		
    } // end getDouble method
	
			


 	
 	public static void main(String[] args) 
	{
		
		TriComSwitchStTest testObj=new TriComSwitchStTest(args);
		Hashtable ht = new Hashtable();
		testObj.computeMeasures(ht);
		
	}


}
