/*
 * Builds the detailed-diagnosis rows for the four NSdhcpTest measures. Each public method casts
 * the supplied EgTest to NSdhcpTest and reads one of its event lists. It adds every entry as a row
 * through addLine and then calls uploadResults with the measurement context it was given. Because
 * the rows come straight from the test's fields, these methods must run after computeMeasures has
 * filled the lists and before freeTest empties them.
 */
import java.util.ArrayList;

import com.eg.EgInstallInfo;

public class NSdhcpTest_DD extends EgTest_DD {
   /**
    * Holds the result of whichever upload ran last; each method overwrites it.
    */
   boolean uploadStatus=false;
   public NSdhcpTest_DD(String args) {
    super(args);
  }
  // One method per detailed diagnosis measure
  public void DHCP_send_invalid_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTestInstance)
  {
      // Failures while adding rows are logged in this block. The upload in the next block still
      // runs with whatever rows were added before the failure.
      try {
      //use the Add Line function to add data
      //this function can take a string, you should convert the data to that format
           ArrayList dhcp_failuers = ((NSdhcpTest)egTestInstance).dd_dhcpInvalid;
              // For a non-null list this test always passes, so an empty list simply adds no rows.
              if ((dhcp_failuers != null) && (dhcp_failuers.size() >= 0)) {
                int totalAuthfailures = dhcp_failuers.size();
                for (int i = 0; i < totalAuthfailures; i++) {
                  String fail = (String) dhcp_failuers.get(i);
                  // Rows are added in the order the events were found in the log.
                  addLine(fail);
                }
              }   
      } catch (Exception e) {
            String errMsg =EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("Error",errMsg);
          }
      try { 
         // The methodName and measureName passed in tell uploadResults which measure these rows
         // belong to.
         uploadStatus = this.uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,state);
          if(uploadStatus){
             
          }}
      catch(Exception e){
            // The stack trace is not logged here, unlike in the row-building block.
            this.logToErrorFile("Error","Exception while uploading NSdhcpTest_DD Test");
      }

   }
   
   /**
    * Same flow as DHCP_send_invalid_dd, but it reads the lease-acquire list.
    */
   public void DHCP_acquires_lease_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTestInstance)
  {
      try {
      //use the Add Line function to add data
      //this function can take a string, you should convert the data to that format
           ArrayList dhcp_failuers = ((NSdhcpTest)egTestInstance).dd_dhcpAcquiresLease;
              if ((dhcp_failuers != null) && (dhcp_failuers.size() >= 0)) {
                int totalAuthfailures = dhcp_failuers.size();
                for (int i = 0; i < totalAuthfailures; i++) {
                  String fail = (String) dhcp_failuers.get(i);
                  addLine(fail);
                }
              }   
      } catch (Exception e) {
            String errMsg =EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("Error",errMsg);
          }
      try { 
         uploadStatus = this.uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,state);
          if(uploadStatus){
             
          }}
      catch(Exception e){
            this.logToErrorFile("Error","Exception while uploading NSdhcpTest_DD Test");
      }

   }
   
   /**
    * Same flow, using the lease-release list.
    */
   public void DHCP_release_lease_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTestInstance)
  {
      try {
      //use the Add Line function to add data
      //this function can take a string, you should convert the data to that format
           ArrayList dhcp_failuers = ((NSdhcpTest)egTestInstance).dd_dhcpReleaseLease;
              if ((dhcp_failuers != null) && (dhcp_failuers.size() >= 0)) {
                int totalAuthfailures = dhcp_failuers.size();
                for (int i = 0; i < totalAuthfailures; i++) {
                  String fail = (String) dhcp_failuers.get(i);
                  addLine(fail);
                }
              }   
      } catch (Exception e) {
            String errMsg =EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("Error",errMsg);
          }
      try { 
         uploadStatus = this.uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,state);
          if(uploadStatus){
             
          }}
      catch(Exception e){
            this.logToErrorFile("Error","Exception while uploading NSdhcpTest_DD Test");
      }

   }
  
   /**
    * Same flow, using the list of PBR-dependent events.
    */
   public void PBR_Dependent_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTestInstance)
  {
      try {
      //use the Add Line function to add data
      //this function can take a string, you should convert the data to that format
           ArrayList dhcp_failuers = ((NSdhcpTest)egTestInstance).dd_pbrDependent;
              if ((dhcp_failuers != null) && (dhcp_failuers.size() >= 0)) {
                int totalAuthfailures = dhcp_failuers.size();
                for (int i = 0; i < totalAuthfailures; i++) {
                  String fail = (String) dhcp_failuers.get(i);
                  addLine(fail);
                }
              }   
      } catch (Exception e) {
            String errMsg =EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("Error",errMsg);
          }
      try { 
         uploadStatus = this.uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,state);
          if(uploadStatus){
             
          }}
      catch(Exception e){
            this.logToErrorFile("Error","Exception while uploading NSdhcpTest_DD Test");
      }

   }
   
  }
