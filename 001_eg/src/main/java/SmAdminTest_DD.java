import java.util.ArrayList;
import java.util.StringTokenizer;

public class SmAdminTest_DD extends EgTest_DD{
    boolean uploadStatus = false;

    public SmAdminTest_DD(String testName) {
        super(testName);
    }
    
    /**
     * Turns each saved log line into date, message, level and type joined by fieldSep. The results
     * are uploaded even if parsing stopped early.
     */
    public void Admin_rejects_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo,
                    String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
        
            
            // first get the DD data
            try {
                ArrayList al_dd = ((SmAdminTest)test).getDDData();
                if(al_dd == null) return;
                
                String timeStamp = "";
                for(int i=0;i<al_dd.size();i++) {
                    String traceLogLine = (String)al_dd.get(i);
                    if(traceLogLine == null) continue;
                    StringTokenizer st_logLine = new StringTokenizer(traceLogLine);
                    String x = "";
                    int countTokens_token = st_logLine.countTokens();
                    // A line needs at least four tokens: a first token that is discarded, the log
                    // name, the date and the quoted field.
                    if(countTokens_token <= 3) continue;                    
                    // Extract Log name, level, Date and time..do a junk here...
                    String junk = st_logLine.nextToken();       
                    String logName = st_logLine.nextToken();
                    String logLevel = "";
                    String date = "";
                    while((x=st_logLine.nextToken()).startsWith("[") == false) ;        // Skip all the unknown tokens
                    date = x.substring(1);      // Strip the '[' here
                    StringTokenizer positions = new StringTokenizer(date,"/");     // How many parts..finds out: 01/Jan/2002...(3 parts)
                    StringTokenizer times = new StringTokenizer(date,":");         // How many parts..finds out: hh:mm:ss:asdf (4 parts)
                    // "01/Jan/2002:10:20:30" passes this check: it splits into 3 parts on '/' and
                    // 4 parts on ':'. The line is skipped otherwise.
                    if(positions.countTokens() != 3 || times.countTokens() != 4) continue;     // Ignore this line
                    
                    String message = "";
                    while((x=st_logLine.nextToken()).startsWith("\"") == false) ;   // Skip all the unknown tokens
                    // The quoted field opens with the level, which must have four dot-separated
                    // parts. The message words follow it up to the closing quote.
                    logLevel = x.substring(1);        // Strip the '"' here
                    
                    // The quoted field must have four dot-separated parts
		    StringTokenizer st_level = new StringTokenizer(logLevel,".");
		    if(st_level.countTokens() != 4) continue;
		    
                    // For the message portion
                    boolean lineParsed = false;
                    StringBuffer sb = new StringBuffer();
                    while(true) {
                        x = st_logLine.nextToken();
                        if(sb.length() > 0) sb = sb.append(" ");
                        if(x.endsWith("\"") == true) {
                            sb = sb.append(x);
                            break;
                        }
                        sb = sb.append(x);
                    }
                    message = sb.toString();
                    // The closing quote is cut off the message.
                    message = message.substring(0,message.lastIndexOf("\""));
		    
		    // Get the log Type from the traceLogLine...
		    StringTokenizer st_logType = new StringTokenizer(traceLogLine,"\"");      // Get the logType
                    // Splitting on '"' gives the text before the opening quote, then the quoted
                    // field. The type is the text after the closing quote.
                    st_logType.nextToken(); st_logType.nextToken();      // skip until the first quote
		    String logType = st_logType.nextToken().trim();    // Finally get the log type
		    
		    String lineToAdd = date+fieldSep+message+fieldSep+logLevel+fieldSep+logType;      // Create the line with the fieldSep separator
		    addLine(lineToAdd);
                }
                
            } catch (Exception exp) {
                // A line that cannot be parsed ends the pass; the lines filed so far are still uploaded
                exp.printStackTrace();
            }
            
            // Then call uploadResults
            try {
                // The upload is attempted even when parsing threw, and uploadStatus records its
                // outcome.
                uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            } catch (Exception e) {
                e.printStackTrace();
                logToErrorFile("Error","Exception while uploading");
            }
    }
    
}
