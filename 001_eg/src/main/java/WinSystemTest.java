/*
 * Counts processes from "ps -aef" and reads the cs column from "vmstat 5 2", running both through
 * EgUtilities.getExecOutputLines. It then reports eight values: the process count at position 0,
 * the cs value at position 3 and -5 elsewhere. For both commands, the first element of the
 * returned list is read as the list of output lines.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WinSystemTest extends GenericTest {
  
  public EgUtilities egutil = null;

  private static String cmd1 = "ps -aef";
  private static String cmd2 = "vmstat 5 2";

  public WinSystemTest(String argv[]) {
    super(argv);
    setMeasureCount(8);
    egutil = EgUtilities.createInstance();
    this.isDynamicInfoTest = true;
  }
  
  public void computeMeasures(Hashtable params) {
   ArrayList tabdata = new ArrayList();
   double cpuutl =-5;
   double interpt = -5;  
   // The returned list must have at least one element. get(0) on an empty list throws, and nothing
   // in this method catches it.
   ArrayList output = egutil.getExecOutputLines(cmd1);
   int cntProcess =0;
   ArrayList innerlst = (ArrayList)output.get(0);
   if(innerlst !=null){
     // the first line of the process listing is the header
     cntProcess = innerlst.size();
     if(cntProcess >0){
       cntProcess=cntProcess-1;
     }
   }
   ArrayList output1 = egutil.getExecOutputLines(cmd2);
   String line1 = null;
   String out1 = null;
   int ind1 = 0;
   double SyscallValue =0;
   ArrayList innerlst1 =(ArrayList)output1.get(0);
   if(innerlst1 !=null && innerlst1.size()>3){
     line1 = (String)innerlst1.get(1);
     out1 = (String)innerlst1.get(3);
     StringTokenizer  st = new StringTokenizer(line1);
     StringTokenizer  st1 = new StringTokenizer(out1);
     while(st.hasMoreTokens()&& st1.hasMoreTokens()){
       ind1 = st.countTokens();
       String in = st.nextToken();
       String in1 = st1.nextToken();
       if(in.indexOf("cs")>= 0){
         try{
           SyscallValue = Double.parseDouble(in1);
         }catch(Exception e){
           SyscallValue =-5;
         }
       }
     }
     
   }

   tabdata.add(new Double(Double.parseDouble(Integer.toString(cntProcess))));
   tabdata.add(new Double(-5));
   tabdata.add(new Double(-5));
   tabdata.add(new Double(SyscallValue));
   tabdata.add(new Double(-5));
   tabdata.add(new Double(-5));
   tabdata.add(new Double(-5));
   tabdata.add(new Double(-5));   
   addNewMeasure(tabdata);
  
  }
  /**
   * Runs one computeMeasures call with the command-line arguments and an empty parameter table.
   */
  public static void main(String[] args) {
   WinSystemTest tvs = new WinSystemTest(args);
   Hashtable dummyhash = new Hashtable();
   tvs.computeMeasures(dummyhash);
 }
}
