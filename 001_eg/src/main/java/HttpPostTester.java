/*
 * Builds and starts a set of HTTP POST tests from argument strings, first overwriting any proxy
 * options in each string with the parent agent's proxy settings. startTester copies those settings
 * into this object and only then calls generateTest once per string, because generateTest reads
 * them. start() runs only after the whole test array is built. generateTest rewrites the option
 * values with replace, splits the result on spaces and passes the tokens to HttpPostTest.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class HttpPostTester extends EgHelperContext
{
  private String proxyHost = null;
  private String proxyPort = null;
  private String proxyUsername = null;
  private String proxyPassword = null;
  private boolean isProxySet=false;
  private boolean isAuthenticationRequired=false;

  public HttpPostTester(ThreadGroup tg, 
    String entity, EgMainAgent parent, 
    String mgrIp, String mgrPortNo, Long startTime){
    super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
  }


  public void startTester(String[] tests, Integer measurePeriod){
	  // Host and port, and separately the credentials, are copied only when the parent flags them;
	  // otherwise the fields stay null and generateTest leaves those options as given.
	  isProxySet=parent.isProxySet;
	  if(isProxySet)
	  {
		  this.proxyHost=parent.proxyHost;
		  this.proxyPort=parent.proxyPort;		  
	  }
	  isAuthenticationRequired=parent.isAuthenticationRequired;
	  if(isAuthenticationRequired)
	  {
		  this.proxyUsername=parent.proxyUsername;
		  this.proxyPassword=parent.proxyPassword;		  
	  }
	  this.measurePeriod=measurePeriod;
	  this.tests = new HttpPostTest[tests.length];

	  for (int i=0; i < tests.length; i++){
		  this.tests[i] = generateTest(tests[i]);
	  }

	  start();
  }

  public EgTest generateTest(String argString){
		if(isProxySet){
			// The two option values are replaced only where the flags already appear in the
			// string; nothing is added when a flag is absent.
			argString=replace(argString,"-proxyHost","-proxyPort",this.proxyHost,this.proxyPort);
		}
		if(isAuthenticationRequired){
			argString=replace(argString,"-proxyUsername","-proxyPassword",this.proxyUsername,this.proxyPassword);
		}	  
	  StringTokenizer st = new StringTokenizer(argString, " ");
	  int nargs = st.countTokens();
	  String args[] = new String[nargs];
	  for (int i =0; i<nargs; i++){
		  args[i] = st.nextToken();
	  }
	  
	  EgTest tempTest = new HttpPostTest(args);

	  return tempTest;
  }
  
	  // Replaces the value following each of the two option flags with the given values
	  private static String replace(String str, String pattern,String pattern2, String replace, String replace2) 
	  {
		  str=str.trim();
		  StringTokenizer st=new StringTokenizer(str);
		  String word="";
		  ArrayList al=new ArrayList();
		  while(st.hasMoreTokens()){
		  		word=st.nextToken();
		  		if(word.equals(pattern)||word.equals(pattern2)){
		  			if(word.equals(pattern)){
		  				al.add(word);
		  				al.add(replace);
		  			// Drops the old value that follows the flag; a flag given as the last token
		  			// makes this nextToken throw NoSuchElementException.
		  			st.nextToken();
		  			}
		  			else{ 
		  					al.add(word);
		  					al.add(replace2);
		  					st.nextToken();
		  				}
		  		}
		  		 else{
		  			 al.add(word);
		  		 }	
		  }
		  // Rejoins with single spaces, so "-u x -proxyPort 80" with port 8080 becomes "-u x
		  // -proxyPort 8080" and extra whitespace is collapsed.
		  str="";
		  for(int i=0;i<al.size();i++)
		  {
			  word=(String)al.get(i);
			  str=str+word+" ";
		  }
		  return str.trim();   	
	  }  
}
