/*
 * Collects per-slot disk I/O figures by running one shell command and parsing its pipe-separated
 * report. When the test is not agentless, computeMeasures runs the command locally. When it is
 * agentless, uses SSH or rexec, and the configured OS is linux, it runs the command over SSH
 * through EgJavaSSH instead. The first element of the result is taken as the list of report lines.
 * Each line from index 7 on that splits on '|' into at least nine fields becomes one measure row,
 * named Slot ID# plus its first field. Any exception during a run is printed and ends that run.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LtmDiskIOTest extends GenericTest
{
  /**
   * Shared helper used only on the local, non-agentless path to run the command and collect its
   * output lines.
   */
  EgUtilities egutil=EgUtilities.createInstance();

  public LtmDiskIOTest(String arg[])
  {
    super(arg);
    setMeasureCount(measureCount);
    isNewDynamicInfoTest=true;
  }

  public static void main(String[] args){
   LtmDiskIOTest p = null;
    p=new LtmDiskIOTest(args);
		// Calls computeMeasures forever with a 5000 ms pause between runs; an exception in one run
		// is printed and the loop goes on.
		while(true){
		    try{
		        p.computeMeasures(new Hashtable());
		        Thread.sleep(5000);
		      }catch(Exception e){
				 e.printStackTrace();
			}
		}
  }

  public void computeMeasures(Hashtable h){
    try{
      
      ArrayList output=new ArrayList();  
      String cmd="echo \"show analytics disk-info report view-by slot measures { total-ios read-operations read-merged write-operations write-merged read-bytes write-bytes average-read-latency max-read-latency }\" | tmsh";
       if (!meAgentless)
        {
            output=egutil.getCommandOutputLines(cmd,true);
        }else if (isSSH || isRexec){

                 // The error is only logged; execution continues on to the OS check below.
                 if(alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE")){
                    errorMsg = "LtmDiskIOTest  is configured in Agentless and os/aluser can't  be NONE for "+targetHost;
                    logToErrorFile("ERROR",entity, errorMsg);
                   }
                  // For any OS other than linux no command runs, so output stays empty and the
                  // method returns at the check below.
                  if(alos.equalsIgnoreCase("linux")){
                    EgJavaSSH ejssh=new EgJavaSSH(targetHost,sshPort,aluser,alpassword);
                      output=ejssh.executeCommand(cmd);
                    }
            }
      
      System.out.println("[LtmDiskIOTest] "+"reportingName:"+reportingName+ "  output------------:"+output);
      if(output ==null || output.size()==0 || output.isEmpty()){
         return;
       }
   
      ArrayList op =new ArrayList();
      // get(0) is cast to ArrayList, so output must hold the list of report lines as its first
      // element.
      op=(ArrayList)output.get(0);
     
      if(op ==null || op.size() <=0 ){

         return;
       }

      //slot   total_ios   read_operations    read_merged   write_operations   write_merged   read_bytes      write_bytes   average_read-latency max_read-latency
      
        
      for(int count=7; count < op.size();count++){

            
            // Lines at indexes 0 through 6 are never parsed; with fewer than eight lines nothing
            // is reported.
            String scounter=(String) op.get(count);
            
            String desc=null;
              if(scounter !=null){

              ArrayList al =new ArrayList();
                 
                 StringTokenizer s=new StringTokenizer(scounter,"|");

                 // Each pass of the inner loop consumes ten tokens: the slot, then nine numeric
                 // fields in the order of the header comment above.
                 if(s.countTokens() >= 9){
                        while(s.hasMoreTokens()){
                           String ss1=s.nextToken().trim();
                        
                        String sslot=ss1;
                         String skey=sslot;
                        String ss2=s.nextToken().trim();//total_ios
                         // getDoubleValue maps an unparseable field to 0.
                         double dtotal =getDoubleValue(ss2);

                        String ss3=s.nextToken().trim();//read_operations
                         double dread_operations =getDoubleValue(ss3);

                        String ss4=s.nextToken().trim();//read_merged
                         double dread_merged =getDoubleValue(ss4);

                        String ss5=s.nextToken().trim();//write_operations
                         double dwrite_operations =getDoubleValue(ss5);

                        String ss6=s.nextToken().trim();//write_merged
                         double dwrite_merged =getDoubleValue(ss6);

                        String ss7=s.nextToken().trim();//read_bytes
                         double dread_bytes =getDoubleValue(ss7);

                        String ss8=s.nextToken().trim();//write_bytes
                         double dwrite_bytes =getDoubleValue(ss8);

                        String ss9=s.nextToken().trim();//average_read-latency
                         double daverage_latency =getDoubleValue(ss9);

                         String ss10=s.nextToken().trim();//max_read-latency
                         double dmax_latency =getDoubleValue(ss10);
                         
                          // The slot field is used as-is, so slot 1 is reported as Slot ID#1.
                          desc="Slot ID#"+skey;
                                                
                          // Byte counts become megabytes by dividing by 1048576 (1024 times 1024),
                          // so 5242880 read bytes become 5. Zero or negative values are left
                          // unchanged.
                          if(dread_bytes >0)
                               dread_bytes=dread_bytes/(1048576);
                          
                          if(dwrite_bytes >0)
                              dwrite_bytes=dwrite_bytes/(1048576);
                      
                          // Eight values per slot are added, in this order.
                          al.add(new Double(dtotal));
                          al.add(new Double(dread_operations));
                          al.add(new Double(dread_merged));
                          al.add(new Double(dwrite_operations));
                          al.add(new Double(dwrite_merged));
                          al.add(new Double(dread_bytes));
                          al.add(new Double(dwrite_bytes));
                          al.add(new Double(daverage_latency));
                         
                          System.out.println("[LtmDiskIOTest] "+"desc::"+desc+" al:"+al);
                          addNewMeasure(desc,al);
                      
                      }
                 }

              }

      }
      
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }//end metric.


  private double getDoubleValue(String s)
    {
        double d=0;
        try{
          d= Double.parseDouble(s);
        }catch(Exception e){
          // Covers null input as well as non-numeric text, since parseDouble throws on both.
          d=0;
        }
        return d;
    }


}//end class
