/*
 * Counts the LUNs that the lun-config-check-alua-conflicts-info call reports as conflicting and
 * publishes that count as the single measure. It also collects each conflicting LUN's path in
 * ddlist, which NAUSDLunConfigTest_DD turns into lines. ddlist keeps growing across
 * computeMeasures calls until freeTest replaces it. main runs one pass with an empty parameter
 * table.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NAUSDLunConfigTest extends NAUSDBase
{
    /**
     * Filled with conflict-lun-path strings, one for each child of conflicting-luns. It is public
     * because the companion DD class reads it directly.
     */
    public ArrayList ddlist = new ArrayList();
    private final static int measureCount = 1;

    public NAUSDLunConfigTest(String[] args)
    {
        super(args);
        {
            setMeasureCount(measureCount);
        }
    }

    public void computeMeasures(Hashtable params)
    {
        ArrayList measure = new ArrayList();
        int luncount = 0;
        NaServer server = getConnection();
        // When the connection or the call fails, no measure is added; a failed call still closes
        // the connection.
        if (server == null)
            return;
        NaElement input = new NaElement("lun-config-check-alua-conflicts-info");
        NaElement output = execONTAPI(server, input);
        if (output == null)
        {
            closeConnection(server);
            return;
        }
        NaElement childDataElem = output.getChildByName("conflicting-luns");
        if (childDataElem != null)
        {
            List LunInfoList = childDataElem.getChildren();
            if (LunInfoList != null && LunInfoList.size() > 0)
            {
                // luncount stays 0 when conflicting-luns is absent or has no children, so the
                // measure is then 0.0 rather than missing.
                luncount = LunInfoList.size();
            }
            String LunInfo = "";
            for(Iterator lun = LunInfoList.iterator() ; lun.hasNext();)
            {
                NaElement LunInfoElem = (NaElement)lun.next();

                String conflictPathName = LunInfoElem.getChildContent("conflict-lun-path");
                ddlist.add(conflictPathName);
            }
        }
        // The measure holds one value, matching measureCount: two conflicting LUNs give [2.0].
        measure.add(new Double(luncount));
        addNewMeasure(measure);
        closeConnection(server);
    }

    public void freeTest()
    {
        // Replacing the list rather than clearing it drops the paths gathered so far.
        ddlist = new ArrayList();
    }


    public static void main(String[] args)
    {
        NAUSDLunConfigTest solTest = new NAUSDLunConfigTest(args);
        Hashtable reg_info = new Hashtable();
        solTest.computeMeasures(reg_info);
    }

}
