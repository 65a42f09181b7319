import java.util.ArrayList;
import java.util.StringTokenizer;

public class SmAuthTest_DD extends EgTest_DD {

  boolean uploadStatus = false;

  public SmAuthTest_DD(String testName){
    super(testName);
  }

  /**
   * Parses each detail line into the fields timestamp, agent, message, server, subcomponent and
   * status, joined by fieldSep, then uploads them. Any exception while parsing ends the pass; the
   * lines filed so far are still uploaded.
   */
  public void Auth_rejects_dd (String methodName, String measureName,
                               String targetHost, String reportingName, String portNo,
                               String siteName, String info, String msmtHost,
                               String msmtTime, String state, EgTest testObject){
    ArrayList agentList = null, firstList = null;
    try{
      String pattern1 = "[",pattern2 = "\"";
      StringTokenizer st1 = null, st2 = null, st3 = null;
      String tempString = "";
      SmAuthTest eg = (SmAuthTest)testObject;
	  agentList = eg.getAgentNamesForDD();
	  int agentListSize = 0;
	  if(agentList == null){
		  return;
	  }else{
	    agentListSize = agentList.size();
	  }
      String agentNames[] = new String[agentListSize];
      for(int i = 0;i < agentListSize;i++){
	    agentNames[i] = (String)agentList.get(i);
      }
      firstList = eg.getDDData();
      if(firstList == null){
        return;
      }
	  String bufferData = null,user = "";
	  String timeStamp = "", server1 = "";
	  StringBuffer sb = null;
      for(int i = 0;i < firstList.size();i++){
	    bufferData = (String)(firstList.get(i));
		if(bufferData != null){
	      st1 = new StringTokenizer(bufferData);
		  // Lines with three or fewer whitespace tokens are skipped.
		  if(st1.countTokens() > 3){ //condition to filter unwanted date lines
		    // the first two tokens precede the timestamp
		    st1.nextToken();
		    st1.nextToken();
		    user = "";
            tempString = "";
			timeStamp = "";
			// Scans to the token that starts with "["; the rest of that token is the timestamp. If
			// no such token exists, nextToken throws and the pass ends.
			while(true){
			  tempString = st1.nextToken();
              if(tempString.startsWith(pattern1)){
		        timeStamp = tempString.substring(1);
             	break;
              }
            } //end of while for timeStamp
			st2 = new StringTokenizer(timeStamp, "/");
			st3 = new StringTokenizer(timeStamp, ":");
			// The timestamp must split into 3 parts on '/' and 4 parts on ':', shaped like
			// a/b/c:h:m:s.
			if(st2.countTokens() == 3 && st3.countTokens() == 4){
              tempString = "";
			  while(true){
                tempString = st1.nextToken();
                if(tempString.startsWith(pattern2)){
                  break;
                }
              } //end of while for server
		      server1 = tempString.substring(1);
			  st2 = new StringTokenizer(server1, ".");
              // The server token, after its leading quote, must have four dot-separated parts.
              if(st2.countTokens() == 4){
                sb = new StringBuffer();
                // The message is built from the tokens up to and including the first one that ends
                // with a quote, joined by single spaces. The closing quote is then cut off.
                while(true){
                  user = st1.nextToken();
                  if(sb.length() > 0) sb = sb.append(" ");
                  if(user.endsWith(pattern2)){
                    break;
                  }else{
                    sb = sb.append(user);
                  }
                }
                sb = sb.append(user);
                String message = sb.toString();
			    int slashIndex = message.lastIndexOf("\"");
                message = message.substring(0,slashIndex);
			    // The fourth quote-delimited field holds the agent name, followed by the status
			    // and then the subcomponent.
			    st2 = new StringTokenizer(bufferData,"\"");
			    st2.nextToken();
                st2.nextToken();
                st2.nextToken();
			    tempString = st2.nextToken();
                tempString = tempString.trim();

	            String test = "",domSubcomponent = "",status = "";
			    for(int j = 0;j < agentNames.length;j++){
				  // The agent name must start the field. The first matching name in the configured
				  // order wins.
				  if((tempString.indexOf(agentNames[j]))== 0){
				    test = agentNames[j];
                    tempString = tempString.substring(test.length());
					st2 = new StringTokenizer(tempString);
				    status = st2.nextToken();
					// The subcomponent is whatever follows the status and one separator character,
					// trimmed.
					domSubcomponent = tempString.substring(status.length() + 1);
					domSubcomponent = domSubcomponent.trim();
					tempString = timeStamp + fieldSep + test + fieldSep + message + fieldSep + server1 + fieldSep + domSubcomponent + fieldSep + status;
					addLine(tempString);
                    System.out.println(timeStamp + " - " + test + " - " + message + " - " + server1 + " - " + domSubcomponent + " - " + status);
                    break;
			      }
			    } //for
              } //if
            } //if
          } //if
        } //if
      } //for
    }catch(Exception e){
      e.printStackTrace();
    }
	try{
      uploadStatus = uploadResults(methodName, measureName, reportingName,
                      portNo, siteName, info, msmtHost, msmtTime, state);
	}catch(Exception e){
	  e.printStackTrace();
	  logToErrorFile("Error","Exception while uploading");
	  return;
	}
    return;
  }

}
