/*
 * Turns one list of 28 long counters per reporting name into a list of 28 measures on each call to
 * computeMeasures, keeping the previous call's readings so most counters can be reported as
 * differences. After collectMetrics runs, the list stored in the inherited sslHash under
 * reportingName is read. Source positions 0 to 3, 24 and 25 are passed on as read. The other
 * positions become the difference from the value kept in prevValueList, and the last two
 * differences are divided by 1024*1024. prevValueList is the only state kept between calls, so the
 * first call, or one after a missing or short list, reports -1 for every difference; the result
 * goes to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSslTest extends CtxNsTestBase
{

  /**
   * Holds the 24 Doubles kept from the last complete list, in source positions 4 to 27, so entry 0
   * pairs with source position 4 and entry 23 with position 27. A null source value is kept here
   * as -5. An empty list means there is no baseline.
   */
  private ArrayList prevValueList = new ArrayList();

  public CtxNsSslTest(String[] argv)
  {
    super(argv);
    // measureCount is an inherited field, so the number of measures set here comes from the base
    // class and not from the 28 entries this class builds.
    setMeasureCount(measureCount);
    isNewDynamicInfoTest = true; 
  }

  /**
   * The params table is not read here; all input comes from the fields that collectMetrics and the
   * base class fill. Any exception thrown inside is caught and logged, so a failed call adds no
   * measure.
   */
  public void computeMeasures(Hashtable params)
  {
    try {
      // Must run before sslHash is read, since the lookup below works on whatever this call leaves
      // in the inherited fields.
      collectMetrics();

      ArrayList tmpSslList = null;
      if ((sslHash != null) && sslHash.containsKey(reportingName)) {
        tmpSslList = (ArrayList)sslHash.get(reportingName);
      }

      // A missing list or one with fewer than 28 entries drops the baseline instead of keeping it.
      // The next complete list then reports -1 for every difference rather than one difference
      // that spans the gap. Extra entries past 28 are ignored.
      if ((tmpSslList == null) || (tmpSslList.size() < 28)) {
        prevValueList = new ArrayList(); 
        return;
      }

      // Each entry is cast to Long, so an entry of another type throws ClassCastException into the
      // catch below. prevValueList is reassigned only after that point, so such a failure leaves
      // the old baseline in place.
      Long curVal1 = (Long)tmpSslList.get(0);
      Long curVal2 = (Long)tmpSslList.get(1);
      Long curVal3 = (Long)tmpSslList.get(2);
      Long curVal4 = (Long)tmpSslList.get(3);
      Long curVal5 = (Long)tmpSslList.get(4);
      Long curVal6 = (Long)tmpSslList.get(5);
      Long curVal7 = (Long)tmpSslList.get(6);
      Long curVal8 = (Long)tmpSslList.get(7);
      Long curVal9 = (Long)tmpSslList.get(8);
      Long curVal10 = (Long)tmpSslList.get(9);
      Long curVal11 = (Long)tmpSslList.get(10);
      Long curVal12 = (Long)tmpSslList.get(11);
      Long curVal13 = (Long)tmpSslList.get(12);
      Long curVal14 = (Long)tmpSslList.get(13);
      Long curVal15 = (Long)tmpSslList.get(14);
      Long curVal16 = (Long)tmpSslList.get(15);
      Long curVal17 = (Long)tmpSslList.get(16);
      Long curVal18 = (Long)tmpSslList.get(17);
      Long curVal19 = (Long)tmpSslList.get(18);
      Long curVal20 = (Long)tmpSslList.get(19);
      Long curVal21 = (Long)tmpSslList.get(20);
      Long curVal22 = (Long)tmpSslList.get(21);
      Long curVal23 = (Long)tmpSslList.get(22);
      Long curVal24 = (Long)tmpSslList.get(23);
      Long curVal25 = (Long)tmpSslList.get(24);
      Long curVal26 = (Long)tmpSslList.get(25);
      Long curVal27 = (Long)tmpSslList.get(26);
      Long curVal28 = (Long)tmpSslList.get(27);

      // A null entry becomes -5. It is sent as is for source positions 0 to 3, 24 and 25. For the
      // other positions it makes the difference -1, through the negative-value test below.
      double actVal1 = (curVal1 != null) ? curVal1.doubleValue() : -5;
      double actVal2 = (curVal2 != null) ? curVal2.doubleValue() : -5;
      double actVal3 = (curVal3 != null) ? curVal3.doubleValue() : -5;
      double actVal4 = (curVal4 != null) ? curVal4.doubleValue() : -5;
      double actVal5 = (curVal5 != null) ? curVal5.doubleValue() : -5;
      double actVal6 = (curVal6 != null) ? curVal6.doubleValue() : -5;
      double actVal7 = (curVal7 != null) ? curVal7.doubleValue() : -5;
      double actVal8 = (curVal8 != null) ? curVal8.doubleValue() : -5;
      double actVal9 = (curVal9 != null) ? curVal9.doubleValue() : -5;
      double actVal10 = (curVal10 != null) ? curVal10.doubleValue() : -5;
      double actVal11 = (curVal11 != null) ? curVal11.doubleValue() : -5;
      double actVal12 = (curVal12 != null) ? curVal12.doubleValue() : -5;
      double actVal13 = (curVal13 != null) ? curVal13.doubleValue() : -5;
      double actVal14 = (curVal14 != null) ? curVal14.doubleValue() : -5;
      double actVal15 = (curVal15 != null) ? curVal15.doubleValue() : -5;
      double actVal16 = (curVal16 != null) ? curVal16.doubleValue() : -5;
      double actVal17 = (curVal17 != null) ? curVal17.doubleValue() : -5;
      double actVal18 = (curVal18 != null) ? curVal18.doubleValue() : -5;
      double actVal19 = (curVal19 != null) ? curVal19.doubleValue() : -5;
      double actVal20 = (curVal20 != null) ? curVal20.doubleValue() : -5;
      double actVal21 = (curVal21 != null) ? curVal21.doubleValue() : -5;
      double actVal22 = (curVal22 != null) ? curVal22.doubleValue() : -5;
      double actVal23 = (curVal23 != null) ? curVal23.doubleValue() : -5;
      double actVal24 = (curVal24 != null) ? curVal24.doubleValue() : -5;
      double actVal25 = (curVal25 != null) ? curVal25.doubleValue() : -5;
      double actVal26 = (curVal26 != null) ? curVal26.doubleValue() : -5;
      double actVal27 = (curVal27 != null) ? curVal27.doubleValue() : -5;
      double actVal28 = (curVal28 != null) ? curVal28.doubleValue() : -5;

      // A baseline of -1 makes each difference fail the negative test below, so without a stored
      // list every difference comes out as -1.
      double tmp_prevVal1 = -1.0, tmp_prevVal2 = -1.0, tmp_prevVal3 = -1.0, tmp_prevVal4 = -1.0, tmp_prevVal5 = -1.0, tmp_prevVal6 = -1.0, tmp_prevVal7 = -1.0, tmp_prevVal8 = -1.0, tmp_prevVal9 = -1.0, tmp_prevVal10 = -1.0, tmp_prevVal11 = -1.0, tmp_prevVal12 = -1.0, tmp_prevVal13 = -1.0, tmp_prevVal14 = -1.0, tmp_prevVal15 = -1.0, tmp_prevVal16 = -1.0, tmp_prevVal17 = -1.0, tmp_prevVal18 = -1.0, tmp_prevVal19 = -1.0, tmp_prevVal20 = -1.0, tmp_prevVal21 = -1.0, tmp_prevVal22 = -1.0, tmp_prevVal23 = -1.0, tmp_prevVal24 = -1.0;
      // The whole baseline is used only when all 24 entries are present; a shorter list leaves
      // every previous value at -1 instead of mixing old and missing entries.
      if ((prevValueList != null) && (prevValueList.size() >= 24)) {
        tmp_prevVal1 = ((Double)prevValueList.get(0)).doubleValue();
        tmp_prevVal2 = ((Double)prevValueList.get(1)).doubleValue();
        tmp_prevVal3 = ((Double)prevValueList.get(2)).doubleValue();
        tmp_prevVal4 = ((Double)prevValueList.get(3)).doubleValue();
        tmp_prevVal5 = ((Double)prevValueList.get(4)).doubleValue();
        tmp_prevVal6 = ((Double)prevValueList.get(5)).doubleValue();
        tmp_prevVal7 = ((Double)prevValueList.get(6)).doubleValue();
        tmp_prevVal8 = ((Double)prevValueList.get(7)).doubleValue();
        tmp_prevVal9 = ((Double)prevValueList.get(8)).doubleValue();
        tmp_prevVal10 = ((Double)prevValueList.get(9)).doubleValue();
        tmp_prevVal11 = ((Double)prevValueList.get(10)).doubleValue();
        tmp_prevVal12 = ((Double)prevValueList.get(11)).doubleValue();
        tmp_prevVal13 = ((Double)prevValueList.get(12)).doubleValue();
        tmp_prevVal14 = ((Double)prevValueList.get(13)).doubleValue();
        tmp_prevVal15 = ((Double)prevValueList.get(14)).doubleValue();
        tmp_prevVal16 = ((Double)prevValueList.get(15)).doubleValue();
        tmp_prevVal17 = ((Double)prevValueList.get(16)).doubleValue();
        tmp_prevVal18 = ((Double)prevValueList.get(17)).doubleValue();
        tmp_prevVal19 = ((Double)prevValueList.get(18)).doubleValue();
        tmp_prevVal20 = ((Double)prevValueList.get(19)).doubleValue();
        tmp_prevVal21 = ((Double)prevValueList.get(20)).doubleValue();
        tmp_prevVal22 = ((Double)prevValueList.get(21)).doubleValue();
        tmp_prevVal23 = ((Double)prevValueList.get(22)).doubleValue();
        tmp_prevVal24= ((Double)prevValueList.get(23)).doubleValue();
      }

      // These start at -5, but each if/else below assigns every one of them, so -5 never reaches
      // the output through these variables.
      double valueToSend1 = -5;
      double valueToSend2 = -5;
      double valueToSend3 = -5;
      double valueToSend4 = -5;
      double valueToSend5 = -5;
      double valueToSend6 = -5;
      double valueToSend7 = -5;
      double valueToSend8 = -5;
      double valueToSend9 = -5;
      double valueToSend10 = -5;
      double valueToSend11 = -5;
      double valueToSend12 = -5;
      double valueToSend13 = -5;
      double valueToSend14 = -5;
      double valueToSend15 = -5;
      double valueToSend16 = -5;
      double valueToSend17 = -5;
      double valueToSend18 = -5;
      double valueToSend19 = -5;
      double valueToSend20 = -5;
      double valueToSend21 = -5;
      double valueToSend22 = -5;
      double valueToSend23 = -5;
      double valueToSend24 = -5;


      // Each delta is the current value minus the stored one, for example 130 - 100 = 30. A
      // negative timeSinceLastTest or a negative previous or current value gives -1 instead. A
      // value of -5, from a null, also counts as negative. A counter that dropped yields a
      // negative delta here, since nothing clamps it.
      if ((timeSinceLastTest < 0) || (tmp_prevVal1 < 0) || (actVal5 < 0)) {
          valueToSend1 = -1;
      } else {
          valueToSend1 = actVal5 - tmp_prevVal1;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal2 < 0) || (actVal6 < 0)) {
          valueToSend2 = -1;
      } else {
          valueToSend2 = actVal6 - tmp_prevVal2;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal3 < 0) || (actVal7 < 0)) {
          valueToSend3 = -1;
      } else {
          valueToSend3 = actVal7 - tmp_prevVal3;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal4 < 0) || (actVal8 < 0)) {
          valueToSend4 = -1;
      } else {
          valueToSend4 = actVal8 - tmp_prevVal4;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal5 < 0) || (actVal9 < 0)) {
          valueToSend5 = -1;
      } else {
          valueToSend5 = actVal9 - tmp_prevVal5;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal6 < 0) || (actVal10 < 0)) {
          valueToSend6 = -1;
      } else {
          valueToSend6 = actVal10 - tmp_prevVal6;
      }
      if ((timeSinceLastTest < 0) || (tmp_prevVal7 < 0) || (actVal11 < 0)) {
          valueToSend7 = -1;
      } else {
          valueToSend7 = actVal11 - tmp_prevVal7;
      }
      if ((timeSinceLastTest < 0) || (tmp_prevVal8 < 0) || (actVal12 < 0)) {
          valueToSend8 = -1;
      } else {
          valueToSend8 = actVal12 - tmp_prevVal8;
      }
      if ((timeSinceLastTest < 0) || (tmp_prevVal9 < 0) || (actVal13 < 0)) {
          valueToSend9 = -1;
      } else {
          valueToSend9 = actVal13 - tmp_prevVal9;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal10 < 0) || (actVal14 < 0)) {
          valueToSend10 = -1;
      } else {
          valueToSend10 = actVal14 - tmp_prevVal10;
      }
      if ((timeSinceLastTest < 0) || (tmp_prevVal11 < 0) || (actVal15 < 0)) {
          valueToSend11 = -1;
      } else {
          valueToSend11 = actVal15 - tmp_prevVal11;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal12 < 0) || (actVal16 < 0)) {
          valueToSend12 = -1;
      } else {
          valueToSend12 = actVal16 - tmp_prevVal12;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal13 < 0) || (actVal17 < 0)) {
          valueToSend13 = -1;
      } else {
          valueToSend13 = actVal17 - tmp_prevVal13;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal14 < 0) || (actVal18 < 0)) {
          valueToSend14 = -1;
      } else {
          valueToSend14 = actVal18 - tmp_prevVal14;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal15 < 0) || (actVal19 < 0)) {
          valueToSend15 = -1;
      } else {
          valueToSend15 = actVal19 - tmp_prevVal15;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal16 < 0) || (actVal20 < 0)) {
          valueToSend16 = -1;
      } else {
          valueToSend16 = actVal20 - tmp_prevVal16;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal17 < 0) || (actVal21 < 0)) {
          valueToSend17 = -1;
      } else {
          valueToSend17 = actVal21 - tmp_prevVal17;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal18 < 0) || (actVal22 < 0)) {
          valueToSend18 = -1;
      } else {
          valueToSend18 = actVal22 - tmp_prevVal18;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal19 < 0) || (actVal23 < 0)) {
          valueToSend19 = -1;
      } else {
          valueToSend19 = actVal23 - tmp_prevVal19;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal20 < 0) || (actVal24 < 0)) {
          valueToSend20 = -1;
      } else {
          valueToSend20 = actVal24 - tmp_prevVal20;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal21 < 0) || (actVal25 < 0)) {
          valueToSend21 = -1;
      } else {
          valueToSend21 = actVal25 - tmp_prevVal21;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal22 < 0) || (actVal26 < 0)) {
          valueToSend22 = -1;
      } else {
          valueToSend22 = actVal26 - tmp_prevVal22;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal23 < 0) || (actVal27 < 0)) {
          valueToSend23 = -1;
      } else {
          valueToSend23 = actVal27 - tmp_prevVal23;
      }

      if ((timeSinceLastTest < 0) || (tmp_prevVal24 < 0) || (actVal28 < 0)) {
          valueToSend24 = -1;
      } else {
          valueToSend24 = actVal28 - tmp_prevVal24;
      }

      // The new baseline is taken from the current readings as they are, including -5 for nulls.
      // For example, a null at source position 4 stores -5, and on the next call tmp_prevVal1 = -5
      // < 0 gives valueToSend1 = -1 even if the new reading is valid.
      prevValueList = new ArrayList();
      prevValueList.add(new Double(actVal5));
      prevValueList.add(new Double(actVal6));
      prevValueList.add(new Double(actVal7));
      prevValueList.add(new Double(actVal8));
      prevValueList.add(new Double(actVal9));
      prevValueList.add(new Double(actVal10));
      prevValueList.add(new Double(actVal11));
      prevValueList.add(new Double(actVal12));
      prevValueList.add(new Double(actVal13));
      prevValueList.add(new Double(actVal14));
      prevValueList.add(new Double(actVal15));
      prevValueList.add(new Double(actVal16));
      prevValueList.add(new Double(actVal17));
      prevValueList.add(new Double(actVal18));
      prevValueList.add(new Double(actVal19));
      prevValueList.add(new Double(actVal20));
      prevValueList.add(new Double(actVal21));
      prevValueList.add(new Double(actVal22));
      prevValueList.add(new Double(actVal23));
      prevValueList.add(new Double(actVal24));
      prevValueList.add(new Double(actVal25));
      prevValueList.add(new Double(actVal26));
      prevValueList.add(new Double(actVal27));
      prevValueList.add(new Double(actVal28));

      // Only a positive difference is scaled, for example 3145728 / (1024 * 1024) = 3.0. A
      // difference of 0, the -1 marker and a negative difference from a counter that dropped are
      // sent unscaled, so -1 keeps its marker meaning.
      if (valueToSend23 > 0) {
        valueToSend23 = valueToSend23/(1024.0 * 1024.0);
      }

      if (valueToSend24 > 0) {
        valueToSend24 = valueToSend24/(1024.0 * 1024.0);
      }

      // Output positions match source positions one to one. Positions 0 to 3 are raw readings,
      // positions 4 to 23 are differences, 24 and 25 are raw readings and 26 and 27 are the scaled
      // differences. That gives 28 entries, the same count as the source list.
      ArrayList newDataList = new ArrayList();
      newDataList.add(new Double(actVal1));
      newDataList.add(new Double(actVal2));
      newDataList.add(new Double(actVal3));
      newDataList.add(new Double(actVal4));
      newDataList.add(new Double(valueToSend1));
      newDataList.add(new Double(valueToSend2));
      newDataList.add(new Double(valueToSend3));
      newDataList.add(new Double(valueToSend4));
      newDataList.add(new Double(valueToSend5));
      newDataList.add(new Double(valueToSend6));
      newDataList.add(new Double(valueToSend7));
      newDataList.add(new Double(valueToSend8));
      newDataList.add(new Double(valueToSend9));
      newDataList.add(new Double(valueToSend10));
      newDataList.add(new Double(valueToSend11));
      newDataList.add(new Double(valueToSend12));
      newDataList.add(new Double(valueToSend13));
      newDataList.add(new Double(valueToSend14));
      newDataList.add(new Double(valueToSend15));
      newDataList.add(new Double(valueToSend16));
      newDataList.add(new Double(valueToSend17));
      newDataList.add(new Double(valueToSend18));
      newDataList.add(new Double(valueToSend19));
      newDataList.add(new Double(valueToSend20));
      // Source positions 24 and 25 go out as current readings, not as valueToSend21 and
      // valueToSend22. Their readings still enter the baseline above.
      newDataList.add(new Double(actVal25));
      newDataList.add(new Double(actVal26));
      newDataList.add(new Double(valueToSend23));
      newDataList.add(new Double(valueToSend24));

      // Reached only when every step above succeeds; the baseline has already been replaced, so a
      // later call measures differences from this reading.
      addNewMeasure(newDataList);
    }
    catch (Exception e) {
      // The message goes to standard output, and the full stack trace goes to the error file
      // through logToErrorFile. The exception is not rethrown, so the caller keeps running, and
      // prevValueList keeps whatever value it held when the exception occurred.
      System.out.println("[CtxNsSslTest] Exception occured while calling the computeMeasures method " + e);
      logToErrorFile("ERROR","CtxNsSslTest", EgInstallInfo.getStackTraceAsString(e));
      e.printStackTrace();
    }
  }
}
