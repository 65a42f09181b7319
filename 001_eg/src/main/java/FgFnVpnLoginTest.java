/*
 * Polls a device over SNMP for its VPN user sessions and produces three measures per run:
 * logged-in users, users new since the previous run, and users who disconnected. computeMeasures
 * picks one of two OID trees, fetches per-session columns with getMeasure, and collapses repeated
 * user names. It then compares the names against prevList and prevDDHash from the last run. The
 * per-user rows and the new and disconnected lists stay in instance fields for FgFnVpnLoginTest_DD
 * to read, so they always reflect the latest run.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class FgFnVpnLoginTest extends EgSnmpGenericTest {
    private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
    /**
     * Maps each user name to its four detail strings; replaced by a new table for every non-zero
     * count entry.
     */
    public Hashtable ddHashtable = new Hashtable();
    public Hashtable prevhash = new Hashtable();
    /**
     * User names and details from the last completed run, compared with the current run to find
     * new and disconnected users.
     */
    public ArrayList prevList = new ArrayList();
    public ArrayList ddPrevList = new ArrayList();
    public Hashtable prevDDHash = new Hashtable();
    /**
     * Previous-run details of users absent now, copied from prevDDHash.
     */
    Hashtable disconnHash = new Hashtable();
    ArrayList newUsrList = null;
    ArrayList disConnectList = null;

    private static String versionoid = ".1.3.6.1.4.1.12356.1.1.0";
    boolean b_result = false;
    public FgFnVpnLoginTest(String[] sParams) {
        super(sParams);
        // Three measures, matching the three values put in ValueList for each reported count
        // entry.
        this.setMeasureCount(3);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        this.isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params) {
        try {
            Hashtable userhash = new Hashtable();
            Hashtable timehash = new Hashtable();
            Hashtable IpAddhash = new Hashtable();
            Hashtable groupNameHash = new Hashtable();
            Hashtable typeHash = new Hashtable();
            b_result = runSnmpCmdForOid(versionoid);
            System.err.println("[FgFnVpnLoginTest:] b_result::"+b_result);
            Hashtable temphash;
            Hashtable currUserInfoHash;
            // the version OID answering selects the OID tree to query
            if(b_result){
                // Only the non-zero values of this first column trigger a measure row below.
                temphash=getMeasure(".1.3.6.1.4.1.12356.9.5.1.3");
                userhash = getMeasure(".1.3.6.1.4.1.12356.9.6.1.3");
                timehash = getMeasure(".1.3.6.1.4.1.12356.9.6.1.6");
                currUserInfoHash = getMeasure(".1.3.6.1.4.1.12356.9.6.1.7");
                typeHash = getMeasure(".1.3.6.1.4.1.12356.9.6.1.8");

            }
            else{
                temphash=getMeasure(".1.3.6.1.4.1.12356.101.12.2.3.1.2");
                userhash = getMeasure(".1.3.6.1.4.1.12356.101.12.2.4.1.3");
                timehash = getMeasure(".1.3.6.1.4.1.12356.101.12.2.4.1.6");
                currUserInfoHash = getMeasure(".1.3.6.1.4.1.12356.101.12.2.4.1.7");
                typeHash = getMeasure(".1.3.6.1.4.1.12356.101.12.2.4.1.8");

            }
            ArrayList userList = new ArrayList();
            ArrayList disConnectList1 = new ArrayList();
            newUsrList = new ArrayList();
            disConnectList = new ArrayList();
            String userName = "";
            int i=0;
            Hashtable currInfoHash = new Hashtable();
            ArrayList currInfolst1=new ArrayList();

            // Gathers every name first, so repeats are counted across all sessions.
            for (Enumeration e = userhash.keys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                currInfolst1.add((String)userhash.get(key));
            }
			for (Enumeration e2 = userhash.keys(); e2.hasMoreElements(); ) {
                String key = (String) e2.nextElement();
                String currentUser = (String)userhash.get(key);
				String currentUserFlag=(String)currUserInfoHash.get(key);
				String type = (String) typeHash.get(key);
				// a user listed more than once is kept once, skipping entries whose flag and type are both 0
				if(getInfoPresenceCount(currentUser,currInfolst1)>1){
					if(!(currentUserFlag.equals("0") && type.equals("0")) && !(currInfoHash!=null && currInfoHash.containsValue(currentUser))){
						currInfoHash.put(key,currentUser);
					}
				}
				else{
					currInfoHash.put(key,currentUser);
				}
			}
            
            System.out.println(entity+" Info Hash ==>"+currInfoHash);
            // With no count entries, no measure is added and prevList and prevDDHash keep their
            // old contents.
            if (temphash != null && temphash.size() > 0) {
                Enumeration noorec = temphash.keys();
                // Captured before the loop, so every count entry compares against the previous run
                // even after prevList is overwritten inside it.
                ArrayList prevRunList = prevList;
                Hashtable prevRunDDHash = prevDDHash;
                while (noorec.hasMoreElements()) {
                    String key = (String) noorec.nextElement();
                    String entryCountString = (String) temphash.get(key);
                    int valCount = Integer.parseInt(entryCountString);
                    System.out.println("[FgFnVpnLoginTest] valCount:" + valCount);

                    if (valCount == 0) {
                        continue;
                    }
                    String host = "";
                    String domain = "";
                    String group = "";
                    ddHashtable = new Hashtable();
                    disconnHash = new Hashtable();
                    userList = new ArrayList();
                    newUsrList = new ArrayList();
                    disConnectList = new ArrayList();
                    double oldusrcount = 0;
                    double disconnUsrCount = 0;
                    double newUsrCount = 0;

                    // Each non-zero entry rebuilds the same rows from the whole currInfoHash.
                    for (Enumeration e1 = currInfoHash.keys(); e1.hasMoreElements(); ) {
                        String currKey = (String) e1.nextElement();
                        userName = (String) currInfoHash.get(currKey);
                        String timediff11 = (String) timehash.get(currKey);
                        long currentTime11 = dateInfo.egetUTCDate();
						
                        // A missing or non-numeric duration throws here, and the outer catch ends
                        // the run.
                        long timeDiffonLong = Long.parseLong(timediff11);
                        // Elapsed seconds become minutes before rounding to zero places; 330
                        // seconds gives 5.5 before round is applied.
                        String startTime = round(Double.parseDouble(timediff11) / 60, 0);

                        // Element 1 is the current time minus the elapsed value times 1000,
                        // element 2 the current time, and element 3 the minutes. A later row under
                        // the same name replaces the earlier one.
                        String totDuration = dateInfo.egetDate(currentTime11 - (timeDiffonLong * 1000));
                        String startDate = dateInfo.egetDate(currentTime11);

                        ArrayList DDList = new ArrayList();
                        DDList.add(userName);
                        DDList.add(totDuration.toString());
                        DDList.add(startDate.toString());
                        DDList.add(startTime);
                        userList.add(userName);
                        System.out.println(entity+" UserName == >"+userName+" DD List == >"+DDList);
                        ddHashtable.put(userName, DDList);
                    }
                    // Both change counts stay -5 when there is no earlier user list to compare
                    // with, as on the first run.
                    double disUsrCount = -5;
                    double currUsrCount = -5;
                    double newUsergrCount = 0;

                    // A user in both lists counts in neither: previous {a,b} and current {b,c}
                    // give one new user and one disconnected user.
                    if (prevRunList.size() > 0 && prevRunList != null) {
                        for (int k = 0; k < userList.size(); k++) {
                            String currUsrName = (String) userList.get(k);
                            if (!prevRunList.contains(currUsrName)) {
                                newUsrList.add(currUsrName);
                            }
                        }
                        for (int k = 0; k < prevRunList.size(); k++) {
                            String currUsrName = (String) prevRunList.get(k);
                            if (!userList.contains(currUsrName)) {
                                disConnectList.add(currUsrName);
                            }
                        }
                        disUsrCount = disConnectList.size();
                        currUsrCount = newUsrList.size();
                    }

                    // Only disconnected users get their previous detail rows copied, keyed by
                    // name.
                    if (disConnectList.size() > 0 && disConnectList != null) {
                        for (Enumeration DDKey = prevRunDDHash.keys(); DDKey.hasMoreElements(); ) {
                            String DDKeyName = (String) DDKey.nextElement();
                            if (!ddHashtable.containsKey(DDKeyName)) {
                                ArrayList disconnDDList = (ArrayList) prevRunDDHash.get(DDKeyName);
                                disconnHash.put(DDKeyName, disconnDDList);
                            }
                        }
                    }
                    prevList = (ArrayList) userList.clone();
                    prevDDHash = (Hashtable) ddHashtable.clone();
                    ArrayList ValueList = new ArrayList();
                    // Order is total users, new users, disconnected users; currUsrCount holds the
                    // new-user count.
                    ValueList.add(new Double(userList.size()));
                    ValueList.add(new Double(currUsrCount));
                    ValueList.add(new Double(disUsrCount));
                    System.out.println("measureList:"+ValueList);
                    this.addNewMeasure(ValueList);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts case-insensitive matches of inputInfo in infoList, giving 0 for an empty list.
     */
    private int getInfoPresenceCount(String inputInfo, ArrayList infoList) {
        int count = 0;
        String tempInfo = "";
        for (int i = 0; i < infoList.size(); i++) {
            if (inputInfo.equalsIgnoreCase((String) infoList.get(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the value of the last row, or an empty string when the query fails or returns
     * nothing.
     */
    public String getMeasure1(String oid) {
        boolean b_result = runSnmpCmdForOid(oid);
        String temp = "";
        String value = "";
        if (b_result) {
            for (int i = 0; i < lhs.length; i++) {
                temp = lhs[i];
                value = rhs[i];
            }
        }
        return value;
    }

    /**
     * Builds a table from the inherited lhs and rhs arrays, skipping keys that start with a dot. A
     * failed query yields an empty table, and a repeated key keeps its last value.
     */
    public Hashtable getMeasure(String oid) {
        boolean b_result = runSnmpCmdForOid(oid);
        Hashtable temphash = new Hashtable();
        String value = "";
        String temp = "";
        try {
            if (b_result) {
                for (int i = 0; i < lhs.length; i++) {
				 if(!lhs[i].startsWith("."))
					{
					 temp = lhs[i];
					 value = rhs[i];
					 temphash.put(temp, value);
					}
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error :", "FgFnVpnLoginTest error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return temphash;
    }

    /**
     * Calls computeMeasures every second without end; only an interrupt during sleep leaves the
     * loop.
     */
    public static void main(String[] args) {
            String tparam[]=null;
            tparam= new String[]{"-host", "192.168.10.254","-port","NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","<snmp-community>"};
            FgFnVpnLoginTest snp =  new FgFnVpnLoginTest(tparam);
            try {
                while (true) {
                    snp.computeMeasures(new Hashtable());
                    Thread.sleep(1000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


    }
}
