/*
 * Turns per-queue detail lists held by a JbMQQueueTest into rows and uploads them, with one public
 * method per measure. Each method takes the queue name from info minus its first character and
 * asks the passed test for that queue's list; the test must be a JbMQQueueTest or the cast fails.
 * If the list is null, the method returns. Otherwise it adds one line per usable entry through
 * addLine and then calls uploadResults once. Depth and scheduled data are capped at 20 five-field
 * rows, while subscriber and receiver lists are sent whole.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class JbMQQueueTest_DD extends EgTest_DD {
   /**
    * Holds the result of the most recent uploadResults call made by any of the four methods; it is
    * left unchanged when a method returns early or the upload throws, so it may still reflect an
    * earlier call.
    */
   boolean uploadStatus = false;

   public JbMQQueueTest_DD(String testName) {
      super(testName);
   }

   /**
    * Uploads the queue depth details (at most 20 rows) for the given queue.
    * 
    * @param methodName java.lang.String
    * @param msmtTime java.lang.String
    * @param portNo java.lang.String
    * @param siteName java.lang.String
    */
   public void Current_queue_depth_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime,
            String state, EgTest test) {
      // info must hold at least one character: the first is dropped to get the queue name, e.g.
      // "xQueueA" gives "QueueA", and an empty info makes substring throw
      // StringIndexOutOfBoundsException.
      String l_queue = info.substring(1);
      ArrayList al_depthData = ((JbMQQueueTest) test).getQueueDepthData(l_queue);

      // Check if al_depthData is null
      if (al_depthData == null) {
         // No data for this queue means nothing is added and uploadResults is not called.
         return;
      }

      int l_size = al_depthData.size();
      String l_monitorScript = "";
      // Only the first 20 entries are read, e.g. a list of 35 yields at most 20 rows, while
      // shorter lists are read in full.
      if (l_size >= 20) {
         l_size = 20;
      }

      for (int i = 0; i < l_size; i++) {
         // Each entry is expected to hold five fields joined by "#~#": connection factory, JNDI
         // name, monitor name, message and solution.
         ArrayList al_Data = EgJbBase.myTokenizer((String) al_depthData.get(i), "#~#");
         if (al_Data == null) {
            // A null split ends the whole method at once, so entries after it are dropped and no
            // upload happens for this call.
            return;
         }

         // Entries with more or fewer than five fields are skipped and add no line.
         if (al_Data.size() != 5) {
            continue;
         } else {
            String ls_connFactory = (String) al_Data.get(0);
            String ls_jndiName = (String) al_Data.get(1);
            String ls_monitorName = (String) al_Data.get(2);
            String ls_monMessage = (String) al_Data.get(3);
            String ls_solution = (String) al_Data.get(4);

            // Do all this replacing to make it present in single row in DD
            // ticket.
            if (ls_solution != null && ls_solution.length() > 0) {
               // Splitting on newlines and trimming folds a multi-line solution into one line,
               // e.g. "Restart\n  check logs" becomes "Restart check logs " with a trailing space;
               // blank lines vanish because StringTokenizer returns no empty tokens.
               StringTokenizer st_Data = new StringTokenizer(ls_solution, "\n");
               StringBuffer sb_temp = new StringBuffer();
               while (st_Data.hasMoreTokens()) {
                  sb_temp.append(st_Data.nextToken().trim() + " ");
               }
               ls_solution = sb_temp.toString();
            }
            // The row keeps the order connection factory, JNDI name, monitor name, message,
            // solution, with fieldSep, which this class does not declare, between each pair.
            StringBuffer sb_Error = new StringBuffer();
            sb_Error.append(ls_connFactory);
            sb_Error.append(fieldSep);
            sb_Error.append(ls_jndiName);
            sb_Error.append(fieldSep);
            sb_Error.append(ls_monitorName);
            sb_Error.append(fieldSep);
            sb_Error.append(ls_monMessage);
            sb_Error.append(fieldSep);
            sb_Error.append(ls_solution);

            if (sb_Error != null && sb_Error.toString().length() > 0) {
               addLine(sb_Error.toString());
            }
         }
      }
      // end of for loop
      try {
         // The upload runs even if no row was added, e.g. when the list was empty or every entry
         // had the wrong field count.
         uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
                  msmtHost, msmtTime, state);
         if (uploadStatus)
            System.out.println("uploadStatus true");

         if (uploadStatus)
            return;
      } catch (Exception e) {
         e.printStackTrace();
         // A failing upload is printed and logged, not rethrown, so the caller sees a normal
         // return.
         logToErrorFile("Error", "JBossMQQueueTest Message QueueDepth DD Exception while uploading");
         return;
      }
   }

   /**
    * Uploads the scheduled message details (at most 20 rows) for the given queue.
    * 
    */
   public void Msg_scheduled_cnt_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime,
            String state, EgTest test) {
      // The same queue-name rule as the depth method applies: the first character of info is
      // dropped.
      String l_queue = info.substring(1);
      ArrayList al_schData = ((JbMQQueueTest) test).getScheduledMessageData(l_queue);

      // Check if al_schData is null
      if (al_schData == null) {
         return;
      }

      String l_monitorScript = "";

      int l_size = al_schData.size();
      // Capped at 20 entries, as with the depth data.
      if (l_size >= 20) {
         l_size = 20;
      }

      for (int i = 0; i < l_size; i++) {
         ArrayList al_Data = EgJbBase.myTokenizer((String) al_schData.get(i), "#~#");
         // Unlike the depth method, a null split is skipped like a wrong field count, so later
         // entries are still read and the upload still runs.
         if (al_Data == null || al_Data.size() != 5) {
            continue;
         } else {
            String ls_connFactory = (String) al_Data.get(0);
            String ls_jndiName = (String) al_Data.get(1);
            String ls_monitorName = (String) al_Data.get(2);
            String ls_monMessage = (String) al_Data.get(3);
            String ls_solution = (String) al_Data.get(4);

            // Do all this replacing to make it present in single row in DD
            // ticket.
            if (ls_solution != null && ls_solution.length() > 0) {
               // The same folding of a multi-line solution into a single space-separated line as
               // in the depth method.
               StringTokenizer st_Data = new StringTokenizer(ls_solution, "\n");
               StringBuffer sb_temp = new StringBuffer();
               while (st_Data.hasMoreTokens()) {
                  sb_temp.append(st_Data.nextToken().trim() + " ");
               }
               ls_solution = sb_temp.toString();
            }

            StringBuffer sb_Error = new StringBuffer();
            sb_Error.append(ls_connFactory);
            sb_Error.append(fieldSep);
            sb_Error.append(ls_jndiName);
            sb_Error.append(fieldSep);
            sb_Error.append(ls_monitorName);
            sb_Error.append(fieldSep);
            sb_Error.append(ls_monMessage);
            sb_Error.append(fieldSep);
            sb_Error.append(ls_solution);

            if (sb_Error != null && sb_Error.toString().length() > 0) {
               addLine(sb_Error.toString());
            }
         }
      }
      // end of for loop
      try {
         uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
                  msmtHost, msmtTime, state);
         if (uploadStatus)
            System.out.println("uploadStatus true");

         if (uploadStatus)
            return;
      } catch (Exception e) {
         e.printStackTrace();
         logToErrorFile("Error", "JBossMQQueueTest Message Scheduling count DD Exception while uploading");
         return;
      }

   }

   /**
    * Uploads the subscriber list for the given queue.
    * 
    * @param methodName java.lang.String
    * @param msmtTime java.lang.String
    * @param portNo java.lang.String
    * @param siteName java.lang.String
    */
   public void Subscriber_cnt_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime,
            String state, EgTest test) {
      String l_queue = info.substring(1);
      // Subscriber entries are taken as plain strings, not "#~#" records, and none are dropped
      // because there is no 20-entry cap here.
      ArrayList al_subscribersData = ((JbMQQueueTest) test).getSubscribersData(l_queue);

      // Check if al_subscribersData is null
      if (al_subscribersData == null) {
         return;
      }

      Object v_Msg = null;

      int l_size = al_subscribersData.size();

      for (int i = 0; i < l_size; i++) {
         String ls_Subscriber = (String) al_subscribersData.get(i);
         // Each entry goes through findAndReplace with "," and fieldSep before being added as one
         // line.
         String ls_SubscriberUrl = findAndReplace(ls_Subscriber, ",", fieldSep);
         addLine(ls_SubscriberUrl);
      }

      try {
         uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
                  msmtHost, msmtTime, state);
         if (uploadStatus)
            System.out.println("uploadStatus true");

         if (uploadStatus)
            return;
      } catch (Exception e) {
         e.printStackTrace();
         logToErrorFile("Error", "JBossMQQueueTest Subscribers count DD Exception while uploading");
         return;
      }
   }

   /**
    * Uploads the receiver list for the given queue.
    * 
    * @param methodName java.lang.String
    * @param msmtTime java.lang.String
    * @param portNo java.lang.String
    * @param siteName java.lang.String
    * @param test EgTest
    */
   public void Receivers_cnt_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime,
            String state, EgTest test) {
      String l_queue = info.substring(1);
      // Receivers are handled exactly as subscribers: every entry is read, with no cap, and each
      // becomes one line.
      ArrayList al_receiversData = ((JbMQQueueTest) test).getReceiversData(l_queue);

      // Check if al_receiversData is null
      if (al_receiversData == null) {
         return;
      }

      Object v_Msg = null;

      int l_size = al_receiversData.size();

      for (int i = 0; i < l_size; i++) {
         String ls_Receiver = (String) al_receiversData.get(i);
         String ls_ReceiverUrl = findAndReplace(ls_Receiver, ",", fieldSep);
         addLine(ls_ReceiverUrl);
      }
      try {
         uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
                  msmtHost, msmtTime, state);
         if (uploadStatus)
            System.out.println("uploadStatus true");

         if (uploadStatus)
            return;
      } catch (Exception e) {
         e.printStackTrace();
         // As in the other methods, the exception is logged and swallowed, leaving uploadStatus as
         // it was.
         logToErrorFile("Error", "JBossMQQueueTest Receivers count DD Exception while uploading");
         return;
      }
   }
}
