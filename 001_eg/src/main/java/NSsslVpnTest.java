/*
 * Counts four kinds of SSL VPN denial and security-check events in a log file. The constructor
 * reads the log path, search string and search index from the test parameters. computeMeasures
 * passes these to collectValues, then puts each line from getNewUpdatedLines into one of four
 * lists. It reports the list sizes as measures and then calls clearDD. clearDD empties any list
 * whose detailed diagnosis is turned off in eg_tests.ini, so the counts are still reported but no
 * detail rows are kept. freeTest empties all four lists between runs.
 */
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Hashtable;

public class NSsslVpnTest extends NSLogBase{

     String logFilePath = "";
     String searchString= "";
     String searchStringIdx= "";
     /**
      * Remains 0 if search_string_index cannot be parsed as an integer.
      */
     int searchIdx = 0;
     
     /**
      * Unlike NSdhcpTest, these lists hold whole log lines. They build up across runs until
      * clearDD or freeTest replaces them.
      */
     ArrayList dd_nonHttpDenied=new ArrayList();
     ArrayList dd_httpDenied =new java.util.ArrayList();
     ArrayList dd_clientSecSslvpnFails= new ArrayList();
     ArrayList dd_clientSecExprFalse= new ArrayList();
     
     /**
      * The directory where clearDD expects eg_tests.ini, under the agent's install directory.
      */
     String agentpath=com.eg.EgInstallInfo.getInstallDir() + "/agent/config/";
     
     public NSsslVpnTest(String [] args ){
        super(args);
        isNewDynamicInfoTest=true;
        needAgentlessDD=true;
        fixedTestPeriod =true;
        this.logFilePath=this.getValueForParam("log_file_path");
        this.searchString=this.getValueForParam("search_string").trim();
        this.searchStringIdx=this.getValueForParam("search_string_index").trim();
        try{
        this.searchIdx = Integer.parseInt(this.searchStringIdx); 
        }catch(Exception e){}
        
      // A bad path is only logged; the constructor does not stop, and collectValues receives the
      // path unchanged.
      if ((this.logFilePath == null) || (this.logFilePath.trim().length()==0) || (this.logFilePath.equalsIgnoreCase("NULL")) || (this.logFilePath.equalsIgnoreCase("none")) ) {
		logToErrorFile("Error", this.entity, "NetScalar : logFilePath is not valid ..");
            }
      
    }    
    
    
    public void computeMeasures(java.util.Hashtable keys){
	ArrayList measures = new ArrayList();
	boolean status =true;
        try {
            status = this.collectValues(this.logFilePath, this.searchString, this.searchIdx);
                // Returning here skips both addNewMeasure and clearDD for this run.
                if (status == false) {
                    System.out.println(this.reportingName + "[NSsslVpnTest] Unable to collect data");
                    return;
                }    
              
            ArrayList filteredLines = this.getNewUpdatedLines(this.reportingName);
            
            if ((filteredLines != null) && (filteredLines.size()>0)){
                    for (int i = 0; i < filteredLines.size(); i++) {
                    String line = (String) filteredLines.get(i);  
                    
                    //type=0(=\"SSL VPN Resource Access Denied Non HTTP Request\");
                    if ((line.indexOf("SSLVPN")>-1) && line.indexOf("NONHTTP_RESOURCEACCESS_DENIED") >-1){
                        dd_nonHttpDenied.add(line);
                    }
                    //type =1(=\"SSL VPN Resource Access Denied HTTP Request\");
                    else if ((line.indexOf("SSLVPN")>-1) && line.indexOf("HTTP_RESOURCEACCESS_DENIED") >-1){
                        dd_httpDenied.add(line);
                    }
                    //type =2(=\"SSL VPN Client Security Check Fails\");
                    else if ((line.indexOf("SSLVPN")>-1) && line.indexOf("CLISEC_CHECK") >-1){
                        dd_clientSecSslvpnFails.add(line);
                    }
                    //type =3(=\"SSL VPN Client Security Check Epression Evaluation to false\");
                    else if ((line.indexOf("SSLVPN")>-1) && line.indexOf("CLISEC_EXP_EVAL") >-1){
                        dd_clientSecExprFalse.add(line);
                    }
                    
                    }    
            }
        
        }    
        catch (Exception e) {
         String errMsg = com.eg.EgInstallInfo.getStackTraceAsString(e);
         logToErrorFile("Error", this.entity, errMsg);
        }
            // The measure order is non-HTTP denied, HTTP denied, client security check fails, then
            // expression evaluated false. An empty list gives 0.0.
            if((dd_nonHttpDenied!=null) && (dd_nonHttpDenied.size()>0))
                measures.add(new Double(dd_nonHttpDenied.size()));
            else 
                measures.add(new Double(0.0));
            
            
            if((dd_httpDenied!=null) && (dd_httpDenied.size()>0))
                measures.add(new Double(dd_httpDenied.size()));
            else 
                measures.add(new Double(0.0));
            
            if((dd_clientSecSslvpnFails!=null) && (dd_clientSecSslvpnFails.size()>0))
                measures.add(new Double(dd_clientSecSslvpnFails.size()));
            else 
                measures.add(new Double(0.0));
            
            if((dd_clientSecExprFalse!=null) && (dd_clientSecExprFalse.size()>0))
                measures.add(new Double(dd_clientSecExprFalse.size()));
            else 
                measures.add(new Double(0.0));

        addNewMeasure(measures);
        // Runs after addNewMeasure, so disabling detail rows in the ini file never changes the
        // reported counts.
        clearDD();

    }

 
  // Drops the collected detail rows of each measure whose detailed diagnosis is switched off in eg_tests.ini
  private void clearDD() {
    // Keys take the form "NSsslVpnTest:non_http_denied" in the NetScalerLogs section. The file is
    // read again on every call, so an edit takes effect on the next run.
    String secName="NetScalerLogs";
    String filePath=agentpath+"eg_tests.ini";
    IniFile iniFile = new IniFile(filePath);
    String keyName = "";
    String nonHttpDeniedValue ="";
    String httpDeniedValue ="";
    String clientSecSslvpnFailsValue="";
    String clientSecExprFalseValue="";
    keyName = NSsslVpnTest.class.getSimpleName() +":"+"non_http_denied" ;
    nonHttpDeniedValue=iniFile.getValue(secName,keyName).trim();
    
    keyName = NSsslVpnTest.class.getSimpleName() +":"+"http_access_denied" ;
    httpDeniedValue=iniFile.getValue(secName,keyName).trim();
    
    keyName = NSsslVpnTest.class.getSimpleName() +":"+"cs_check_sslvpn_fails" ;
    clientSecSslvpnFailsValue=iniFile.getValue(secName,keyName).trim();
    
     keyName = NSsslVpnTest.class.getSimpleName() +":"+"cs_expr_eval_fails" ;
    clientSecExprFalseValue=iniFile.getValue(secName,keyName).trim();
        
    // Only "no" or "false", in any case, clears a list. A blank or any other value keeps the rows.
    if((nonHttpDeniedValue !=null) &&(nonHttpDeniedValue.trim().length() >0) &&  ((nonHttpDeniedValue.equalsIgnoreCase("no")) || (nonHttpDeniedValue.equalsIgnoreCase("false")))) 
    this.dd_nonHttpDenied =new ArrayList();
    
    if((httpDeniedValue !=null) &&(httpDeniedValue.trim().length() >0) &&  ((httpDeniedValue.equalsIgnoreCase("no")) || (httpDeniedValue.equalsIgnoreCase("false")))) 
    this.dd_httpDenied=new ArrayList();
    
    if((clientSecSslvpnFailsValue !=null) &&(clientSecSslvpnFailsValue.trim().length() >0) &&  ((clientSecSslvpnFailsValue.equalsIgnoreCase("no")) || (clientSecSslvpnFailsValue.equalsIgnoreCase("false")))) 
    this.dd_clientSecSslvpnFails= new ArrayList();
    
    if((clientSecExprFalseValue !=null) &&(clientSecExprFalseValue.trim().length() >0) &&  ((clientSecExprFalseValue.equalsIgnoreCase("no")) || (clientSecExprFalseValue.equalsIgnoreCase("false")))) 
    this.dd_clientSecExprFalse= new ArrayList();
    
    
}

 
    /**
     * Resets all four lists whatever the ini settings are, so each run starts its counts from
     * zero.
     */
    public void freeTest()
    {
      this.dd_nonHttpDenied=new ArrayList();
      this.dd_httpDenied =new java.util.ArrayList();
      this.dd_clientSecSslvpnFails= new ArrayList();
      this.dd_clientSecExprFalse= new ArrayList();
    }
    
    
}
