/*
 * Collects XtremIO XMS statistics over the REST API and reports them as measures, plus one text
 * line of details per XMS. debugComputeMeasures gets a table of XMS names to hrefs from getXMS.
 * For each entry, xmsData fetches and parses the JSON and returns 29 numbers followed by one
 * separator-joined string. The numbers go to addNewMeasure, and the string is stored in
 * xioXMSDDHashtable under the XMS name, where XIOXMSTest_DD.uptime_dd looks it up using the info
 * text without its leading "+". Uptime is kept between runs in a small per-target file so that a
 * later run can compare against the earlier value.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/* 
	This test runs on EMC XtremIO XMS Server.
    Test will collect XMS details.
*/

public class XIOXMSTest extends XtremIOBase 
{
		/**
		 * Maps each XMS name to a one-element list holding its detail string. debugComputeMeasures
		 * fills it, XIOXMSTest_DD reads it through the test object, and freeTest replaces it with
		 * an empty table.
		 */
		public Hashtable xioXMSDDHashtable=new Hashtable();
		
		/**
		 * Number of numeric values xmsData appends before its trailing detail string, so the
		 * detail string sits at this index in the result list.
		 */
		private static final int XTREM_IO_XMS_MEASURE_COUNT=29;
	    /**
	     * Shared by all instances and filled once by the constructor; while it is empty the length
	     * checks there treat it as not yet loaded.
	     */
	    private static String fieldSep=new String("");
	    private static String fieldSepLock=new String("x");
	  	/**
	  	 * Divisor applied to every bandwidth field, so for example a "bw" of 2048 becomes 2.0.
	  	 */
	  	private final double KB_TO_MB=1024;
	  	/**
	  	 * True until this instance's first xmsData call, which stores the uptime without reading
	  	 * an earlier value.
	  	 */
	  	private  boolean isFirstTime=true;
	  	private String installdir="";
	  	private File dataFile=null;
	  	/**
	  	 * Both streams are opened and closed inside writeDoubleToFile and readDoubleFromFile and
	  	 * set back to null there, so they hold nothing between calls.
	  	 */
	  	private DataOutputStream dataOutput=null;
	  	private DataInputStream dataInput=null;
    
	    public XIOXMSTest(String[] params)
	    {
	       super(params);
	       try  
	       {
	    	     this.setMeasureCount(XTREM_IO_XMS_MEASURE_COUNT);
	             // The file name includes targetHost and reportingName, so each monitored target
	             // keeps its own stored uptime.
	             this.installdir=EgInstallInfo.getInstallDir()+"/agent/logs/XmsUptime_"+targetHost+"_"+reportingName;
	             this.dataFile=new File(installdir);
	             // Double-checked setup: the outer check skips the lock once the separator is set,
	             // and the inner check under the lock stops a second thread from fetching it
	             // again.
	             if (XIOXMSTest.fieldSep.length()==0) 
	             {
	                 synchronized (XIOXMSTest.fieldSepLock) 
	                 {
	                     if (XIOXMSTest.fieldSep.length()==0) 
	                     {
	                    	     XIOXMSTest.fieldSep=new EgTesterInfo("agent").getDDSeparator1();
	                     }
	                 }
	             }
	        }
	        catch(Exception e){
	            this.printOut("Error in constructor "+e.toString());
	            this.putErrorMessageToLogfile("Error in constructor "+e.toString());
			}
		
    	}
    
      	/**
      	 * Drops every stored detail string by swapping in a new table.
      	 */
      	public void freeTest(){
    	xioXMSDDHashtable=new Hashtable();
        }
      /**
       * debugComputeMeasures
       * 
       * @param testParams
       *            Hashtable test parameter list
       * @param isDebug
       *            debug flag
       */

 
      public void debugComputeMeasures(Hashtable testParams, boolean isDebug){  	
      	  // xioAPIVersion comes from the base class; at 1.0 or below nothing is collected, and the
      	  // run only logs a warning.
      	  if(xioAPIVersion>1.0)
      	  {
        	  Hashtable xioHashtable=this.getXMS();
        	  // With no XMS entries the run reports nothing at all, not even default values.
        	  if (xioHashtable==null || xioHashtable.isEmpty() || xioHashtable.size()==0)
        	  {
        		  this.printOut("Could not collect the  data ,so test returing ");
          		  this.putWarningMessageToLogfile("Could not collect the  data ,so test returing ");
          		  return ;
        	  }

          	  this.printOut("XMS :"+xioHashtable,this.debug);
        	  ArrayList measureArrayList=null;
        	  ArrayList ddArrayList=null;
        	  Enumeration  xioHashtableKeys=xioHashtable.keys();
        	  while(xioHashtableKeys!=null && xioHashtableKeys.hasMoreElements())
        	  {
                String xioSystemName=(String)xioHashtableKeys.nextElement();
                String xioHref=(String)xioHashtable.get(xioSystemName);
                 if(xioHref.lastIndexOf("/")>-1  && xioAPIVersion>1.0)
                {
                      this.printOut("XMS URL is :"+xioHref);
                }	
                this.printOut("XMS Name  :"+xioSystemName+" href  :"+xioHref);
                // xmsData returns an empty list when the response text is empty or fails to parse,
                // which leads to the default branch below.
                ArrayList resultList=xmsData(xioHref);
                if(resultList==null || resultList.isEmpty() || resultList.size()<=0)
                {
                      // All 29 measures are reported as -5 for this XMS and no detail string is
                      // stored, so any earlier entry for the same name stays in the table.
                      measureArrayList=new ArrayList();
                      for(int c=0;c<XTREM_IO_XMS_MEASURE_COUNT;c++)
              	      {
              		    measureArrayList.add(new Double(-5));
              	      }
                      // In debug mode, as started from main, values are printed but never
                      // reported.
                      if(!isDebug){
                         this.addNewMeasure(xioSystemName,measureArrayList);
                      }
                      this.printOut("XMS Name  :"+xioSystemName+" measureArrayList(Passing defaultvalues) :"+measureArrayList,true);
                      continue;
                }
                //here getting measures and DD data.
                measureArrayList=new ArrayList();
                ddArrayList=new ArrayList();
                // Positions 0 to 28 are the numbers in the order xmsData appends them; position
                // 29, the detail string, is copied alone into ddArrayList.
                for(int c=0;c<XTREM_IO_XMS_MEASURE_COUNT;c++)
        	    {
        		   measureArrayList.add(resultList.get(c));
        	    }
                ddArrayList.add(resultList.get(XTREM_IO_XMS_MEASURE_COUNT));
                this.xioXMSDDHashtable.put(xioSystemName,ddArrayList);
                
                if(!isDebug){
                   this.addNewMeasure(xioSystemName,measureArrayList);
                }
          	}
      	}
      	else{
      		this.printOut("This test supports EMC XtremIO API version 2 and above only ");
      		this.putWarningMessageToLogfile("This test supports EMC XtremIO API version 2 and above only ");
      	  return ;
      	}
    }
    /**
     * computeMeasures
     * 
     * @param params
     *            Hashtable agentParams list
     */
    public void computeMeasures(Hashtable params){
    	debugComputeMeasures(params, false);
    }
    /**
     * main 
     * 
     * @param args[] String
     * 
     */
   public static void main(String[] args){
        // Runs one collection in debug mode with an empty parameter table, so results are printed
        // but not added as measures.
        new XIOXMSTest(args).debugComputeMeasures(new Hashtable(), true);
    }
   
   /**
    * Reads fields of the JSON "content" object in a fixed order. The order of the add calls
    * defines each measure's position, so inserting or moving one shifts every later measure and
    * the detail-string index that debugComputeMeasures uses. Numeric fields go through
    * getValueFromJSONObject, and state fields are turned into codes by diskSpaceState and
    * csrStatus.
    */
   private ArrayList xmsData(String xmsURL)
   {
	   ArrayList xmsDataList=new ArrayList();
	   String jsonText =this.getJSONDataFromURL(xmsURL);
	   JSONObject jsonObject=null;
	   JSONObject content=null;
       if(jsonText != null && jsonText.length()>0)
       {
           JSONParser parser=new JSONParser();
    	   try
    	   {
               jsonObject=(JSONObject)parser.parse(jsonText);
    	   }
         catch(ParseException e)
         {
        	 e.printStackTrace();  
        	 return xmsDataList;
         }
         // Parsing succeeded here, since a parse failure returns the empty list above.
         content=(JSONObject)jsonObject.get("content");
         double bandWidth=getValueFromJSONObject(content,"bw");
         bandWidth=this.roundDouble(bandWidth/KB_TO_MB);
         this.printOut("xms bandwidth :"+bandWidth);
         xmsDataList.add(new Double(bandWidth));
         
         double bandWidthBlocks=getValueFromJSONObject(content,"bw-by-block");
         bandWidthBlocks=this.roundDouble(bandWidthBlocks/KB_TO_MB);
         this.printOut("bandWidthBlocks :"+bandWidthBlocks);
         xmsDataList.add(new Double(bandWidthBlocks));
         
         double xmsCPU=getValueFromJSONObject(content,"cpu");
         this.printOut("xmsCPU :"+xmsCPU);
         xmsCPU=this.roundDouble(xmsCPU);
         xmsDataList.add(new Double(xmsCPU));
         
         // Appending "" turns a missing key into the text "null", which diskSpaceState maps to -1
         // like any value other than healthy.
         double diskSpaceStatSec=this.diskSpaceState(content.get("disk-space-secondary-utilization-level")+"");
         this.printOut("disk space secondary utilization level :"+diskSpaceStatSec);
         xmsDataList.add(new Double(diskSpaceStatSec));
         
         double diskSpaceStat=this.diskSpaceState(content.get("disk-space-utilization-level")+"");
         this.printOut("disk space utilization level :"+diskSpaceStat);
         xmsDataList.add(new Double(diskSpaceStat));

         double iops=getValueFromJSONObject(content,"iops");
         this.printOut("xms iops :"+iops);
         xmsDataList.add(new Double(iops));
         
         iops=getValueFromJSONObject(content,"iops-by-block");
         this.printOut("xms iops-by-block :"+iops);
         xmsDataList.add(new Double(iops));
         
         double logsSize=getValueFromJSONObject(content,"logs-size");
         // kbToGB from the base class converts the value before it is rounded.
         logsSize=this.roundDouble(this.kbToGB(logsSize));
         this.printOut("xms logs-size :"+logsSize);
         xmsDataList.add(new Double(logsSize));
         
         double memoryUtilizationLevel=diskSpaceState(content.get("memory-utilization-level")+"");
         this.printOut("xms memoryUtilLevel :"+memoryUtilizationLevel);
         xmsDataList.add(new Double(memoryUtilizationLevel));
         
         double oeRatio=getValueFromJSONObject(content,"overall-efficiency-ratio");
         oeRatio=this.roundDouble(oeRatio);
         this.printOut("xms overall-efficiency-ratio :"+oeRatio);
         xmsDataList.add(new Double(oeRatio));

         double totalRAM=getValueFromJSONObject(content,"ram-total");
         totalRAM=this.roundDouble(this.kbToGB(totalRAM));
         this.printOut("xms totalRAM :"+totalRAM);
         xmsDataList.add(new Double(totalRAM));
         
         double usedRAM=getValueFromJSONObject(content,"ram-usage");
         usedRAM=this.roundDouble(this.kbToGB(usedRAM));
         this.printOut("xms bandwidth :"+usedRAM);
         xmsDataList.add(new Double(usedRAM));
         
         // Free RAM comes from the already rounded figures, e.g. a total of 64.0 and used 40.5
         // give 23.5.
         double freeRAM=this.roundDouble(totalRAM-usedRAM);
         this.printOut("xms freeRAM :"+freeRAM);
         xmsDataList.add(new Double(freeRAM));
         //usedRAM
         double usedRAMPercentage=this.roundDouble(usedRAM*100/totalRAM);
         //freeRAM
         double freeRAMPercentage=this.roundDouble(freeRAM*100/totalRAM);
         
         // Used percentage comes before free percentage; with the figures above they are
         // 40.5*100/64.0 = 63.28125 and 23.5*100/64.0 = 36.71875 before roundDouble.
         xmsDataList.add(new Double(usedRAMPercentage));
         xmsDataList.add(new Double(freeRAMPercentage));

         double rdBandWidth=getValueFromJSONObject(content,"rd-bw");
         rdBandWidth=this.roundDouble(rdBandWidth/KB_TO_MB);
         this.printOut("xms readBandWidth :"+rdBandWidth);
         xmsDataList.add(new Double(rdBandWidth));
         
         double rdBandWidthBlocks=getValueFromJSONObject(content,"rd-bw-by-block");
         rdBandWidthBlocks=this.roundDouble(rdBandWidthBlocks/KB_TO_MB);
         this.printOut("xms readBandWidthBlocks :"+rdBandWidthBlocks);
         xmsDataList.add(new Double(rdBandWidthBlocks));
         
         double rdiops=getValueFromJSONObject(content,"rd-iops");
         this.printOut("xms readIOPS :"+rdiops);
         xmsDataList.add(new Double(rdiops));
         
         rdiops=getValueFromJSONObject(content,"rd-iops-by-block");
         this.printOut("xms readIOPSBlocks :"+rdiops);
         xmsDataList.add(new Double(rdiops));
         
         double rdLatencyMicandm=getValueFromJSONObject(content,"rd-latency");
         // Latency is divided by 1000 without rounding, so 1500 becomes 1.5.
         double rdLatencyMilli=rdLatencyMicandm/1000;
         this.printOut("xms readLatency :"+rdLatencyMilli);
         xmsDataList.add(new Double(rdLatencyMilli));
         
         double thinProvisionSavings=getValueFromJSONObject(content,"thin-provisioning-savings");
         thinProvisionSavings=this.roundDouble(thinProvisionSavings);
         this.printOut("xms thinProvisionSavings :"+thinProvisionSavings);
         xmsDataList.add(new Double(thinProvisionSavings));
         
         double uptime=0;
         // Only the leading day count is kept. "12 days, ..." becomes 12. Any uptime under a day
         // is reported as 1, and a string without " day" makes substring throw.
         String uptimeStr=content.get("uptime")+"";
         if(uptimeStr.startsWith("0 days"))
         {
            uptime=1;
         }
         else
         {
           uptime=Double.parseDouble(uptimeStr.substring(0,uptimeStr.indexOf(" day")));
         }
         this.printOut("xms uptime :"+uptime);
         xmsDataList.add(new Double(uptime));
         
         double wrBandWidth=getValueFromJSONObject(content,"wr-bw");
         wrBandWidth=this.roundDouble(wrBandWidth/KB_TO_MB);
         this.printOut("xms writeBandWidth :"+wrBandWidth);
         xmsDataList.add(new Double(wrBandWidth));
         
         double wrBandWidthBlocks=getValueFromJSONObject(content,"wr-bw-by-block");
         wrBandWidthBlocks=this.roundDouble(wrBandWidthBlocks/KB_TO_MB);
         this.printOut("xms writeBandWidthBlocks :"+wrBandWidthBlocks);
         xmsDataList.add(new Double(wrBandWidthBlocks));
         
         double wriops=getValueFromJSONObject(content,"wr-iops");
         this.printOut("xms writeIOPS :"+wriops);
         xmsDataList.add(new Double(wriops));
         
         wriops=getValueFromJSONObject(content,"wr-iops-by-block");
         this.printOut("xms writeIOPSBlocks :"+wriops);
         xmsDataList.add(new Double(wriops));
         
         double wrLatencyMicandm=getValueFromJSONObject(content,"wr-latency");
         double wrLatencyMilli=wrLatencyMicandm/1000;
      	 this.printOut("xms writeLatency :"+wrLatencyMilli);
      	 xmsDataList.add(new Double(wrLatencyMilli));
      
         // csrStatus turns the text into a code, with "true" giving 0 and "false" giving 1.
         double wrongCNinCSR=this.csrStatus(content.get("wrong-cn-in-csr")+"");
      	 this.printOut("xms bandwidth :"+wrongCNinCSR);
         xmsDataList.add(new Double(wrongCNinCSR));
         //is Cluster rebooted
         double isRebooted=0;
         // On this instance's first run the value is -5 and the uptime is only stored. Later runs
         // read the stored value, report 0 when the current day count is lower and 1 otherwise,
         // then overwrite the file. If the file is missing the stored value reads as -5, so the
         // result is 1.
         if(isFirstTime)
         {
        	 isRebooted=-5;
        	 isFirstTime=false;
        	 this.writeDoubleToFile(uptime);
         }
         else
         {
        	 double prevUptime=-5;
        	 prevUptime=readDoubleFromFile();
        	 this.printOut("current uptime "+uptime);
        	 this.printOut("Prev uptime "+prevUptime);
        	 if((uptime)<(prevUptime))
        	 {
                 isRebooted=0;
        	 }
        	 else
        	 {
        		 isRebooted=1;
        	 }
        	 this.printOut("write uptime "+uptime);
        	 this.writeDoubleToFile(uptime);
         }
         this.printOut("is Cluster rebooted:"+isRebooted);
         xmsDataList.add(new Double(isRebooted));

         String uTimeoutVal="default-user-inactivity-timeout";
		 // The detail fields below are text; each is replaced with "-" only when its string form
		 // is blank.
		 String userInactTimeOut=""+content.get(uTimeoutVal);
         if(userInactTimeOut==null || userInactTimeOut.trim().length()==0)
         {
       	     userInactTimeOut="-";
         }
         this.printOut("xms userInactiveTimeOut:"+userInactTimeOut);
         
         String ip_version="ip-version";
		 String ip_Version=content.get(ip_version)+"";
         if(ip_Version==null || ip_Version.trim().length()==0)
         {
       	     ip_Version="-";
         }
         this.printOut("xms ipVersion:"+ip_Version);

         String restAPIVersion="restapi-protocol-version";
		 String restAPIProtocolVersion=content.get(restAPIVersion)+"";
         if(restAPIProtocolVersion==null || restAPIProtocolVersion.trim().length()==0)
         {
       	     restAPIProtocolVersion="-";
         }
         this.printOut("xms restAPIProtocolVersion:"+restAPIProtocolVersion);
         
         String swVersion="sw-version";
		 String softwareVersion=content.get(swVersion)+"";
         if(softwareVersion==null || softwareVersion.trim().length()==0)
         {
       	  softwareVersion="-";
         }
         this.printOut("xms softwareVersion:"+softwareVersion);
         
         String versionStr="version";
		 String version=content.get(versionStr)+"";
         if(version==null || version.trim().length()==0)
         {
       	     version="-";
         }
         this.printOut("xms version:"+version);
         
         //xmsGW
         
         String xmsGW="xms-gw";
		 String xmsgw=content.get(xmsGW)+"";
         if(xmsgw==null || xmsgw.trim().length()==0)
         {
       	     xmsgw="-";
         }
         this.printOut("xms gateway:"+xmsgw);

         //xmsIP
         
         String xmsIP="xms-ip";
		 String xmsip=content.get(xmsIP)+"";
         if(xmsip==null || xmsip.trim().length()==0)
         {
       	     xmsip="-";
         }
         this.printOut("xms ip:"+xmsip);
         
         //xmsIsSN
         
         String xmsIPSN="xms-ip-sn";
		 String xmsipsn=content.get(xmsIPSN)+"";
         if(xmsipsn==null || xmsipsn.trim().length()==0)
         {
       	     xmsipsn="-";
         }
         this.printOut("xms ipSubNetMask:"+xmsipsn);
         
         //xms-id
         
         String xmsIdentity="xms-id";
		 String xmsID=content.get(xmsIdentity)+"";
         if(xmsID==null || xmsID.trim().length()==0)
         {
       	     xmsID="-";
         }
         this.printOut("xms id:"+xmsID);
         // Nine fields are joined with fieldSep in this fixed order: xms-id, ip-version,
         // restapi-protocol-version, sw-version, version, xms-gw, xms-ip, xms-ip-sn and
         // default-user-inactivity-timeout. Any reader that splits the line on the separator
         // depends on that order.
         StringBuffer measureDD=new StringBuffer();

         measureDD.append(xmsID+XIOXMSTest.fieldSep+ip_Version+XIOXMSTest.fieldSep+restAPIProtocolVersion+
        		       XIOXMSTest.fieldSep+softwareVersion+XIOXMSTest.fieldSep+version+XIOXMSTest.fieldSep);

         measureDD.append(xmsgw + XIOXMSTest.fieldSep+xmsip+XIOXMSTest.fieldSep+xmsipsn+XIOXMSTest.fieldSep+userInactTimeOut);
         
         String ddMeasure_1=""; 
         xmsDataList.add(measureDD.toString());
       }
       return xmsDataList;
	}
   /**
    * Maps "true" in any letter case to 0 and "false" to 1. Any other non-blank text gives -1, and
    * null or blank gives -5.
    */
   private double csrStatus(String csrVal)
   {
           double csrValNum=-5;
           if(csrVal!=null && csrVal.trim().length()!=0)
           {
               if(csrVal.equalsIgnoreCase("true"))
               {
                     csrValNum=0;
               }
               else if(csrVal.equalsIgnoreCase("false"))
               {
                     csrValNum=1;
               }
               else
               {
                     csrValNum=-1;
               }
           }
           else
           {
               csrValNum=-5;
           }
           return csrValNum;
   }
   /**
    * Maps "healthy" in any letter case to 0 and any other non-blank text to -1, while null or
    * blank gives -5. The memory utilization level goes through the same mapping.
    */
   private double diskSpaceState(String badstate)
   {
	   double diskSpaceStat=-5;
	   if(badstate!=null && badstate.trim().length()!=0)
	   {
	       if( badstate.equalsIgnoreCase("healthy"))
	       {
	              diskSpaceStat=0;
	       }
	      else
	       {
	              diskSpaceStat=-1;
	       }
	   }
	   else
	   {
            diskSpaceStat=-5;	
	   }
	   return diskSpaceStat;
   }

   private void writeDoubleToFile(double uptime)
   {  
	    try
	    {
            // Opening a FileOutputStream truncates the file, so it holds only the latest uptime as
            // one 8-byte double; write errors are printed and ignored.
            dataOutput=new DataOutputStream(new FileOutputStream(dataFile));
            dataOutput.writeDouble(uptime);
            dataOutput.flush();
         }
         catch(Exception e)
         {e.printStackTrace();}
         finally
         {
            try{dataOutput.close();}catch(Exception e){}      
            dataOutput=null;     
         }
         return;
   }
   /**
    * Returns -5 when the file does not exist; if reading fails, the error is printed and 0 is
    * returned.
    */
   private double readDoubleFromFile()
   {	
	   double uptime=0;
	   try
	   {
		 if(!dataFile.exists())
		 {
			 return -5;
		 }
		 dataInput=new DataInputStream(new FileInputStream(dataFile));
		 uptime=dataInput.readDouble();
	   }
	   catch(Exception e)
	   {
            e.printStackTrace();
	   }
	   finally
	    {
           try{dataInput.close();}catch(Exception e){}      
           dataInput=null;     
         }
	   return uptime;
   }
}
