/*
 * Turns the spooled file lines that AS400SpFileTest groups in its public ddHash into uploaded
 * detail rows, with one method each for the Warning, Clear and Critical buckets. Each method casts
 * the given test to AS400SpFileTest and fetches its bucket's list. It passes each non-blank line,
 * trimmed, to addLine, then calls uploadResults with the caller's metadata. A null or empty table,
 * a missing key or an empty list ends the method before any upload. Exceptions in either stage are
 * logged through the test's logToErrorFile and end the call without being rethrown.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AS400SpFileTest_DD extends EgTest_DD {

    
    /**
     * Outcome of the latest uploadResults call made by any of the three methods; it is overwritten
     * on each upload.
     */
    boolean uploadStatus = false;

    public AS400SpFileTest_DD(String testName) {
        super(testName);
    }



    /**
     * Detail rows for the Warning bucket, which holds files whose status was *WRITING when
     * AS400SpFileTest classified them.
     */
    public void Spooled_file_in_warning_dd(String methodName, String measureName, String targetHost,
    		String reportingName, String portNo, String siteName, String info, String msmtHost,
    		String msmtTime, String state, EgTest t)  {
        try {
            String line = "";
            String sw = "Warning";
            ArrayList alist = null;
            // A test of any other type throws ClassCastException here, and the catch below logs
            // it.
            AS400SpFileTest spfileTestInstance= ((AS400SpFileTest)t);
            Hashtable htTable = spfileTestInstance.ddHash;

            if(AS400SpFileTest.debug){
                System.out.println("AS400SpFileTest_DD Warning htTable == "+htTable);
            }
            // An empty table means the last run stored no files (the first run of AS400SpFileTest
            // stores none), so nothing is uploaded.
            if (htTable  == null || htTable.size()  == 0 ) {
                return;
            }

            if (htTable.containsKey(sw)) {
                alist = (ArrayList)htTable.get(sw);
            } else {
                return;
            }



            // A key that maps to a null or empty list also ends the call without an upload.
            if (alist  == null || alist.size()  == 0 )
                return;

            int size = alist.size();

            for (int i=0; i<size;++i) {
                line = (String)alist.get(i);

                // Blank lines are skipped; the rest are trimmed so no surrounding whitespace
                // reaches addLine.
                if (line == null || line.trim().length() == 0) {
                    continue;
                }

                line = line.trim();

                if(AS400SpFileTest.debug){
                    System.out.println("DDLine from AS400SpFileTest_DD = "+line);
                }

                // Lines are added in list order, which is the order the spooled files were
                // enumerated.
                addLine(line);

            }

        } catch (Exception e) {
            String error = EgInstallInfo.getStackTraceAsString(e);
            t.logToErrorFile("ERROR", t.entity, error);
            return;
        }

        try {
            // Reached only when collection finished without an exception; the result goes to
            // uploadStatus, and the method returns either way.
            uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception e) {
            String error = EgInstallInfo.getStackTraceAsString(e);
            t.logToErrorFile("ERROR", t.entity, error);
            return;
        }
    }


    /**
     * Same flow as the Warning method, reading the Clear bucket, which holds files with status
     * *READY, *OPEN, *CLOSED, *SAVED, *MESSAGE, *PENDING or *PRINTER.
     */
    public void Spooled_file_in_clear_dd(String methodName, String measureName, String targetHost,
    		String reportingName, String portNo, String siteName, String info, String msmtHost,
       		String msmtTime, String state, EgTest t) {
        try {
            String line = "";
            String cl = "Clear";
            ArrayList alist = null;

            AS400SpFileTest spfileTestInstance= ((AS400SpFileTest)t);
            Hashtable htTable = spfileTestInstance.ddHash;


            if(AS400SpFileTest.debug){
                System.out.println("AS400SpFileTest_DD Clear htTable == "+htTable);
            }
            if (htTable  == null || htTable.size()  == 0 ) {
                return;
            }

            // The key is the exact text "Clear" that AS400SpFileTest uses; a missing key ends the
            // call without an upload.
            if (htTable.containsKey(cl)) {
                alist = (ArrayList)htTable.get(cl);
            } else {
                return;
            }

            if (alist  == null || alist.size()  == 0 )
                return;

            int size = alist.size();

            for (int i=0; i<size;++i) {

                line = (String)alist.get(i);

                if (line == null || line.trim().length() == 0) {
                    continue;
                }

                line = line.trim();
                if(AS400SpFileTest.debug){
                    System.out.println("DDLine Clear AS400SpFileTest_DD = "+line);
                }

                addLine(line);

            }

        } catch (Exception e) {
            String error = EgInstallInfo.getStackTraceAsString(e);
            t.logToErrorFile("ERROR", t.entity, error);
            return;
        }

        try {
            uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception e) {
            String error = EgInstallInfo.getStackTraceAsString(e);
            t.logToErrorFile("ERROR", t.entity, error);
            return;
        }
    }


    /**
     * Same flow again for the Critical bucket, which holds files whose status was *HELD.
     */
    public void Spooled_file_in_critical_dd(String methodName, String measureName, String targetHost,
    		String reportingName, String portNo, String siteName, String info, String msmtHost,
     		String msmtTime, String state, EgTest t) {
        try {
            String line = "";
            String cr = "Critical";
            ArrayList alist = null;

            AS400SpFileTest spfileTestInstance= ((AS400SpFileTest)t);
            Hashtable htTable = spfileTestInstance.ddHash;

            if(AS400SpFileTest.debug){
                System.out.println("AS400SpFileTest_DD Critical htTable == "+htTable);
            }
            if (htTable  == null || htTable.size()  == 0 ) {
                return;
            }

            // The key must match "Critical" exactly, because Hashtable lookups are case-sensitive.
            if (htTable.containsKey(cr)) {
                alist = (ArrayList)htTable.get(cr);
            } else {
                return;
            }



            if (alist  == null || alist.size()  == 0 )
                return;

            int size = alist.size();

            for (int i=0; i<size;++i) {

                line = (String)alist.get(i);

                if (line == null || line.trim().length() == 0) {
                    continue;
                }

                line = line.trim();
                if(AS400SpFileTest.debug){
                    System.out.println("DDLine from Critical AS400SpFileTest_DD = "+line);
                }
                addLine(line);

            }

        } catch (Exception e) {
            String error = EgInstallInfo.getStackTraceAsString(e);
            t.logToErrorFile("ERROR", t.entity, error);
            return;
        }

        try {
            uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception e) {
            String error = EgInstallInfo.getStackTraceAsString(e);
            t.logToErrorFile("ERROR", t.entity, error);
            return;
        }
    }

}
