/*
 * Reports the Notes attribute of each server in the domain configuration, one measurement per
 * server. computeValues must succeed first to fill data; otherwise the test is flagged as a
 * configuration error and nothing is parsed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLNotes_cf extends WebLogicConfigBase{
public WLNotes_cf(String[] args)
  {
    super(args);
    setMeasureCount(2);
    setConfigInfoTestFlag(true);     
  }
  public void computeMeasures(Hashtable params)
  {	  
      String instance = "";
      String property[] = {"Notes"};
      ArrayList data1 = new ArrayList();
      Hashtable hTable = null;
  
	  if(!computeValues()){
		  configError= true;
	      return;
	  }else{
		  try {
				
			 hTable = EgXmlConfig.getConfigList(data, "Domain>Server", property);
			 System.out.println(hTable);
			 Enumeration Keys = hTable.keys();
	          	        
	         while(Keys.hasMoreElements()) { 
				 instance = (String)Keys.nextElement();
				 data1 = (ArrayList) hTable.get(instance);
				 // Keeps the second '>'-separated token of each key, e.g. "A>B" yields "B"; a key
				 // without a second token throws NoSuchElementException, which the catch turns
				 // into configError.
				 StringTokenizer st = new StringTokenizer(instance,">");	        	  
				 st.nextToken();	        	  
				 instance = st.nextToken();
				 addNewMeasure(instance,data1);
	         }
			}
			catch (Exception ex) {
				  configError = true;
				  ex.printStackTrace();
			}
	  }

  }	
	
  public static void main(String[] args) {
    new WLNotes_cf(args).computeMeasures(new Hashtable());
  }
}
