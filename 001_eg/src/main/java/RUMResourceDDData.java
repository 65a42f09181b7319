/**
 * Names the element type of the real user monitoring resource detail lists in RUMAppTest
 * (RUMSummaryData.getDDResourceData()); the rows themselves are lists of field values, and no
 * member of this type is called.
 */
public class RUMResourceDDData {
}
