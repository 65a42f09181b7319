/*
 * Reads MBeans over a JMX connection and flattens each one into a table of values, keyed by the
 * bean's "name" property. getResults queries the beans matching an ObjectName pattern. It parses
 * the text of each "stats" attribute into named statistics and copies any other attribute only
 * when its name is in the given list. convertToDouble turns the resulting strings into numbers.
 */
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public abstract class OC4JBase_F extends EgJMXBase_F {


    public OC4JBase_F(String[] inArgs){
        super(inArgs);
    }
    /**
     * disconnect always runs in finally. Any exception is printed and the method returns the beans
     * gathered so far; the result is empty if connect returns false.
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
                beanInstances = beanServerConnection.queryMBeans(beanQuery, null);

                 Iterator beanIterator = beanInstances.iterator();

                while (beanIterator.hasNext()) {

                    eachInstance = (ObjectInstance) beanIterator.next();
                    compName = eachInstance.getObjectName();
                    // A bean without a "name" property makes the Hashtable put below throw, which
                    // ends the scan. A duplicate name keeps only the later bean.
                    beanNameValue = compName.getKeyProperty("name");

                    beanAttributes = beanServerConnection.getMBeanInfo(compName).getAttributes();
                    attrValue = null;
                    Hashtable table = new Hashtable();
                    for (int j = 0; j < beanAttributes.length; j++) {

                        beanAttributeValue = beanAttributes[j].getName();

                        try {
                            attrValue = beanServerConnection.getAttribute(compName, beanAttributeValue);
                        } catch (Exception ae) {
                            continue;
                        }

                        if (beanAttributeValue.equals("stats")) {

                            // Values start two characters past the first colon, so "current value:
                            // 12" gives "12".
                            String tempString = attrValue.toString();
                            StringTokenizer eachStat = new StringTokenizer
                                    (tempString, "\n");
                            eachStat.countTokens();

                            // Both strings carry over between lines, so the current statistic is
                            // rewritten after each line and keeps the last value read before the
                            // next name.
                            String keyStr = "";
                            String valStr = "";
                            while (eachStat.hasMoreTokens()) {
                               tempStr =eachStat.nextToken();


                                if (tempStr.startsWith("Statistic name")) {
                                  keyStr = tempStr.substring((tempStr.indexOf(":")+2));
                                    // Only the name line is skipped. keyStr keeps the
                                    // parenthesised name, so the value lines that follow are still
                                    // stored under it.
                                    if (keyStr.indexOf("(")>-1) continue;

                                }

                                // The minimum and maximum lines are stored only while the current
                                // statistic is ServiceTime.
                                if (keyStr!=null && (keyStr.equals("ServiceTime"))){

                                    if (tempStr.startsWith("max time to execute")) {
                                        table.put("MaximumTime", tempStr.substring((tempStr.indexOf(":")+2)));
                                    } else if (tempStr.startsWith("min time to execute")) {
                                        table.put("MinimumTime", tempStr.substring((tempStr.indexOf(":")+2)));
                                    }
                                 }
                                if (tempStr.startsWith("total execution time") || tempStr.startsWith("count since the measurement started") || tempStr.startsWith("current value")) valStr=tempStr.substring((tempStr.indexOf(":")+2));
                                if (tempStr.startsWith("# times the")){
                                    // Every such count goes under RequestProcessed, so the last
                                    // one in the text wins.
                                    table.put("RequestProcessed", tempStr.substring((tempStr.indexOf(":")+2)));

                                }

                             if (keyStr.length() > 0 &&
                                valStr.length() > 0) {
                                table.put(keyStr, valStr);
                            }
                        }
                        } else {
                            // code to read the attributes

                            if (bnames.contains(beanAttributeValue)) {
                                // Listed attributes are stored as the objects returned, and null
                                // values are left out.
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
 * Returns -5 when parsing fails, null input included, e.g. "abc" gives -5.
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
