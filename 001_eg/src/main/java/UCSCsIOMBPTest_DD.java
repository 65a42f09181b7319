/*
 * Writes one drill-down line for a port from the row that UCSCsIOMBPTest.computeMeasures stored,
 * then uploads it. OperState_dd strips the leading "+" from info, looks the rest up in
 * chassisIOModuleBPDDHash, joins the nine values with fieldSep and calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UCSCsIOMBPTest_DD extends EgTest_DD
{
    /**
     * Holds the result of the last upload made by this instance.
     */
    boolean uploadStatus=false;
    public UCSCsIOMBPTest_DD(String entity)
    {
        super((entity));
    }
    /**
     * Builds the drill-down line for a single port. The port key comes from info
     * with its leading "+" removed.
     */
    public void OperState_dd(String methodName,String measureName,String targetHost,
            String reportingName,String portNo,String siteName,
            String info,String msmtHost,String msmtTime,
            String state, EgTest test){
    UCSCsIOMBPTest ioMBPTest = null;
    Hashtable hashValues = null;
    try
    {
        String entityDetails = "";
        // Without a leading "+" the key stays empty and is looked up as such.
        if(info.startsWith("+")){
               entityDetails = info.substring(1);
        }
        ioMBPTest = (UCSCsIOMBPTest) test;
        hashValues = ioMBPTest.chassisIOModuleBPDDHash;
        // These returns leave the method, so no upload happens when the port has no row.
        if((hashValues == null) || (hashValues.size() == 0))
                return ;
        if(!hashValues.containsKey(entityDetails)) {
            return ;
        } 
        ArrayList ddData = (ArrayList)hashValues.get(entityDetails);
        // Rows shorter than nine entries are skipped, since fields are read by index 0 to 8 in the
        // order computeMeasures added them.
        if((ddData == null) || (ddData.size() < 9))
            return ;
        String portId = (String) ddData.get(0);
        String slotId =(String) ddData.get(1);
        String chassisId = (String)ddData.get(2);
        String switchId = (String)ddData.get(3);
        String ifType = (String)ddData.get(4);
        String ifRole =(String) ddData.get(5);
        String type = (String) ddData.get(6);
        String transport = (String) ddData.get(7);
        String peerDn = (String) ddData.get(8);
	 String lineData = portId +fieldSep+slotId+fieldSep+chassisId+fieldSep+switchId+fieldSep+ifType+fieldSep+ifRole+fieldSep+type+fieldSep+transport+fieldSep+peerDn; 
          addLine(lineData);

    }     
    catch(Exception e ){
         // After a logged exception the method still goes on to upload any line already added.
         logToErrorFile("ERROR","UCSCsIOMBPTest_DD",EgInstallInfo.getStackTraceAsString(e));
        e.printStackTrace(); 
    }
        try
        {
          uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus == false) return;
        }
        catch(Exception e )
        {
           e.printStackTrace(); 
          logToErrorFile("Error","Exception while uploading");
        }
    }

}
