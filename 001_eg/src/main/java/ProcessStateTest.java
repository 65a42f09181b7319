/*
 * Counts processes by state from one ps run that lists state, PID, user and command.
 * computeMeasures reads every output line, skips the header, and sorts lines by their single
 * leading state letter into five lists. It then records six counts: total, running, sleeping, W
 * (kept as runnable), zombie and stopped. The running, runnable, zombie and stopped lists stay in
 * the public output table, where ProcessStateTest_DD reads them after the run; sleeping lines are
 * counted but not kept.
 */
import com.egurkha.util.EgUtilities;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Displays states of processes.
 * 
 */

public class ProcessStateTest extends GenericTest {

    public EgUtilities egutil = null;
    
    /**
     * Runs through a shell so the export and ps share one command line; every state parser relies
     * on this column order.
     */
    String[] cmd = {
          "/bin/sh",
          "-c",
          "export UNIX95=ps;ps -aef -o state,pid,user,args",
         };

    public Hashtable output = new Hashtable();
    
    public ProcessStateTest(String[] args)  {
        super(args);
        egutil = EgUtilities.createInstance();
        // Six measures, matching the six values added at the end of computeMeasures.
        setMeasureCount(6);
    }

    public static void main(String[] args)    {
        new ProcessStateTest(args).computeMeasures(new Hashtable());
    }
    
    public void computeMeasures(Hashtable params)    {
        
        // A fresh table on each run means diagnosis never sees an earlier run's lines; if ps
        // fails, the table stays empty.
        output = new Hashtable();
        DataInputStream input;
        ArrayList out = new ArrayList();
        
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            input = new DataInputStream(p.getInputStream());

            try {
                String line;
                while ((line = input.readLine()) != null)    {
                    out.add(line) ;
                }
                input.close() ;
                input = null ;
            }
            catch (IOException ex) {
                if (input != null)    {
                    try {
                        input.close();
                    } catch (Exception ex2) {}
                }
            }
        } catch (Exception exc) {}
        
        // An exec or read failure leaves out empty, and the method returns without adding any
        // measure.
        if (out == null || out.size() == 0) return;
        String line;
        int tmpCount = out.size();
        
        ArrayList stoppedProcs = new ArrayList(), zombieProcs = new ArrayList(),
                        sleepingProcs = new ArrayList(), runningProcs = new ArrayList(),
                        runnableProcs = new ArrayList();
        
        // Starts at 1 to skip the ps header. A line whose state is not one of these five single
        // letters followed by a space is counted only in the total.
        for (int i=1; i< tmpCount; i++)    {
            line = ((String)out.get(i)).trim();
            if (line.startsWith("R "))    {
                runningProcs.add(line);
            }
            else if (line.startsWith("S "))    {
                sleepingProcs.add(line);
            }
            else if (line.startsWith("W "))    {
                runnableProcs.add(line);
            }
            else if (line.startsWith("Z "))    {
                zombieProcs.add(line);
            }
            else if (line.startsWith("T "))    {
                stoppedProcs.add(line);
            }
        }
        
        ArrayList myList = new ArrayList();
        // The total is every line minus the header, so 101 lines give 100.
        myList.add(new Double(tmpCount - 1));
        myList.add(new Double(runningProcs.size()));
        myList.add(new Double(sleepingProcs.size()));
        myList.add(new Double(runnableProcs.size()));
        myList.add(new Double(zombieProcs.size()));
        myList.add(new Double(stoppedProcs.size()));
        
        output.put("Running",runningProcs);
        output.put("Runnable",runnableProcs);
        output.put("Zombie",zombieProcs);
        output.put("Stopped",stoppedProcs);
        
        addNewMeasure(myList);
    }
}
