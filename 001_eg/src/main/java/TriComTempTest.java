import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Same flow as the switch test, reading a different column of the same table, so one value per
 * matching entity index.
 */
public class TriComTempTest extends EgSnmpGenericTest
{
	// Set once the "no entity" message has been logged
	 boolean isFirst = true;    




  // Constructor : Take the SNMP parameters for the test

  	public TriComTempTest(String argv[])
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
		
	  		// Only this column differs from the switch test; the variable named cpuUsage below
	  		// holds this column's value.
	  		table2 = getMeasures(".1.3.6.1.4.1.43.45.1.10.2.6.1.1.1.1.12");
		
		
		// No entity names means no measures this poll; the info message is written once per
		// instance through isFirst.
		if(table1==null || table1.size()==0)
		{
			
		   if (isFirst==true) 
		   {
			   logToErrorFile( "Info :", "TriComTempTest No entity available for targetHost:", targetHost);	    
	   		   isFirst=false;
		   }
		   return;
		}
				
		   for(Enumeration e1 = table1.keys(); e1.hasMoreElements();)
		   {
		 	   String indx = (String) e1.nextElement();
		 			 		
				
				
				// Entities whose index is absent from the first walk are not reported.
				if(arrayList.contains(indx))
				{	
					 
		   			String entityName = (String) table1.get(indx);				   					 				   			
					String cpuUsage = (String) table2.get(indx); 
								
				   	  
						measureValue=getDouble(cpuUsage);		
						
						ArrayList MeasureList=new ArrayList();
						
						MeasureList.add(new Double(measureValue));
					
						System.out.println(entity+" MeasureList=====>"+MeasureList);
						
						// One index in the first walk gives a single unnamed measure; more than
						// one gives one measure per entity name.
						if(arrayList.size()>1)
							addNewMeasure(entityName, MeasureList);
						else
							addNewMeasure(MeasureList);
						
						}
						
		  } 
						
		
		}
		catch(Exception e)
		{
		   // Any exception, including a parse failure of a value or a null first walk, drops the
		   // rest of this poll's measures.
		   logToErrorFile("Error :","TriComTempTest Exception occured in computeMeasure for targetHost:", targetHost);							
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
 				
		isSnmpResultOK=runSnmpCmdForOid(oid);
		
		try
		{
		
			if(isSnmpResultOK) 
			{
				
				for(int i = 0;i < lhs.length; i++)
				{
					String key=lhs[i].trim();
			    	
			    	// Blank and null values become "-5", which getDouble turns into -5.0.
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
		  logToErrorFile("Error:","TriComTempTest error occured in getMeasures",e.toString());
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
				for(int i = 0;i < lhs.length; i++)
				{
					viewTable.add(rhs[i]);
				}
			}
		}
		catch(Exception e)
		{
		  logToErrorFile("Error:","TriComTempTest error occured in getMeasure",e.toString());
		  e.printStackTrace();
		} 
		
		return viewTable; 
	
	}
	
	
	// getDouble is used to return valid double value	
	
	public double getDouble(String input)
	{		
		double val;
		
	    // Null or empty maps to -5; non-numeric text throws.
	    if(input != null && input.length()>0)
	    	val=Double.parseDouble(input);
    	else
        	val=-5;
	    		
	    return val;
	    		
    } // end getDouble method
	
			


 	
 	public static void main(String[] args) 
	{
		
		TriComTempTest testObj=new TriComTempTest(args);
		Hashtable ht = new Hashtable();
		testObj.computeMeasures(ht);
		
	}


}
