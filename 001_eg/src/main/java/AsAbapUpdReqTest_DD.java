/*
 * Collects ready-made text lines from an AsAbapUpdReqTest and uploads them, with one public method
 * each for the stopped, error and stuck update lists. Each method casts the passed test to
 * AsAbapUpdReqTest, reads one of its ArrayLists of Strings, adds every non-empty entry through
 * addLine, and calls uploadResults once only if at least one line was added. Errors while reading
 * the list are printed and logged, and any lines added before the error are still uploaded. The
 * fields obj and uploadStatus are shared by all three methods, so they keep whatever the most
 * recent call left in them.
 */
import java.util.ArrayList;

public class AsAbapUpdReqTest_DD extends EgTest_DD {

    /**
     * Holds the result of the latest uploadResults call from any of the three methods; a call that
     * uploads nothing does not reset it.
     */
    boolean uploadStatus=false;
    private  AsAbapUpdReqTest obj = null;

    public AsAbapUpdReqTest_DD(String ts) {
        super(ts);
    }

    public void newStoppedUpdates_dd(String methodName, String measureName, String targetHost, String reportingName,
                                     String portNo, String siteName, String info, String msmtHost, String msmtTime,
                                     String state, EgTest tf) {
        boolean ddFound =false;
        try
        {
            // If tf is not an AsAbapUpdReqTest, the ClassCastException goes to the catch below,
            // ddFound stays false, and only the "No DD" message follows.
            obj = (AsAbapUpdReqTest)tf;
            ArrayList ddalstStoppedUpdates = obj.stoppedUpdatesDDArrayList;
            // A null or empty list returns at once, so unlike the no-lines case, no "No DD"
            // message is printed.
            if (ddalstStoppedUpdates == null || ddalstStoppedUpdates.isEmpty() || ddalstStoppedUpdates.size() == 0)
            {
                return;
            }
            int ddCount = ddalstStoppedUpdates.size();
            for (int ddEnt=0; ddEnt< ddCount; ddEnt++)
            {
                // Each element is cast to String; a non-String element throws into the catch, but
                // lines added before it stay queued, and if one was added the upload below still
                // runs.
                String strDD = (String)ddalstStoppedUpdates.get(ddEnt);

                // Null and "" entries are skipped, so a list such as [null, ""] adds nothing and
                // leads to the "No DD" branch.
                if ((strDD != null) && (strDD.length() > 0))
                {
                    ddFound = true;
                    super.addLine(strDD);
                }
            }
        }
        catch(Exception e) {
            System.out.println("Error : newStoppedUpdates_dd : Exception while adding DD : "+e.toString());
            logToErrorFile("Error", "AsAbapUpdReqTest_DD:"+ reportingName + ":newStoppedUpdates_dd", e.toString());
            e.printStackTrace();
        }

        // Upload runs only after the collecting loop, so all lines from this list go up in one
        // uploadResults call.
        if (ddFound)
        {
            try
            {
                // targetHost is not passed on; uploadResults gets the other nine context strings
                // in the order the method received them.
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                if (!uploadStatus)
                {
                    System.out.println("Error : newStoppedUpdates_dd : uploadstatus false");
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.out.println("Error : newStoppedUpdates_dd : Exception while getting upload status : "+e.toString());
                logToErrorFile("Error", "AsAbapUpdReqTest_DD:"+ reportingName, "Error : newStoppedUpdates_dd : Exception while getting upload status : "+e.toString());
            }  //end catch for exception on upload
        }  // end if ddfound
        else
        {
            System.out.println("newStoppedUpdates_dd : No DD");
        }
    }

    public void newErrorUpdates_dd(String methodName, String measureName, String targetHost, String reportingName,
                                   String portNo, String siteName, String info, String msmtHost, String msmtTime,
                                   String state, EgTest tf) {
        boolean ddFound =false;
        try
        {
            obj = (AsAbapUpdReqTest)tf;
            // Same flow as newStoppedUpdates_dd, reading errorUpdatesDDArrayList instead.
            ArrayList ddalsterrorUpdates = obj.errorUpdatesDDArrayList;
            if (ddalsterrorUpdates == null || ddalsterrorUpdates.isEmpty() || ddalsterrorUpdates.size() == 0)
            {
                return;
            }
            int ddCount = ddalsterrorUpdates.size();
            for (int ddEnt=0; ddEnt< ddCount; ddEnt++)
            {
                String strDD = (String)ddalsterrorUpdates.get(ddEnt);

                if ((strDD != null) && (strDD.length() > 0))
                {
                    ddFound = true;
                    super.addLine(strDD);
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("Error : newErrorUpdates_dd : Exception while adding DD : "+e.toString());
            logToErrorFile("Error", "AsAbapUpdReqTest_DD:"+ reportingName + ":newErrorUpdates_dd", e.toString());
            e.printStackTrace();
        }

        if (ddFound)
        {
            try
            {
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                if (!uploadStatus)
                {
                    System.out.println("Error : newErrorUpdates_dd : uploadstatus false");
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.out.println("Error : newErrorUpdates_dd : Exception while getting upload status : "+e.toString());
                logToErrorFile("Error", "AsAbapUpdReqTest_DD:"+ reportingName, "Error : newErrorUpdates_dd : Exception while getting upload status : "+e.toString());
            } //end catch for exception on upload
        } // end if ddfound
        else
        {
            System.out.println("newErrorUpdates_dd : No DD");
        }
    }

    public void newStuckUpdates_dd(String methodName, String measureName, String targetHost, String reportingName,
                                   String portNo, String siteName, String info, String msmtHost, String msmtTime,
                                   String state, EgTest tf) {
        boolean ddFound =false;
        try
        {
            obj = (AsAbapUpdReqTest)tf;
            // Same flow as newStoppedUpdates_dd, reading stuckUpdatesDDArrayList instead.
            ArrayList ddalststuckUpdates = obj.stuckUpdatesDDArrayList;
            if (ddalststuckUpdates == null || ddalststuckUpdates.isEmpty() || ddalststuckUpdates.size() == 0)
            {
                return;
            }
            int ddCount = ddalststuckUpdates.size();
            for (int ddEnt=0; ddEnt< ddCount; ddEnt++)
            {
                String strDD = (String)ddalststuckUpdates.get(ddEnt);

                if ((strDD != null) && (strDD.length() > 0))
                {
                    ddFound = true;
                    super.addLine(strDD);
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("Error : newStuckUpdates_dd : Exception while adding DD : "+e.toString());
            // Unlike the other two methods, this catch logs with the class name and the exception
            // text instead of reportingName.
            logToErrorFile("Error", this.getClass().getName() + " " + e.toString());
            e.printStackTrace();
        }

        if (ddFound)
        {
            try
            {
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                if (!uploadStatus)
                {
                    System.out.println("Error : newStuckUpdates_dd : uploadstatus false");
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.out.println("Error : newStuckUpdates_dd : Exception while getting upload status : "+e.toString());
                logToErrorFile("Error", "AsAbapUpdReqTest_DD:"+ reportingName, "Error : newStuckUpdates_dd : Exception while getting upload status : "+e.toString());
            } //end catch for exception on upload
        } // end if ddfound
        else
        {
            System.out.println("newStuckUpdates_dd : No DD");
        }
    }
}
