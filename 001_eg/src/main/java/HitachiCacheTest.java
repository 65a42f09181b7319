/*
 * Turns the cache report returned by EgHitachiSanHelper into five measures per controller.
 * computeMeasures reads the lines in order and uses CTL header rows to pick one of four sections.
 * A write-pending row creates the controller's entry in cachehash, and clean queue and partition
 * rows append to that same entry, so the write-pending section must come first for each
 * controller. displayCacheInfo then converts the values at indices 1 to 5 to Doubles and reports
 * each controller through addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HitachiCacheTest extends GenericTest
{

  /**
   * Keyed by CTL plus the controller token, as in CTL0. Each value starts as the write-pending
   * row's two tokens and grows as later sections append to it, and the table is rebuilt on each
   * call.
   */
  public Hashtable cachehash = null;

  public ArrayList values = null;

  EgHitachiSanHelper hitAms = null;

  /**
   * Header forms as getRowHead produces them from the upper-cased line; a header must equal one of
   * these exactly to change the section.
   */
  String wrpend = "CTL_WRITE_PENDING_RATE(%)";

  String clnque =
      "CTL_CLEAN_QUEUE_USAGE_RATE(%)_MIDDLE_QUEUE_USAGE_RATE(%)_PHYSICAL_QUEUE_USAGE_RATE(%)_TOTAL_QUEUE_USAGE_RATE(%)";

  String parwrite = "CTL_PARTITION_WRITE_PENDING_RATE(%)";

  String parcln =
      "CTL_PARTITION_CLEAN_QUEUE_USAGE_RATE(%)_MIDDLE_QUEUE_USAGE_RATE(%)_PHYSICAL_QUEUE_USAGE_RATE(%)";

  public HitachiCacheTest(String[] args)
  {
    super(args);
    hitAms = new EgHitachiSanHelper(args);
    // Five measures per controller, matching the five Doubles that displayCacheInfo builds.
    setMeasureCount(5);
  }

  public void computeMeasures(Hashtable params)
  {

    // The helper is loaded before getCacheData is read; a null or empty result ends the run with
    // nothing reported.
    hitAms.setData();

    ArrayList cachedata = hitAms.getCacheData();

    if (cachedata == null || cachedata.size() < 1)
    {
      logToErrorFile("Error", "HitachiCacheTest.computeMeasures",
          "Cache Information not available");
      return;

    }
    String str = "";
    String data = "";
    String colmName = "";
    boolean wrpendsection = false;
    boolean clnquesection = false;
    boolean parwritesection = false;
    boolean parclnsection = false;

    String ctrlName = "";

    cachehash = new Hashtable();

    for (int i = 0; i < cachedata.size(); i++)
    {
      data = "";

      data = (String) cachedata.get(i);

      // Null lines are skipped. The length test runs before trim, so a space-only line reaches the
      // section code, has no tokens and fails the count check.
      if (data != null)
      {

        if (data.length() != 0)
        {

          data = data.trim().toUpperCase();

          if (data.startsWith("CTL"))
          {
            // Every CTL row is treated as a header and skipped; one that matches no known form
            // keeps the previous section active, so the rows that follow are still parsed as that
            // section.
            colmName = getRowHead(data);

            if (colmName.equals(wrpend))
            {
              wrpendsection = true;
              clnquesection = false;
              parwritesection = false;
              parclnsection = false;

            } else if (colmName.equals(clnque))
            {

              wrpendsection = false;
              clnquesection = true;
              parwritesection = false;
              parclnsection = false;
            } else if (colmName.equals(parwrite))
            {
              wrpendsection = false;
              clnquesection = false;
              parwritesection = true;
              parclnsection = false;
            } else if (colmName.equals(parcln))
            {
              wrpendsection = false;
              clnquesection = false;
              parwritesection = false;
              parclnsection = true;
            }
            continue;
          }

          else
          {

            if (wrpendsection)
            {

              values = new ArrayList();
              StringTokenizer st = new StringTokenizer(data, " ");

              // Each section requires an exact token count: 2 here (controller and rate), 5 for
              // queue usage, 3 for partition write pending and 5 for partition queue usage. Any
              // other count is logged and the row is skipped.
              if (st == null || st.countTokens() != 2)
              {
                logToErrorFile("Error", "HitachiCacheTest.computeMeasures",
                    "wrpend No Of Coloumn is less than 2 for "
                        + wrpend);
                continue;
              }
              try
              {

                while (st.hasMoreTokens())
                {
                  values.add(st.nextToken());

                }

                ctrlName = (String) values.get(0);

                // Example: row "0 12" stores [0, 12] under CTL0, replacing any earlier list for
                // that key.
                str = new StringBuffer().append("CTL").append(ctrlName).toString();

                cachehash.put(str, values);

              } catch (Exception se)
              {
                logToErrorFile("Error", "HitachiCacheTest.computeMeasures",
                    se.toString());
              }

            }

            else if (clnquesection)
            {
              values = new ArrayList();

              String clncon = "";
              String midque = "";
              String phyque = "";
              String totque = "";

              StringTokenizer st = new StringTokenizer(data, " ");

              if (st == null || st.countTokens() != 5)
              {
                logToErrorFile("Error", "HitachiCacheTest.computeMeasures",
                    "clnque No Of Coloumn is less than 5 for "
                        + clnque);
                continue;
              }
              try
              {

                while (st.hasMoreTokens())
                {
                  values.add(st.nextToken());

                }

                ctrlName = (String) values.get(0);
                clncon = (String) values.get(1);
                midque = (String) values.get(2);
                phyque = (String) values.get(3);
                totque = (String) values.get(4);

                str = new StringBuffer().append("CTL").append(ctrlName).toString();

                // Appends to the list made in the write-pending section; if that controller had no
                // write-pending row, get returns null, add throws, and the catch logs it so the
                // row adds nothing.
                ArrayList valarray = (ArrayList) cachehash.get(str);
                // Example: after "0 12", the row "0 30 20 10 60" makes the CTL0 list [0, 12, 30,
                // 20, 10, 60], six items.
                valarray.add(clncon);
                valarray.add(midque);
                valarray.add(phyque);
                valarray.add(totque);

                cachehash.put(str, valarray);

              } catch (Exception se)
              {
                logToErrorFile("Error", "HitachiCacheTest.computeMeasures",
                    se.toString());
              }

            }

            else if (parwritesection)
            {
              values = new ArrayList();

              String wrtcon = "";
              String wrtrate = "";

              StringTokenizer st = new StringTokenizer(data, " ");

              // A partition row is controller, partition and rate; columns 1 and 2 are both
              // appended, so the partition value lands in the list as well.
              if (st == null || st.countTokens() != 3)
              {
                logToErrorFile("Error", "HitachiCacheTest.computeMeasures",
                    "clnque No Of Coloumn is less than 5 for "
                        + clnque);
                continue;
              }
              try
              {

                while (st.hasMoreTokens())
                {
                  values.add(st.nextToken());

                }

                ctrlName = (String) values.get(0);
                wrtcon = (String) values.get(1);
                wrtrate = (String) values.get(2);

                str = new StringBuffer().append("CTL").append(ctrlName).toString();

                ArrayList valarray = (ArrayList) cachehash.get(str);
                valarray.add(wrtcon);
                valarray.add(wrtrate);

                cachehash.put(str, valarray);

              } catch (Exception se)
              {
                logToErrorFile("Error", "HitachiCacheTest.computeMeasures",
                    se.toString());
              }

            }

            else if (parclnsection)
            {
              values = new ArrayList();

              // These locals shadow the clnque header field for the rest of this branch.
              String clnque = "";
              String midque = "";
              String phyque = "";
              String middle = "";

              StringTokenizer st = new StringTokenizer(data, " ");

              if (st == null || st.countTokens() != 5)
              {
                logToErrorFile("Error", "HitachiCacheTest.computeMeasures",
                    "parcln No Of Coloumn is less than 5 for "
                        + parcln);
                continue;
              }
              try
              {

                while (st.hasMoreTokens())
                {
                  values.add(st.nextToken());

                }

                ctrlName = (String) values.get(0);
                clnque = (String) values.get(1);
                midque = (String) values.get(2);
                phyque = (String) values.get(3);
                middle = (String) values.get(4);

                str = new StringBuffer().append("CTL").append(ctrlName).toString();

                // Appended after any partition write values, so what sits past index 5 depends on
                // which sections appeared; displayCacheInfo reads no further than index 5.
                ArrayList valarray = (ArrayList) cachehash.get(str);
                valarray.add(clnque);
                valarray.add(midque);
                valarray.add(phyque);
                valarray.add(middle);

                cachehash.put(str, valarray);

              } catch (Exception se)
              {
                logToErrorFile("Error", "HitachiCacheTest.computeMeasures",
                    se.toString());
              }

            }

          }
        }
      }

    }

    // end of for loop for file

    displayCacheInfo(cachehash);

  }

  /**
   * Joins header tokens with underscores and drops the trailing one, so "CTL WRITE PENDING
   * RATE(%)" becomes "CTL_WRITE_PENDING_RATE(%)"; empty input makes substring throw, and the empty
   * string is returned.
   */
  private String getRowHead(String data)
  {
    String str = "";
    try
    {
      StringTokenizer st = new StringTokenizer(data, " ");
      while (st.hasMoreTokens())
      {
        str +=
            new StringBuffer().append(st.nextToken()).append("_").toString();
      }

      str = str.substring(0, str.length() - 1);

    } catch (Exception ind)
    {
    }
    return str;
  }

  /**
   * Index 0 is the controller token, so reading starts at 1: index 1 is the write-pending rate and
   * indices 2 to 5 are the four queue usage columns from the clean queue row.
   */
  public void displayCacheInfo(Hashtable applnames)
  {

    String clnque = "-5";
    String midque = "-5";
    String phyque = "-5";
    String totque = "-5";
    String parque = "-5";

    if (applnames != null)
    {
      // Hashtable key order is unspecified, so controllers are reported in no fixed order.
      Enumeration enuapplNames = applnames.keys();

      while (enuapplNames.hasMoreElements())
      {
        ArrayList cacheInfo = new ArrayList();

        String strCache = (String) enuapplNames.nextElement();

        ArrayList values = (ArrayList) applnames.get(strCache);

        // More than 5 values means both the write-pending and the clean queue rows were merged; an
        // entry holding only the write-pending row has 2 values and fails here.
        if (values != null && values.size() > 5)
        {
          try
          {
            // A value Double cannot parse becomes -5 for that position alone, so each reported
            // list keeps five entries.
            clnque = (String) values.get(1);
            cacheInfo.add(new Double(clnque));
          } catch (Exception e)
          {
            cacheInfo.add(new Double("-5"));
          };

          try
          {
            midque = (String) values.get(2);
            cacheInfo.add(new Double(midque));
          } catch (Exception e)
          {
            cacheInfo.add(new Double("-5"));
          };

          try
          {
            phyque = (String) values.get(3);
            cacheInfo.add(new Double(phyque));
          } catch (Exception e)
          {
            cacheInfo.add(new Double("-5"));
          };

          try
          {
            totque = (String) values.get(4);
            cacheInfo.add(new Double(totque));
          } catch (Exception e)
          {
            cacheInfo.add(new Double("-5"));
          };

          try
          {
            parque = (String) values.get(5);
            cacheInfo.add(new Double(parque));
          } catch (Exception e)
          {
            cacheInfo.add(new Double("-5"));
          };

        } else
        {
          logToErrorFile("Error", "HitachiCacheTest.displayCacheInfo",
              "Cache Info measures is less than 6");
          // A short entry is skipped; controllers enumerated after it are still reported.
          continue;
        }

        if (debug)
        {
          System.out.println("[" + this.getClass().getName()
              + "]=Cache FINAL=> " + strCache + "==>" + cacheInfo);
        }
        addNewMeasure(strCache, cacheInfo);
      }

    } else
    {
      logToErrorFile("Error", "HitachiCacheTest.displayCacheInfo",
          "Cache Info measures not available");
    }

  }

  /**
   * Runs one collection from the command line; the empty params table is not read by
   * computeMeasures.
   */
  public static void main(String args[])
  {

    HitachiCacheTest ut = new HitachiCacheTest(args);

    Hashtable apptable = new Hashtable();
    ut.computeMeasures(apptable);

  }

}
