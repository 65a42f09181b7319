import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Dynamic discovery class for the AS400 job check test.
 * Holds methods for uploading category specific results to the EG Web server
 *
 */


public class AS400ChkJobTest_DD
        extends EgTest_DD {

    boolean uploadStatus = false;

    public AS400ChkJobTest_DD(String testName) {
        super(testName);
    }

    /**
     * Uploads the details of the jobs with the highest CPU usage for a pattern.
     *
     * @param info         pattern name, prefixed with "+"
     * @param objTest           the AS400ChkJobTest that collected the job details
     */
    public void CPU_used_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest objTest) {
        try {
            AS400ChkJobTest jbTest = (AS400ChkJobTest) objTest;

            // Takes the text after the first "+". With no "+", indexOf returns -1 and the whole
            // string is used.
            String pattern = info.substring(info.indexOf("+") + 1);
            Hashtable intTbl = (Hashtable) jbTest.patternHash.get(pattern);

            if (null == intTbl || intTbl.size() == 0) { // No data to upload return back.
                return;
            }

            // Caps the rows at jobPref. For example, 25 jobs with jobPref 10 upload the top 10 by
            // CPU.
            int hashSize = jbTest.jobPref;

            // collect the CPU used keys
            Vector vector = new Vector();
            Enumeration enumeration = intTbl.keys();
            while (enumeration.hasMoreElements()) {

                vector.add(enumeration.nextElement());
            }
            // Sort and then reverse gives descending CPU seconds, so the heaviest jobs come first.
            Collections.sort(vector);
            Collections.reverse(vector);
            int k = 0;
            if (vector.size() < hashSize) {
                hashSize = vector.size();
            }
            while (k < hashSize) {
                Object key = vector.get(k);

                ArrayList ddList = (ArrayList) intTbl.get(key);
                String colVal1 = (String) ddList.get(0);                 //Job name

                String colVal2 = (String) ddList.get(1);

                String colVal3 = (String) ddList.get(2);
                // Indices follow the row layout built in AS400ChkJobTest. Index 6, the response
                // time, is not uploaded.
                String colVal4 = ddList.get(3).toString();
                String colVal5 = (String) ddList.get(4);
                String colVal6 = (String) ddList.get(5);
                String colVal7 = ddList.get(7).toString();
                String colVal8 = key.toString();                   //CPU used

                // Output column order is name, status, CPU seconds, CPU percent, aux IO, user,
                // type, description.
                String dataLine = colVal1 + fieldSep + colVal2 + fieldSep + colVal8 + fieldSep + colVal7 + fieldSep + colVal4 + fieldSep + colVal3 + fieldSep + colVal5 + fieldSep + colVal6;
                this.addLine(dataLine);
                k++;
            }

            uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

            if (uploadStatus == true) {
            } else {
            }
        } catch (Exception ex11) {
            ex11.printStackTrace();
            this.logToErrorFile("Error", "Exception while uploading For AS400JobTest");
        }
    }
}
