/*
 * Reports COM protocol settings of WebLogic servers, one measurement per instance. With no server
 * name (null or "none") it loads the COM nodes for all servers through xmlConfig and uses each
 * table key as the instance name. Otherwise it reads the single server's data and names the
 * instance by the key's third '>' token. A failed computeValues in either branch sets configError
 * and returns with no measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLProtocolCOM_cf extends WebLogicConfigBase{
public WLProtocolCOM_cf(String[] args)
  {
    super(args);
    setMeasureCount(7);
    setConfigInfoTestFlag(true);
  }
  public void computeMeasures(Hashtable params)
  {	  
      String instance = "";
      String property[] = {"Name","NTAuthHost","NativeModeEnabled","MemoryLoggingEnabled","PrefetchEnums","ApartmentThreaded"};    
      ArrayList data1 = new ArrayList();
      Hashtable hTable = null;
      
	  try {
		  if(strServerName == null || "none".equalsIgnoreCase(strServerName)){
			  if(!computeValues(true)) {
				  configError = true;
				   return;
			  }
			  
			  String requiredNodes[] = { "Domain>Server>COM"};			  	   
			  xmlConfig.setRequired(requiredNodes);	   
			  // Here instance only serves as the argument to getDataAll; the loop below overwrites
			  // it with each key.
			  instance = "COM";
			  String strDefaultLogic = xmlConfig.getDataAll(instance);
			  
			  hTable = EgXmlConfig.getConfigListAll(strDefaultLogic, "Domain>Server>COM", property);
			    
				Enumeration Keys = hTable.keys();
	         	        
	          while(Keys.hasMoreElements()) { 
					instance = (String)Keys.nextElement();

					data1 = (ArrayList) hTable.get(instance);		
														
					addNewMeasure(instance,data1);
	          }		 
		  }else{
			  if(!computeValues(false)) {
				  configError = true;
				  return;
			  } 
					
			  hTable= EgXmlConfig.getConfigList(data, "Domain>Server>COM",property);
			         
			  Enumeration Keys = hTable.keys();
	         	        
	          while(Keys.hasMoreElements()) { 
					instance = (String)Keys.nextElement();
					data1 = (ArrayList) hTable.get(instance);		
					// Skips two tokens and keeps the third, e.g. key "A>B>C" yields "C"; a key
					// with fewer tokens throws and is caught as a configuration error.
					StringTokenizer st = new StringTokenizer(instance,">");	        	  
					st.nextToken();
					st.nextToken();
					instance = st.nextToken();		
					addNewMeasure(instance,data1);		 
	          }	  			 
		  }            
	}
	catch (Exception ex) {
	  	configError = true;
	  	ex.printStackTrace();
	}
  }
  public static void main(String[] args) {
    new WLProtocolCOM_cf(args).computeMeasures(new Hashtable());
  }
}
