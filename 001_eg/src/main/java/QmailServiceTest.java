/*
 * Reports availability and status time for each service line printed by the serv command under the
 * install directory. getLine runs the command and returns its output lines, and computeMeasures
 * passes each line through findState, getServiceName, getState and getStatusTime, then adds a
 * measure pair under the service name. getState and getStatusTime take the state from the status
 * field rather than from their argument, so findState's result must be stored there first. Other
 * tests call getLine, findState and getServiceName on their own instance to check whether
 * qmail-send is up.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class QmailServiceTest extends GenericTest{

    /**
     * Per-line working values; the arrays are rebuilt for each line, and only the current index is
     * filled.
     */
    ArrayList servstatlines;
    String status;
    double availability[];
    String service[];
    double statustime[];

    public QmailServiceTest(String args[]){
        super(args);
        setMeasureCount(2);
    }
    public static void main(String[] args)
    {
        QmailServiceTest qst = new QmailServiceTest(args);
        Hashtable values = new Hashtable();
        qst.computeMeasures(values);
    }

    /**
     * Each line yields one pair, availability and then status time, keyed by service name; the
     * values argument is not read.
     */
    public void computeMeasures(Hashtable values)
    {
        servstatlines = new ArrayList();
        servstatlines = getLine();
        int size = servstatlines.size();
        for(int c=0; c<size; c++)
        {
            status = findState((String)servstatlines.get(c));
            if(status != null)
            {
                ArrayList availValues = new ArrayList();
                service = new String[size];
                availability = new double[size];
                statustime = new double[size];
                service[c] = getServiceName((String)servstatlines.get(c));
                availability[c] = getState((String)servstatlines.get(c));
                statustime[c] = getStatusTime((String)servstatlines.get(c));
                availValues.add(new Double(availability[c]));
                availValues.add(new Double(statustime[c]));
                addMeasures(service[c], availValues);
            }
        }
    }

    /**
     * Takes the text between the last slash and the first colon, so /x/qmail-send: up gives
     * qmail-send.
     */
    public String getServiceName(String line)
    {
        return line.substring(line.lastIndexOf('/')+1, line.indexOf(':'));
    }

    /**
     * Maps the stored status to 100 for up, 0 for down and -1 otherwise, ignoring case. Any
     * exception, such as one from a null status, gives -1.0.
     */
    public double getState(String line)
    {
        String stat = null;
        double value = 0.0;
        try
        {
            if(status.equalsIgnoreCase("up"))
            {
                stat = "100";
            }else
                if(status.equalsIgnoreCase("down"))
                {
                    stat = "0";
                }else
                {
                    stat = "-1";
                }
                return value = Double.valueOf(stat).doubleValue();
        }catch(NumberFormatException ne)
        {
            System.out.println("Unable to parse");
            return -1.0;
        }catch(Exception e)
        {
            e.printStackTrace();
            return -1.0;
        }
    }

    /**
     * For a down service it returns the third token as a number, so name: down 45 seconds gives
     * 45.0. Up gives 0 and any other state gives -1. A third token that is not a number gives
     * -1.0.
     */
    public double getStatusTime(String line)
    {
        String stattime = null;
        double restartvalue = 0.0;
        try
        {
            if(status.equalsIgnoreCase("down"))
            {
                StringTokenizer st = new StringTokenizer(line);
                st.nextToken();
                st.nextToken();
                stattime = st.nextToken();
            }else
                if(status.equalsIgnoreCase("up"))
                {
                    stattime = "0";
                }else
                {
                    stattime = "-1";
                }
                return restartvalue = Double.valueOf(stattime).doubleValue();

        }catch(NumberFormatException ne)
        {
            System.out.println("Unable to parse");
            return -1.0;
        }catch(Exception e)
        {
            e.printStackTrace();
            return -1.0;
        }
    }

    /**
     * With two or more output elements, the first is returned as the line list; with fewer, the
     * output itself is returned.
     */
    public ArrayList getLine()
    {
        String installpath,qmailpath,qmailPathComplWithServ;
        installpath = null;
        qmailpath = null;
        qmailPathComplWithServ = null;
        installpath = EgInstallInfo.getInstallDir();
        qmailpath = installpath;
        qmailPathComplWithServ = qmailpath + "/bin/serv";
        ArrayList commands = new ArrayList();
        ArrayList fulloutput = new ArrayList();
        fulloutput = executeCommands(qmailPathComplWithServ);
        if(fulloutput != null)
            if(fulloutput.size() >= 2)
            {
                commands = (ArrayList) fulloutput.get(0);
                return commands;
            }else return fulloutput;
            else
                return fulloutput;  // returns null
    }

    /**
     * Returns the trimmed second token of the line whatever its value, since the up and down
     * checks return the same token. A line with fewer than two tokens makes nextToken throw.
     */
    public String findState(String line)
    {
        StringTokenizer st = new StringTokenizer(line);
        st.nextToken();
        String push2 = null;
        push2 = st.nextToken().trim();
        if(push2.equalsIgnoreCase("up"))
        {
            return push2;
        }else
            if(push2.equalsIgnoreCase("down"))
            {
                return push2;
            }else
                return push2;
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
