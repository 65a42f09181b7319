/*
 * Builds and starts one HTTP test per argument string. startTester stores the measure period,
 * generateTest splits each string on spaces into the argument array for HttpTest, and start() runs
 * only after every test has been built.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class HttpTester extends EgHelperContext
{
  private String proxyHost = null;
  private String proxyPort = null;
  private String proxyUsername = null;
  private String proxyPassword = null;
  private boolean isProxySet=false;
  private boolean isAuthenticationRequired=false;

  public HttpTester(ThreadGroup tg, 
    String entity, EgMainAgent parent, 
    String mgrIp, String mgrPortNo, Long startTime){
    super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
  }


  public void startTester(String[] tests, Integer measurePeriod){

      this.measurePeriod=measurePeriod;
	  this.tests = new HttpTest[tests.length];

	  for (int i=0; i < tests.length; i++){
		  this.tests[i] = generateTest(tests[i]);
	  }

	  start();
  }

  public EgTest generateTest(String argString){
	  // Runs of spaces count as one separator, so no empty arguments appear; an empty string
	  // yields a zero-length array.
	  StringTokenizer st = new StringTokenizer(argString, " ");
	  int nargs = st.countTokens();
	  String args[] = new String[nargs];
	  for (int i =0; i<nargs; i++){
		  args[i] = st.nextToken();
	  }

	  EgTest tempTest = new HttpTest(args);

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
	  	   			// Skips the old value after the flag; a flag that is the last token makes
	  	   			// nextToken throw NoSuchElementException.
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
	  	   // Rejoins the tokens with single spaces, so extra whitespace in the input is collapsed.
	  	   str="";
	  	   for(int i=0;i<al.size();i++)
	  	   {
	  	   	word=(String)al.get(i);
	  	   	str=str+word+" ";
	  	   }
	  	   return str.trim();   	
	  }   
}
