/*
 * Tails an SNMP trap log and turns the traps appended since the previous call into rows, filtered
 * by sender address, variable value, variable OID and trap OID. The constructor parses the
 * comma-separated filter parameters into arrays. storeOutputFromFile reads the new bytes, groups
 * the lines into records that start with "Sender", and hands each record to parse, which appends
 * one entry per trap to parallel vectors. getOutput then matches those vectors against the filters
 * and fills al_StoreOutput with one list of rows per oidvalue entry. The first call only records
 * the log size, so traps are read from the second call on.
 */
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgLogSnmpTrapd extends GenericTest {
 	/**
 	 * Record field names: parse splits each record on '|' and each field on '~', and compares the
 	 * part before '~' with these names, ignoring case.
 	 */
 	private final static String SENDER ="Sender";
	private final static String TRAP_SENT_TIME = "Trap_sent_Time";
	private final static String VARIABLES = "Variables";
	private final static String TRAP_OID = "Trap_OID";
	private final static String hyphen = "-";
	private final static String UNKNOWN = "not known";
	private final static String NONE ="none";
	/**
	 * True until the first storeOutputFromFile call, which only sets the read baseline.
	 */
	private boolean firstTime = true;
       	private double lastTime = 0;
	private double currentTime = 0;
	/**
	 * Byte offset in the log where the next read starts; it is reset to 0 when the log becomes
	 * shorter than this.
	 */
	private long oldFileSize =0;
	/**
	 * Parallel per-trap lists for the current batch. An index k refers to the same trap in each of
	 * them only when every record has exactly one Sender, Trap_OID and Trap_sent_Time field.
	 * v_Oids and v_OidValue hold, per trap, a list of OIDs and a list of their values.
	 */
	private Vector v_HostIp,v_HostName,v_TrapTime,v_Oids,v_OidValue,v_TrapOid;
	private boolean trapDataStatus = false;
	private ArrayList logLines;
	private ArrayList al = null; 
	protected String logFilePath;
	protected String[] callName;
	protected String sourceAddr;
	protected String[] srcAddr;
	protected String oidValue;
	protected String[] oValue;
	protected String[] oid;
	protected String showOid;
	/**
	 * One list of output rows per oidvalue entry, in oValue order; each row holds host name, trap
	 * time, trap OID and then the variables.
	 */
	public ArrayList al_StoreOutput[]; 
	protected String trapOid;
	protected String[] traps;
	/**
	 * Drops the collected trap data and output so the next run starts empty.
	 */
	public void freeTest()
	{
		v_HostIp = new Vector();
		v_HostName = new Vector();
		v_TrapTime = new Vector();
		v_Oids = new Vector();
		v_OidValue = new Vector();
		al_StoreOutput = null;
		logLines = new ArrayList();
	}
    /**
     * A single storeOutputFromFile call only records the log size, so a run through main parses no
     * traps.
     */
    public static  void main(String[] args) { 
        EgLogSnmpTrapd t = new EgLogSnmpTrapd(args);
        t.storeOutputFromFile();
    }
    public EgLogSnmpTrapd(String[] args) {
        super(args);
	fixedTestPeriod=true;
	logFilePath = EgConfigInfo.SNMPTRAPLOGPATH;
	sourceAddr = getValueForParam("sourceaddress");
	oidValue = getValueForParam("oidvalue");
	showOid = getValueForParam("showoid");
	trapOid = getValueForParam("trapoids");
	// An empty, "*", "all" or "none" trapoids value leaves traps null, which isTrapMatch treats as
	// accepting every trap OID.
	if( trapOid == null || trapOid.trim().length() <= 0 || trapOid.equalsIgnoreCase("*") || trapOid.equalsIgnoreCase("all") || trapOid.equalsIgnoreCase("none") )			
	{
	}
	else
	{	
		StringTokenizer tkns = new StringTokenizer(trapOid,",");
		traps = new String[tkns.countTokens()];
		int i = 0;
		while( tkns.hasMoreTokens() )
		{
			traps[i++] = (tkns.nextToken()).trim();
		}
	}	
	StringTokenizer strToks = new StringTokenizer(sourceAddr,",");			
	int sourceAddrCnt = strToks.countTokens();
	srcAddr = new String[sourceAddrCnt];
	for( int i = 0; i < sourceAddrCnt; i++)
	{
		String tempStr = strToks.nextToken();
		srcAddr[i] = tempStr.trim();
	}			
	StringTokenizer oidStrToks = new StringTokenizer(oidValue,",");			
	int oidCnt = oidStrToks.countTokens();
	oValue = new String[oidCnt];
	oid = new String[oidCnt];
	callName = new String[oidCnt];
	for( int i = 0; i < oidCnt; i++)
	{
		String tempStr = oidStrToks.nextToken();
		// Each oidvalue entry is "name:value" or just "value"; with one token the name becomes
		// "-", and tokens past the second are ignored.
		StringTokenizer strToks1 = new StringTokenizer(tempStr,":");				
		int strToksCnt = strToks1.countTokens();
		if( strToksCnt == 1 )			
		{
			callName[i] = hyphen;
			oValue[i] = strToks1.nextToken();
		}
		else if( strToksCnt >= 2 )			
		{
			callName[i] = strToks1.nextToken();
			oValue[i] = strToks1.nextToken();				
		}			
		// A value of the form "oid-value" is split at its first hyphen, e.g. "1.3.6-2" gives oid
		// "1.3.6" and value "2"; without a hyphen oid is "-", meaning any OID.
		int oidIndex = oValue[i].indexOf(hyphen);
		if( oidIndex >= 0 )		
		{
			oid[i] = oValue[i].substring(0,oidIndex);
			oValue[i] = oValue[i].substring(oidIndex+1);
		}
		else
		{
			oid[i] = hyphen;
		}
		if( oValue[i].equalsIgnoreCase("any") || oValue[i].equalsIgnoreCase("all") ) 
		{
			oValue[i]="*";
		}
	}
	if( srcAddr != null && srcAddr.length >= 1 )
	{
		// A leading "all", "any" or "none" address becomes the pattern "*".
		if( srcAddr[0].equalsIgnoreCase("all") || srcAddr[0].equalsIgnoreCase("any") || srcAddr[0].equalsIgnoreCase(NONE) )
		{
			srcAddr[0] = "*";
		}
	  }
	if( oValue != null && oValue.length >= 1 )
	{
		if( callName[0] == null && oValue[0].equalsIgnoreCase("*") )
		{
			callName[0] = "All";
			oid[0] = hyphen;
		}
	  }
	v_HostIp = new Vector();
	v_HostName = new Vector();
	v_TrapTime = new Vector();
	v_Oids = new Vector();
	v_OidValue = new Vector();
    }

	public void storeOutputFromFile()
	{
		File logFile = new File(logFilePath);
		// The first call records the current size as the baseline and returns, so traps already in
		// the log before it are never reported.
		if (this.firstTime) {
			this.firstTime = false;
			this.oldFileSize = logFile.length();
			this.lastTime = System.currentTimeMillis();
			return;
		}
		long currTime = System.currentTimeMillis();
		trapDataStatus = false;
		lastTime = currTime;
		if( !trapDataStatus )
		{
			v_HostIp = new Vector();
			v_HostName = new Vector();
			v_TrapTime = new Vector();
			v_Oids = new Vector();
			v_OidValue = new Vector();
			v_TrapOid = new Vector();
			try 
			{
				// A log shorter than the stored offset has been truncated or replaced, so reading
				// restarts at its beginning.
				if( logFile.length() < oldFileSize)
				{
					oldFileSize = 0;
				}
				// LogFileReader reads from the stored offset, and the size it reports becomes the
				// offset for the next call.
				LogFileReader reader = new LogFileReader(logFile, this.oldFileSize);
				this.oldFileSize = reader.getFileSize();
				logLines = reader.readAllLines();
				ArrayList al = new ArrayList();
				String recordStr = "";
				if( logLines != null )
				{
					// Lines are joined into records: a line starting with "Sender" closes the
					// current record and opens a new one, and other lines are appended with no
					// separator. Lines before the first "Sender" line form a record that the next
					// loop skips.
					for( int i = 0; i < logLines.size(); i++){
						String strLine = (String)logLines.get(i);
						if(!strLine.startsWith(SENDER)){
							recordStr = recordStr + strLine;
						}
						if (strLine.startsWith(SENDER)){
							if(recordStr.length() > 0){
								al.add(recordStr);
							}
							recordStr = strLine;
							continue;
						}
					}
					if(recordStr != null){
						if( recordStr.length() > 0 )
							al.add(recordStr);
					}
					for( int i = 0; i < al.size(); i++)
					{					
					   	String log = (String)al.get(i);
						if(log.startsWith(SENDER) )
						{
							try{
							// Every "Sender" occurrence becomes a split point, so text holding
							// several traps is cut into one piece per trap, and "Sender" is put
							// back on each piece before parse. A failure is logged and processing
							// moves to the next record.
							String logLine = replace(log,SENDER,"*~*");
								ArrayList tmpLines = egTokenizer(logLine,"*~*");
								if( tmpLines != null )
								{								
									for( int j = 0; j < tmpLines.size(); j++)
									{
									   String curLineNum = (String)tmpLines.get(j);
									   if ( curLineNum.length() == 0 ) continue;
									   parse(SENDER + curLineNum);
									}
								}
							}catch(Exception ex){logToErrorFile("EgLogSnmpTrapd.storeOutputFromFile()","ERROR",ex.toString());}
						}
					}
				}	
			} 		
			catch (FileNotFoundException e) {
				e.printStackTrace();
				String message = "Log file not found for " + targetHost;					
				logToErrorFile("ERROR",entity,message);
			} 
			catch (IOException e) {
				e.printStackTrace();
				String message = "File reading error or other IO error for " + targetHost;					
				logToErrorFile("ERROR",entity,message);			
			} catch (Exception e) {
				e.printStackTrace();
				String message = "Exception for " + targetHost;					
				logToErrorFile("ERROR",entity,message);			
			}
		}  
		// al_StoreOutput is rebuilt on every call, one empty list per oidvalue entry, before
		// getOutput fills it.
		int size = oValue.length;
		al_StoreOutput = new ArrayList[size];
		for( int j = 0; j < size; j++)
		{
			al_StoreOutput[j] = new ArrayList();
		}
		getOutput();
	}
	/**
	 * Cuts s at each match, e.g. replace("SenderaSenderb", "Sender", "*~*") gives "*~*a*~*b".
	 */
	protected String replace(String s, String s1, String s2) {
	    StringBuffer sb = new StringBuffer();
	    int i = 0;
	    String sta = s;
	    while ((i = s.indexOf(s1)) > -1){
	      sb.append(s.substring(0,s.indexOf(s1)) +s2 );
	      sta = s.substring(s.indexOf(s1) +s1.length(), s.length());
	      s = sta;
	     }
	    if( s.length() > 0 )
	    {
		 sb.append(s);
	    }
	    return sb.toString();
	}
  	/**
  	 * Splits on the whole delimiter string and keeps empty pieces, so "*~*a*~*b" gives "", "a" and
  	 * "b"; null or empty input gives an empty list.
  	 */
  	public ArrayList egTokenizer(String inputStr,String delimitStr) {
		if(inputStr == null || inputStr.length() == 0)
		{
		  return new ArrayList();
		}
		ArrayList list = new ArrayList();
		StringTokenizer stringTokenizer = null;
		int i = delimitStr.length();
		int j = 0;
		int k = inputStr.indexOf(delimitStr);
		while (k >= 0)
		 {
			list.add(inputStr.substring(j, k));
			j = k + i;
			k = inputStr.indexOf(delimitStr, j);
		 }
		list.add(inputStr.substring(j));
		return list;
	}
	/**
	 * Same splitting as egTokenizer, but each piece is trimmed and null or empty input returns
	 * null.
	 */
	private static ArrayList myTokenizer(String str, String delim) 
	{
	    if (str==null || str.length()==0) return null;
			    
	    ArrayList result = new ArrayList();
	      StringTokenizer tk       = null;
	      int             fromIndex  = 0;
	      int             delimLen = delim.length();
	      int             pos        = str.indexOf(delim);
	      while (pos >= 0) {
		result.add(str.substring(fromIndex, pos).trim());
		fromIndex = pos + delimLen;
		pos = str.indexOf(delim, fromIndex);
	      }
	      result.add(str.substring(fromIndex).trim());
	      return result;
	  }	
	/**
	 * Works in two stages. It first writes, per filter, the indexes of the traps that pass it as
	 * hyphen-terminated text such as "0-3-", then intersects each value filter's indexes with each
	 * address filter's. An exception is printed and keeps the rows already collected.
	 */
	private void getOutput()
	{
		try
		{
			if( v_HostIp != null && v_HostIp.size() > 0 )
			{				
			int size1 = v_HostIp.size();
			int size2 = v_OidValue.size();
			StringBuffer[] sb_s = new StringBuffer[srcAddr.length];
			StringBuffer[] sb_o = new StringBuffer[oValue.length];
			if( srcAddr != null )
			{
				// sb_s[i] lists the indexes of traps whose sender IP matches address pattern i.
				for( int i = 0; i < srcAddr.length; i++)
				{
					if( !srcAddr[i].equalsIgnoreCase(NONE) )
					{
						sb_s[i] = new StringBuffer();
						
						for( int k = 0; k < size1; k++)
						{
							String s1 = ((String)v_HostIp.get(k)).trim();
							String str1 = srcAddr[i];
							if( isPatternMatch(s1,str1) )
							{
								sb_s[i].append(k+hyphen);
							}
						}
					}
				}
			}
			if( oValue != null )
			{
				for( int i = 0; i < oValue.length; i++)
				{
					if( !oValue[i].equalsIgnoreCase(NONE) )
					{
						sb_o[i] = new StringBuffer();
						for( int k = 0; k < size2; k++)
						{
							// The first entry of each trap's lists is its trap OID paired with the
							// value "any", so value filters see it as well.
							ArrayList inList = (ArrayList)v_OidValue.get(k);
							ArrayList s_inList = (ArrayList)v_Oids.get(k);
							int ins = 0;
							String str1 = "";
							while( ins < inList.size())
							{
								str1 = ((String)inList.get(ins)).trim();
								String str2 = (oValue[i]).trim();
								String s3 = ((String)s_inList.get(ins)).trim();
								String s4 = oid[i].trim();
								int oidex = 0;
								ArrayList arr = new ArrayList();
								// StringTokenizer treats "~#~" as a set of delimiter characters,
								// so s4 is split at every '~' or '#' into alternative OID
								// patterns, tried when the whole s4 does not match.
								if( s4.indexOf("~#~") != -1 )
								{
									StringTokenizer oidStrToks = new StringTokenizer(s4,"~#~");			
									int ss = oidStrToks.countTokens();
									for( int h = 0; h < ss; h++)
									{
										arr.add(oidStrToks.nextToken());
									}
									
								}
								// A variable whose value matches is checked against the oid; the
								// search for this trap stops at the first variable that matches
								// both.
								int before = sb_o[i].length();
								if( isPatternMatch(str1,str2) )
								{
									// An oid of "-" means the value alone decides the match.
									if( oid[i].equals(hyphen) )
									{									
										sb_o[i].append(k+hyphen);
									}
									else if( isPatternMatch(s3,s4) )
									{
										System.out.println("Matched for s3 = "+s3);
										sb_o[i].append(k+hyphen);
									}
									else
									{
										for( int h = 0; h < arr.size(); h++)
										{
											s4 = (String)arr.get(h);
											if( isPatternMatch(s3,s4))
											{
												System.out.println("Matched for s3 = "+s4);
												sb_o[i].append(k+hyphen);
											}
										}
									}
									if( sb_o[i].length() > before )
									{
										break;
									}
								}
								ins++;
							}
						}
					}
				}
			}		
			String trim1 = null,trim2 = null,trim3 = null;
			if( !oValue[0].equalsIgnoreCase(NONE) )
			{
				for( int i = 0; i < oValue.length; i++)
				{
					String trim0 = (sb_o[i]).toString();
					StringTokenizer stt = new StringTokenizer(trim0,hyphen);
					while (stt.hasMoreTokens())
					{
						trim1 = stt.nextToken();
						int trim11 = -1;
						int k = -1;
						try
						{
							k = Integer.parseInt(trim1);
						}
						catch(Exception e)
						{
							continue;
						}
						if( !srcAddr[0].equalsIgnoreCase(NONE) )
						{
							for( int j =0; j < sb_s.length; j++)
							{ 
								trim2 = (sb_s[j]).toString();
								trim3 = hyphen+trim1;
								String trim4 = hyphen+trim1+hyphen;
							
								// The three tests find k only as a whole hyphen-bounded token: for
								// sb_s "1-12-" and k = 2, neither "2-" at the start nor "-2-"
								// inside occurs, so trap 2 is not taken for trap 12.
								if( (trim2.startsWith(trim1+hyphen)) || (trim2.indexOf(trim4) >= 0) || (trim2.endsWith(trim3)) )
								{
									// A trap matching several address patterns is added once for
									// each of them.
									String trapOid1 = (String) v_TrapOid.get(k);
									if( isTrapMatch(traps,trapOid1) )
									{
										al = new ArrayList();
										ArrayList vs_OidValue = (ArrayList)v_OidValue.get(k);
										al.add((String)v_HostName.get(k));
										al.add((Date)v_TrapTime.get(k));
										al.add(trapOid1);
										for( int ji= 0; ji < vs_OidValue.size(); ji++)
										{
											// showoid "true" writes each variable as "oid=value, "
											// and "false" as "value, "; any other value adds no
											// variables.
											if( showOid.equalsIgnoreCase("true") )
											{
												al.add(((String)((ArrayList)v_Oids.get(k)).get(ji))+"="+((String)vs_OidValue.get(ji))+", ");
											}
											else if( showOid.equalsIgnoreCase("false") )
											{
												al.add(((String)vs_OidValue.get(ji))+", ");
											}
										}
										if( al != null && al.size()>0 )
										{
											al_StoreOutput[i].add(al);
										}
									}
								}
							}
						}
					}
				}
			}		
		}
		}catch(Exception ex){ex.printStackTrace();}
	}
	/**
	 * A null or empty pattern list accepts every trap OID; otherwise the OID must match at least
	 * one pattern.
	 */
	private boolean isTrapMatch(String[] inTraps,String inTrapOid)
	{
		if( inTraps != null && inTraps.length != 0 )
		{
			for(int i=0;i<inTraps.length;i++)
			{
				if( isPatternMatch(inTrapOid,inTraps[i]) )
				{
					return true;
				}
			}
			return false;
		}
		return true;
	}	
	/**
	 * Splits one trap record into '|'-separated "Name~value" fields and appends an entry to the
	 * shared vectors for each field found; v_Oids and v_OidValue get one list each per completed
	 * call.
	 */
	private void parse(String item) {
		int T1 =0;
		int T2 =0;
		int T3 =0;
		int T4 =0;
		int T5 =0;
		int T6 =0;
		// OIDs and their values found in this trap record
		ArrayList oidStr = new ArrayList();
		ArrayList oidVal = new ArrayList();
		StringTokenizer  main_token = new StringTokenizer(item,"|");	
		int oidFlag = 0;
		int timeFlag = 0;
		int sendFlag = 0;
		while (main_token.hasMoreTokens()) {
			String tokenValue= main_token.nextToken();
			// Once Sender, Trap_OID and Trap_sent_Time have all been seen, the rest of the record
			// is joined back with '|' into one field, so a '|' inside variable values does not
			// split them.
			if( sendFlag != 0 && oidFlag != 0 && timeFlag != 0 )
			{
				while( main_token.hasMoreTokens() )
				{
					tokenValue += "|"+main_token.nextToken();
				}
			}	
			StringTokenizer  sub_token = new StringTokenizer(tokenValue,"~");
			String subToken = sub_token.nextToken();
			
			if( subToken.equalsIgnoreCase(SENDER) ){
				sendFlag = 1;
				String tokenValue1 = sub_token.nextToken();
				// The IP is taken from between the first '[' and the first ']' and resolved to a
				// host name, or "not known" if the lookup fails.
				String src_addr     = tokenValue1.substring(tokenValue1.indexOf("[")+1,tokenValue1.indexOf("]"));

				String src_name ="";
				try {
					InetAddress h = InetAddress.getByName(src_addr);
					src_name = h.getHostName();
				} catch (UnknownHostException uhe ) {
					logToErrorFile("Host not found","Eg Snmp Traps",uhe.toString());
					src_name = UNKNOWN;
				}
				v_HostIp.add(src_addr);
				v_HostName.add(src_name);
				continue;
			}
			if( subToken.equalsIgnoreCase(TRAP_OID) ){
				oidFlag = 1;
				String tokenValue1 = sub_token.nextToken();
				v_TrapOid.add(tokenValue1);
				oidStr.add(tokenValue1);
				oidVal.add("any");
				continue;
			}
			
			if( subToken.equalsIgnoreCase(TRAP_SENT_TIME) ){
				timeFlag = 1;
				Date dt = null;
				String tokenValue1 = sub_token.nextToken();
				// The time must be six hyphen-separated numbers: year, month, day, hour, minute,
				// second. The month is made zero-based for GregorianCalendar. A non-numeric part
				// gives the current time, and any other count of parts adds null.
				StringTokenizer stt = new StringTokenizer(tokenValue1,hyphen);
				if (stt.countTokens()==6){  
				        int year = 0;
				        int month = 0;
				        int day = 0;
				        int hour = 0;
				        int minute = 0;
				        int second = 0;
					try { 		
					        year = Integer.parseInt(stt.nextToken());
					        month = Integer.parseInt(stt.nextToken()) - 1;
					        day = Integer.parseInt(stt.nextToken());
					        hour = Integer.parseInt(stt.nextToken());
						minute = Integer.parseInt(stt.nextToken());
						second = Integer.parseInt(stt.nextToken());
			                    	GregorianCalendar gc = new GregorianCalendar(year,month,day,hour,minute,second);
					        dt = gc.getTime();
					} catch (NumberFormatException nfe ) {
			                	dt = new Date();
					}
				}	
				v_TrapTime.add(dt);
				continue;
			}
			if( subToken.equalsIgnoreCase(VARIABLES) ){
				if( sub_token.hasMoreTokens() )
				{
					String tokenValue1 = sub_token.nextToken();
					// Variables are '^'-separated "OID value" pairs split at the first space;
					// entries with no value, or only a quote, are skipped.
					StringTokenizer stt = new StringTokenizer(tokenValue1,"^");
					int k = 1;
						while (stt.hasMoreTokens()){  
							String oidStrVal = "";
							String ValStr = "";
							String oval ="";
							String val = "";
							String subToken1 = stt.nextToken();
							T1 = subToken1.indexOf(" ");
							if (T1>-1 )
								ValStr = subToken1.substring(0,T1);
							T2 = subToken1.length();
							if (T1>-1 )
								oidStrVal = subToken1.substring(T1+1);
							if (oidStrVal != null && oidStrVal.length() > 0 )			
								oidStrVal = oidStrVal.trim();
							if( oidStrVal.length() == 0 || oidStrVal.equals("\"") )
							{
								continue;
							}
							// A quoted value loses its first quote and last character. For 1.3.6
							// "up", T1 is 5 and T2 is 10, giving substring(7, 9) = "up". An
							// unquoted value keeps its leading space, which getOutput trims.
							if( subToken1.charAt(T1+1) == '"' )
							{
								val = subToken1.substring(T1+2,T2-1);
							}
							else
							{
								val = subToken1.substring(T1,T2);
							}
							oidStr.add(ValStr);
							oidVal.add(val);
						}
				}				 
			}	
		}
		v_Oids.add(oidStr);
		v_OidValue.add(oidVal);
	}

      
}
