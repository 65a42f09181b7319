/*
 * Reports the qmail queue as three measures: the two counts printed by qmail-qstat and the size of
 * the message files under the queue directory. computeMeasures builds both paths from the qmaildir
 * parameter and runs the command through getLines, which stores its first two output lines in
 * line1 and line2. It then parses those lines and sums the file sizes. getLines must run before
 * getMessages and getNotPreProsMess, since those read the stored lines.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class QmailQueueTest extends GenericTest{

    double qmessages;
    double sizeof;
    double notPreProsMess;
    /**
     * Hold the first two output lines of the last command run.
     */
    String line1;
    String line2;

    public QmailQueueTest(String args[]){
        super(args);
        setMeasureCount(3);
    }

    public static void main(String[] args)
    {
        QmailQueueTest qmt = new QmailQueueTest(args);
        Hashtable values = new Hashtable();
        qmt.computeMeasures(values);
    }

    /**
     * The values argument is not read; measures go out as queued messages, then messages not yet
     * preprocessed, then kilobytes.
     */
    public void computeMeasures(Hashtable values)
    {
        String qmailpath,installpath;
        installpath = null;
        qmailpath = null;
        String qmailPathComplWithqstat = null;
        qmailpath = getValueForParam("qmaildir");
        qmailPathComplWithqstat = qmailpath + "/bin/qmail-qstat";
        installpath = qmailpath + "/queue/mess";
        ArrayList qstatValues = new ArrayList();
        getLines(qmailPathComplWithqstat);
        qmessages = getMessages();
        notPreProsMess = getNotPreProsMess();
        sizeof = getTotalBytes(installpath);
        qstatValues.add(new Double(qmessages));
        qstatValues.add(new Double(notPreProsMess));
        qstatValues.add(new Double(sizeof));
        addNewMeasure(qstatValues);
    }

    /**
     * Parses the text after the first colon of line1, so x: 12 gives 12.0, because Double.valueOf
     * ignores the leading space. With no line, or with text that is not a number, it returns 0.0.
     */
    public double getMessages()
    {
        String line = null;
        double msg = 0.0;
        try
        {
            if(line1 != null)
            {
                line = line1.substring(line1.indexOf(':')+1, line1.length());
                msg = Double.valueOf(line).doubleValue();
            }
        }catch(NumberFormatException ne)
        {
            System.out.println("Unable to parse string");
        }
        return msg;
    }

    /**
     * Same parse as getMessages, applied to line2.
     */
    public double getNotPreProsMess()
    {
        String line = null;
        double msg = 0.0;
        try
        {
            if(line2 != null)
            {
                line = line2.substring(line2.indexOf(':')+1, line2.length());
                msg = Double.valueOf(line).doubleValue();
            }
        }catch(NumberFormatException ne)
        {
            System.out.println("Unable to parse string");
        }
        return msg;
    }

    /**
     * The code treats element 0 of the output as the list of lines and needs at least two of them,
     * or get(1) throws.
     */
    public void getLines(String qmailPathComplWithqstat)
    {
        ArrayList commands = new ArrayList();
        ArrayList fulloutput = new ArrayList();
        fulloutput = executeCommands(qmailPathComplWithqstat);
        commands = (ArrayList) fulloutput.get(0);
        if(commands != null)
        {
            line1 = (String) commands.get(0);
            line2 = (String) commands.get(1);
        }
    }

    /**
     * Sums the length of every file one level below each entry of the directory and converts the
     * total to kilobytes, so three 1024-byte files give 3.0. An entry that is not a directory
     * makes listFiles return null, and the resulting exception is printed and that entry skipped.
     */
    public double getTotalBytes(String installpath)
    {
        String files[] = null;
        double sizeOfMess = 0;

        File f = new File(installpath);
        // A missing queue directory makes list() return null, and the size is then reported as 0.
        files = f.list();
        if(files == null)
            return 0;
        for(int i=0; i<files.length; i++)
        {
            try
            {
                String queueFile = installpath + f.separator + files[i];
                File f2 = new File(queueFile);
                File[] queuef = f2.listFiles();
                for(int k=0; k<queuef.length; k++)
                {
                    if(queuef[k].exists())
                        sizeOfMess = sizeOfMess + queuef[k].length();
                }
            }
            catch(Exception ne)
            {
                System.err.println("Error " + files[i] + ": " + ne.getMessage());
            }
        }
        sizeOfMess = sizeOfMess / 1024;
        return sizeOfMess;
    }

    /**
     * Runs the command through EgUtilities and returns its result unchanged.
     */
    public ArrayList executeCommands(String cmd)
    {
	    EgUtilities egutil = EgUtilities.createInstance();
        ArrayList returnAL = new ArrayList();
        returnAL= egutil.getExecOutputLines(cmd);
        return returnAL;
    }
}
