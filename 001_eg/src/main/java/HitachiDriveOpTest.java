/*
 * Turns the drive operation report returned by EgHitachiSanHelper into two measures per drive.
 * computeMeasures turns on a drive section when it meets the operating-rate header, in either its
 * shorter form or the AMS2500 form with an extra AVERAGE_TAG_COUNT column. It then stores the
 * tokens of each later non-header row in drophash, keyed by the first three columns.
 * displayDriveOperateInfo reads the tag count and unload time columns and passes them to
 * addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HitachiDriveOpTest extends GenericTest
{

  /**
   * Keyed like CTL0_Unit1_HDU3; each value is the full token list of one drive row, and a repeated
   * key keeps the later row.
   */
  public Hashtable drophash = null;

  public ArrayList values = null;

  EgHitachiSanHelper hitAms = null;

  /**
   * Header forms in getRowHead's underscore form; the columns run CTL, UNIT, HDU, OPERATING RATE,
   * TAG COUNT and UNLOAD TIME, plus AVERAGE TAG COUNT on the 2500 form.
   */
  String drive_rate =
      "CTL_UNIT_HDU_OPERATING_RATE(%)_TAG_COUNT_UNLOAD_TIME(MIN.)";

  String drive_rate2500 =
      "CTL_UNIT_HDU_OPERATING_RATE(%)_TAG_COUNT_UNLOAD_TIME(MIN.)_AVERAGE_TAG_COUNT";

  public HitachiDriveOpTest(String[] args)
  {
    super(args);
    hitAms = new EgHitachiSanHelper(args);
    setMeasureCount(2);
  }

  public void computeMeasures(Hashtable params)
  {

    hitAms.setData();

    ArrayList driveInfoData = hitAms.getDriveOperateData();

    if (driveInfoData == null || driveInfoData.size() < 1)
    {
      logToErrorFile("Error", "HitachiDriveOpTest.computeMeasures",
          "DriveOperate Information not available");
      return;

    }
    String str = "";
    String data = "";
    boolean drivesection = false;

    String ctrlName = "";
    String unitName = "";
    String hduName = "";

    drophash = new Hashtable();

    for (int i = 0; i < driveInfoData.size(); i++)
    {
      data = "";

      data = (String) driveInfoData.get(i);

      if (data != null)
      {

        if (data.length() != 0)
        {

          data = data.trim().toUpperCase();

          // Once set, drivesection is never cleared, so data rows that follow a later, unrelated
          // CTL header are still stored as drive rows.
          if (data.startsWith("CTL")
              && (getRowHead(data).equals(drive_rate) || getRowHead(data)
                  .equals(drive_rate2500)))
          {

            drivesection = true;

          } else if (data.startsWith("CTL"))
          {

            continue;
          }

          else
          {

            if (drivesection)
            {

              values = new ArrayList();
              StringTokenizer st = new StringTokenizer(data, " ");

              if (st == null && st.countTokens() != 6)
              {
                logToErrorFile("Error", "HitachiDriveOpTest.computeMeasures",
                    "drive_rate No Of Coloumn is less than 6 for "
                        + drive_rate);
                continue;
              }
              try
              {
                while (st.hasMoreTokens())
                {
                  values.add(st.nextToken());

                }

                // A row with fewer than three tokens makes get throw; the catch logs it and the
                // row is not stored.
                ctrlName = (String) values.get(0);
                unitName = (String) values.get(1);
                hduName = (String) values.get(2);

                // Example: row "0 1 3 45 2 0" gives key CTL0_Unit1_HDU3 and keeps all six tokens.
                str = "CTL" + ctrlName + "_Unit" + unitName + "_HDU" + hduName;

                drophash.put(str, values);

              } catch (Exception se)
              {
                logToErrorFile("Error", "HitachiDriveOpTest.computeMeasures",
                    se.toString());
              }

            }

          }
        }
      }

    }

    // end of for loop for file

    displayDriveOperateInfo(drophash);

  }

  /**
   * Joins header tokens with underscores, drops the trailing one and upper-cases the result; empty
   * input returns the empty string through the caught substring exception.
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

      str = str.substring(0, str.length() - 1).trim().toUpperCase();

    } catch (Exception ind)
    {
    }
    return str;
  }

  /**
   * Reports 2 Doubles per drive, taken from indices 4 and 5, to match setMeasureCount(2). A
   * missing or unparsable value becomes -5.
   */
  public void displayDriveOperateInfo(Hashtable applnames)
  {

    String tagCount = "-5";
    String unloadTime = "-5";

    if (applnames != null)
    {
      Enumeration enuapplNames = applnames.keys();

      while (enuapplNames.hasMoreElements())
      {
        ArrayList driveInfo = new ArrayList();

        String strCache = (String) enuapplNames.nextElement();

        ArrayList values = (ArrayList) applnames.get(strCache);

        // Rows with 4 or fewer tokens are treated as short and skipped; later drives are still
        // reported.
        if (values != null && values.size() > 4)
        {
          try
          {
            // Index 4 is the tag count column and index 5 the unload time; for the example row "0
            // 1 3 45 2 0" this yields [2.0, 0.0].
            tagCount = (String) values.get(4);
            driveInfo.add(new Double(tagCount));
          } catch (Exception e)
          {
            driveInfo.add(new Double("-5"));
          };

          try
          {
            unloadTime = (String) values.get(5);
            driveInfo.add(new Double(unloadTime));
          } catch (Exception e)
          {
            driveInfo.add(new Double("-5"));
          };

        } else
        {
          logToErrorFile("Error", "HitachiDriveOpTest.displayDriveOperateInfo",
              "DriveOperate Info measures is less than 8");
          continue;

        }

        if (debug)
        {
          System.out.println("[" + this.getClass().getName()
              + "]=Drive Operate Information=> " + strCache + "==>" + driveInfo);
        }
        addNewMeasure(strCache, driveInfo);
      }

    } else
    {
      logToErrorFile("Error", "HitachiDriveOpTest.displayDriveOperateInfo",
          "Drive Operate Info measures not available");
    }

  }

  /**
   * Runs one collection from the command line; the empty params table is not read by
   * computeMeasures.
   */
  public static void main(String args[])
  {

    HitachiDriveOpTest ut = new HitachiDriveOpTest(args);

    Hashtable apptable = new Hashtable();
    ut.computeMeasures(apptable);

  }

}
