/**
 * Names the element type of the real user monitoring detail lists in RUMAppTest
 * (RUMSummaryData.getDDDataList()); the rows themselves are lists of field values, and no member
 * of this type is called.
 */
public class RUMDDData {
}
