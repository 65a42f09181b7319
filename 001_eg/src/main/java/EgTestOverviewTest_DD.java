import java.util.ArrayList;

class EgTestOverviewTest_DD extends EgTest_DD
{

    public boolean uploadStatus = false;

    EgTestOverviewTest ob = null;

    /* Constructor for the class */

    public EgTestOverviewTest_DD(String testName){
        super(testName);
    }


    /**
     * The key is info with its first character dropped, then trimmed; for example "xTestA "
     * becomes "TestA".
     */
    public void Total_Components_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName, String info, String msmtHost, String msmtTime,String state, EgTest test){
        //This type casting is required to access the properties of client subclass.
        ob = (EgTestOverviewTest)test;
	    String key = info.substring(1,info.length()).trim();
        // Nothing is uploaded when the tables were freed or the last computeMeasures run found no
        // usable entries.
        if(ob.ddMeasure!=null && ob.ddMeasure.size()!=0 ){
            ArrayList values = (ArrayList)ob.ddMeasure.get(key);
            if ( values == null )
                return;

            String str_temp = "";
            for ( int i =0; i <values.size(); i++){
                // The stored list must hold Strings; any other element type throws
                // ClassCastException here.
                addLine((String)(values.get(i)));
            }
            try
            {
            // A failed upload is only printed, and uploadStatus keeps whatever value it had
            // before.
            uploadStatus = super.uploadResults(methodName,measureName,reportingName,portNo,siteName, info, msmtHost, msmtTime,state);
            }
            catch(Exception ex)
            {
            ex.printStackTrace();
            }
            
        }

    }

    /**
     * Uploads the single maximum-time detail line stored for this test, using the same key rule.
     */
    public void Test_Max_Freq_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName, String info, String msmtHost, String msmtTime,String state, EgTest test){
        //This type casting is required to access the properties of client subclass.
        ob = (EgTestOverviewTest)test;
	    String key = info.substring(1,info.length()).trim();
        if(ob.maxTimeddMeasure!=null && ob.maxTimeddMeasure.size()!=0 ){
            String value = (String)ob.maxTimeddMeasure.get(key);
            if ( value == null )
                return;
            addLine(value);
            try
            {
            uploadStatus = super.uploadResults(methodName,measureName,reportingName,portNo,siteName, info, msmtHost, msmtTime,state);
            }
            catch(Exception ex)
            {
            ex.printStackTrace();
            }
        
        }
        
    }



}
