import java.util.ArrayList;
import java.util.StringTokenizer;

public class SmAzTest_DD extends EgTest_DD{

    boolean uploadStatus = false;

    public SmAzTest_DD(String testName) {
	super(testName);
    }

    /**
     * Parses the test's dd lines for agent names it knows, files one line per match, then uploads
     * whatever was filed.
     */
    public void Az_rejects_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest base) {
	try{
	    // collect test specific dd data
	    SmAzTest test = (SmAzTest)base;
	    // With no agent names or no dd data the method returns before uploading anything.
	    ArrayList ids = test.getAgentNamesForDD();
	    if (ids == null)
		return;

	    String[] namesToSearch = new String[ids.size()];
	    for (int i=0;i<namesToSearch.length;i++){
		namesToSearch[i] = (String)ids.get(i);
	    }

	    // get the dd data lines of the test
	    ArrayList ddQueue = test.getDDData();
	    if (ddQueue == null)
		return;

	    // process data
	    String date = null;
	    String url = null;
	    String userId = null;
	    String reason = null;

	    for (int i=0;i<ddQueue.size();i++){
		String data = (String)ddQueue.get(i);
		if (data == null) continue;

		StringTokenizer tokenizer = new StringTokenizer(data);
		// A line needs at least four whitespace tokens to hold the two skipped fields, a bracketed
		// date and more.
		if (tokenizer.countTokens() <= 3)
		    continue;

		// filter out date
		tokenizer.nextToken();   // skip first token
		tokenizer.nextToken();   // skip second token

		String token = tokenizer.nextToken();
		String tmpDate = "";
		// Scans forward to the first token starting with "[". Running out of tokens throws, which
		// ends the whole pass; lines filed so far are still uploaded.
		while(!token.startsWith("[")){
		    token = tokenizer.nextToken();	
		}
		tmpDate = token.substring("[".length());
		StringTokenizer dateTokenizer = new StringTokenizer(tmpDate, "/");
		StringTokenizer dateTokenizer1 = new StringTokenizer(tmpDate, ":");
		// A date is taken only if it splits into exactly 3 parts on "/" and 4 parts on ":". Other
		// lines are skipped.
		if ((dateTokenizer.countTokens() != 3) || (dateTokenizer1.countTokens() != 4))
		    continue;
		
		date = tmpDate;

		// filter out the dotted address and the url
		while((token = tokenizer.nextToken()).startsWith("\"") == false){
		}
		tmpDate = token.substring("\"".length());
		
		// The token after the opening quote must split into exactly 4 dot-separated parts.
		// Otherwise the line is skipped.
		StringTokenizer urlTokenizer = new StringTokenizer(tmpDate, ".");
		if (urlTokenizer.countTokens() != 4) {
		    continue;
		}
		else {
		    StringBuffer urlBfr = new StringBuffer();
		    // Tokens are joined by single spaces until one ends with a quote, then the text from the
		    // last quote on is cut off.
		    while((token = tokenizer.nextToken()).endsWith("\"") == false){
			urlBfr = urlBfr.append(token).append(" ");
		    }
		    url = urlBfr.append(token).toString();
		    url = url.substring(0, url.lastIndexOf("\""));
		}
		
		// take the text after the third quote
		tokenizer = new StringTokenizer(data,"\"");
		tokenizer.nextToken();
		tokenizer.nextToken();
		tokenizer.nextToken();
		String afterUrl = tokenizer.nextToken().trim();

		// get userId and reason
		for (int j=0;j<namesToSearch.length;j++){
		    // An agent name matches only at the very start of that text. The first matching name
		    // wins.
		    if (afterUrl.indexOf(namesToSearch[j]) == 0){
			reason = afterUrl.substring(namesToSearch[j].length());
			StringTokenizer resTokenizer = new StringTokenizer(reason);
			userId = resTokenizer.nextToken();
			// Drops the user id and the single character after it, then trims what is left to get
			// the reason.
			reason = reason.substring(userId.length()+1);
			reason = reason.trim();
			// now add line to be filed
			addLine(date + fieldSep + namesToSearch[j] + fieldSep + url + fieldSep + tmpDate + fieldSep + reason + fieldSep + userId);
			System.out.println(date + " - " + namesToSearch[j] + " - " + url + " - " + tmpDate  + " - " + reason + " - " + userId);
			break;
		    }
		}
	    }
	}
	catch (Exception e){
	    e.printStackTrace();
	}

	try{
	    // Upload failures are logged, and uploadStatus keeps its previous value.
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	}catch(Exception e){
	    e.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");
	}
    }
}
