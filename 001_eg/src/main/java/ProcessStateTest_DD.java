/*
 * Turns the state lists that ProcessStateTest kept from its last computeMeasures run into
 * diagnosis rows and uploads them, with one method each for Running, Runnable, Stopped and Zombie.
 * Each method looks up its list by key in the test's output table. It returns without uploading if
 * the list is missing or empty, and otherwise splits each stored ps line into state, PID, user and
 * command. Rows are PID, user and command joined by fieldSep, and an exception during upload is
 * logged rather than thrown.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ProcessStateTest_DD extends EgTest_DD {
    /**
     * Result of the most recent uploadResults call made by any of the four methods.
     */
    boolean uploadStatus = false;

    public ProcessStateTest_DD(String testname)    {
        super(testname);
    }

    /**
     * upload results for Running Processes
     **/
    public void Running_procs_dd (String methodName, String measureName, 
            String targetHost, String reportingName,String portNo, 
            String siteName,String info,String msmtHost,
            String msmtTime,String state, EgTest test)    {

        // The test passed in must be a ProcessStateTest; any other type throws ClassCastException
        // here, outside the try.
        ProcessStateTest currentTest = (ProcessStateTest) test ;
        
        ArrayList runningProcs=(ArrayList)currentTest.output.get("Running");
        // An absent or empty list means nothing is uploaded for this measure in this call.
        if (runningProcs == null || runningProcs.size()==0) return;
        
        int tmpCount = runningProcs.size();
        String PID,command, line, username;
        
        StringTokenizer tokens=null;
        
        for (int i=0; i< tmpCount; i++)    {
            line = ((String)runningProcs.get(i)).trim();
            tokens = new StringTokenizer(line);
            // Lines with fewer than four tokens (state, PID, user and at least one command word)
            // are skipped.
            if (tokens.countTokens()>=4)    {
                tokens.nextToken(); // STATE
                PID   = tokens.nextToken();
                username = tokens.nextToken();
                
                command = "";
                while (tokens.hasMoreTokens()) {
                    // Command words are rejoined with one space each and then trimmed, so 'java
                    // -jar x' becomes 'java -jar x'.
                    command += tokens.nextToken()+" ";
                }
                command = command.trim();
                
                // Rows follow ps output order; fieldSep comes from the base class.
                this.addLine(PID+fieldSep+username+fieldSep+command);
            }
        }
        
        try    {
            // The upload still runs when every line was skipped, sending whatever rows were added.
            this.uploadStatus = this.uploadResults(methodName,measureName,reportingName,portNo, siteName,info,msmtHost,msmtTime,state) ;
            if ( this.uploadStatus == false)
                ;
        } catch(Exception ex)    {
            // The exception is logged and swallowed so the caller carries on.
            logToErrorFile("Error","Exception while uploading");
        }
        
    }
    
    /**
     * upload results for Runnable Processes
     **/
    public void Runnable_procs_dd (String methodName, String measureName, 
            String targetHost, String reportingName,String portNo, 
            String siteName,String info,String msmtHost,
            String msmtTime,String state, EgTest test)    {

        // Same parsing as for running processes, applied to the W-state lines that
        // ProcessStateTest stores under Runnable.
        ProcessStateTest currentTest = (ProcessStateTest) test ;
        
        ArrayList runnableProcs=(ArrayList)currentTest.output.get("Runnable");
        if (runnableProcs == null || runnableProcs.size()==0) return;
        
        int tmpCount = runnableProcs.size();
        String PID,command, line, username;
        
        StringTokenizer tokens=null;
        
        for (int i=0; i< tmpCount; i++)    {
            line = ((String)runnableProcs.get(i)).trim();
            tokens = new StringTokenizer(line);
            if (tokens.countTokens()>=4)    {
                tokens.nextToken(); // STATE
                PID   = tokens.nextToken();
                username = tokens.nextToken();
                
                command = "";
                while (tokens.hasMoreTokens()) {
                    command += tokens.nextToken()+" ";
                }
                command = command.trim();
                
                this.addLine(PID+fieldSep+username+fieldSep+command);
            }
        }
        
        try    {
            this.uploadStatus = this.uploadResults(methodName,measureName,reportingName,portNo, siteName,info,msmtHost,msmtTime,state) ;
            if ( this.uploadStatus == false)
                ;
        } catch(Exception ex)    {
            logToErrorFile("Error","Exception while uploading");
        }
        
    }
    
    /**
     * upload results for Stopped Processes
     **/
    public void Stopped_procs_dd (String methodName, String measureName, 
            String targetHost, String reportingName,String portNo, 
            String siteName,String info,String msmtHost,
            String msmtTime,String state, EgTest test)    {

        ProcessStateTest currentTest = (ProcessStateTest) test ;
        
        // Stopped lines are those that ProcessStateTest saw with state T.
        ArrayList stoppedProcs=(ArrayList)currentTest.output.get("Stopped");
        if (stoppedProcs == null || stoppedProcs.size()==0) return;
        
        int tmpCount = stoppedProcs.size();
        String PID,command, line, username;
        
        StringTokenizer tokens=null;
        for (int i=0; i< tmpCount; i++)    {
            line = ((String)stoppedProcs.get(i)).trim();
            tokens = new StringTokenizer(line);
            if (tokens.countTokens()>=4)    {
                tokens.nextToken(); // STATE
                PID   = tokens.nextToken();
                username = tokens.nextToken();
                
                command = "";
                while (tokens.hasMoreTokens()) {
                    command += tokens.nextToken()+" ";
                }
                command = command.trim();
                
                this.addLine(PID+fieldSep+username+fieldSep+command);
            }
        }
        
        try    {
            this.uploadStatus = this.uploadResults(methodName,measureName,reportingName,portNo, siteName,info,msmtHost,msmtTime,state) ;
            if ( this.uploadStatus == false)
                ;
        } catch(Exception ex)    {
            logToErrorFile("Error","Exception while uploading");
        }
        
    }
    
    /**
     * upload results for Zombie Processes
     **/
    public void Zombie_procs_dd (String methodName, String measureName, 
            String targetHost, String reportingName,String portNo, 
            String siteName,String info,String msmtHost,
            String msmtTime,String state, EgTest test)    {

        ProcessStateTest currentTest = (ProcessStateTest) test ;
        
        // Zombie lines are those that ProcessStateTest saw with state Z.
        ArrayList zombieProcs=(ArrayList)currentTest.output.get("Zombie");
        if (zombieProcs == null || zombieProcs.size()==0) return;
        int tmpCount = zombieProcs.size();
        String PID,command, line, username;
        
        StringTokenizer tokens=null;
        for (int i=0; i< tmpCount; i++)    {
            line = ((String)zombieProcs.get(i)).trim();
            tokens = new StringTokenizer(line);
            // Only three tokens are required here, so a zombie line without a command column still
            // yields a row.
            if (tokens.countTokens()>=3)    {
                tokens.nextToken(); // STATE
                PID   = tokens.nextToken();
                username = tokens.nextToken();
                
                command = "";
                while (tokens.hasMoreTokens()) {
                    command += tokens.nextToken()+" ";
                }
                command = command.trim();
                
                // For such a line the command stays empty, so the row ends with fieldSep.
                this.addLine(PID+fieldSep+username+fieldSep+command);
            }
        }
        
        try    {
            // Same upload and logging as in the other three methods.
            this.uploadStatus = this.uploadResults(methodName,measureName,reportingName,portNo, siteName,info,msmtHost,msmtTime,state) ;
            if ( this.uploadStatus == false)
                ;
        } catch(Exception ex)    {
            logToErrorFile("Error","Exception while uploading");
        }
        
    }
    
}
