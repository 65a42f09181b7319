/*
 * Reports HTTP protocol settings of each server in the domain configuration, one measurement per
 * server holding the five listed property values. A failed computeValues sets configError and
 * skips parsing.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLProtocolHTTP_cf extends WebLogicConfigBase{
public WLProtocolHTTP_cf(String[] args)
  {
    super(args);
    setMeasureCount(6);
    setConfigInfoTestFlag(true);     
  }
  public void computeMeasures(Hashtable params)
  {
      String instance = "";
      String property[] = {"DefaultServerName","HttpsKeepAliveSecs","KeepAliveSecs","MaxPostSize","PostTimeoutSecs"};
      ArrayList data1 = new ArrayList();
      Hashtable hTable = null;

	  if(!computeValues()){
		  configError= true;
	      return;
	  }else{
		  try {

				hTable = EgXmlConfig.getConfigList(data, "Domain>Server", property);

				Enumeration Keys = hTable.keys();

				while(Keys.hasMoreElements()) {
					instance = (String)Keys.nextElement();
					data1 = (ArrayList) hTable.get(instance);

					// The server name is the second '>'-separated token of the key, e.g. "A>B>C"
					// gives "B"; a key with one token throws and sets configError.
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
    new WLProtocolHTTP_cf(args).computeMeasures(new Hashtable());
  }
}
