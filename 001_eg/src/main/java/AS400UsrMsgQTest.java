/*
 * Counts, per configured search pattern, the messages that arrived on an IBM i message queue since
 * the previous run, and keeps matching message details for detailed diagnosis. The constructor
 * splits the SearchPattern parameter into parallel name and value lists. computeMeasures reads the
 * queue at Path, matches each recent message against every pattern, stores name-prefixed detail
 * strings in ddList, then counts ddList entries per name to emit one measure per pattern. ddList
 * is later read by AS400UsrMsgQTest_DD, and freeTest resets it.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.QueuedMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AS400UsrMsgQTest extends GenericTest{
    private final int num_Measures = 1;
    private String system = null;
    private String userID = null;
    private String password = null;
    private String path = null;
    /**
     * Parallel lists: index i of patternNameList pairs with index i of patternValueList, and both
     * grow together in the constructor.
     */
    public ArrayList patternNameList = new ArrayList();
    public ArrayList patternValueList = new ArrayList();
    public java.util.ArrayList ddList=new java.util.ArrayList();
    public Hashtable ddHash = null;

    public void freeTest(){
            ddHash = new Hashtable();
            ddList=new ArrayList();
    }

	public AS400UsrMsgQTest(String args[]) {
		super(args);
		isNewDynamicInfoTest = true;
		needAgentlessDD=true;
		system = getValueForParam("ServerName");
		userID = getValueForParam("UserID");
		password = getValueForParam("Password");
		path = getValueForParam("Path");
		System.out.println("Path from Constructor = "+path);

		// patterns are given as name:value pairs
		String searchPattern = getValueForParam("SearchPattern");
		// Pairs are separated by any of '#', ',' or '|', and each pair is split on ':'; for
		// example 'err:fail,warn:retry' gives names err and warn. A pair without exactly one
		// colon-separated name and value is dropped.
		StringTokenizer tokenizer = new StringTokenizer(searchPattern,"#,|");
		int count = tokenizer.countTokens();
		for(int i =0;i<count;i++){
			String pattern = tokenizer.nextToken();
			StringTokenizer tokenizer1 = new StringTokenizer(pattern,":");
			if(tokenizer1.countTokens()==2){
				patternNameList.add(tokenizer1.nextToken());
				patternValueList.add(tokenizer1.nextToken());
			}

		}
		setMeasureCount(num_Measures);
	}
    
	public static void main(String[] args) {
		new AS400UsrMsgQTest(args).computeMeasures(new Hashtable());
	}
    
    public void computeMeasures(Hashtable args){
        AS400 as400 = null;
        try{
            // With timeSinceLastTest at -1 no time window can be formed, so the method returns
            // before connecting and reports nothing.
            if(timeSinceLastTest==-1)
                return;

            System.out.println("PATH from computeMeaures = "+path);
			as400 = AS400Helper.getAS400Instance(system, userID, password, this);
			if(as400==null) return;
        	// ddList is replaced before the Path check, so an empty Path still clears the previous
        	// run's details.
        	ddList=new ArrayList();
			if(path==null || path.length()==0){
				return;
			}
			MessageQueue msgQueue = new MessageQueue(as400, path);
			long time = System.currentTimeMillis();
			Enumeration messages = msgQueue.getMessages();
			// Window start in milliseconds: timeSinceLastTest is in seconds, so 300 gives a
			// cut-off five minutes before now, and older messages are skipped.
			long timeBeforeTest = time-((long)timeSinceLastTest *1000);
			Calendar beforeTime = Calendar.getInstance();
	 		beforeTime.setTime(new Date(timeBeforeTest));
			
			while(messages.hasMoreElements()){
				QueuedMessage msg = (QueuedMessage)messages.nextElement();
				// only messages since the last test run
				if(beforeTime.after(msg.getDate())){
					continue;
				}
				String msgText = msg.toString();
				for(int i=0;i<patternNameList.size();i++){
					String name = (String)patternNameList.get(i);
					String value = (String)patternValueList.get(i);
					boolean match = isMatch(msgText, value);
					System.out.println("Does is match = "+match);
					if(match){
						String jobNam = msg.getFromJobName();
						String program = msg.getFromProgram();
						String user = msg.getSendingUserProfile();
						String ddSep = testerInfo.getDDSeparator1();

						// The name plus '@' prefix lets the counting loop and the DD class group
						// details by pattern; a message matching several patterns is stored once
						// per pattern.
						String finalString = name+"@"+msgText+ddSep+jobNam+ddSep+program+ddSep+user;
						ddList.add(finalString);
					}

				}
			}


			int i=0;
			double countOfMsgs = 0;
			for(int nn=0;nn<patternNameList.size();nn++){
				countOfMsgs = 0;
				String name = (String)patternNameList.get(nn);

				int ssize = ddList.size();
				for(i=0;i<ssize;i++){
					String dds = (String)ddList.get(i);
					// Counts stored entries whose text begins with this pattern name; for example
					// three err@... entries give err a measure of 3.
					if(dds.startsWith(name)){
						countOfMsgs++;
					}
				}
				ArrayList measure = new ArrayList();
				measure.add(new Double(countOfMsgs));
				addNewMeasure(name, measure);
			}
			as400.disconnectService(2);
        }catch(Exception ee){
            ee.printStackTrace();
            if(as400!=null)
            	as400.disconnectService(2);
        }
    }

}
