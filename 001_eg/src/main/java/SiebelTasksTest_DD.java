import java.util.ArrayList;

public class SiebelTasksTest_DD extends EgTest_DD {

  boolean uploadStatus = false;
       
	public SiebelTasksTest_DD(String id)
	{
	    super(id);	   
	   
	}
	
	/* This function is invoked once per info instance.
	 * Corresponding column information is passed as arguments */
	public void No_of_running_tasks_dd( String source,
                           	  		   String RefColName,
                                               String colValue,
                                               String classAtn,
                                               String eu,
                                               String el,
                                               String    qualified_attribute_name,
                                               String rt,
                                               String  qualified_element_name,        
                                               String instance_name,
                                               EgTest egtest)
	{
		String colName = "";
		if (qualified_attribute_name.startsWith("+")) {
            colName = qualified_attribute_name.substring(1);
        } else {
            colName = qualified_attribute_name;
        }
		 try {
	  SiebelTasksTest oraObj = (SiebelTasksTest)egtest;
	  
	  
	  if (oraObj.ht_RunningTasks != null && oraObj.ht_RunningTasks.size() > 0) {
          ArrayList ht = (ArrayList)oraObj.ht_RunningTasks.get(colName);
          if (ht == null) return;
      	for (int i=0; i < ht.size(); i++)
    		addLine((String)ht.get(i)); // always add data line to data table
		
		this.uploadStatus = uploadResults(source, RefColName, classAtn, eu, el, "+" + colName, rt, qualified_element_name, instance_name);
	    
	 
	    if (this.uploadStatus)
	      return;
	  }
       }
	 
	  catch (Exception e) {
      e.printStackTrace();
    }
	 
	    
	

} //close the method
	
	public void No_of_completed_tasks_dd( String source,
             String RefColName,
             String colValue,
             String classAtn,
             String eu,
             String el,
             String    qualified_attribute_name,
             String rt,
             String  qualified_element_name,        
             String instance_name,
             EgTest egtest)
{
String colName = "";
if (qualified_attribute_name.startsWith("+")) {
 colName = qualified_attribute_name.substring(1);
} else {
 colName = qualified_attribute_name;
}
try {
SiebelTasksTest oraObj = (SiebelTasksTest)egtest;
if (oraObj.ht_CompletedTasks != null && oraObj.ht_CompletedTasks.size() > 0) {
    ArrayList ht = (ArrayList)oraObj.ht_CompletedTasks.get(colName);
    if (ht == null) return;
	for (int i=0; i < ht.size(); i++)
		addLine((String)ht.get(i)); // always add data line to data table

	this.uploadStatus = uploadResults(source, RefColName, classAtn, eu, el, "+" + colName, rt, qualified_element_name, instance_name);
	
	
 if (this.uploadStatus)
   return;	
}
}

catch (Exception e) {
e.printStackTrace();
}




} //close the method

	public void No_of_errorcompleted_tasks_dd( String source,
             String RefColName,
             String colValue,
             String classAtn,
             String eu,
             String el,
             String    qualified_attribute_name,
             String rt,
             String  qualified_element_name,        
             String instance_name,
             EgTest egtest)
{
String colName = "";
if (qualified_attribute_name.startsWith("+")) {
 colName = qualified_attribute_name.substring(1);
} else {
 colName = qualified_attribute_name;
}
try {
SiebelTasksTest oraObj = (SiebelTasksTest)egtest;
if (oraObj.ht_CompletedErrorTasks != null && oraObj.ht_CompletedErrorTasks.size() > 0) {
    ArrayList ht = (ArrayList)oraObj.ht_CompletedErrorTasks.get(colName);
    if (ht == null) return;
	for (int i=0; i < ht.size(); i++)
		addLine((String)ht.get(i)); // always add data line to data table

	this.uploadStatus = uploadResults(source, RefColName, classAtn, eu, el, "+" + colName, rt, qualified_element_name, instance_name);
 if (this.uploadStatus)
   return;	
}
}

catch (Exception e) {
e.printStackTrace();
}




} //close the method

}
