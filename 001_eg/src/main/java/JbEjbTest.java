/*
 * Turns per-bean EJB statistics fetched from the server into one row of seven measures per bean,
 * each passed to addNewMeasure. computeMeasures picks the source: over JMX it queries with a
 * pattern that depends on version, and otherwise it calls encrypt with the test name. For version
 * 7 and above, it keeps the raw create and remove counters per component class in lastMeasure and
 * turns them into rates on the next call. For older versions, it keeps the whole previous result
 * in p_prev and differences the create, remove and message counts against it. Gauges such as pool
 * sizes or ready counts are reported as read.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class JbEjbTest extends EgJbBase_F {

  /**
   * Attribute names for older versions. Indexes 0 to 2 are counters turned into rates, and 3 to 6
   * are gauges copied as they are. For version 7 and above, computeMeasures replaces this array
   * with the pool attribute names, so the index comments further down refer only to the older
   * layout.
   */
  String[] as = {"CreateCount", "RemoveCount", "MessageCount", "MethodReadyCount", "ReadyCount", "PooledCount", "PassiveCount"};
  String s_whoami = "JbEjbTest";
  /**
   * Maps a component class name to a two-element list of the raw create and remove counts from the
   * previous version 7 call. It is read before it is overwritten, so the rates can be computed
   * from the growth between calls.
   */
  Hashtable lastMeasure = new Hashtable();
  /**
   * The whole result of the previous older-version call, keyed by bean name. It is null until the
   * first such call, which reports only gauges because there is nothing yet to difference against.
   */
  private Properties p_prev;

  public JbEjbTest(String args[]) {
    super(args);
    // Seven values per bean row, matching the seven entries that each branch below adds.
    setMeasureCount(7);
  }

  public void computeMeasures(Hashtable hashtable) {

    Properties properties = null;
    if (viaJmx) {
      if(version >= 7){
         as = new String[]{"componentClassName", "poolCreateCount", "poolRemoveCount", "poolCurrentSize", "poolAvailableCount", "poolMaxSize"};
         // The loop below expects each value of this result to be a Hashtable holding the listed
         // attributes for one component.
         properties = getEjbTestDetails("jboss.as:deployment=*,subsystem=ejb3,*",java.util.Arrays.asList(as));
      }else{
          properties = getEjbTestDetails("*:j2eeType=EJBModule,*"); // Hashtable of the Ejb Details
      }

    } else {
      properties = encrypt(s_whoami);
    }
    b_printStack = true;

    /*Check if properties are empty*/
    if (properties == null || properties.size() == 0) {
      logToErrorFile("Error", s_servletName, "Got no results from JBoss for JbEjbTest.");
      return;
    } else {
        if(version >= 7){
             java.util.Iterator itr =  properties.keySet().iterator();
             while(itr.hasNext()){
                 String key = (String )itr.next();
                 Hashtable data = (Hashtable)properties.get(key);
                  /*Get the Ejb Details needed from the Oject*/
                 if(data!=null) {
                     String classname = (String) data.get("componentClassName");
                     // Rows are keyed by component class name, so a bean without one is skipped
                     // and adds no row.
                     if(classname!=null && classname.length()>0){
                        // -1 marks that there are no earlier counts for this class; only a stored
                        // list with at least two entries replaces it.
                        double lastCreateCount = -1.0, lastRemoveCount = -1.0;

                        ArrayList tempArrayList = (ArrayList) lastMeasure.get(classname);

                        if (tempArrayList != null && tempArrayList.size() >= 2) {
                          lastCreateCount = ((Double) tempArrayList.get(0)).doubleValue();
                          lastRemoveCount = ((Double) tempArrayList.get(1)).doubleValue();
                        }
                        // -5 stands for an attribute the server did not return. The gauges keep it
                        // unchanged in the row.
                        double createCount = -5.0;
                        Object oCreateCount = data.get("poolCreateCount");
                        if(oCreateCount != null){
                            createCount = convertToDouble(oCreateCount.toString());
                        }
                        double removeCount = -5.0;
                        Object oRemoveCount = data.get("poolRemoveCount");
                        if(oRemoveCount != null){
                            removeCount = convertToDouble(oRemoveCount.toString());
                        }
                        double currentSize = -5.0;
                        Object oCurrentSize = data.get("poolCurrentSize");
                        if(oCurrentSize !=null){
                            currentSize = convertToDouble(oCurrentSize.toString());
                        }
                        double availableCount = -5.0;
                        Object oAvailableCount = data.get("poolAvailableCount");
                        if(oAvailableCount != null){
                            availableCount = convertToDouble(oAvailableCount.toString());
                        }
                        double maxSize = -5.0;
                        Object oMaxCount = data.get("poolMaxSize");
                        if(oMaxCount != null){
                            maxSize = convertToDouble(oMaxCount.toString());
                        }
                        double newCreateCount = -5.0;
                        // When an earlier count is above zero, the rate is the growth since then
                        // divided by timeSinceLastTest; for example, counts of 40 and then 70 over
                        // an interval of 15 give 2. Without an earlier count, the whole current
                        // count is divided instead, and a missing count (-5) leaves the rate at
                        // -5.
                        if(lastCreateCount > 0.0){
                            newCreateCount = (createCount - lastCreateCount) / timeSinceLastTest;
                        }else if(createCount >= 0.0){
                            newCreateCount = createCount/timeSinceLastTest;
                        }

                        double newRemoveCount = -5.0;
                        if(lastRemoveCount > 0.0){
                            newRemoveCount = (removeCount - lastRemoveCount) / timeSinceLastTest;
                        }else if(removeCount >= 0.0){
                            newRemoveCount = removeCount/timeSinceLastTest;
                        }
                        // Slots 2 and 3 have no pool counterpart, so they are filled with -5 to
                        // keep the seven-value layout of the older branch.
                        ArrayList ar = new ArrayList();
                        ar.add(new Double(newCreateCount));//0
                        ar.add(new Double(newRemoveCount));//1
                        ar.add(new Double(-5));//2
                        ar.add(new Double(-5));//3
                        ar.add(new Double(currentSize));//4
                        ar.add(new Double(availableCount));//5
                        ar.add(new Double(maxSize));//6

                        addNewMeasure(classname, ar);

                        // Raw counts, not rates, are stored so the next call can difference them.
                        // A missing count is stored as -5, which the > 0 test above treats as no
                        // earlier value.
                        tempArrayList = new ArrayList();
                        tempArrayList.add(new Double(createCount));
                        tempArrayList.add(new Double(removeCount));
                        lastMeasure.put(classname, tempArrayList);
                    }
                 }
            }
         }else if (p_prev==null)
          {
            // First older-version call: no previous counts exist, so the three counter slots get
            // -1 and only the gauges are filled.
            Enumeration e = properties.keys();

            String name="";
            while (e.hasMoreElements())
            {
                name =(String) e.nextElement();
                Properties prop = (Properties)properties.get(name);
                ArrayList ar = new ArrayList();
                ar.add(D_minusOne); //Create
                ar.add(D_minusOne); //Remove
                ar.add(D_minusOne); //Message

                String mrc = prop.getProperty(as[3]);  //Method Ready
                String rc = prop.getProperty(as[4]); //Ready
                String pc = prop.getProperty(as[5]); //Pooled
                String posc = prop.getProperty(as[6]); //Passive

                // A gauge attribute the bean does not report is recorded as -1.
                ar.add(mrc == null ? D_minusOne : new Double(mrc));
                ar.add(rc == null ? D_minusOne : new Double(rc));
                ar.add(pc == null ? D_minusOne : new Double(pc));
                ar.add(posc == null ? D_minusOne : new Double(posc));
                addNewMeasure(name,ar);
            }
            // This result becomes the baseline that the next call differences its counters
            // against.
            p_prev = properties;
            return;
          } else {

            String name = "";
            Enumeration e = properties.keys();
            while (e.hasMoreElements()) {

              name = (String) e.nextElement();
              Properties current = (Properties) properties.get(name);
              Properties prev = (Properties) p_prev.get(name);
              // A bean with no current attributes still gets a row, made of seven -1 values.
              if (current == null || current.size() == 0) {
                ArrayList ar = new ArrayList();
                ar.add(D_minusOne);
                ar.add(D_minusOne);
                ar.add(D_minusOne);
                ar.add(D_minusOne);
                ar.add(D_minusOne);
                ar.add(D_minusOne);
                ar.add(D_minusOne);
                addNewMeasure(name, ar);
                continue;
              } else if (prev == null || prev.size() == 0) {
                // A bean with no entry in the previous result has no baseline, so its counter
                // slots are -1 as on the first call and only its gauges are filled.
                ArrayList ar = new ArrayList();

                String mc = current.getProperty(as[1]); //remove count

                ar.add(D_minusOne); //Create
                ar.add(D_minusOne); //Remove
                ar.add(D_minusOne);
                String mrc = current.getProperty(as[3]);  //Method Ready
                String rc = current.getProperty(as[4]); //Ready
                String pc = current.getProperty(as[5]); //Pooled
                String posc = current.getProperty(as[6]); //Passive

                ar.add(mrc == null ? D_minusOne : new Double(mrc));
                ar.add(rc == null ? D_minusOne : new Double(rc));
                ar.add(pc == null ? D_minusOne : new Double(pc));
                ar.add(posc == null ? D_minusOne : new Double(posc));
                addNewMeasure(name, ar);
                continue;
              }
              double measure = 0, measure2 = 0, measure3 = 0;
              double prev_cc = 0, prev_rc = 0, prev_mc = 0;
              double current_cc = 0, current_rc = 0, current_mc = 0;
              double c = 0, r = 0, m = 0;

              /*Get the Values needed save them in Double*/

              current_cc = Double.parseDouble(current.getProperty(as[0])); //create count.
              current_rc = Double.parseDouble(current.getProperty(as[1])); //remove count
              current_mc = Double.parseDouble(current.getProperty(as[2])); //message count

              prev_cc = Double.parseDouble(prev.getProperty(as[0])); //create count
              prev_rc = Double.parseDouble(prev.getProperty(as[1])); //remove count
              prev_mc = Double.parseDouble(prev.getProperty(as[2])); //message count

              ///The Actual Measure
              /*
              Measure 1 - To detrmine the Progress of Creation in the Bean
              */
              measure = current_cc - prev_cc;
              // Each counter difference becomes a rate only when it is above -1, which for whole
              // counts means not negative. A counter that went down leaves its rate at 0. For
              // example, create counts of 100 and then 130 over 10 give 3.
              if (measure > -1)
                c = (measure / timeSinceLastTest);

              /*
                 Measure 2 - To detrmine the Destruction of The Bean.
              */
              measure2 = current_rc - prev_rc;
              if (measure2 > -1)
                r = (measure2 / timeSinceLastTest);

              measure3 = current_mc - prev_mc;
              if (measure3 > -1)
                m = (measure3 / timeSinceLastTest);

              ArrayList ar = new ArrayList();
              ar.add(new Double(c));
              ar.add(new Double(r));
              ar.add(new Double(m));

              String mrc = current.getProperty(as[3]); //Method Ready
              String rc = current.getProperty(as[4]); //Ready
              String pc = current.getProperty(as[5]); //Pooled
              String posc = current.getProperty(as[6]); //Passive

              ar.add(new Double(mrc));
              ar.add(new Double(rc));
              ar.add(new Double(pc));
              ar.add(new Double(posc));
              addNewMeasure(name, ar);
            }
            // The whole current result replaces the baseline after the loop, so a bean missing
            // from it loses its earlier counts.
            p_prev = properties;
          }

    }
  }
}
