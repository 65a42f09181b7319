/*
 * Pulls selected server directives out of a configuration file into configParams, keyed by
 * directive name, and appends any failure to the agent error log. readConfFile parses straight
 * from disk. prepareConfigParams applies the same prefix matching to lines already held in
 * fileContent. Both share logToErrorFile as their error sink.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class EgHttpdConfig
{
    /**
     * Each prefix ends in a space, so "Port" matches "Port 80" but not "PortX 80"; the two parsers
     * treat that trailing space differently in their keys.
     */
    private String strLinestoCheck[] = {"ServerType ","ServerRoot ","Listen ","Port ","User ","Group ",
				"ServerAdmin ",
				"ServerName ",
				"DocumentRoot ",
				"ErrorLog ",
				"LogLevel ",
				"DefaultType "};
    public ArrayList fileContent;
    public HashMap configParams;
    public static com.eg.EgConfigInfo configInfo=new com.eg.EgConfigInfo("agent");
    public static EgDateInfo dateInfo=new EgDateInfo();
    String configFile="";
    public EgHttpdConfig()
    {
	fileContent = new ArrayList();
	configParams = new HashMap();
    }
 
    public EgHttpdConfig(String Configfile)
    {
	fileContent = new ArrayList();
	configParams = new HashMap();
	configFile = Configfile;
    }
    public void readConfFile(String confFileName)
    {
	try{
	    File aFile = new File(confFileName);
	    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(aFile), "UTF-8"));
	    String aStr = null;
	    // read in all the lines
	    // add only non-space/non-comment lines

	    while( (aStr = br.readLine() ) !=null ){

		// trim
		aStr = aStr.trim();
		if(aStr.length() != 0 && ! aStr.startsWith("#")){

		    for(int i=0; i < strLinestoCheck.length; i++){

			if(aStr.startsWith(strLinestoCheck[i])){
			    // The key drops the trailing space and the value starts one character past it,
			    // e.g. "Port 80" stores Port -> 80; a repeated directive overwrites the earlier
			    // value.
			    configParams.put(strLinestoCheck[i].trim(),aStr.substring(strLinestoCheck[i].trim().length()+1));
			}
		    }
		}
	    }
	    br.close();
	}
        catch(Exception e){
	    logToErrorFile("Error","while parsing conf file",e.toString());
	}
    }
 
    public void prepareConfigParams()
    {
	int i,j;
	String line=null;
	for(i=0;i<fileContent.size();i++){
	    line=(String)fileContent.get(i);
	    for(j=0;j<strLinestoCheck.length;j++){
		if(line.startsWith(strLinestoCheck[j])){
		    // Unlike readConfFile, the key keeps its trailing space ("Port ") and lines are
		    // matched as stored, without trimming or skipping # comments.
		    configParams.put(strLinestoCheck[j],line.substring(strLinestoCheck[j].length()));
		}
	    }
	}
    }

    public static void main(String args[])
    {
	try{
	    String confFileName = "c:\\httpd.conf";
	    EgHttpdConfig ldapConf = new EgHttpdConfig(confFileName);
	    ldapConf.readConfFile(confFileName);
	}
	catch(Exception e){
	}
    }

    public synchronized void logToErrorFile(String errorLevel,String configEntity,String errorText)
    {
	String errDate=dateInfo.egetDate();
	PrintWriter errorRecord=null;
	String logline=null;
	try{
	    errorRecord = new PrintWriter(new FileWriter(com.eg.EgConfigInfo.egAgentErrorFile,true));
	}
	catch(Exception e){
	    System.err.println("Cannot open log file "+ "");
	    return;
	}
	// Each record is date, level and entity separated by spaces, then a colon and the text; the
	// file is opened in append mode and closed after every record.
	logline = new String(new StringBuffer().append(errDate).append(" ").append(errorLevel).append(" ").append(configEntity).append(": ").append(errorText).toString());
	errorRecord.println(logline);
	errorRecord.close();
	errorRecord=null;
    }
}
