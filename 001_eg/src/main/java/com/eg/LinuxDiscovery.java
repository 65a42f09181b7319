/*
 * Reports a server entry for each given port on which a Linux host answers. startTest parses fixed
 * option pairs and an optional -fromAgentDiscovery flag, then calls doesSocketExist for each port.
 * When agent discovery is on, that method goes by the local OS name. Otherwise it runs an
 * OSHelperThread and waits for it within timeOut, accepting only an OS name that contains "linux".
 * The status field carries the last probe result from the wait loop to the final check.
 */
package com.eg;

import java.util.StringTokenizer;

public class LinuxDiscovery{
	
	boolean fromAgentDiscovery=false;
         int timeOut;
         int portNos[];
         String sd;
         String result;
         String hostIp;
         String output[];
         String hostName;
         String serverType;
         boolean status=false;
         OSHelperThread osHelp;
         /**
          * Passed to OSHelperThread and matched against lower-cased OS names.
          */
         private final String lineBreaker = "linux";
   public static void main(String[] args) {
           LinuxDiscovery aadd=new LinuxDiscovery();
           //Testing if startTest is Working

          String test[]=null;
           test = aadd.startTest("-timeout 2000 -server Atg_server -hostIp 203.0.113.12 -hostName 203.0.113.12 -port 80");

           	for(int i=0;i<test.length;i++){

    	System.out.println(test[i]);
    	}

     }

   
   public String[] startTest(String parmStr){

	StringTokenizer st=new StringTokenizer(parmStr," ");
	String hostName = null;

    if(new String(st.nextToken()).equals("-timeout")){
         this.timeOut=Integer.parseInt(st.nextToken());
	 // A -timeout of 250 becomes 1000.
	 if (this.timeOut < 1000) {
		this.timeOut = 1000; //minimum of one second
		}
    }
    else{
     System.out.println("please pass the proper argument");
     return null;
    }
    if(new String(st.nextToken()).equals("-server")){
      this.serverType=new String(st.nextToken());
       }
         else{
                 System.out.println("please pass the proper argument");
                 return null;
         }



    if(new String(st.nextToken()).equals("-hostIp")){
       this.hostIp=new String(st.nextToken());
    }

        else{
                 System.out.println("please pass the proper argument");
                 return null;
         }

   if(new String(st.nextToken()).equals("-hostName")){
      hostName=new String(st.nextToken());
               }

      else{
        System.out.println("please pass the proper argument");
        return null;
  }

  if(new String(st.nextToken()).equals("-port")){
    String val=st.nextToken();

     if(val.indexOf(":")!= -1){//For multiple ports
              StringTokenizer ps=new StringTokenizer(val,":");
              int tk= ps.countTokens();
              this.portNos= new int[tk];

              for(int i=0;i<tk;i++){
                this.portNos[i]=Integer.parseInt(ps.nextToken().trim());}
          }
  else {//For single port
        this.portNos= new int[1];
        this.portNos[0]=Integer.parseInt(val.trim());
               }
}
else {
     System.out.println("please pass the proper argument");
     return null;
    }
// Optional trailing pair: only "true" or "yes", in any case, turns agent discovery on; a missing
// value leaves the flag as it was.
if(st.hasMoreTokens()) {
	String fromAgentDs = st.nextToken();
	if(fromAgentDs.equalsIgnoreCase("-fromAgentDiscovery")) {
		if(st.hasMoreTokens()) {
			String fromAgentVal = st.nextToken();
			if(fromAgentVal.equalsIgnoreCase("true") || fromAgentVal.equalsIgnoreCase("yes")) {
				this.fromAgentDiscovery = true;
			}
			else {
				this.fromAgentDiscovery = false;	
			}
		}
	}
}

// One slot per port after the header; a port that fails leaves its slot null, so three ports with
// only the second open give {header, null, entry, null}.
output = new String [portNos.length + 1];
output[0] = new String("Format:name=ServerType,hostIp,hostName,portNo,isPassive");


 for(int i=0;i<this.portNos.length;i++ )
{
	if (this.doesSocketExist(this.hostIp,this.portNos[i])){
	
		 // The entry writes NULL for the port, so every open port produces the same string.
		 output[i+1] = new String(this.serverType+":"+hostName+":"+"NULL"+"="+this.serverType+","+this.hostIp+","+hostName+","+"NULL"+","+"no");
	}
	else { output[i+1] = null; }
}
 
  return output;
}
public boolean doesSocketExist(String hostIp,int portNos){
	// With agent discovery on and the local os.name containing "linux", any host and port counts
	// as found without a probe.
	if (this.fromAgentDiscovery){
		String osName = System.getProperty("os.name");
		if ((osName != null) && (osName.toLowerCase().indexOf(lineBreaker) >= 0)) {
			return true;
		}
	}
	osHelp = new OSHelperThread(hostIp,portNos,this.timeOut, lineBreaker);
	long sd = 0;
	int figc = 0;
	// wait briefly for the helper thread to record its start time
	while((osHelp.start<=0)&&(figc < 50)){
		figc++;
		try{Thread.currentThread().sleep(20);} catch (Exception e) {}
	}
	// If the helper never set start within about a second (50 polls of 20 ms), the wait is timed
	// from now instead.
	sd = osHelp.start;
	if (sd == 0) {
		sd = System.currentTimeMillis();
	}
	while(true){
		if (osHelp.done){
			this.status=osHelp.status;
			break;
		} else if	((System.currentTimeMillis()-sd)<= this.timeOut){
			try{
				// The poll interval is a twentieth of timeOut, at least 50 ms: 2000 gives 100 ms.
				long tmblk = this.timeOut/20;
				if (tmblk < 50) tmblk = 50;
				Thread.currentThread().sleep(tmblk);
				continue;
			} catch (Exception e) {continue;}
		} else {
			this.status = false;
			try{
				osHelp.interrupt();
			} catch(Exception e) {
			}
			try{
				osHelp.stop();
			} catch(Exception e) {}
			break;
		}
	}
	if (this.status) {
	// A finished probe counts only if the helper's OS name contains "linux".
	if(osHelp.getOSName().toLowerCase().indexOf(lineBreaker) > -1){
		return true;
	}
	else {
		return false;
	}
	}
	else {
		return false;
	}
}

}
