import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The SAP ABAP tests over JCo 3 and JCo 2 against the stand-in SAP system of the JCo stubs
 * (standin/sap/system.json: client 100, user MONUSER): measures come from the function modules'
 * tables, and a wrong password takes the tests' logon error path.
 */
public class SapJcoStandinTest {

    private static String[] args(String rptName, String password) {
        return new String[] { "-host", "127.0.0.1", "-port", "3200", "-rptName", rptName,
                "-clientname", "100", "-sapuser", "MONUSER", "-password", password,
                "-sysno", "00", "-router", "none", "-instancename", "none", "-os", "Linux",
                "-timeout", "30" };
    }

    private static void assertMeasures(double[] expected, ArrayList actual) {
        assertNotNull("no measures", actual);
        assertEquals(actual.toString(), expected.length, actual.size());
        for (int i = 0; i < expected.length; i++)
            assertEquals("measure " + i + " of " + actual, expected[i], ((Double) actual.get(i)).doubleValue(), 1e-9);
    }

    // ICM_GET_INFO: running, 10 of 50 threads (3 of them waiting), 5 of 500 queue entries,
    // 40 of 500 connections, 2 of 3 services inactive
    private static final double[] ICM = { 100, 10, 40, 20, 6, 1, 5, 8, 40, 2 };

    @Test
    public void jco3IcmMeasuresComeFromFunctionTables() {
        AsAbapIcmJco3Test t = new AsAbapIcmJco3Test(args("sapstandin3", "Standin#1"));
        assertEquals("sapstandin_S01_00", t.getInstanceName());
        assertMeasures(ICM, t.getICMInfo());
        assertEquals(2, t.inActiveServicesDDList.size());
        assertEquals(3, t.waitingThreadsDDList.size());
    }

    @Test
    public void jco2IcmMeasuresComeFromFunctionTables() {
        AsAbapIcmJco2Test t = new AsAbapIcmJco2Test(args("sapstandin2", "Standin#1"));
        assertMeasures(ICM, t.getICMInfo());
    }

    @Test
    public void jco3ReadTablePagesThroughRfcReadTable() {
        AsAbapTblJco3Base t = new AsAbapTblJco3Base(args("sapstandintbl", "Standin#1"));
        ArrayList where = new ArrayList();
        where.add("SPRAS = 'E'");
        ArrayList rows = t.getTblData("TSL1T", "AREA, SUBID, TXT", where);
        assertEquals(Arrays.asList(Arrays.asList("BY", "0", "Database error"),
                Arrays.asList("R4", "9", "Transaction canceled")), rows);
    }

    @Test
    public void wrongPasswordTakesTheLogonErrorPath() {
        AsAbapIcmJco3Test t3 = new AsAbapIcmJco3Test(args("sapstandinbad3", "wrong"));
        assertNull(t3.getICMInfo());
        R3ConnectionJco3Test c3 = new R3ConnectionJco3Test(args("sapstandinbad3c", "wrong"));
        assertMeasures(new double[] { 0, 0, 0 }, c3.getMeasList());
        assertTrue(c3.getErrorMsgForValidation(), c3.getErrorMsgForValidation().indexOf("Name or password is incorrect") != -1);

        R3ConnectionJco2Test c2 = new R3ConnectionJco2Test(args("sapstandinbad2c", "wrong"));
        assertMeasures(new double[] { 0, 0, 0 }, c2.getMeasList());
        assertTrue(c2.getErrorMsgForValidation(), c2.getErrorMsgForValidation().indexOf("Name or password is incorrect") != -1);
    }
}
