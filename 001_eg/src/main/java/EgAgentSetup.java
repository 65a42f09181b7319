/*
 * An interactive console utility that points the agent to another manager. After an opening
 * confirmation, it collects the manager host and port, the SSL and trusted-certificate flags, and
 * optional proxy settings. It shows these next to the current values read through EgResetAgent and
 * repeats the questions until the user confirms or exits. Only a confirmed answer reaches
 * EgResetAgent.changeConfigInfo, while declining at the start or choosing exit ends the JVM with
 * status 0 before that call.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class EgAgentSetup
{
    public EgAgentSetup()
    {
    }

    /**
     * Any exception escaping execute is printed to standard output instead of propagating out of
     * main.
     */
    public static void main(String[] args)
    {
        try
        {
            EgAgentSetup obj = new EgAgentSetup();
            obj.execute();
        }
        catch (Exception e)
        {
            System.out.println("The exception e is "+e.toString());
        }
    }

    public void execute()
        throws IOException
    {
        // Created before any prompt; it supplies the current manager address and port for the
        // confirmation screen and applies the new settings at the end.
        EgResetAgent reset = new EgResetAgent();
        try
        {
            String new_mgr = "";
            String new_port = "";
            String isSSL = "false";
            String isTrustedChoice = "false";
            String proxyHost = null;
            String proxyPort = null;
            String proxyUser = null;
            String proxyPassword = null;
            System.out.println("This utility would enable the eG Agent to report to a different eG Manager.");
            System.out.println("These changes can cause your eG Agent to malfunction if you do not provide the correct information.");
            System.out.println("The eG Agent should be stopped before running this utility further.");
            System.out.print("Do you wish to proceed?(y/n)(n)");
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(System.in));
            String choice = "";
            String temp_chc = "";
            // Repeats until the answer is y, n or empty, ignoring case. An exception from readLine
            // is swallowed and the previous answer is tested again; at end of input readLine
            // returns null, the comparison throws, and the outer catch reports it.
            while(true)
            {
                try
                {
                    choice = bufferedreader.readLine();
                }
                catch(Exception exception) { }
                if(choice.equalsIgnoreCase("y") || choice.equalsIgnoreCase("n") || choice.equalsIgnoreCase(""))
                    break;
                System.out.print("Wrong choice. Re-enter your choice(y/n)(n): ");
            }

            // An empty answer means the default n, so only an explicit y continues.
            if(choice.equalsIgnoreCase(""))
                choice = "n";
            if(!choice.equalsIgnoreCase("y"))
            {
                System.out.println(" Exiting configuration! No changes have been made to the system!!");
                System.exit(0);
            }
            boolean keepAsking = true;
            // Each pass of this loop asks every question again; it stops once a y or e
            // confirmation clears keepAsking.
            do
            {
                if(!keepAsking)
                    break;
                // Reads again until a non-empty address is entered; a failed read keeps the
                // previous value.
                do
                {
                    System.out.print("Please enter the IP/Hostname of the eG Manager to which this agent should report:");
                    bufferedreader = new BufferedReader(new InputStreamReader(System.in));
                    try
                    {
                        new_mgr = bufferedreader.readLine();
                    }
                    catch(Exception exception1) { }
                    if(!new_mgr.equalsIgnoreCase(""))
                        break;
                    System.out.print("Please enter the IP/Hostname of the eG Manager to which this agent should report:");
                } while(true);
                // Runs exactly once, because the break at its end always leaves it; the outer loop
                // decides whether to ask again.
                for(;;)
                {
                    System.out.print("Please enter the Port on the eG Manager to which this agent should report: ");
                    bufferedreader = new BufferedReader(new InputStreamReader(System.in));
                    // The port is kept as typed, with no numeric check, and is used both in the
                    // confirmation and in the saved settings.
                    new_port = bufferedreader.readLine();
                    System.out.print("Please enter if the eG Manager is SSL enabled (Yes/No)? ");
                    bufferedreader = new BufferedReader(new InputStreamReader(System.in));
                    String sslChoice = bufferedreader.readLine();
                    // Yes or Y in any case counts as yes; any other text, including empty, counts
                    // as no. The trusted-certificate, proxy and authentication questions follow
                    // the same rule.
                    if(sslChoice.equalsIgnoreCase("Yes") || sslChoice.equalsIgnoreCase("Y"))
                        isSSL = "true";
                    else
                        isSSL = "false";
                    // Reset on every pass so the trusted flag is true only when SSL was chosen on
                    // this pass and the user also answered yes.
                    isTrustedChoice = "false";
                    if(isSSL.equalsIgnoreCase("true"))
                    {
                        System.out.print("Please enter if the eG Manager is configured to use trusted certificates only (Yes/No)? ");
                        bufferedreader = new BufferedReader(new InputStreamReader(System.in));
                        String trustedChoice = bufferedreader.readLine();
                        if(trustedChoice.equalsIgnoreCase("Yes") || trustedChoice.equalsIgnoreCase("Y"))
                            isTrustedChoice = "true";
                        else
                            isTrustedChoice = "false";
                    }
                    System.out.print("Should the Agent use a proxy server to communicate with the eG Manager (Yes/No)? ");
                    bufferedreader = new BufferedReader(new InputStreamReader(System.in));
                    String proxyChoice = bufferedreader.readLine();
                    // Proxy fields are set only when a proxy is chosen. Otherwise they stay null;
                    // they are cleared on each pass so an earlier pass's proxy does not stick.
                    proxyHost = proxyPort = proxyUser = proxyPassword = null;
                    if(proxyChoice.equalsIgnoreCase("Yes") || proxyChoice.equalsIgnoreCase("Y"))
                    {
                        System.out.print("Please enter the proxy IP/Name: ");
                        bufferedreader = new BufferedReader(new InputStreamReader(System.in));
                        proxyHost = bufferedreader.readLine();
                        System.out.print("Please enter the proxy port: ");
                        bufferedreader = new BufferedReader(new InputStreamReader(System.in));
                        proxyPort = bufferedreader.readLine();
                        System.out.print("Does the proxy require user authentication (Yes/No)? ");
                        bufferedreader = new BufferedReader(new InputStreamReader(System.in));
                        String authChoice = bufferedreader.readLine();
                        if(authChoice.equalsIgnoreCase("Yes") || authChoice.equalsIgnoreCase("Y"))
                        {
                            System.out.print("Please enter the proxy username: ");
                            bufferedreader = new BufferedReader(new InputStreamReader(System.in));
                            proxyUser = bufferedreader.readLine();
                            System.out.print("Please enter the proxy password: ");
                            bufferedreader = new BufferedReader(new InputStreamReader(System.in));
                            proxyPassword = bufferedreader.readLine();
                        }
                    }
                    // Current settings are read through EgResetAgent on every pass, just before
                    // confirmation, so old and new values appear side by side.
                    String old_port = reset.getOldPorts();
                    String old_mgr = reset.getOldManagerAddress();
                    System.out.println("The agent is currently reporting to the eG Manager on : " + old_mgr + " Port : " + old_port);
                    System.out.println("The new eG Manager to which agent should report is : " + new_mgr + " Port : " + new_port);
                    System.out.print("Please confirm your choice:(y - yes/n - no/e - exit)(n)");
                    bufferedreader = new BufferedReader(new InputStreamReader(System.in));
                    try
                    {
                        choice = bufferedreader.readLine();
                    }
                    catch(Exception exception11) { }
                    // an invalid answer starts over from the manager address
                    if(!choice.equalsIgnoreCase("y") && !choice.equalsIgnoreCase("n") && !choice.equalsIgnoreCase("") && !choice.equalsIgnoreCase("e"))
                    {
                        System.out.println("Wrong choice! Please re-enter your choice!");
                    }
                    // An empty answer defaults to n, which, like an invalid one, leaves keepAsking
                    // true and repeats the questions.
                    if(choice.equalsIgnoreCase(""))
                        choice = "n";
                    if(choice.equalsIgnoreCase("e") || choice.equalsIgnoreCase("y"))
                        keepAsking = false;
                    break;
                }
            } while(true);
            // At this point choice is y or e, since only those clear keepAsking.
            if(choice.equalsIgnoreCase("e"))
            {
                System.out.println(" Exiting configuration! No changes have been made to the system!!");
                System.exit(0);
            }
            System.out.println("The changes have been updated in the eG system");
            // All eight values are passed as strings: isSSL and isTrustedChoice are "true" or
            // "false", and the proxy fields are null when no proxy, or no authentication, was
            // chosen.
            reset.changeConfigInfo(new_mgr, new_port, isSSL, isTrustedChoice, proxyHost, proxyPort, proxyUser, proxyPassword);
            System.out.println("Please restart the eG Agent...");
            System.out.println("When the agent starts, it will communicate with the new eG Manager.");
        }
        catch(Exception exception12)
        {
            // Exceptions from reading input or from EgResetAgent end the utility here with a
            // printed message.
            System.out.println("the excpetion ee is "+exception12.toString());
        }
        return;
    }
}
