/*
 * Turns the trap rows that a DeltaUpsLowBattTest holds in al_StoreOutput into detailed-diagnosis
 * lines and uploads them. Num_messages_dd picks the store slot whose callName matches info and
 * formats each stored row into one fieldSep-separated line through addLine. It then calls
 * uploadResults once for all the lines added. The test object must have filled al_StoreOutput and
 * callName, which are indexed in parallel, before this method runs. Any exception stops the work,
 * logs to the error file and skips the upload.
 */
import java.util.ArrayList;
import java.util.Date;

public class DeltaUpsLowBattTest_DD extends EgTest_DD
{
        /**
         * Receives the boolean returned by uploadResults on each call of Num_messages_dd,
         * overwritten every time.
         */
        boolean uploadStatus=false;
        public DeltaUpsLowBattTest_DD(String testName)
        {
                super(testName) ;
        }

        /**
         * Called with the measure's context and the test object this_; only info selects rows,
         * while the other strings except targetHost go straight to uploadResults.
         */
        public void Num_messages_dd( String methodName,
                                                                         String measureName,
                                                                         String targetHost,
                                                                         String reportingName,
                                                                         String portNo,
                                                                         String siteName,
                                                                         String info,
                                                                         String msmtHost,
                                                                         String msmtTime,
                                                                         String state,
                                                                         EgTest this_
                                                                    )
        {
                // A this_ of any other EgTest type throws ClassCastException here; the catch below
                // handles it, so no lines are added and nothing is uploaded.
                DeltaUpsLowBattTest     obj = (DeltaUpsLowBattTest)this_;
                String              rvLogLine = "";
                ArrayList           discTrapInfo = null;
                String              multiRowString = "";
                String              description = "";
                        try
                        {
                                if(obj.al_StoreOutput != null)
                                {
                                        // k indexes al_StoreOutput and callName together, so
                                        // callName needs at least as many entries as
                                        // al_StoreOutput; if more than one slot matches, lines are
                                        // added from each of them.
                                        for(int k = 0;k < obj.al_StoreOutput.length;k++)
                                        {
                                                // info carries one leading character before the
                                                // measure name, so substring(1) drops it; an empty
                                                // info throws here.
                                                if( obj.callName[k].equalsIgnoreCase(info.substring(1)) )
                                                {
                                                        if(obj.al_StoreOutput[k] != null && obj.al_StoreOutput[k].size() >0)
                                                        {
                                                                // Walks the rows from the last index down to 0, so
                                                                // lines are added in the reverse of their stored
                                                                // order.
                                                                for(int j = obj.al_StoreOutput[k].size() - 1;j >= 0;j--)
                                                                {
                                                                        // Reset per row so fragments from the previous row
                                                                        // are not carried into this line.
                                                                        multiRowString = "";
                                                                        discTrapInfo = (ArrayList)obj.al_StoreOutput[k].get(j);
                                                                        // Null or empty rows are skipped and add no line.
                                                                        if(discTrapInfo != null && discTrapInfo.size() > 0)
                                                                        {
                                                                                // Each row holds a String at 0, a Date at 1, a
                                                                                // String at 2 and String fragments from 3 on; other
                                                                                // types at these positions throw ClassCastException.
                                                                                Date uLogDate = (Date)discTrapInfo.get(1);
                                                                                String vCity = (String)discTrapInfo.get(0);

                                                                String vState = (String)discTrapInfo.get(2);
                                                                // Marker for a fragment that only says item 2 equals
                                                                // any; such fragments are left out of the output.
                                                                String vZip = vState+"=any";
                                                                for(int i1 = 3;i1<discTrapInfo.size();i1++)
                                                                {
                                                                                                String vDisc = (String)discTrapInfo.get(i1);
                                                                        // Only the last fragment loses its final two
                                                                        // characters, e.g. "y=2ab" becomes "y=2"; a last
                                                                        // fragment shorter than two characters throws
                                                                        // StringIndexOutOfBoundsException and aborts the
                                                                        // whole call.
                                                                        if(i1+1== discTrapInfo.size())
                                                                                             {
                                                                                                     vDisc = vDisc.substring(0, vDisc.length()-2);

                                                                                             }
                                                                                                // The comparison ignores case, and kept fragments
                                                                                                // are joined with no separator, so "a=1" and "b=2"
                                                                                                // give "a=1b=2".
                                                                                                if( (vDisc.equalsIgnoreCase(vZip)== false))
                                                                       {
                                                                                                        multiRowString = multiRowString + vDisc;
                                                                        }

                                                                }
                                                                // A row with no kept fragments, or with only three
                                                                // items, gets "-" so the last field is never empty.
                                                                if(multiRowString == null || multiRowString.length()==0)
                                                                {
                                                                        multiRowString = "-";
                                                                }
                                                                // Example: row ["r", date, "x", "x=any", "y=2ab"]
                                                                // gives "r" + fieldSep + date.toString() + fieldSep
                                                                // + "x" + fieldSep + "y=2".
                                                                rvLogLine = vCity + fieldSep
                                                                                         + uLogDate + fieldSep
                                                                                         + vState + fieldSep
                                                                                         + multiRowString;
                                                                addLine(rvLogLine);
                                                           }
                                                }//end of: for(int j = obj.al_StoreOutput[k].size() - 1;j >= 0;j--)

                                        }
                                }
                        }//end of: for(int k = 0;k < obj.al_StoreOutput.length;k++)
                }//end of: if(obj.al_StoreOutput != null)

                // Runs once after every matching row has been added, even when no slot matched and
                // no line was added.
                uploadStatus = uploadResults( methodName,
                                                                                                                                          measureName,
                                                                                                                                          reportingName,
                                                                                                                                          portNo,
                                                                                                                                          siteName,
                                                                                                                                          info,
                                                                                                                                          msmtHost,
                                                                                                                                          msmtTime,
                                                                                                                                          state
                                                                                                                                         );
                if(uploadStatus == true)
                {
                }
        }catch(Exception e)
        {
                // Reached for any exception thrown above; because the upload sits in the same try,
                // a failure while formatting means uploadResults is not called for this measure.
                e.printStackTrace();
                System.out.println(e.getMessage());
                this.logToErrorFile("Error", "Exception while uploading");
        }
    }
}
