/*
 * Scans new lines of a log for NIC event keywords and reports how many of each it has seen. The
 * constructor reads the log path, search string and search index from the test parameters.
 * computeMeasures asks collectValues to read the log with them, takes the new lines from
 * getNewUpdatedLines, files the text after each keyword into one of nine lists, and hands nine
 * counts to addNewMeasure. The lists keep growing across calls until freeTest replaces them, and
 * NSIntrTest_DD reads them directly for its detail lines.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NSIntrTest extends NSLogBase
{
    String logFilePath="";
    String searchString="";
    /**
     * Raw text of the search_string_index parameter; searchIdx holds its parsed value.
     */
    String searchStringIdx="";

    /**
     * Stays 0 when search_string_index is not a valid integer, because the parse failure below is
     * swallowed.
     */
    int searchIdx=0;

    /**
     * Each list holds the text that follows one keyword on matching log lines, untrimmed,
     * including any leading space.
     */
    ArrayList nicStopEvent=new ArrayList();
    ArrayList nicStartEvent=new ArrayList();
    ArrayList nicHungStateEvent=new ArrayList();
    ArrayList nicResetEvent=new ArrayList();
    ArrayList interfaceFromChannel=new ArrayList();
    ArrayList interfaceThroughput=new ArrayList();
    ArrayList nicThroughput=new ArrayList();
    ArrayList interfacePoweredON=new ArrayList();
    ArrayList interfacePoweredOFF=new ArrayList();

    public NSIntrTest(String p[])
    {
        super(p);
        isNewDynamicInfoTest=true;
        needAgentlessDD=true;
        fixedTestPeriod=true;

        logFilePath=getValueForParam("log_file_path");
        // search_string and search_string_index are trimmed here, while log_file_path is kept as
        // read and only checked in trimmed form below.
        searchString=getValueForParam("search_string").trim();
        searchStringIdx=getValueForParam("search_string_index").trim();
        try		{searchIdx=Integer.parseInt(searchStringIdx);}catch(Exception e){}

        // A path that is null, blank, "NULL" or "none" in any case is only logged; construction
        // still completes, and computeMeasures later passes the same value to collectValues.
        if ( (logFilePath == null)
             || (logFilePath.trim().length() == 0)
             || (logFilePath.equalsIgnoreCase("NULL"))
             || (logFilePath.equalsIgnoreCase("none")))
        {
            logToErrorFile("Error", entity, "NetScalar : logFilePath is not valid ..");
        }
    }

    public void computeMeasures(Hashtable hash)
    {
        ArrayList retVal = new ArrayList();
        try
        {
            // When collectValues reports failure the method returns before addNewMeasure, so no
            // measures at all are reported for this run and the lists stay as they were.
            if(collectValues(logFilePath, searchString, searchIdx) == false)
            {
                System.out.println(reportingName + "[NSIntrTest] Unable to collect data" );
                return;
            }
            ArrayList updateInfo = getNewUpdatedLines(reportingName);
            int size = 0;
            if(updateInfo !=null)
            {
                size=updateInfo.size();
            }
            if(size>0)
            {
                // Keywords are tried in a fixed order and a line is filed under the first one
                // found, so a line holding both NICSTOP and NICPOWEROFF counts only as a stop;
                // lines with none of them are ignored.
                for(int i=0;i<updateInfo.size();i++)
                {
                    String line=(String)updateInfo.get(i);
                    if(line.indexOf("NICSTOP")>-1){
                        // Keeps everything after the keyword: for "... NICSTOP eth0 link down" the
                        // stored text is " eth0 link down".
                        String s=line.substring(line.indexOf("NICSTOP")+"NICSTOP".length());
                        nicStopEvent.add(s);
                    }else
                    if(line.indexOf("NICSTART")>-1){
                        String s=line.substring(line.indexOf("NICSTART")+"NICSTART".length());
                        nicStartEvent.add(s);
                    }else
                    if(line.indexOf("NICHANG")>-1){
                        String s=line.substring(line.indexOf("NICHANG")+"NICHANG".length());
                        nicHungStateEvent.add(s);
                    }else
                    if(line.indexOf("NICRESET")>-1){
                        String s=line.substring(line.indexOf("NICRESET")+"NICRESET".length());
                        nicResetEvent.add(s);
                    }else
                    if(line.indexOf("NICMIGRATE")>-1){
                        String s=line.substring(line.indexOf("NICMIGRATE")+"NICMIGRATE".length());
                        interfaceFromChannel.add(s);
                    }else
                    if(line.indexOf("NICLOW_THROUGHPUT")>-1){
                        String s=line.substring(line.indexOf("NICLOW_THROUGHPUT")+"NICLOW_THROUGHPUT".length());
                            interfaceThroughput.add(s);
                    }else
                    if(line.indexOf("NICNORMAL_THROUPUT")>-1){
                        String s=line.substring(line.indexOf("NICNORMAL_THROUPUT")+"NICNORMAL_THROUPUT".length());
                        nicThroughput.add(s);
                    }else
                    if(line.indexOf("NICPOWERON")>-1){
                        String s=line.substring(line.indexOf("NICPOWERON")+"NICPOWERON".length());
                        interfacePoweredON.add(s);
                    }else
                    if(line.indexOf("NICPOWEROFF")>-1){
                        String s=line.substring(line.indexOf("NICPOWEROFF")+"NICPOWEROFF".length());
                        interfacePoweredOFF.add(s);
                    }
                }
            }
        }
        catch(Exception e)
        {
            // An exception ends the parse at that line, but the counts below are still built and
            // reported from whatever was filed before it.
            String eMessage = com.eg.EgInstallInfo.getStackTraceAsString(e);
		    logToErrorFile("Error", entity, eMessage);
        }

        // Nine counts are appended in a fixed order (stop, start, hang, reset, migrate, low
        // throughput, normal throughput, power on, power off), and the position in retVal is all
        // that ties a count to its list. For three NICSTOP lines and one NICPOWEROFF line since
        // the last freeTest the list is [3.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0].
        if(nicStopEvent !=null && nicStopEvent.size()>0)
        {
            // The count is the list's whole size, so it includes lines from earlier runs until
            // freeTest replaces the list.
            retVal.add(new Double(nicStopEvent.size()));
        }
        else{
             retVal.add(new Double(0));
        }

        if(nicStartEvent !=null && nicStartEvent.size()>0)
        {
            retVal.add(new Double(nicStartEvent.size()));
        }
        else{
             retVal.add(new Double(0));
        }

        if(nicHungStateEvent !=null && nicHungStateEvent.size()>0)
        {
            retVal.add(new Double(nicHungStateEvent.size()));
        }
        else{
             retVal.add(new Double(0));
        }

        if(nicResetEvent !=null && nicResetEvent.size()>0)
        {
            retVal.add(new Double(nicResetEvent.size()));
        }
        else{
             retVal.add(new Double(0));
        }

        if(interfaceFromChannel !=null && interfaceFromChannel.size()>0)
        {
            retVal.add(new Double(interfaceFromChannel.size()));
        }
        else{
             retVal.add(new Double(0));
        }

        if(interfaceThroughput !=null && interfaceThroughput.size()>0)
        {
            retVal.add(new Double(interfaceThroughput.size()));
        }
        else{
             retVal.add(new Double(0));
        }


        if(nicThroughput !=null && nicThroughput.size()>0)
        {
            retVal.add(new Double(nicThroughput.size()));
        }
        else{
             retVal.add(new Double(0));
        }


        if(interfacePoweredON !=null && interfacePoweredON.size()>0)
        {
            retVal.add(new Double(interfacePoweredON.size()));
        }
        else{
             retVal.add(new Double(0));
        }

        if(interfacePoweredOFF !=null && interfacePoweredOFF.size()>0)
        {
            retVal.add(new Double(interfacePoweredOFF.size()));
        }
        else{
             retVal.add(new Double(0));
        }

        System.out.println("measureList : "+retVal);
        addNewMeasure(retVal);
    }

    public static void main(String[] arr)
    {
        NSIntrTest cMon = new NSIntrTest(arr);
        cMon.computeMeasures(new Hashtable());
    }

    public void freeTest()
    {
       nicStopEvent=new ArrayList();
       nicStartEvent=new ArrayList();
       nicHungStateEvent=new ArrayList();
       nicResetEvent=new ArrayList();
       interfaceFromChannel=new ArrayList();
       interfaceThroughput=new ArrayList();
       nicThroughput=new ArrayList();
       interfacePoweredON=new ArrayList();
       interfacePoweredOFF=new ArrayList();
    }
}
