/*
 * Uploads the detail lines for one datafile. The key is taken from the measurement descriptor, and
 * the matching lines from the test's ht_DD are added before a single upload.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraCrptBlkTest_DD extends EgTest_DD
{
	
    boolean uploadStatus=false;
	
    public OraCrptBlkTest_DD(String name){
        super(name);
    }
    /**
     * Returns without uploading when ht_DD is empty or holds nothing for the key. If info has no
     * "+", indexOf gives -1, so the whole trimmed info becomes the key.
     */
    public void Unique_file_count_dd(String methodName, String measureName, String targetHost,String reportingName,String portNo, String siteName, String info, String msmtHost, String msmtTime,String state,EgTest abstractTest){
    
     OraCrptBlkTest ciTest = (OraCrptBlkTest)abstractTest;

    if ( ciTest.ht_DD == null  || ciTest.ht_DD.size() == 0) return;
    // the data file name follows the "+" in the descriptor
    String fileKey = info.substring(info.indexOf("+") + 1, info.length()).trim();//No i18n
    ArrayList details_dd_list = (ArrayList)ciTest.ht_DD.get(fileKey);
    if(details_dd_list == null || details_dd_list.size() ==0) return;
	for(int i1 = 0; i1 < details_dd_list.size();i1++)
    {
		String dd_str = (String)details_dd_list.get(i1);
		addLine(dd_str);
    }
    // One upload covers all the lines added above. A failure is logged and not rethrown.
    try {
        uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName, info,msmtHost ,msmtTime,state);
        if(uploadStatus) ;  
    }
    catch (Exception ex) { ex.printStackTrace();logToErrorFile("Error","Exception while uploading");  }//No I18N   
  }
}
