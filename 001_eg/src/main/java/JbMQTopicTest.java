/*
 * Computes seven measures for each JMS topic of a JBoss server and hands each list to
 * addNewMeasure under a topic key. computeMeasures picks a data source by viaJmx and version, then
 * follows one of two paths chosen by version alone. For version 7 and above it reads named
 * attributes per topic and derives a message rate from the messageCount kept in lastMeasure. Below
 * 7 it reads Properties per server key and derives the rate from AllMessageCount against the
 * snapshot kept in p_prev. Every list has the order max depth, message rate, durable and
 * non-durable message counts, then all, durable and non-durable subscription counts.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

// This is for the JMS topic monitor
public class JbMQTopicTest extends EgJbBase {
  /**
   * Attribute names read in the pre-7 path by index: 0 is max depth, 1 is the count used for the
   * rate, and 2 to 6 are the five reported counts; the version 7 JMX branch overwrites this field
   * with a different list, so later reads of as see those names instead.
   */
  String[] as = {"MaxDepth", "AllMessageCount", "DurableMessageCount", "NonDurableMessageCount", "AllSubscriptionsCount", "DurableSubscriptionsCount", "NonDurableSubscriptionsCount" };
  String s_whoami = "JbMQTopicTest";
  /**
   * Per-server-key Properties from the previous successful pre-7 call, null until the first one;
   * the rate compares AllMessageCount against it.
   */
  private java.util.Properties p_prev;

  // store last measure
  // key of the hashtable is the topic address
  private Hashtable lastMeasure = new Hashtable();

  public JbMQTopicTest(String[] args) {

    super(args);
    // Seven matches the length of every list passed to addNewMeasure below.
    setMeasureCount(7);

    isDynamicInfoTest = true;
  }

  /**
   * Overrides compute measures.
   */
  public void computeMeasures(Hashtable params) {
    Properties p_new = null;

    // For the source, JMX at version 7 and above fetches the attributes named in as, older JMX
    // queries the Topic service pattern, and without JMX the data comes from encrypt(s_whoami).
    if (viaJmx) {
      if (version >= 7) {
        as = new String[] {
                "topicAddress",
                "durableMessageCount",
                "nonDurableMessageCount",
                "durableSubscriptionCount",
                "nonDurableSubscriptionCount",
                "messageCount",
                "subscriptionCount"};
        // as is replaced with the version 7 attribute names and passed as the list to fetch; the
        // loop below reads these names directly.
        p_new = getMQTopicDetails("jboss.as:subsystem=messaging,*,jms-topic=*", Arrays.asList(as));
      } else {
        p_new = getMQTestDetails("*:service=Topic,*");
      }
    } else {
      p_new = encrypt(s_whoami);
    }
    b_printStack = true;

    // With no data, the error is logged and neither lastMeasure nor p_prev changes, so the next
    // call still compares against the last good values.
    if (p_new == null || p_new.size() == 0) {
      logToErrorFile("Error", s_servletName, "Got no results from JBoss for " + s_whoami + ".");
      return;
    }

    // The path is chosen by version alone, so with viaJmx false and version 7 or above the encrypt
    // result is also read as a map of topic Hashtables.
    if (version >= 7) {
      for (Iterator topicIter = p_new.keySet().iterator(); topicIter.hasNext();) {
        // -5 stands for a value the topic did not supply and is reported as is.
        double newDurable = -5;
        double newNonDurable = -5;
        double newDurableSubs = -5;
        double newNonDurableSubs = -5;
        double newSubs = -5;
        double newSubscriptions = -5;

        String topicName = (String)topicIter.next();
        // Each key maps to a Hashtable of the attributes named in as; a null entry is skipped
        // without a measure.
        Hashtable topicDetails = (Hashtable)p_new.get(topicName);
        // Topic info/statistics extracted
        if (topicDetails == null) {
          continue;
        }
       
        String serverURL = "";
        Object serverObj = topicDetails.get("topicAddress");
        if (serverObj != null) {
          serverURL = serverObj.toString();
        }

        // Topics without a topicAddress are skipped; the address, not the map key, names both the
        // measures and the lastMeasure entry.
        if (serverURL.length() <= 0) {
          continue;
        }

        // Obtain previous message count
        ArrayList previousMeasures = (ArrayList)lastMeasure.get(serverURL);
        // -1 means no earlier count is stored for this address.
        double lastMsgCount = -1;
        if (previousMeasures != null && previousMeasures.size() >= 1) {
          lastMsgCount = ((Double)previousMeasures.get(0)).doubleValue();
        }

        Object o_newDurable = topicDetails.get("durableMessageCount");
        if (o_newDurable != null) {
          newDurable = convertToDouble(o_newDurable.toString());
        }

        Object o_newNonDurable = topicDetails.get("nonDurableMessageCount");
        if (o_newNonDurable != null) {
          newNonDurable = convertToDouble(o_newNonDurable.toString());
        }

        Object o_newDurableSubs = topicDetails.get("durableSubscriptionCount");
        if (o_newDurableSubs != null) {
          newDurableSubs = convertToDouble(o_newDurableSubs.toString());
        }

        Object o_newNonDurableSubs = topicDetails.get("nonDurableSubscriptionCount");
        if (o_newNonDurableSubs != null) {
          newNonDurableSubs = convertToDouble(o_newNonDurableSubs.toString());
        }

        Object o_newSubs = topicDetails.get("messageCount");
        if (o_newSubs != null) {
          newSubs = convertToDouble(o_newSubs.toString());
        }

        Object o_newSubscriptions = topicDetails.get("subscriptionCount");
        if (o_newSubscriptions != null) {
          newSubscriptions = convertToDouble(o_newSubscriptions.toString());
        }

        double maxRate = 0.0;

        // With a stored count, the rate is the growth per timeSinceLastTest, clamped at zero: 100
        // then 160 over 30 gives 2.0, while 160 then 80 gives 0. Without one, a positive count is
        // spread over the interval, so 60 over 30 gives 2.0.
        if (lastMsgCount >= 0) {
          double addRate = (newSubs - lastMsgCount) / timeSinceLastTest;
          maxRate = Math.max(addRate, 0.0);
        } else if (newSubs > 0) {
          maxRate = newSubs / timeSinceLastTest;
        }

        // The order must match the seven slots: max depth is always -5 on this path, and slot 4
        // holds subscriptionCount.
        ArrayList measures = new ArrayList();

        // Max depth is not reported here
        measures.add(new Double(-5));

        // Maximum Message Rate
        measures.add(new Double(maxRate)); // Maximum_Message_Rate

        // Durable Message Global  count
        measures.add(new Double(newDurable));
        // Non Durable Message Global Count
        measures.add(new Double(newNonDurable));

        // Global Count (aka. Subscriptions)
        measures.add(new Double(newSubscriptions));

        // Durable Subs Global Count
        measures.add(new Double(newDurableSubs));
        // Non Durable Subs Global Count
        measures.add(new Double(newNonDurableSubs));

        addNewMeasure(serverURL, measures);

        // Only messageCount is saved for the next rate; if it was missing, -5 is stored, which the
        // next call sees as below zero and so treats like a first sample.
        ArrayList newMeasures = new ArrayList();
        newMeasures.add(new Double(newSubs));
        lastMeasure.put(serverURL, newMeasures);

      }
    } else {
      // On the first pre-7 call there is nothing to compare, so every server key reports its
      // counts with D_minusOne in the rate slot and the snapshot is saved.
      if (p_prev == null) {
        ArrayList altemp = null;
        Enumeration e_servers = p_new.keys();
        Properties topicProps = null;
        while (e_servers.hasMoreElements()) {
          String s_serverKey = (String)e_servers.nextElement();
          topicProps = (Properties)p_new.get(s_serverKey);
          String newMaxDepth = topicProps.getProperty(as[0]);
          String newDurableMsg = topicProps.getProperty(as[2]);
          String newNonDurableMsg = topicProps.getProperty(as[3]);
          String newAllSubs = topicProps.getProperty(as[4]);
          String newDurableSubs = topicProps.getProperty(as[5]);
          String newNonDurableSubs = topicProps.getProperty(as[6]);

          altemp = new ArrayList();
          // Max depth
          if (newMaxDepth == null) {
            altemp.add(new Double(-5));
          } else {
            // new Double(String) throws NumberFormatException for a value that is not a number,
            // and nothing here catches it.
            altemp.add(new Double(newMaxDepth));
          }

          // No rate without a previous value
          altemp.add(D_minusOne);
          // Durable Message Global Count
          if (newDurableMsg == null) {
            altemp.add(new Double(-5));
          } else {
            altemp.add(new Double(newDurableMsg));
          }
          // Non Durable Message Global Count
          if (newNonDurableMsg == null) {
            altemp.add(new Double(-5));
          } else {
            altemp.add(new Double(newNonDurableMsg));
          }
          // Global Count (aka. Subscriptions)
          if (newAllSubs == null) {
            altemp.add(new Double(-5));
          } else {
            altemp.add(new Double(newAllSubs));
          }
          // Durable Subs Global Count
          if (newDurableSubs == null) {
            altemp.add(new Double(-5));
          } else {
            altemp.add(new Double(newDurableSubs));
          }
          // Non Durable Subs Global Count
          if (newNonDurableSubs == null) {
            altemp.add(new Double(-5));
          } else {
            altemp.add(new Double(newNonDurableSubs));
          }

          addNewMeasure(s_serverKey, altemp);
        }
        // The whole result becomes the baseline for the next call.
        p_prev = p_new;
        return;
      }

      ArrayList altemp = null;
      Enumeration e_servers = p_new.keys();
      Properties topicProps = null;
      Properties topicProps2 = null;
      while (e_servers.hasMoreElements()) {
        String s_serverKey = (String)e_servers.nextElement();
        topicProps = (Properties)p_new.get(s_serverKey);

        // No current properties for this key: report all measures as -1.
        if (topicProps == null || topicProps.size() == 0) {
          ArrayList al_Lonely = new ArrayList();
          al_Lonely.add(D_minusOne);
          al_Lonely.add(D_minusOne);
          al_Lonely.add(D_minusOne);
          al_Lonely.add(D_minusOne);
          al_Lonely.add(D_minusOne);
          al_Lonely.add(D_minusOne);
          al_Lonely.add(D_minusOne);
          addNewMeasure(s_serverKey, al_Lonely);
          continue;
        }

        topicProps2 = (Properties)p_prev.get(s_serverKey);
        // A key not in the previous snapshot, e.g. a topic that appeared since the last call,
        // reports its counts as on the first call, with D_minusOne as the rate.
        if (topicProps2 == null || topicProps2.size() == 0) {
          // First time.
          String newMaxDepth = topicProps.getProperty(as[0]);
          String newDurableMsg = topicProps.getProperty(as[2]);
          String newNonDurableMsg = topicProps.getProperty(as[3]);
          String newAllSubs = topicProps.getProperty(as[4]);
          String newDurableSubs = topicProps.getProperty(as[5]);
          String newNonDurableSubs = topicProps.getProperty(as[6]);

          altemp = new ArrayList();
          // Max depth
          if (newMaxDepth == null) {
            altemp.add(new Double(-5));
          } else {
            altemp.add(new Double(newMaxDepth));
          }
          // No rate without a previous value
          altemp.add(D_minusOne);

          // Durable Message Global Count
          if (newDurableMsg == null) {
            altemp.add(new Double(-5));
          } else {
            altemp.add(new Double(newDurableMsg));
          }
          // Non Durable Message Global Count
          if (newNonDurableMsg == null) {
            altemp.add(new Double(-5));
          } else {
            altemp.add(new Double(newNonDurableMsg));
          }
          // Global Count (aka. Subscriptions)
          if (newAllSubs == null) {
            altemp.add(new Double(-5));
          } else {
            altemp.add(new Double(newAllSubs));
          }
          // Durable Subs Global Count
          if (newDurableSubs == null) {
            altemp.add(new Double(-5));
          } else {
            altemp.add(new Double(newDurableSubs));
          }
          // Non Durable Subs Global Count
          if (newNonDurableSubs == null) {
            altemp.add(new Double(-5));
          } else {
            altemp.add(new Double(newNonDurableSubs));
          }

          addNewMeasure(s_serverKey, altemp);
          continue;
        }

        // Both snapshots must carry AllMessageCount: a null passed to parseDouble throws
        // NullPointerException, and text that is not a number throws NumberFormatException.
        double d_curr = Double.parseDouble(topicProps.getProperty(as[1]));
        double d_prev = Double.parseDouble(topicProps2.getProperty(as[1]));
        double addRate = 0.0;

        double valueDiff = d_curr - d_prev;

        // Any drop of one or more leaves the rate at 0, e.g. 500 then 450; otherwise 500 then 530
        // over 10 gives 3.0. A drop smaller than one, such as 0.5, still yields a small negative
        // rate.
        if (valueDiff > -1.0) {
          addRate = valueDiff / timeSinceLastTest;
        }

        String newMaxDepth = topicProps.getProperty(as[0]);
        String newDurableMsg = topicProps.getProperty(as[2]);
        String newNonDurableMsg = topicProps.getProperty(as[3]);
        String newAllSubs = topicProps.getProperty(as[4]);
        String newDurableSubs = topicProps.getProperty(as[5]);
        String newNonDurableSubs = topicProps.getProperty(as[6]);

        altemp = new ArrayList();
        // Max depth
        if (newMaxDepth == null) {
          altemp.add(new Double(-5));
        } else {
          altemp.add(new Double(newMaxDepth));
        }

        // Maximum Message Rate
        altemp.add(new Double(addRate));

        // Durable Message Global Count
        if (newDurableMsg == null) {
          altemp.add(new Double(-5));
        } else {
          altemp.add(new Double(newDurableMsg));
        }
        // Non Durable Message Global Count
        if (newNonDurableMsg == null) {
          altemp.add(new Double(-5));
        } else {
          altemp.add(new Double(newNonDurableMsg));
        }
        // Global Count (aka. Subscriptions)
        if (newAllSubs == null) {
          altemp.add(new Double(-5));
        } else {
          altemp.add(new Double(newAllSubs));
        }
        // Durable Subs Global Count
        if (newDurableSubs == null) {
          altemp.add(new Double(-5));
        } else {
          altemp.add(new Double(newDurableSubs));
        }
        // Non Durable Subs Global Count
        if (newNonDurableSubs == null) {
          altemp.add(new Double(-5));
        } else {
          altemp.add(new Double(newNonDurableSubs));
        }

        // The rate sits in slot 1 here, while the other slots are filled exactly as in the
        // first-call branch.
        addNewMeasure(s_serverKey, altemp);

      }
      // p_prev is replaced wholesale, so a key missing from this call is forgotten and is reported
      // as new if it comes back.
      p_prev = p_new;
    }
  }
}
