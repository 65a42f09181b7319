/*
 * Runs the platform's netstat command and parses TCP rows into five parallel static lists: local
 * address, remote address, send queue, receive queue and state. It then splits the addresses into
 * IP and port lists. The constructor picks the command and sets one OS flag from os.name.
 * runNetstat is a time-throttled refresh; after parsing it calls getLocalIpPorts and
 * getRemoteIpPorts, which must run after the address lists are filled and branch on the same
 * flags. The lists, lastUpdateTime and the lock are static, so every instance shares one cache.
 */
import com.eg.EgUtils;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

/*
 * 
 * Class RunNetstat : Executes netstat command.
 * Parses the netstat output and creates the ArrayList.
 * al_local is a list of local addresss.
 * al_remote is a list of remote address.
 * al_sendQ is a list of value in the Send-Q column in the netstat output.
 * al_receiveQ is a list of value in the Receive-Q column in the netstat output.
 * al_state_local is a list of the state of the address.
 * Therefore all the list has same number of elements. 
 * i.e. nth element of al_local will have information about al_remote list, the
 * information about states in al_state_local, etc.
 *
 * Also ArrayList of local IPs and ports are formed by extracting.
 * from the al_local list. 
 * al_localIps is a list of local IPs and al_localPorts is a list
 * of local port numbers. nth element of al_localPorts correspond to the 
 * nth element of al_localIps.
 * Same thing is done for remote IP and ports in an ArrayList
 * al_remoteIps and al_remotePorts
 */

public class RunNetstat extends GenericTest {
	protected static ArrayList al_local							=	null ;
	protected static ArrayList al_remote						=	null ;
	protected static ArrayList al_sendQ							=	null ;
	protected static ArrayList al_receiveQ						=	null ;
	protected static ArrayList al_state_local					=	null ;
	public static ArrayList al_localIps							=	null ;
	public static ArrayList al_localPorts						=	null ;
	public static ArrayList al_remoteIps						=	null ;
	public static ArrayList al_remotePorts						=	null ;
	public String str_os										=	null ;
	private String str_cmd										=	null ;
	/**
	 * Holds the time of the last refresh, shared across instances and compared against
	 * maxUpdatePeriod in runNetstat.
	 */
	private static long lastUpdateTime							=	0 ;
	/**
	 * Starts from EgMainAgent.netstatCacheTime. The constructor overwrites it with 30, and each
	 * refresh reloads it from netstatCacheTime.
	 */
	private static long maxUpdatePeriod							=	EgMainAgent.netstatCacheTime ;
	protected boolean isWindows									=	false ;
	protected boolean isLinux								=	false ;
	protected boolean isSun											=	false ;
	protected boolean isAixHp										=	false ;
	/**
	 * A static object used as a class-wide lock. The synchronized modifier on runNetstat only
	 * locks the single instance, so two instances could otherwise refresh the shared lists at
	 * once.
	 */
	private static String syncString							=	"RunNetstat" ;
	protected EgUtilities egutil 								= null ;
	
	public RunNetstat(String argsArray[])
	{
		super ( argsArray ) ;

		// The order of checks matters: "win" is tested first. If no case matches, str_cmd stays
		// null and no OS flag is set, so the parsing branches add nothing.
		str_os 		= 	System.getProperty("os.name").toLowerCase() ;
		if(str_os.indexOf("win")!=-1)
		{
			str_cmd=	"netstat -an -p tcp" ;
			isWindows = true ;
		}
		else if(str_os.indexOf("lin")!=-1)
		{
			str_cmd=	"netstat -tan" ;
			isLinux = true ;
		}
		else if(str_os.indexOf("sunos")!=-1)
		{
			str_cmd=	"netstat -an -P tcp" ;
			isSun = true ;
		}
		else if(str_os.indexOf("hp-ux")!=-1 || str_os.indexOf("aix")!= -1)
		{
			str_cmd=	"netstat -an" ;
			isAixHp = true ;
		}
		
		// This value applies only until the first refresh, which resets the period to
		// netstatCacheTime.
		maxUpdatePeriod = 30 ;
		egutil = EgUtilities.createInstance() ;
	}
	public static void main( String argsArray[] ) {
		RunNetstat rn = new RunNetstat ( argsArray ) ;
		rn.runNetstat() ;
	}
	public synchronized void runNetstat() {
		long cTime 					=	System.currentTimeMillis() ;
		if((cTime - lastUpdateTime)>= maxUpdatePeriod)
		{
			synchronized(syncString)
			{
				// The check is repeated under the lock because another thread may have refreshed
				// while this one waited.
				if((cTime - lastUpdateTime)>= maxUpdatePeriod)
				{
					maxUpdatePeriod = EgMainAgent.netstatCacheTime ;
					// The timestamp is set before the command runs, so a failing or empty run
					// still counts as a refresh until the period passes.
					lastUpdateTime = System.currentTimeMillis() ;
					try {
						ArrayList lineArray = egutil.getExecOutputLines(str_cmd) ;
						// Element 0 of the exec output is used as the list of output lines.
						// Returning here comes before the lists are replaced, so the previous
						// results stay visible.
						if(lineArray == null || lineArray.size() < 2)
							return ;

						String line						=	null ;
						ArrayList line_arr 						=	null ;
						StringTokenizer st								=	null ;
						String str_tmp									=	null ;
						// The old lists are replaced here. If line_arr is empty below, the method
						// returns with these lists empty and the IP and port lists not rebuilt.
						al_local										=	new ArrayList () ;
						al_remote										=	new ArrayList () ;
						al_state_local									=	new ArrayList () ;
						al_sendQ										=	new ArrayList () ;
						al_receiveQ										=	new ArrayList () ;
						int linecount = 0;
						if((line_arr = (ArrayList)lineArray.get(0))==null ||
								line_arr.size() == 0)
							return ;
						for(int dd = 0 ; dd < line_arr.size() ; dd++ )
						{
							line = (String)line_arr.get(dd) ;
						
							if(line.indexOf("------")==-1)
							{
								st										=	new StringTokenizer ( line, " " ) ;
								if(isWindows)
								{
									if ( st.countTokens()==4 )
									{
										st.nextToken();
										al_receiveQ.add("0");
										al_sendQ.add("0");
										al_local.add(st.nextToken());
										al_remote.add(st.nextToken());
										al_state_local.add( st.nextToken() ) ;
									}
								}
								else if(isLinux)
								{
									if ( st.countTokens()==6 )
									{
										/* Skips the "Active Internet connections" header line. */
										str_tmp = st.nextToken() ;
										if(str_tmp.equalsIgnoreCase("Active"))
											continue ;
										al_receiveQ.add(st.nextToken()) ;
										al_sendQ.add(st.nextToken()) ;
																	
										str_tmp = st.nextToken() ;
										if(str_tmp.startsWith("::ffff:"))
											str_tmp = str_tmp.substring(str_tmp.indexOf("::ffff:")+7) ;
										al_local.add(str_tmp) ;
										
										str_tmp = st.nextToken() ;
										if(str_tmp.startsWith("::ffff:"))
											str_tmp = str_tmp.substring(str_tmp.indexOf("::ffff:")+7) ;
										al_remote.add(str_tmp) ;
										al_state_local.add( st.nextToken() ) ;
									}
								}
								else if(isSun)
								{
									// Rows here are read in the order local address, remote
									// address, a skipped token, Send-Q, a skipped token, Recv-Q,
									// then state.
									if ( st.countTokens()==7)
									{
										str_tmp = st.nextToken() ;
										if(str_tmp.startsWith("::ffff:"))
											str_tmp = str_tmp.substring(str_tmp.indexOf("::ffff:")+7) ;
										al_local.add(str_tmp) ;
										
										str_tmp = st.nextToken() ;
										if(str_tmp.startsWith("::ffff:"))
											str_tmp = str_tmp.substring(str_tmp.indexOf("::ffff:")+7) ;
										al_remote.add(str_tmp) ;
										
										st.nextToken() ;
										al_sendQ.add( st.nextToken() ) ;
										
										st.nextToken() ;
										al_receiveQ.add( st.nextToken() ) ;
										
										al_state_local.add( st.nextToken() ) ;
									}
									
								}
								else if(isAixHp)
								{
									if ( st.countTokens()==6 )
									{
										/* Skips the "Active ..." header lines and non-tcp rows. */
										str_tmp = st.nextToken() ;
										if(!str_tmp.equalsIgnoreCase("Active") && str_tmp.indexOf("tcp") != -1)
										{
											al_receiveQ.add(st.nextToken()) ;
											al_sendQ.add(st.nextToken()) ;
											
											str_tmp = st.nextToken() ;
											if(str_tmp.startsWith("::ffff:"))
												str_tmp = str_tmp.substring(str_tmp.indexOf("::ffff:")+7) ;
											al_local.add(str_tmp) ;
											
											str_tmp = st.nextToken() ;
											if(str_tmp.startsWith("::ffff:"))
												str_tmp = str_tmp.substring(str_tmp.indexOf("::ffff:")+7) ;
											al_remote.add(str_tmp) ;
											al_state_local.add( st.nextToken() ) ;
										}
									}
								}
							}
						}
						
						// The IP and port lists are rebuilt only after a parse reaches this point.
						getLocalIpPorts() ;
						getRemoteIpPorts() ;
				  	}
					catch(Exception e) {
					  	// After an exception, the lists keep whatever rows were added before the
					  	// failure.
					  	System.out.println("runNetstat : Caught here : "+e)	;
					 	e.printStackTrace();
					}
				}
			}
		}
	}
	public void getLocalIpPorts()
	{
		String element = "" ;
		al_localIps = new ArrayList() ;
		al_localPorts = new ArrayList() ;
		if(isWindows || isLinux) {
			ArrayList ls_localTokens = null ;
			for(int yy=0 ; yy<al_local.size() ; yy++)
			{
				element = (String)al_local.get(yy) ;
				StringTokenizer st_toks = new StringTokenizer(element, ":") ;
				ls_localTokens = new ArrayList() ;
				while(st_toks.hasMoreTokens())
					ls_localTokens.add(st_toks.nextToken()) ;
				
				// Entries with fewer than two tokens are skipped; for example, ":::22" yields only
				// "22". After a skip, index n here no longer matches index n of al_local.
				if(ls_localTokens.size() < 2)
					continue ;
					
				String str_ip = (String)ls_localTokens.get(ls_localTokens.size()-2) ;
				String str_port = (String)ls_localTokens.get(ls_localTokens.size()-1) ;
				al_localIps.add(str_ip) ;
				al_localPorts.add(str_port) ;
			}
		}
		else if(isSun || isAixHp) {
			String t1 = null ;
			String port = null ;
			String ip = null ;
			int pos = 0 ;
			for(int mm=0 ; mm<al_local.size() ; mm++) {
				String str_tmp = (String)al_local.get(mm) ;
				int m = str_tmp.lastIndexOf(".") ;
				t1 = str_tmp.substring(0, m) ;
				port = str_tmp.substring(m+1) ;
				al_localIps.add(t1) ;
				al_localPorts.add(port) ;
			}
			
		}
	}
	public void getRemoteIpPorts()
	{
		al_remoteIps = new ArrayList() ;
		al_remotePorts = new ArrayList() ;
		if(isWindows || isLinux) {
			ArrayList ls_remoteTokens = null ;
			for(int yy=0 ; yy<al_remote.size() ; yy++)
			{
				String element = (String)al_remote.get(yy) ;
				StringTokenizer stk_ptr = new StringTokenizer(element, ":") ;
				// Splitting uses EgUtils.egTokenizer, with the same last-two-tokens rule as the
				// local side.
				ls_remoteTokens = EgUtils.egTokenizer(element, ":") ;
				if(ls_remoteTokens.size() < 2)
					continue ;
					
				String str_ip = (String)ls_remoteTokens.get(ls_remoteTokens.size()-2) ;
				String str_port = (String)ls_remoteTokens.get(ls_remoteTokens.size()-1) ;
				al_remoteIps.add(str_ip) ;
				al_remotePorts.add(str_port) ;
			}
		}
		else if(isSun || isAixHp) {
			int pos = 0 ;
			for(int mm=0 ; mm<al_remote.size() ; mm++) {
				String str_tmp = (String)al_remote.get(mm) ;
				int m = str_tmp.lastIndexOf(".") ;
				// Entries without a dot are skipped, which can shift index alignment with
				// al_remote.
				if(m == -1)
					continue ;
				String t1 = str_tmp.substring(0, m) ;
				String port = str_tmp.substring(m+1) ;
				al_remoteIps.add(t1) ;
				al_remotePorts.add(port) ;
			}
		}
	}
}
