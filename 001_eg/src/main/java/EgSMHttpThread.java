/*
 * Runs one external command on its own thread and hands the command's standard output to the
 * owning SMHttpTest. When there is no output, it adds a "Failed to run" line to that test's
 * errorMsg instead. Either way the thread removes itself from the shared Vector, holding a lock on
 * the test object while it does.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Vector;

public class EgSMHttpThread extends Thread{ 

  SMHttpTest thisTest=null;
  String     execString;
  Vector     list=null; 
  String     url = null;
  String     desc = null;   

  public   EgSMHttpThread(SMHttpTest mTest, String mUrl, String mDesc, String  mExecStr,Vector lst){
    thisTest     = mTest;
    execString   = mExecStr; 
    url          = mUrl; 
    desc         = mDesc; 
    list         = lst;
    // The fields are set before start() because the thread begins running inside the constructor.
    start(); 
  }
 
  public void run(){
      
    ArrayList list1   = null;
    ArrayList stdOut  = null;

    list1   = EgUtilities.createInstance().getExecOutputLines(execString);

    // The run counts as failed when the result has fewer than two entries; index 0 holds the
    // standard-output lines.
    if(list1==null || list1.size()< 2){
      thisTest.errorMsg+= "Failed to run "+thisTest.getErrString(execString)+"\n";
      removeSelf();
      return;

    }
    stdOut  = (ArrayList)list1.get(0);
    
    if(stdOut!=null && stdOut.size()>0){
      thisTest.processHttpResults(stdOut,url,desc);
    }
    else{
      thisTest.errorMsg+= "Failed to run "+thisTest.getErrString(execString)+"\n";
      removeSelf();
      return;
    }
    synchronized(thisTest){
      int indx          = list.indexOf(this);
      if(indx    >= 0) 
      list.remove(indx);
    }
  }

  private void removeSelf(){
    synchronized(thisTest){
      int indx          = list.indexOf(this);
      if(indx    >= 0) 
      list.remove(indx);
    }
  }

}
