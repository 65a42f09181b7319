/*
 * Builds the detailed-diagnosis table for the bean measures and uploads it. The text after the
 * first infoFieldSeparator in info selects the stored rows returned by getMeasuresForDD. Each
 * comma-separated row is kept only if some field after the first is neither 0.0 nor starts with
 * -5. Kept rows are rewritten with findAndReplace, added with addLine, and uploaded together once.
 */
import java.util.StringTokenizer;
import java.util.Vector;

public class SapWasBeanTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    public SapWasBeanTest_DD(String testName) {
        super(testName);
    }


    public void Bean_creations_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest szTest) {
        SapWasBeanTest m_test = (SapWasBeanTest) szTest;

        // Without the separator there is nothing to select, so nothing is uploaded.
        int pos = info.indexOf(EgConfigInfo.infoFieldSeparator);
        if( pos < 0) {
            return;
        }
        Vector vAppData = m_test.getMeasuresForDD(info.substring(pos+1));

        if(vAppData != null && vAppData.size() >0)
        {
            String measure = null;


            for(int i=0; i<vAppData.size();i++)
            {
                measure = (String)vAppData.get(i);
                StringTokenizer st = new StringTokenizer(measure,",");
                if(st.countTokens() >= 2)
                {
                    st.nextToken();
                    boolean blnNonZero = false;
                    // Making sure that some measure is non zero else do not show
                    while(st.hasMoreTokens())
                    {

                        String token = st.nextToken();
                        // Example: "X,0.0,-5.0,3.0" is kept because of 3.0, while "X,0.0,-5.0" is
                        // dropped.
                        if(!token.equals("0.0") && !token.startsWith("-5"))
                        {
                            blnNonZero = true;
                            break;
                        }
                    }
                    if(blnNonZero)
                    {

                        measure = findAndReplace(measure,",",fieldSep);
                        // Turns the -5 placeholder for unavailable values into a dash before the
                        // row is added.
                        measure = findAndReplace(measure,"-5.0","-");

                        addLine(measure);
                    }
                }

            }

            try
            {
                // Runs only when rows were returned, even if every row was filtered out; an upload
                // failure is only logged.
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                if(uploadStatus)
                {

                }
            }
            catch(Exception ex)
            {
                logToErrorFile("Error","Exception while uploading");
                
            }
        }

    }
}
