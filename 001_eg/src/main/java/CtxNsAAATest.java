/*
 * After collectMetrics, it reads eight Long counters for reportingName from aaaHash and turns each
 * missing one into -5.0. It takes per-counter deltas against the values kept in prevValueList from
 * the previous call. From the pairs (0,1), (2,3) and (4,5) it derives three percentages and
 * reports eleven values as one measure. prevValueList carries state between calls and must be
 * written only after the deltas use it. isFirstTime decides the default for a percentage that
 * cannot be computed. Any exception is logged and ends the call without a measure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsAAATest  extends CtxNsTestBase {

  /**
   * Holds the eight raw values of the last successful call, -5.0 markers included, as the baseline
   * for the next deltas.
   */
  private ArrayList prevValueList = new ArrayList();
  /**
   * True until the first call that gets past the data checks; only that call defaults the
   * percentages to -5.0.
   */
  private boolean isFirstTime = true;

  public CtxNsAAATest(String[] args) {
    super(args);
    setMeasureCount(measureCount);
    isNewDynamicInfoTest = true;
  }

  public void computeMeasures(Hashtable params) {

      try {
          ArrayList tm = null;
          Long val = null;
          double tuples[] = new double[8];

          // Fills the inherited aaaHash that is read below.
          collectMetrics();

          if (aaaHash != null && aaaHash.containsKey(reportingName)) {

              tm = (ArrayList) aaaHash.get(reportingName);
          }

          // Fewer than eight entries, or no entry for reportingName, count as no data.
          if ((tm != null) && (tm.size() >= 8)) {

              // A non-Long entry throws ClassCastException, which the catch below handles, leaving
              // prevValueList as it was.
              val = (Long) tm.get(0);
              tuples[0] = val != null ? val.doubleValue() : -5.0;

              val = (Long) tm.get(1);
              tuples[1] = val != null ? val.doubleValue() : -5.0;

              val = (Long) tm.get(2);
              tuples[2] = val != null ? val.doubleValue() : -5.0;

              val = (Long) tm.get(3);
              tuples[3] = val != null ? val.doubleValue() : -5.0;

              val = (Long) tm.get(4);
              tuples[4] = val != null ? val.doubleValue() : -5.0;

              val = (Long) tm.get(5);
              tuples[5] = val != null ? val.doubleValue() : -5.0;

              val = (Long) tm.get(6);
              tuples[6] = val != null ? val.doubleValue() : -5.0;

              val = (Long) tm.get(7);
              tuples[7] = val != null ? val.doubleValue() : -5.0;
          } else {

              // The baseline is cleared, so the next call has no old values and all its deltas
              // come out as -1.0.
              this.prevValueList = new ArrayList();
              return;
          }

          double old0 = -1.0;
          double old1 = -1.0;
          double old2 = -1.0;
          double old3 = -1.0;
          double old4 = -1.0;
          double old5 = -1.0;
          double old6 = -1.0;
          double old7 = -1.0;

          if ((this.prevValueList != null) && (this.prevValueList.size() >= 8)) {

              old0 = ((Double) (this.prevValueList.get(0))).doubleValue();
              old1 = ((Double) (this.prevValueList.get(1))).doubleValue();
              old2 = ((Double) (this.prevValueList.get(2))).doubleValue();
              old3 = ((Double) (this.prevValueList.get(3))).doubleValue();
              old4 = ((Double) (this.prevValueList.get(4))).doubleValue();
              old5 = ((Double) (this.prevValueList.get(5))).doubleValue();
              old6 = ((Double) (this.prevValueList.get(6))).doubleValue();
              old7 = ((Double) (this.prevValueList.get(7))).doubleValue();
          }

          double delta0 = -5.0;
          double delta1 = -5.0;
          double delta2 = -5.0;
          double delta3 = -5.0;
          double delta4 = -5.0;
          double delta5 = -5.0;
          double delta6 = -5.0;
          double delta7 = -5.0;

          // -1.0 marks "no delta": clock gone backwards, no usable baseline or a missing (-5.0)
          // current value. A stored -5.0 also counts as unusable because it is negative.
          delta0 = ((timeSinceLastTest < 0) ||
              (old0 < 0) || (tuples[0] < 0)) ? -1.0 : tuples[0] - old0;

          delta1 = ((timeSinceLastTest < 0) ||
              (old1 < 0) || (tuples[1] < 0)) ? -1.0 : tuples[1] - old1;

          delta2 = ((timeSinceLastTest < 0) ||
              (old2 < 0) || (tuples[2] < 0)) ? -1.0 : tuples[2] - old2;

          delta3 = ((timeSinceLastTest < 0) ||
              (old3 < 0) || (tuples[3] < 0)) ? -1.0 : tuples[3] - old3;

          delta4 = ((timeSinceLastTest < 0) ||
              (old4 < 0) || (tuples[4] < 0)) ? -1.0 : tuples[4] - old4;

          delta5 = ((timeSinceLastTest < 0) ||
              (old5 < 0) || (tuples[5] < 0)) ? -1.0 : tuples[5] - old5;

          delta6 = ((timeSinceLastTest < 0) ||
              (old6 < 0) || (tuples[6] < 0)) ? -1.0 : tuples[6] - old6;

          delta7 = ((timeSinceLastTest < 0) ||
              (old7 < 0) || (tuples[7] < 0)) ? -1.0 : tuples[7] - old7;

          double p0 = 0;
          double p1 = 0;
          double p2 = 0;

          // No baseline exists yet on the first call, so all deltas are -1.0 and the percentages
          // stay at -5.0; on later calls an uncomputable percentage is reported as 0.
          if (isFirstTime == true) {

              p0 = -5.0;
              p1 = -5.0;
              p2 = -5.0;
              isFirstTime = false;
          }

          // Both deltas must be positive, which also avoids a zero denominator. Example: delta0 30
          // and delta1 10 give 30 / 40 * 100 = 75.0.
          if ((delta0 > 0) && (delta1 > 0)) {

              p0 = (delta0 / (delta0 + delta1)) * 100.0;
          }

          if ((delta2 > 0) && (delta3 > 0)) {

              p1 = (delta2 / (delta2 + delta3)) * 100.0;
          }

          if ((delta4 > 0) && (delta5 > 0)) {

              p2 = (delta4 / (delta4 + delta5)) * 100.0;
          }

          p0 = getParseDoubleValue(p0, 2);
          p1 = getParseDoubleValue(p1, 2);
          p2 = getParseDoubleValue(p2, 2);

          // The baseline is replaced only after all deltas are computed from the old one.
          this.prevValueList = new ArrayList();
          this.prevValueList.add(new Double(tuples[0]));
          this.prevValueList.add(new Double(tuples[1]));
          this.prevValueList.add(new Double(tuples[2]));
          this.prevValueList.add(new Double(tuples[3]));
          this.prevValueList.add(new Double(tuples[4]));
          this.prevValueList.add(new Double(tuples[5]));
          this.prevValueList.add(new Double(tuples[6]));
          this.prevValueList.add(new Double(tuples[7]));

          // Output order is each pair's two deltas followed by its percentage, then delta6 and
          // delta7 with no percentage, eleven values in all.
          ArrayList MeasureList = new ArrayList();
          MeasureList.add(new Double(delta0));
          MeasureList.add(new Double(delta1));
          MeasureList.add(new Double(p0));
          MeasureList.add(new Double(delta2));
          MeasureList.add(new Double(delta3));
          MeasureList.add(new Double(p1));
          MeasureList.add(new Double(delta4));
          MeasureList.add(new Double(delta5));
          MeasureList.add(new Double(p2));
          MeasureList.add(new Double(delta6));
          MeasureList.add(new Double(delta7));

          // Added without a key, so each call reports one row for this entity.
          addNewMeasure(MeasureList);

      } catch (Exception ex) {

          // An exception skips addNewMeasure; prevValueList keeps whatever it held at that point.
          System.out.println("[CtxNsAAATest] Exception occured while " +
              "calling the computeMeasures method " + ex);

          logToErrorFile("ERROR", "CtxNsAAATest",
              EgInstallInfo.getStackTraceAsString(ex));

          ex.printStackTrace();
      }
  }
}
