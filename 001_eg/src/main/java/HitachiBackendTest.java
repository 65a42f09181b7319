/*
 * Turns the backend performance report returned by EgHitachiSanHelper into seven measures for each
 * controller path, and also for each loop on layouts without the AMS2500 header. computeMeasures
 * walks the report lines and uses header rows that start with CTL to switch between an I/O rate
 * section and a command count section. Rate rows create an entry in the backend table, and count
 * rows then extend the same entry, so a path's rate row must come before its count row.
 * displayBackendInfo then converts the first seven stored values to Doubles and hands each entry
 * to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HitachiBackendTest extends GenericTest
{

  /**
   * Keyed by strings such as CTL0_Path1_Loop0; each value is the token list of a rate row, later
   * extended by the matching command count row. It is rebuilt on each computeMeasures call.
   */
  public Hashtable backend = null;

  /**
   * Holds the token list of the row being parsed; after a run it refers to the last row's list,
   * which is also a value in backend.
   */
  public ArrayList values = null;

  EgHitachiSanHelper hitAms = null;

  /**
   * Set when the rate header without a LOOP column is seen and never cleared, so it stays set for
   * the life of the object. It decides whether column 2 of every later row is read as a loop
   * number or as data.
   */
  boolean isAMS2500 = false;

  /**
   * Header forms as getRowHead produces them from the upper-cased header tokens joined by
   * underscores; the 2500 forms lack the LOOP column, so their rows carry one fewer key token.
   */
  String ioRate =
      "CTL_PATH_LOOP_IO_RATE(IOPS)_READ_RATE(IOPS)_WRITE_RATE(IOPS)_TRANS._RATE(MB/S)_READ_TRANS._RATE(MB/S)_WRITE_TRANS._RATE(MB/S)_ONLINE_VERIFY_RATE(IOPS)";

  String rdCmd =
      "CTL_PATH_LOOP_READ_CMD_COUNT_WRITE_CMD_COUNT_READ_TRANS._SIZE_WRITE_TRANS._SIZE_ONLINE_VERIFY_CMD_COUNT";

  String ioRate2500 =
      "CTL_PATH_IO_RATE(IOPS)_READ_RATE(IOPS)_WRITE_RATE(IOPS)_TRANS._RATE(MB/S)_READ_TRANS._RATE(MB/S)_WRITE_TRANS._RATE(MB/S)_ONLINE_VERIFY_RATE(IOPS)";

  String rdCmd2500 =
      "CTL_PATH_READ_CMD_COUNT_WRITE_CMD_COUNT_READ_TRANS._SIZE_WRITE_TRANS._SIZE_ONLINE_VERIFY_CMD_COUNT";

  public HitachiBackendTest(String[] args)
  {
    super(args);
    hitAms = new EgHitachiSanHelper(args);
    // Seven measures per entry, one for each rate column that displayBackendInfo reads.
    setMeasureCount(7);
  }

  public void computeMeasures(Hashtable params)
  {

    // The helper is loaded before getBackendData is read; a null or empty result ends the run
    // without reporting any measure.
    hitAms.setData();

    ArrayList backendDta = hitAms.getBackendData();

    if (backendDta == null || backendDta.size() < 1)
    {
      logToErrorFile("Error", "HitachiBackendTest.computeMeasures",
          "Backend Information not available");
      return;

    }

    String str = "";
    String data = "";
    String colmName = "";
    boolean ioratesection = false;
    boolean rdcmdsection = false;

    String ctrlName = "";
    String pathName = "";
    String loopName = "";

    backend = new Hashtable();

    for (int i = 0; i < backendDta.size(); i++)
    {
      data = "";

      data = (String) backendDta.get(i);

      // The length check runs before trim, so a line of only spaces gets through; it trims to
      // empty, is not a header, and inside a section fails the token count check and is logged.
      if (data.length() != 0)
      {

        data = data.trim().toUpperCase();

        if (data.startsWith("CTL"))
        {
          // Header rows switch the section and are never parsed as data; a CTL header that matches
          // none of the four forms leaves both section flags as they were.
          colmName = getRowHead(data);

          if (colmName.equals(ioRate2500))
            isAMS2500 = true;

          if (colmName.equals(ioRate) || colmName.equals(ioRate2500))
          {
            ioratesection = true;
            rdcmdsection = false;

          } else if (colmName.equals(rdCmd) || colmName.equals(rdCmd2500))
          {

            rdcmdsection = true;
            ioratesection = false;

          }
          continue;
        }

        else
        {

          if (ioratesection)
          {

            values = new ArrayList();
            StringTokenizer st = new StringTokenizer(data, " ");

            // A 2500 rate row has 9 tokens (CTL, PATH and seven rates) and an older one has 10
            // with LOOP, so 9 is the smallest count accepted.
            if (st == null || st.countTokens() < 9)
            {
              logToErrorFile(
                  "Error",
                  "HitachiBackendTest.computeMeasures",
                  "ioRate No Of Coloumn is less than 10 for "
                      + ioRate);
              continue;
            }
            try
            {

              while (st.hasMoreTokens())
              {
                values.add(st.nextToken());

              }

              ctrlName = (String) values.get(0);
              pathName = (String) values.get(1);

              // Example: row "0 1 0 12.5 ..." gives CTL0_Path1_Loop0, or CTL0_Path1 when isAMS2500
              // is set; a later row with the same key replaces the earlier list.
              if (isAMS2500)
                str =
                    new StringBuffer().append("CTL").append(ctrlName)
                        .append("_Path").append(pathName).toString();
              else
              {

                loopName = (String) values.get(2);
                str =
                    new StringBuffer().append("CTL").append(ctrlName)
                        .append("_Path").append(pathName).append("_Loop")
                        .append(loopName).toString();
              }

              backend.put(str, values);

            } catch (Exception se)
            {
              logToErrorFile("Error", "HitachiBackendTest.computeMeasures",
                  se.toString());
            }

          }

          else if (rdcmdsection)
          {
            values = new ArrayList();

            String readcmd = "";
            String wrtcmd = "";
            String readtrans = "";
            String wrttrans = "";
            String olv = "";

            StringTokenizer st = new StringTokenizer(data, " ");

            // Count rows have 7 tokens on the 2500 layout (CTL, PATH, five counts) and 8 with
            // LOOP.
            if (st == null || st.countTokens() < 7)
            {
              logToErrorFile(
                  "Error",
                  "HitachiBackendTest.computeMeasures",
                  "readCmd No Of Coloumn is less than 8 for "
                      + rdCmd);
              continue;
            }
            try
            {

              while (st.hasMoreTokens())
              {
                values.add(st.nextToken());

              }

              ctrlName = (String) values.get(0);
              pathName = (String) values.get(1);

              // The key is rebuilt exactly as in the rate section, so a count row finds the list
              // stored for the same controller, path and loop.
              if (isAMS2500)
              {
                readcmd = (String) values.get(2);
                wrtcmd = (String) values.get(3);
                readtrans = (String) values.get(4);
                wrttrans = (String) values.get(5);
                olv = (String) values.get(6);
                str =
                    new StringBuffer().append("CTL").append(ctrlName)
                        .append("_Path").append(pathName).toString();
              } else
              {
                loopName = (String) values.get(2);
                readcmd = (String) values.get(3);
                wrtcmd = (String) values.get(4);
                readtrans = (String) values.get(5);
                wrttrans = (String) values.get(6);
                olv = (String) values.get(7);

                str =
                    new StringBuffer().append("CTL").append(ctrlName)
                        .append("_Path").append(pathName).append("_Loop")
                        .append(loopName).toString();
              }

              // If no rate row was stored under this key, valarray is null and add throws; the
              // catch logs it and this count row adds nothing.
              ArrayList valarray = (ArrayList) backend.get(str);
              valarray.add(readcmd);
              valarray.add(wrtcmd);
              valarray.add(readtrans);
              valarray.add(wrttrans);
              valarray.add(olv);

              // drop the key columns (ctl, path and, before AMS2500, loop)
              valarray.remove(0);
              valarray.remove(0);
              // Example on the older layout: [0, 1, 0, seven rates, five counts] has 15 items, and
              // removing index 0 three times leaves the rates at 0 to 6 and the counts at 7 to 11,
              // the order displayBackendInfo reads.
              if (!isAMS2500)
                valarray.remove(0);

              backend.put(str, valarray);

            } catch (Exception se)
            {
              logToErrorFile("Error", "HitachiBackendTest.computeMeasures",
                  se.toString());
            }

          }

        }

      }

    }

    // end of for loop for file

    displayBackendInfo(backend);

  }

  /**
   * Joins the space-separated header tokens with underscores and drops the trailing one, so "CTL
   * PATH IO RATE(IOPS)" becomes "CTL_PATH_IO_RATE(IOPS)". With no tokens, substring(0, -1) throws
   * and the empty string is returned.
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
      str = str.trim();

    } catch (Exception ind)
    {
    }
    return str;
  }

  /**
   * Expects each list with its key columns already removed, so indices 0 to 6 hold the seven rate
   * columns; the five command counts after them are not reported.
   */
  public void displayBackendInfo(Hashtable applnames)
  {

    String ioRateVal = "-5";
    String readRateVal = "-5";
    String writeRateVal = "-5";
    String transRate_TotalVal = "-5";
    String transRate_ReadVal = "-5";
    String transRate_WriteVal = "-5";
    String onlnVerifyRateVal = "-5";

    if (applnames != null)
    {
      // Hashtable enumeration order is unspecified, so measures are not added in report order.
      Enumeration enuapplNames = applnames.keys();

      while (enuapplNames.hasMoreElements())
      {
        ArrayList backendInfo = new ArrayList();

        String strBackend = (String) enuapplNames.nextElement();

        ArrayList values = (ArrayList) applnames.get(strBackend);

        // A merged entry holds twelve values, and at least 10 are required here. A shorter entry
        // is logged and still passed to addNewMeasure, with an empty list.
        if (values.size() >= 10)
        {
          try
          {
            // Each column is parsed on its own: a value Double cannot parse, or a missing index,
            // becomes -5 for that column only, so the list still has seven entries.
            ioRateVal = (String) values.get(0);
            backendInfo.add(new Double(ioRateVal));
          } catch (Exception e)
          {
            backendInfo.add(new Double("-5"));
          };

          try
          {
            readRateVal = (String) values.get(1);
            backendInfo.add(new Double(readRateVal));
          } catch (Exception e)
          {
            backendInfo.add(new Double("-5"));
          };

          try
          {
            writeRateVal = (String) values.get(2);
            backendInfo.add(new Double(writeRateVal));
          } catch (Exception e)
          {
            backendInfo.add(new Double("-5"));
          };

          try
          {
            transRate_TotalVal = (String) values.get(3);
            backendInfo.add(new Double(transRate_TotalVal));
          } catch (Exception e)
          {
            backendInfo.add(new Double("-5"));
          };

          try
          {
            transRate_ReadVal = (String) values.get(4);
            backendInfo.add(new Double(transRate_ReadVal));
          } catch (Exception e)
          {
            backendInfo.add(new Double("-5"));
          };

          try
          {
            transRate_WriteVal = (String) values.get(5);
            backendInfo.add(new Double(transRate_WriteVal));
          } catch (Exception e)
          {
            backendInfo.add(new Double("-5"));
          };

          try
          {
            onlnVerifyRateVal = (String) values.get(6);
            backendInfo.add(new Double(onlnVerifyRateVal));
          } catch (Exception e)
          {
            backendInfo.add(new Double("-5"));
          };

        } else
        {
          logToErrorFile("Error", "HitachiBackendTest.displayBackendInfo",
              "Backend Info measures is less than 8");
        }

        if (debug)
        {
          System.out.println("[" + this.getClass().getName()
              + "]=Backend Information=> " + strBackend + "==>"
              + backendInfo);
        }
        addNewMeasure(strBackend, backendInfo);
      }

    } else
    {
      logToErrorFile("Error", "HitachiBackendTest.displayBackendInfo",
          "Backend Info measures not available");
    }

  }

  /**
   * Runs one collection from the command line; the params table is passed in empty and
   * computeMeasures does not read it.
   */
  public static void main(String args[])
  {

    HitachiBackendTest ut = new HitachiBackendTest(args);

    Hashtable apptable = new Hashtable();
    ut.computeMeasures(apptable);

  }

}
