/*
 * Gathers thread-pool statistics and records five numbers per pool through addNewMeasure.
 * computeMeasures fetches a Properties map of pools, either by JMX queries that depend on version
 * or by encrypt when viaJmx is off. It logs and stops if that map is null or empty. For version 7
 * and above each entry is a Hashtable keyed by attribute name and named by its name attribute;
 * otherwise each entry is a Properties read with the names in as. Values that are absent or fail
 * to parse become -5.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class JbThreadPoolTest extends EgJbBase {

    /**
     * Names for the pre-7 path; indexes 0 to 4 fix the order of the five values reported for each
     * pool.
     */
    String as[] = {
        "currentThreadsBusy", "currentThreadCount", "minSpareThreads", "maxSpareThreads", "maxThreads"
    };

	/*
	 *  as is the array for various attribute that we are going to 
	 *	query for.
	 */
    String s_whoami = "JbThreadPoolTest";
   
    public JbThreadPoolTest(String as1[]) {
    		super(as1);
    		setMeasureCount(5);
    }

    public void computeMeasures(Hashtable hashtable) {
        Properties p_beanObject = null;
        if(viaJmx) {
        /* JMX Mode*/
            if (version >= 7){
                as = new String[] {"name","activeCount","currentThreadCount","rejectedCount","largestThreadCount","maxThreads"};  
                // This replaces the as field with six names, and the field keeps them after this
                // call; the name entry is read later as the pool key.
                p_beanObject = getThreadPoolDetails("jboss.as:subsystem=*,thread-pool=*",Arrays.asList(as));
            }
            else{
    	       // Older servers are queried by a type pattern with the original five names.
    	       p_beanObject = getJbConnServerDetails("*:type=ThreadPool,*",as);
            }
        } else {
            p_beanObject = encrypt(s_whoami);
        }

        b_printStack = true;
        // No pool data means no measure is added for this run.
        if(p_beanObject == null || p_beanObject.size() == 0) {
            logToErrorFile("Error", s_servletName, "Got no results from JBoss for JbThreadPoolTest.");
            return;
        }
        if (version >= 7){
            // The outer key is not used; the measure is named from the inner name attribute.
            Iterator it = p_beanObject.keySet().iterator();
            while (it.hasNext()){
                // Defaults for absent attributes: a pool that reports only activeCount still
                // yields five values, four of them -5.
                double activeThreads = -5;
                double currentThreadCount = -5;
                double rejectedCount = -5;
                double largestThreadCount = -5;
                double maxThreads = -5;
                Hashtable threadPool = (Hashtable)p_beanObject.get((String)it.next());
                if (threadPool == null)
                    continue;
                String key = (String)threadPool.get("name");
                // A pool without a name cannot be keyed, so it is skipped.
                if (key == null || key.length() <= 0)
                    continue;
                
                Object obj = threadPool.get("activeCount");
                if(obj != null)
                    activeThreads = convertToDouble(obj.toString());
                obj = threadPool.get("currentThreadCount");
                if(obj != null)
                    currentThreadCount = convertToDouble(obj.toString());
                obj = threadPool.get("rejectedCount");
                if(obj != null)
                    rejectedCount = convertToDouble(obj.toString());
                obj = threadPool.get("largestThreadCount");
                if(obj != null)
                    largestThreadCount = convertToDouble(obj.toString());
                obj = threadPool.get("maxThreads");
                if(obj != null)
                    maxThreads = convertToDouble(obj.toString());
                
                // The order is active, current, rejected, largest and maximum threads.
                ArrayList al = new ArrayList();
                al.add(new Double(activeThreads));
                al.add(new Double(currentThreadCount));
                al.add(new Double(rejectedCount));
                al.add(new Double(largestThreadCount));
                al.add(new Double(maxThreads));
                addNewMeasure(key, al);
            }
        } else {
    	    for(Enumeration enumeration = p_beanObject.keys(); enumeration.hasMoreElements();) {
    		    String s_key = (String)enumeration.nextElement();
    		    Properties properties = (Properties)p_beanObject.get(s_key);
    		    // A pool with no properties reports D_minusOne for all five values, rather than
    		    // the -5 used for a single bad value.
    		    if(properties == null || properties.size() == 0) {
    		        ArrayList al = new ArrayList();
                    al.add( D_minusOne );
                    al.add( D_minusOne );
                    al.add( D_minusOne );
                    al.add( D_minusOne );
                    al.add( D_minusOne );
                    addNewMeasure(s_key, al);
    		    } else {
                    String s_bnum = properties.getProperty(as[0]);
                    String s_bnup = properties.getProperty(as[1]);
                    String s_bnum1 = properties.getProperty(as[2]);
                    String s_bnup1 = properties.getProperty(as[3]);
                    String s_bnup2 = properties.getProperty(as[4]);
                    double d_bnum  = 0D;
                    double d_bnup  = 0D;
                    double d_bnum1 = 0D;
                    double d_bnup1 = 0D;
                    double d_bnup2 = 0D;
                    // Double.parseDouble throws on null as well as on bad text, so a missing or
                    // malformed value becomes -5; a currentThreadCount of abc, for example, gives
                    // -5.
                    try {
                        d_bnum = Double.parseDouble(s_bnum);
                    } catch(Exception exception) {
                        d_bnum = -5D;
                    }
                    try {
                        d_bnup = Double.parseDouble(s_bnup);
                    } catch(Exception exception1) {
                        d_bnup = -5D;
                    }
                    try {
                        d_bnum1 = Double.parseDouble(s_bnum1);
                    } catch(Exception exception2) {
                        d_bnum1 = -5D;
                    }
                    try {
                        d_bnup1 = Double.parseDouble(s_bnup1);
                    } catch(Exception exception3) {
                        d_bnup1 = -5D;
                    }
                    try {
                        d_bnup2 = Double.parseDouble(s_bnup2);
                    } catch(Exception exception4) {
                        d_bnup2 = -5D;
                    }
                    // The order follows as: busy, current, min spare, max spare and max threads.
                    ArrayList al = new ArrayList();
                    al.add(new Double(d_bnum));
                    al.add(new Double(d_bnup));
                    al.add(new Double(d_bnum1));
                    al.add(new Double(d_bnup1));
                    al.add(new Double(d_bnup2));
                    addNewMeasure(s_key, al);
    		    }
    	    }
        }
    }
}
