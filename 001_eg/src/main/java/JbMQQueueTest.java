/*
 * Collects JMS queue statistics from the server and adds one row of ten measures per queue, keyed
 * by queue name. computeMeasures chooses the query by version (7 and above, 6, or older), or calls
 * encrypt when JMX is not used. It then reads each queue's attributes, which have version-specific
 * names, into common variables, with -5 meaning unavailable. Per-queue detail tables are rebuilt
 * on every call and read back through the get...Data methods; the subscriber and receiver tables
 * are filled only for versions below 6. lastMeasure keeps each queue's previous messages-added
 * total across calls, so the last measure can be a rate.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class JbMQQueueTest extends EgJbBase {

    String s_whoami = "JbMQQueueTest";
    /**
     * These two tables map a queue name to the list getDDResult builds from its depth or
     * scheduled-message detail string. Both are replaced with empty tables at the start of each
     * computeMeasures call.
     */
    private Hashtable queueDepthTable;
    private Hashtable scheduledMessageTable;

    /**
     * These two tables map a queue name to a one-element list holding the raw subscriber or
     * receiver detail string. They are filled only for versions below 6.
     */
    private Hashtable subscribersTable;
    private Hashtable receiversTable;


    public JbMQQueueTest(String args[]) {

        super(args);
        // Ten values per queue row, in the order built at the end of computeMeasures.
        setMeasureCount(10);
        isDynamicInfoTest = true;
    }




    /**
     * Maps a queue name to the messages-added total seen on the previous call. It is never
     * cleared, so entries persist across calls, including for queues that disappear.
     */
    Hashtable lastMeasure = new Hashtable();
    public void computeMeasures(Hashtable hashtable) {

        Properties properties = null;
        // Fresh tables on each call, so the get...Data methods return only data from the latest
        // call.
        queueDepthTable = new Hashtable();
        scheduledMessageTable = new Hashtable();

        subscribersTable = new Hashtable();
        receiversTable = new Hashtable();

        if(viaJmx) {

            if (version >= 7) {
                // The attribute names passed here are the same lower-case names that the version 7
                // branch below reads.
                properties = getMQTestDetails("jboss.as:subsystem=messaging,*,jms-queue=*", Arrays.asList(new String[]{"queueAddress", "consumerCount", "deliveringCount", "messageCount", "messagesAdded", "scheduledCount"}));
            }else if(version >= 6 && version <7){
                properties = getMQTestDetails("org.hornetq:module=Core,type=Queue,*");
            }else{
                properties = getMQTestDetails("*:service=Queue,*");
            }
        } else {
            properties = encrypt(s_whoami);
        }

        // A missing or empty result logs an error and adds no rows, and the detail tables stay
        // empty.
        if(properties == null || properties.size() == 0) {
            logToErrorFile("Error", this.s_servletName, "Got no results from JBoss for JbMQQueueTest.");
            return;
        }
        if(properties != null && properties.size() > 0){
            Enumeration e = properties.keys();
            while(e.hasMoreElements()){
                String jndiName = (String) e.nextElement();
                // Each value is expected to be a Hashtable of one queue's attributes. A queue with
                // none adds no row.
                Hashtable properties_of_jndiName = (Hashtable)properties.get(jndiName.toString());
                if(properties_of_jndiName != null && properties_of_jndiName.size() > 0){
                    // Every value starts at -5, the marker for unavailable, and stays there when
                    // its attribute is missing or fails to parse.
                    double maxDepth = -5.0;
                    double messageCount = -5.0;
                    double messagesAdded = -5.0;
                    double scheduledMessageCount = -5.0;
                    double consumedCount = -5.0;
                    double receiversCount = -5.0;
                    double arrivalrate = -5.0;
                    double queueUsedPercent = -5.0;
                    double lastMessageTime = -5.0;
                    // The row name starts as the result key and is replaced by a JNDIName
                    // attribute when one is present. For version 7 and above, queueAddress
                    // replaces both.
                    if(properties_of_jndiName.containsKey("JNDIName")){
                      Object temp = properties_of_jndiName.get("JNDIName");
                      if(temp != null){
                        jndiName = temp.toString();
                      }
                    }

                    if(version >= 7){
                        Object objA = properties_of_jndiName.get("queueAddress");
                        if(objA != null){
                            jndiName = objA.toString();
                        }

                        Object objB = properties_of_jndiName.get("consumerCount");
                        if(objB != null){
                            consumedCount = convertDouble(objB.toString());
                        }

                        Object objC =  properties_of_jndiName.get("messageCount");
                        if(objC!=null){
                            messageCount = convertDouble(objC.toString());
                        }

                        Object objD =  properties_of_jndiName.get("messagesAdded");
                        if(objD!=null){
                            messagesAdded =  convertDouble(objD.toString());
                        }

                        Object objE =  properties_of_jndiName.get("scheduledCount");
                        if(objE!=null){
                            scheduledMessageCount =  convertDouble(objE.toString());
                        }

                       /* Messages added minus those still queued or scheduled */
                        if(messagesAdded > 0.0){
                            arrivalrate = messagesAdded - (messageCount + scheduledMessageCount);
                        }
                        // A negative difference is reported as unavailable. For example, 100 added
                        // with 30 queued and 10 scheduled gives 60, while 10 added with 30 queued
                        // gives -20, which becomes -5.
                        if(arrivalrate < 0.0){
                            arrivalrate = -5.0;
                        }


                    }else if(version >= 6 && version < 7){

                        // Version 6 uses capitalised names for the same attributes, and the
                        // arrival figure is computed as in the version 7 branch.
                        Object objB = properties_of_jndiName.get("ConsumerCount");
                        if(objB != null){
                            consumedCount = convertDouble(objB.toString());
                        }

                        Object objC =  properties_of_jndiName.get("MessageCount");
                        if(objC!=null){
                            messageCount = convertDouble(objC.toString());
                        }

                        Object objD =  properties_of_jndiName.get("MessagesAdded");
                        if(objD!=null){
                            messagesAdded =  convertDouble(objD.toString());
                        }

                        Object objE =  properties_of_jndiName.get("ScheduledCount");
                        if(objE!=null){
                           scheduledMessageCount =  convertDouble(objE.toString());
                        }
                        if(messagesAdded > 0.0){
                            arrivalrate = messagesAdded -( messageCount + scheduledMessageCount);
                        }
                        if(arrivalrate < 0.0){
                            arrivalrate = -5.0;
                        }
                    }else{

                        // Only this branch can set maximum depth, receivers, last message time and
                        // usage percent. For version 6 and above those four values stay -5, while
                        // the arrival figure stays -5 here.
                        Object obj1 = properties_of_jndiName.get("MaxDepth");
                        if(obj1 != null){
                            maxDepth = convertDouble(obj1.toString());
                        }

                        Object obj2 = properties_of_jndiName.get("QueueDepth");
                        if(obj2!=null){
                            messageCount = convertDouble(obj2.toString());
                        }

                        Object obj3 = properties_of_jndiName.get("ScheduledMessageCount");
                        if(obj3 != null){
                            scheduledMessageCount = convertDouble(obj3.toString());
                        }

                        Object obj4 = properties_of_jndiName.get("Total_msg_added");
                        if(obj4 != null){
                            messagesAdded =  convertDouble(obj4.toString());
                        }

                        Object obj6 = properties_of_jndiName.get("SubscribersCount");
                        if(obj6 != null){
                            consumedCount = convertDouble(obj6.toString());
                        }

                        Object obj7 = properties_of_jndiName.get("ReceiversCount");
                        if(obj7 != null){
                            receiversCount = convertDouble(obj7.toString());
                        }

                        // The raw subscriber and receiver strings are stored whole, as one-element
                        // lists, unlike the depth and scheduled details below, which go through
                        // getDDResult.
                        Object obj8 = properties_of_jndiName.get("Subscribers_DD_Result");
                        if(obj8 != null){
                                    String subscribersData = (String) obj8;
                                    ArrayList subscribers_DD_Result =  new ArrayList();
                                    subscribers_DD_Result.add(subscribersData);
                            subscribersTable.put(jndiName, subscribers_DD_Result);
                        }

                        Object obj9 = properties_of_jndiName.get("Receivers_DD_Result");
                        if(obj9 != null){
                            String receiverData = (String)obj9;
                                   ArrayList receivers_DD_Result  = new ArrayList();
                                   receivers_DD_Result.add(receiverData);
                                   receiversTable.put(jndiName, receivers_DD_Result);
                        }

                        // A positive Last_msg_time is treated as epoch milliseconds and turned
                        // into whole minutes elapsed; for example, 150000 ms ago gives 2. Zero or
                        // a negative value is passed through as it is, and text that is not a
                        // whole number gives -5.
                        Object obj10 =  properties_of_jndiName.get("Last_msg_time");
                        if(obj10 !=null){
                           try{
                                long value =  Long.parseLong(obj10.toString());
                                if(value > 0 ){
                                    // minutes since the last message
                                    lastMessageTime = convertDouble(Long.toString((System.currentTimeMillis() - value)/60000));
                                }else{
                                    lastMessageTime = convertDouble(obj10.toString());
                                }

                           }catch(Exception ex){
                                lastMessageTime = -5.0;
                           }
                     }
                     // Usage is depth over maximum as a percentage; for example, 25 messages with
                     // a maximum of 200 gives 12.5. A maximum that is missing or zero leaves usage
                     // at -5.
                     if(maxDepth  > 0.0){
                            queueUsedPercent = (messageCount/maxDepth) * 100;
                     }
                }


                // These two detail keys are read for every version. A queue without them gets no
                // table entry, so the matching getter returns an empty list.
                ArrayList dd_Result =  new ArrayList();
                Object queueDepth_DD_Result = properties_of_jndiName.get("QueueDepth_DD_Result");
                if(queueDepth_DD_Result != null){
                       dd_Result = getDDResult((String)queueDepth_DD_Result);
                       queueDepthTable.put(jndiName, dd_Result);
                }
                Object scheduledMessageCount_DD_Result =  properties_of_jndiName.get("Scheduled_DD_Result");
                if(scheduledMessageCount_DD_Result != null){
                        dd_Result = getDDResult((String)scheduledMessageCount_DD_Result);
                        scheduledMessageTable.put(jndiName, dd_Result);
                }

                // The messages added since the previous run divided by the interval. It stays 0 on
                // the first run and when the count is missing, because -5 is below 0; a total that
                // fell (a restart) counts from 0.
                double measure2 = 0;
                if(messagesAdded >= 0.0){
                    // put stores the new total and returns the previous one in the same step, so
                    // the baseline for the next call is always updated.
                    Double lastAdded = (Double)lastMeasure.put(jndiName, new Double(messagesAdded));
                    if(lastAdded != null){
                        measure2 = (messagesAdded - (messagesAdded >= lastAdded.doubleValue() ? lastAdded.doubleValue() : 0))/timeSinceLastTest;
                    }
                }

                // The row order is max depth, depth, usage percent, arrival figure, scheduled,
                // messages added, minutes since last message, consumers, receivers, and added
                // rate.
                ArrayList ar = new ArrayList();
                ar.add(new Double(maxDepth));
                ar.add(new Double(messageCount));
                ar.add(new Double(queueUsedPercent));
                ar.add(new Double(arrivalrate));
                ar.add(new Double(scheduledMessageCount));//,"ScheduledMessageCount"
                ar.add(new Double(messagesAdded));//,"MessagesAdded"
                ar.add(new Double(lastMessageTime));//,"LastMessageTime"
                ar.add(new Double(consumedCount));
                ar.add(new Double(receiversCount));
                ar.add(new Double(measure2));//,"RRT"

                addNewMeasure(jndiName, ar);
            }
          }
        }
    }



    /**
     * Passes a non-empty detail string and the separator $**$ to myTokenizer and returns its list.
     * Null or empty input gives a new empty list.
     */
    public ArrayList getDDResult(String ddResult){

        ArrayList al =  new ArrayList();

        if(ddResult!=null && ddResult.length()>0){
                al = myTokenizer(ddResult,"$**$");
        }

        return al;
    }

    /**
     * Parses a number and returns -5 instead of throwing for null or malformed text, so every
     * attribute read above falls back to the unavailable marker.
     */
    public double convertDouble(String values){

        double returnValue = -5.0;
        try{
            returnValue = Double.parseDouble(values);
        }catch(Exception ex){
            returnValue = -5.0;
        }
        return returnValue;
    }

    /**
     * Returns the depth details stored for this queue name by the latest computeMeasures call, or
     * a new empty list when none were stored. The name must match the row name, which may have
     * come from JNDIName or queueAddress.
     */
    public ArrayList getQueueDepthData(String quename){

        ArrayList al = new ArrayList();
        if(queueDepthTable.containsKey(quename)){
            al = (ArrayList)queueDepthTable.get(quename);
        }
        return al;
    }

    /**
     * Same lookup as getQueueDepthData, against the scheduled-message details.
     */
    public ArrayList getScheduledMessageData(String quename){

        ArrayList al = new ArrayList();
                if(scheduledMessageTable.containsKey(quename)){
                    al = (ArrayList)scheduledMessageTable.get(quename);
                }
                return al;
    }

    /**
     * Returns the one-element list holding the raw subscriber string, which is filled only for
     * versions below 6, or an empty list.
     */
    public ArrayList getSubscribersData(String quename){

        ArrayList al = new ArrayList();
                if(subscribersTable.containsKey(quename)){
                    al = (ArrayList)subscribersTable.get(quename);
                }
                return al;
    }

    /**
     * Same lookup as getSubscribersData, for the receiver details.
     */
    public ArrayList getReceiversData(String quename){

        ArrayList al = new ArrayList();
            if(receiversTable.containsKey(quename)){
                al = (ArrayList)receiversTable.get(quename);
            }
            return al;
    }
}
