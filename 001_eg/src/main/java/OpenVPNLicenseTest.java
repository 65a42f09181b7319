/*
 * Reports total, used and available client licenses and the percentage used, read from the
 * VPNSummary and liman info commands. computeMeasures runs both commands locally. When agentless
 * on Linux, it runs them over SSH or rexec through a reused OpenVPNGenericTest. It then joins
 * their output lines into one string and cuts two numbers out of it. main repeats this every
 * 180000 ms, which is three minutes.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class OpenVPNLicenseTest extends GenericTest{
	
	Hashtable prevHash = new Hashtable();
    /**
     * Created on the first agentless call and reused afterwards, so it keeps the first protocol,
     * host and credentials.
     */
    OpenVPNGenericTest OpenVPNObj = null;
	
	public OpenVPNLicenseTest(String argStr[]) {
	super(argStr);
	setMeasureCount(4);
	 isNewDynamicInfoTest = true;
	}

   /** Run this test as a standalone  program. */
   public static void main(String[] argStr) {
	OpenVPNLicenseTest obj = new OpenVPNLicenseTest(argStr);
   	while(true){
		try{
	      		obj.computeMeasures (new Hashtable());
	      		Thread.sleep(180000);
		}catch(Exception e) {
	    		e.printStackTrace();
		}
    	}
    }

	public void computeMeasures(Hashtable hash ){
	try{
		// check if its Agentless
		ArrayList cmdOutLine = new ArrayList();
		ArrayList info_cmdOutLine = new ArrayList();
		if (!meAgentless) {
			String cmd = "sudo /usr/local/openvpn_as/scripts/sacli VPNSummary";
			EgUtilities utiles = EgUtilities.createInstance();
			cmdOutLine= utiles.getCommandOutputLines(cmd,true);

			String info_cmd = "sudo /usr/local/openvpn_as/scripts/liman info";
			ArrayList cmdOutput=new ArrayList(); 
			info_cmdOutLine=utiles.getCommandOutputLines(info_cmd,true);

		}else{
			if(isSSH || isRexec){
				// An os or user of NONE is only logged, and the commands are still tried.
				if (alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE")){
					String debugMsg1="OpenVPNLicenseTest  is configured in Agentless and os/aluser can't  be NONE for "+targetHost;
					errorMsg=debugMsg1;
					logToErrorFile("ERROR",entity,errorMsg);	
				}
				String protocol = "";
			if(isSSH) protocol="ssh";
			else if (isRexec) protocol="rexec";

			if(OpenVPNObj== null) {
			OpenVPNObj = new OpenVPNGenericTest(protocol,targetHost,sshPort,aluser,alpassword);
			}
			// For any os other than linux nothing runs, cmdOutLine stays empty and the method
			// returns without measures.
			if(alos.equalsIgnoreCase("linux")){
			ArrayList cmdOutput=new ArrayList();
			String cmd = "sudo /usr/local/openvpn_as/scripts/sacli VPNSummary";
			String info_cmd = "sudo /usr/local/openvpn_as/scripts/liman info";
			cmdOutLine = OpenVPNObj.getCmdOutOnLinux(cmd);
			cmdOutput=new ArrayList(); 
			info_cmdOutLine=OpenVPNObj.getCmdOutOnLinux(info_cmd);
			}
			}
		
		}
		
		// Both command outputs must be non-empty, or no measures are added.
		if(cmdOutLine ==null || cmdOutLine.size() == 0 ){
			return;
		}
		
		String version = ""; 
		StringBuffer buffer = new StringBuffer();
		// Lines are appended with no separator between them.
		for(int i=0; i<cmdOutLine.size(); i++){
			String tempStr = (String)cmdOutLine.get(i);
			buffer.append(tempStr);
		}
		
		if(info_cmdOutLine ==null || info_cmdOutLine.size() == 0 ){
			return;
		}

		for(int i=0; i<info_cmdOutLine.size(); i++){
			String tempStr = (String)info_cmdOutLine.get(i);
			buffer.append(tempStr);
		}

		if(buffer.length() > 0 ) { 
		ArrayList measureList = new ArrayList();
		double totalLicense;
		double usedLicense;
		double availLicense;
		double perLicenseUsed;
		String open_vpn_output=buffer.toString();
		open_vpn_output=open_vpn_output.trim();
		// used count: between the first ':' and the first '}'; total count: after the last ':'
		int cnt_start=open_vpn_output.indexOf(":");
	 int cnt_end=open_vpn_output.indexOf("}");
		String clientLic1=open_vpn_output.substring(cnt_start+1,cnt_end);
		clientLic1=clientLic1.trim();

		// The final character is dropped; e.g. for the joined text {"a": 3}{"b": 10} this gives
		// used 3, total 10, available 7 and used percent 30.
		cnt_start=open_vpn_output.lastIndexOf(":");
		cnt_end=open_vpn_output.length()-1;
		String clientLic2=open_vpn_output.substring(cnt_start+1,cnt_end);

		clientLic2=clientLic2.trim(); 
		// Text that is not a number, or a missing ':' or '}' above, throws; the outer catch prints
		// it and nothing is reported.
		double licenseRunCnt=Double.parseDouble(clientLic1);
		double licenseCnt=Double.parseDouble(clientLic2);						

		totalLicense=licenseCnt;
		usedLicense=licenseRunCnt;
		availLicense=totalLicense-usedLicense;
		// A total of zero makes this Infinity or NaN under double division.
		perLicenseUsed=usedLicense/totalLicense*100;
		measureList=new ArrayList();
		measureList.add( new Double(totalLicense));
		measureList.add( new Double(usedLicense));
		measureList.add( new Double(availLicense));
		measureList.add( new Double(perLicenseUsed));
		System.out.println(new StringBuffer().append("[OpenVPNLicenseTest] MeasureList:").append(measureList).toString());
		addNewMeasure(measureList);	
		}
		
	}catch(Exception e){ 
	e.printStackTrace();
	}
}


}
