/*
 * Reads MBeans over a JMX connection and flattens each one into a table of values. getResults
 * connects and queries the beans matching an ObjectName pattern. For each bean it parses the text
 * of the "stats" attribute line by line into named statistics, and copies any other attribute only
 * when its name is in the given list. The entity field picks which naming scheme the stats parser
 * applies. Results are keyed by each bean's "name" property, and convertToDouble lets callers turn
 * the string values into numbers.
 */
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public abstract class OC4JBase extends EgJMXBase {
    public OC4JBase(String[] inArgs){
        super(inArgs);

    }
    /**
     * Maps bean name to its table. disconnect runs in finally whatever happens. Any exception is
     * printed and the method returns the beans gathered before it; the result is empty when
     * connect returns false.
     */
    public Hashtable getResults(String queryParam, List bnames)  {
        Hashtable resultHash = new Hashtable();

        Set beanInstances = null ;
        MBeanAttributeInfo[] beanAttributes;
        ObjectInstance eachInstance;
        ObjectName compName ;
        String beanNameValue;
        String beanAttributeValue;
        Object  attrValue ;
        String tempStr="";

        try {
            boolean status = connect();
              if (status) {
                ObjectName beanQuery = new ObjectName(queryParam);
                // A malformed queryParam throws here, which ends in the catch with an empty
                // result.
                beanInstances = beanServerConnection.queryMBeans(beanQuery, null);

                 Iterator beanIterator = beanInstances.iterator();

                while (beanIterator.hasNext()) {

                    eachInstance = (ObjectInstance) beanIterator.next();
                    compName = eachInstance.getObjectName();
                    // Hashtable rejects null keys, so a bean without a "name" property makes the
                    // put below throw and ends the scan with the beans already stored. Two beans
                    // with the same name leave only the later one.
                    beanNameValue = compName.getKeyProperty("name");

                    beanAttributes = beanServerConnection.getMBeanInfo(compName).getAttributes();
                    attrValue = null;
                    Hashtable table = new Hashtable();
                    for (int j = 0; j < beanAttributes.length; j++) {

                        beanAttributeValue = beanAttributes[j].getName();

                        try {
                            // An attribute that cannot be read is skipped without affecting the
                            // others.
                            attrValue = beanServerConnection.getAttribute(compName, beanAttributeValue);
                        } catch (Exception ae) {
                            continue;
                        }

                        if (beanAttributeValue.equals("stats")) {

                            // Each kept value starts two characters past the first colon, i.e.
                            // after ": ", so "current value: 12" gives "12".
                            String tempString = attrValue.toString();
                            StringTokenizer eachStat = new StringTokenizer
                                    (tempString, "\n");
                            eachStat.countTokens();

                            // keyStr and valStr carry over from line to line. The current
                            // statistic is therefore rewritten after every line and ends with the
                            // last value read before the next "Statistic name" line.
                            String keyStr = "";
                            String valStr = "";
                            while (eachStat.hasMoreTokens()) {
                               tempStr =eachStat.nextToken();
                               // For these two entity values, client-time statistics of four EJB
                               // lifecycle methods get fixed names. A "# times the" line is kept
                               // only under EJBActivationTime, stored as EJBActivationCount.
                               if (entity.equals("OC4JSFSBTest") || entity.equals("OC4JSLSBTest")){
                               if (tempStr.startsWith("Statistic name")) {
                                  keyStr = tempStr.substring((tempStr.indexOf(":")+2));
                                    if (keyStr.startsWith("ejbCreate(") && keyStr.endsWith(")ClientTime")){
                                        keyStr = "EJBCreationTime";
                                    }else if (keyStr.startsWith("ejbActivate()ClientTime")){
                                        keyStr = "EJBActivationTime";
                                    }else if (keyStr.startsWith("ejbPassivate()ClientTime")){
                                        keyStr = "EJBPassivationTime";
                                    }else if (keyStr.startsWith("ejbRemove()ClientTime")){
                                        keyStr = "EJBRemoveTime";
                                    }

                                }
                                 if (tempStr.startsWith("total execution time") || tempStr.startsWith("count since the measurement started") || tempStr.startsWith("current value")) valStr=tempStr.substring((tempStr.indexOf(":")+2));
                                   if (tempStr.startsWith("# times the")){
                                if (keyStr.equals("EJBActivationTime")){
                                    table.put("EJBActivationCount", tempStr.substring((tempStr.indexOf(":")+2)));
                                }
                            }

                        }else{

                                // A name with a parenthesis is cleared and its line skipped, so
                                // the value lines that follow are not stored until the next
                                // statistic name.
                                if (tempStr.startsWith("Statistic name")) {
                                  keyStr = tempStr.substring((tempStr.indexOf(":")+2));
                                    if (keyStr.indexOf("(")>-1) {
                                        keyStr="";
                                        continue;
                                    }

                                }

                                // ServiceTime and ResolveServletTime both write the same two keys,
                                // so whichever appears later overwrites the other's minimum and
                                // maximum.
                                if (keyStr!=null && (keyStr.equals("ServiceTime") || keyStr.equals("ResolveServletTime"))){

                                    if (tempStr.startsWith("max time to execute")) {
                                        table.put("MaximumTime", tempStr.substring((tempStr.indexOf(":")+2)));
                                    } else if (tempStr.startsWith("min time to execute")) {
                                        table.put("MinimumTime", tempStr.substring((tempStr.indexOf(":")+2)));
                                    }
                                 }
                                if (tempStr.startsWith("total execution time") || tempStr.startsWith("count since the measurement started") || tempStr.startsWith("current value")) valStr=tempStr.substring((tempStr.indexOf(":")+2));
                                // For OC4JWebContextsTest the count key depends on the current
                                // statistic; every other entity here uses RequestProcessed, where
                                // the last such line wins.
                                if (tempStr.startsWith("# times the")){
                                    if (entity.equals("OC4JWebContextsTest")){
                                    if (keyStr.equals("SessionActivationTime")){
                                        table.put("InvokedSessions", tempStr.substring((tempStr.indexOf(":")+2)));
                                    }else if (keyStr.equals("ProcessRequestTime")){
                                        table.put("InvokedServletsRequests", tempStr.substring((tempStr.indexOf(":")+2)));
                                    }else{
                                        table.put("InvokedServletInstances", tempStr.substring((tempStr.indexOf(":")+2)));
                                    }
                                    }else{
                                     table.put("RequestProcessed", tempStr.substring((tempStr.indexOf(":")+2)));
                                    }
                                }
                            }
                            if (keyStr.length() > 0 &&
                                valStr.length() > 0) {
                                table.put(keyStr, valStr);
                            }
                        }
                        } else {
                            // code to read the attributes

                            if (bnames.contains(beanAttributeValue)) {
                                // Listed attributes are stored as the objects returned, not as
                                // strings, and null values are left out.
                                if (attrValue != null) {
                                        table.put(beanAttributeValue, attrValue);
                                } //if

                            } // if

                        } //else
                    }


                    resultHash.put(beanNameValue, table);
                }
            } //connected if

        } //try
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            disconnect();
        }
       return resultHash;
    }

/**
 * Returns -5 whenever parsing fails, including on null input: "12.5" gives 12.5 and "n/a" gives
 * -5.
 */
public static double convertToDouble(String attrValue){
            double retVal = -5;
          try{
                retVal = Double.parseDouble(attrValue);
          }catch(Exception pe){
          }
           return retVal;
    }


}
