/*
 * Checks a WAP gateway by running the fakewap command against a host, port and URL. It records
 * three values under one index: WML availability, connection availability and total response time.
 * The constructor parses command-line flags into fields. executeTest resets the three results to
 * -1, calls testGateway, turns its two flags into 0 or 100 and adds all three values to the result
 * set. testGateway sets WMLAvail and connectionAvail from the command's output lines and takes the
 * response time from the last line.
 */
import java.io.BufferedReader;
import java.util.StringTokenizer;

public class WapTest extends EgTest {

   double totalResponseTime = -1;
   int availabilityOfWML = 100;
   int availabilityOfConnection = 100;

   private int availabilityOfWMLIndex = 0; //Availability of WML page
   private int availabilityOfConnectionIndex = 1; //Availability of connection to the gateway
   private int responseTimeIndex = 2; //Total response Time

   private String index;

   private boolean WMLAvail = true;
   private boolean strict = false;
   private boolean connectionAvail = true;

   private String url = null;
   private String errorString = null;


   public static void main(String args[])
   {
      WapTest test = new WapTest(args);
      test.executeTest();
	}


   public WapTest(String args[])
   {
      super(args);
      numOutputFields = 3;

      // Fewer than six arguments exits the process with -1. Flags are matched ignoring case. A
      // value flag at the end with nothing after it prints the usage and returns before index is
      // set.
      if (args.length < 6)
      {
         System.err.println("Usage:WapTest -host <host>-port <port> -url <url>-strict -errorPattern <error>");
         System.exit(-1);
      }
      else
      {
         for (int i=0; i<args.length; i++)
         {
            if (args[i].equalsIgnoreCase("-host"))
            {
               i++;
               if (i<args.length)
                  targetHost = new String(args[i]);
               else
               {
                  System.err.println("Usage:WapTest -host <host>-port <port> -url <url>-strict -errorPattern <error>");
                  return;
               }
            }
            else if (args[i].equalsIgnoreCase("-port"))
            {
               i++;
               if (i<args.length)
                  portNo = args[i];
               else
               {
                  System.err.println("Usage:WapTest -host <host>-port <port> -url <url>-strict -errorPattern <error>");
                  return;
               }
            }
            else if (args[i].equalsIgnoreCase("-url"))
            {
               i++;
               if (i<args.length)
                  url = new String(args[i]);
               else
               {
                  System.err.println("Usage:WapTest -host <host>-port <port> -url <url>-strict -errorPattern <error>");
                  return;
               }
            }
            else if (args[i].equalsIgnoreCase("-strict"))
            {
               strict = true;
            }
            else if (args[i].equalsIgnoreCase("-errorPattern"))
            {
               i++;
               if (i<args.length)
                  errorString = new String(args[i]);
               else
               {
                  System.err.println("Usage:WapTest -host <host>-port <port> -url <url>-strict -errorPattern <error>");
                  return;
               }
            }

         }
      }

     // The index joins siteName, the two separators and the url, and all three results are stored
     // under it.
     index = new String(siteName+siteAndInfoSeparator+infoFieldSeparator+url);
   }


   public boolean executeTest()
   {
      initTest();

      // All three start at -1, so a run where testGateway returns false reports -1 for each. The
      // time also stays -1 unless testGateway parses it.
      availabilityOfWML = -1;
      availabilityOfConnection = -1;
      totalResponseTime = -1;

      boolean testPassed = testGateway(targetHost, portNo, url);

      if (testPassed)
      {
         if(!WMLAvail)
            availabilityOfWML = 0;
         else
            availabilityOfWML = 100;

         if(!connectionAvail)
            availabilityOfConnection = 0;
         else
            availabilityOfConnection = 100;
      }

      addValueToResultSet(index, availabilityOfWMLIndex, availabilityOfWML);
      addValueToResultSet(index, availabilityOfConnectionIndex, availabilityOfConnection);
      addValueToResultSet(index, responseTimeIndex, totalResponseTime);

      updateAllResultSets();

      return testPassed;
   }



   public boolean testGateway(String testHost, String testPort, String testUrl)
   {
      String response = null;

      // For example, with -strict, host gw, port 9201, error pattern err and url u, the command is
      // "fakewap -S -g gw -p 9201 -e err u".
      String command = "fakewap ";

      if (strict)
         command += "-S ";

      command += "-g " + testHost + " -p " + testPort;

      if (errorString != null)
         command += " -e " + errorString;

      command += " " + testUrl;

      // Both flags are reset before each run so results from a previous run do not carry over.
      WMLAvail = true;
      connectionAvail = true;

      BufferedReader[] readers = executeProgram(command);

      // This is the only path that returns false. Every later outcome returns true, even after an
      // exception.
      if (readers == null)
      {
         errorMsg = "WapTest exception during execution";
         return false;
      }

      try
      {
         String temp = null;

         // Only readers[2] is scanned. A socket timeout or an error message clears WMLAvail, and a
         // failed connect reply clears connectionAvail. The last line read is kept in response.
         while ((temp = readers[2].readLine()) != null)
         {
            if (temp.indexOf("Timeout while receiving from socket.") != -1)
               WMLAvail = false;
            if ( (temp.indexOf("Received Error Message") != -1))
               WMLAvail = false;
            if (temp.indexOf("Receive WSP_ConnectReply failed") != -1)
               connectionAvail = false;
            response = temp;
         }

         // The time is the first space-separated word of the last comma-separated field of the
         // last line. For example, "x, y, 1.52 sec" gives 1.52; StringTokenizer skips the leading
         // space on its own.
         if (( response != null ) && ( WMLAvail == true ) && ( connectionAvail == true ) )
         {
            StringTokenizer temptokenizer = null;
            temptokenizer = new StringTokenizer( response, "," );
            String tempStr = null;

            while ( temptokenizer.hasMoreElements() )
               tempStr =  new String( temptokenizer.nextToken() );

            tempStr.trim();
            StringTokenizer tokenizer = new StringTokenizer( tempStr, " " );

            totalResponseTime = Double.parseDouble( new String( tokenizer.nextToken() ) );
         }

         closeReader(readers[1]);
         closeReader(readers[2]);

         if (process != null)
            destroy(process);
      }
      catch (Exception e)
      {
         // On any exception, such as a non-numeric time, the readers are still closed and the
         // process destroyed. totalResponseTime stays -1 if it was not yet parsed.
         closeReader(readers[1]);
         closeReader(readers[2]);

         if (process != null)
            destroy(process);
      }

      return true;
   }


}
