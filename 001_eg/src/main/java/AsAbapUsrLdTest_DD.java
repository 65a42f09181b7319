/*
 * Builds and uploads separator-joined rows for user-load measures, taken from an AsAbapUsrLdTest.
 * Six public methods each pass their arguments and a fixed job name to doDD. doDD removes a
 * leading "+" from the descriptor and fetches row lists from getUserDDLists for that name and job.
 * It turns each row's String or Double cells into one line, adds each line, and then makes a
 * single uploadResults call.
 */
import java.util.ArrayList;

import com.eg.EgDbInfo;

public class AsAbapUsrLdTest_DD extends EgTest_DD {

        public AsAbapUsrLdTest_DD(String ts) {
        super(ts);
        }

        /**
         * Parameters are matched by position: callers' info arrives as grpnm and their targetHost
         * as tfn, which is never used, so the upload receives the same nine values as the other
         * _dd uploaders.
         */
        private void doDD(String contractid, String acct, String tfn, String seg,
            String prtnrid, String lsvl, String grpnm, String host, String mgrhost,
            String mgrport, EgTest tf, String dbJobName) {
            boolean ddFound = false;
            int numDD= -1;
            AsAbapUsrLdTest test = (AsAbapUsrLdTest) tf;
            ArrayList specDD = null;
            new EgDbInfo("");
            //Need to remove + from the start of the descriptor before trying to get
            //the DD rows
            String strippedName = new String(grpnm);
            // Example: "+ALL" becomes "ALL"; a name without "+" is used unchanged.
            if (grpnm.startsWith("+")) {
                strippedName = grpnm.substring(1, grpnm.length());
            }

            System.out.println("doDD : "+ dbJobName+" : trying to get the DD for key : "+strippedName);
            // dbJobName picks which set of rows is returned for the stripped descriptor, e.g.
            // "MEMORY_DD" for ExtSessMem_dd.
            specDD = test.getUserDDLists(strippedName, dbJobName);

            // A null or empty result only prints "No dd" and uploads nothing.
            if ( specDD!=null && specDD.size() >= 1) {
                System.out.println("doDD: "+dbJobName+" :Got "+specDD.size()
                                   +" DD rows");
                StringBuffer finalBuf=null;
                ArrayList aDD=null;
                String tmpStr=null;
                Double tmpDbl=null;
                for (numDD=0; numDD < specDD.size(); numDD++) {
                    finalBuf = new StringBuffer();
                    aDD = (ArrayList)specDD.get(numDD);
                    //each cell is either a string or a double
                    int fieldPos=0;
                    // The loop stops before the last cell so that cell is appended without a
                    // trailing separator; after the loop fieldPos points at the last cell.
                    // Example: [x, 1.5, y] gives "x", sep, the formatted 1.5, sep, "y". An empty
                    // row makes aDD.get(0) throw, and nothing here catches it.
                    for ( fieldPos =0; fieldPos < aDD.size()-1; fieldPos++) {
                        if (aDD.get(fieldPos) instanceof String){
                            tmpStr = (String)aDD.get(fieldPos);
                            finalBuf.append(tmpStr).append(fieldSep);
                        }
                        else {
                            // A cell that is not a String is cast to Double; any other type throws
                            // ClassCastException out of doDD.
                            tmpDbl = (Double)aDD.get(fieldPos);
                            tmpStr = EgDbInfo.formatValue(tmpDbl).toString();
                            finalBuf.append(tmpStr).append(fieldSep);
                        }
                    }
                    if (aDD.get(fieldPos) instanceof String){
                        tmpStr = (String)aDD.get(fieldPos);
                        finalBuf.append(tmpStr);
                    }
                    else {
                        tmpDbl = (Double)aDD.get(fieldPos);
                        tmpStr = EgDbInfo.formatValue(tmpDbl).toString();
                        finalBuf.append(tmpStr);
                    }
                    super.addLine(finalBuf.toString());
                    ddFound=true;
                }
                if (ddFound) {
                    // One upload covers all rows added for this descriptor and job.
                    if (!super.uploadResults(contractid, acct, seg, prtnrid, lsvl, grpnm, host, mgrhost, mgrport))
                        System.out.println("doDD : " +dbJobName+" :"+strippedName+" : DD upload failed");
                    else
                        System.out.println("doDD : " +dbJobName+" :"+strippedName+" : DD upload succeeded");
                }
                else {
                    System.out.println("doDD : "+dbJobName+" :"+strippedName+" : No data to upload");
                }
            }
            else
              System.out.println("doDD: "+ dbJobName+" : No dd for key "+strippedName);
        }


        /**
         * The six _dd methods differ only in the job name they pass to doDD.
         */
        public void AvgUserRespTime_dd(String methodName, String measureName, String targetHost, String reportingName,
                               String portNo, String siteName, String info, String msmtHost, String msmtTime,
                               String state, EgTest tf) {
            doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, tf, "RESPTI_DD");
        }

        public void WPwaitTime_dd(String methodName, String measureName, String targetHost, String reportingName,
                               String portNo, String siteName, String info, String msmtHost, String msmtTime,
                               String state, EgTest tf) {
            doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, tf, "QUEUETI_DD");
        }


        public void DBReqTime_dd(String methodName, String measureName, String targetHost, String reportingName,
                               String portNo, String siteName, String info, String msmtHost, String msmtTime,
                               String state, EgTest tf) {
            doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, tf, "DBREQTIME_DD");
        }

        public void ExtSessMem_dd(String methodName, String measureName, String targetHost, String reportingName,
                               String portNo, String siteName, String info, String msmtHost, String msmtTime,
                               String state, EgTest tf) {
            doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, tf, "MEMORY_DD");
        }

        public void MaxRespTime_dd(String methodName, String measureName, String targetHost, String reportingName,
                               String portNo, String siteName, String info, String msmtHost, String msmtTime,
                               String state, EgTest tf) {
            doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, tf, "STEP_RESPTI_DD");
        }


        public void NewInvocations_dd(String methodName, String measureName, String targetHost, String reportingName,
                               String portNo, String siteName, String info, String msmtHost, String msmtTime,
                               String state, EgTest tf) {
            doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, tf, "NEW_TRANS_DD");
        }

    }
