/*
 * Reads five system values from an SNMP host and reports them as a single configuration row. The
 * constructor requires '-host <host>' as the first two tokens and reads optional -port, -snmpPort
 * and -snmpCommunity pairs into inherited fields. computeMeasures calls initTest, then fetches
 * each value through getMeasure, which yields '-' when the walk returns nothing. The description
 * is flattened to one line before the row is added without a key.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This test collects system data from SNMP host.
 * This requires SNMP setup on the server to be monitored.
 *
 * SNMP OID's to be parsed : (following mibs, to be loaded on the server)
 *    RFC1213-MIB
 *
 */
public class NetworkSystemTest_cf extends EgSnmpGenericTest
{
    /**
      * Constructor
      *
      * @param tokens The arguments for the performance test
      */
	public NetworkSystemTest_cf(String[] tokens)
	{
		super(tokens);
		setMeasureCount(5);

		// Without '-host' as the first token, the JVM exits with status -1 instead of returning to
		// the caller.
		if(tokens.length < 2 || !tokens[0].equalsIgnoreCase("-host")){
            System.err.println("Usage: DominoMemTest -host <targetHost> "+
                               "-port <port>-snmpPort <snmpPort> -snmpCommunity <community>");
            System.exit(-1);
        }
        targetHost     = new String(tokens[1]);

        // Unrecognised tokens are skipped; a flag with no following value prints usage and
        // returns, leaving any later flags unread.
        if(tokens.length > 2){
            for(int i = 2; i < tokens.length; i++){
                if(tokens[i].equalsIgnoreCase("-port")){
                    i++;
                    if(i >= tokens.length){
                        System.err.println("Usage: DominoMemTest -host <targetHost> "+
                                           "-port <port>-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }else{
                        portNo = new String(tokens[i]);
                    }
                }else if(tokens[i].equalsIgnoreCase("-snmpPort")){
                    i++;
                    if(i >= tokens.length){
                        System.err.println("Usage: DominoMemTest -host <targetHost> "+
                                           "-port <port>-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }else{
                        snmpPortNo = new String(tokens[i]);
                    }
                }else if(tokens[i].equalsIgnoreCase("-snmpCommunity")){
                    i++;
                    if(i >= tokens.length){
                        System.err.println("Usage: DominoMemTest -host <targetHost> "+
                                           "-port <port>-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }else{
                        community = new String(tokens[i]);
                    }
                }
            }
        }
	}

    /**
      * Computes Config related measures.
      */
    public void computeMeasures(Hashtable params)
    {
		String sysDescroid = ".1.3.6.1.2.1.1.1";
		String sysObjectIDid = ".1.3.6.1.2.1.1.2";
		String sysContactid  = ".1.3.6.1.2.1.1.4";
		String sysNameid     = ".1.3.6.1.2.1.1.5";
		String sysLocationid = ".1.3.6.1.2.1.1.6";

        initTest();

		ArrayList al_info = new ArrayList();

		String sysDescr = getMeasure(sysDescroid);
		// Lines are trimmed and joined with no separator, so 'A \n  B' becomes 'AB'. A description
		// made only of whitespace becomes '' rather than '-', so it still counts as a value in the
		// check below.
		StringTokenizer stk = new StringTokenizer(sysDescr,"\n");
		sysDescr = "";
        while(stk.hasMoreTokens()){
			sysDescr += stk.nextToken().trim();
		}

		al_info.add(sysDescr);
		al_info.add(getMeasure(sysObjectIDid));
		al_info.add(getMeasure(sysContactid));
		al_info.add(getMeasure(sysNameid));
		al_info.add(getMeasure(sysLocationid));

		// The row is added only if at least one of the five columns differs from '-'.
		boolean isNull = true;
		for(int i=0; i < al_info.size(); i++){
			String tmp = (String)al_info.get(i);
			if(!tmp.equals("-")){
				isNull = false;
				break;
			}
		}

		if(isNull){

		}else{
			addNewMeasure(al_info);
		}
    }

	/** gets the given measure using the oid */
	private String getMeasure(String oid){
		String str = "";
		if(runSnmpCmdForOid(oid)){
			// When the walk returns several rows, only the value of the last one is kept.
			for(int i=0; i<lhs.length; i++){
				str = rhs[i];
			}
		}
		// A null or empty value becomes '-', so every column this method returns is a non-null
		// string.
		if(str == null || str.length() == 0){
			str = "-";
		}
		return str;
	}



    /**
      * Standalone main
      */
	public static void main(String[] args)
	{
		// Runs the full test cycle through executeTest against three fixed hosts in turn.
		String[] args1 = { "-host","192.168.10.253","-port","161",
                           "-snmpPort","161","-snmpCommunity","SNMP_COMMUNITY"};
		NetworkSystemTest_cf test = new NetworkSystemTest_cf(args1);
		test.executeTest();
		String[] args2 = { "-host","192.168.10.10","-port","161",
                           "-snmpPort","161","-snmpCommunity","public"};
		test = new NetworkSystemTest_cf(args2);
		test.executeTest();

		String[] args3 = { "-host","192.168.10.5","-port","161",
                           "-snmpPort","161","-snmpCommunity","public"};
		test = new NetworkSystemTest_cf(args3);
		test.executeTest();

	}
}
