/*
 * Reads UPS status values over SNMP by querying four OID subtrees in turn and recording thirteen
 * numbers as one measure. After each runSnmpCmdForOid call, the loops scan lhs and rhs as parallel
 * arrays, matching an OID suffix in lhs and parsing the value at the same index in rhs. Every
 * value starts at -5.0 and keeps it when its suffix is absent or its text does not parse. If any
 * query returns false, the method returns early and records nothing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ApcUpsStatusTest extends EgSnmpGenericTest {

  public ApcUpsStatusTest( String[] argsPar ) {
    super( argsPar ) ;
    // Thirteen matches the number of values added to measureList below, so adding or removing a
    // value means changing this count too.
    setMeasureCount( 13 ) ;
  }

  public void computeMeasures( Hashtable params ) {
    // The -5.0 start value marks a reading that was never found or failed to parse, and it is the
    // value reported in that case.
    double    outputStatus       = -5.0 ;
    double    batteryCapacity    = -5.0 ;
    double    inputVoltage       = -5.0 ;
    double    inputFrequency     = -5.0 ;
    double    outputVoltage      = -5.0 ;
    double    loadStatus         = -5.0 ;
    try {
      boolean successFlag = runSnmpCmdForOid( ".1.3.6.1.4.1.318.1.1.1.2" ) ;
      if ( successFlag == false ) {
        return ;
      }
      
      for ( int i = 0 ; i < lhs.length ; i++ ) {
        if ( lhs[i].equals( "1.1.0" ) ) { //output status
          try {
            outputStatus = Double.parseDouble( rhs[i] );
            // Codes are remapped: 1 becomes -1, 2 becomes 1 and 3 becomes 0. Any other code keeps
            // its raw value, so 4 is reported as 4.
            if ( outputStatus == 1 ) { //unknown
              outputStatus = -1.0 ;
            } else if ( outputStatus == 2 ) { //online
              outputStatus = 1.0 ;
            } else if ( outputStatus == 3 ) {  //on battery
              outputStatus = 0.0 ;
            }
          } catch ( Exception exc ) {} 
        } else if ( lhs[i].equals( "1.2.0" ) ) { //battery capacity (0 to 100%)
          try {
            batteryCapacity = Double.parseDouble( rhs[i] );
          } catch ( Exception exc ) {} 
        } else if ( lhs[i].equals( "2.1.0" ) ) { //input voltage
          try {
            inputVoltage = Double.parseDouble( rhs[i] );
          } catch ( Exception exc ) {} 
        } else if ( lhs[i].equals( "2.2.0" ) ) { //input frequency
          try {
            inputFrequency = Double.parseDouble( rhs[i] );
          } catch ( Exception exc ) {} 
        } else if ( lhs[i].equals( "2.3.0" ) ) { //output voltage
          try {
            outputVoltage = Double.parseDouble( rhs[i] );
          } catch ( Exception exc ) {} 
        } else if ( lhs[i].equals( "2.4.0" ) ) { //Load status
          try {
            loadStatus = Double.parseDouble( rhs[i] );
            // Code 1 becomes 0 and code 2 becomes 1. Other codes are kept as parsed, so 3 stays 3.
            if ( loadStatus == 1 ) { //unknown
              loadStatus = 0.0 ;
            } else if ( loadStatus == 2 ) { //less than 10%
              loadStatus = 1.0 ;
            }
          } catch ( Exception exc ) {} 
        }
      }

      //Now querying the 3rd branch of APC UPS
      successFlag = runSnmpCmdForOid( ".1.3.6.1.4.1.318.1.1.1.3" ) ;
      // Returning here discards the values already parsed from the first subtree, because
      // addNewMeasure is reached only after all four queries succeed.
      if ( successFlag == false ) {
        return ;
      }
      
      // These suffixes repeat ones matched above, but lhs and rhs are now read after the new
      // query, so they yield this subtree's values.
      double    lineVoltage = -5.0, lineFrequency = -5.0, loadState = -5.0 ;
      for ( int i = 0 ; i < lhs.length ; i++ ) {
        if ( lhs[i].equals( "2.1.0" ) ) { //Line voltage
          try {
            lineVoltage = Double.parseDouble( rhs[i] );
          } catch ( Exception exc ) {} 
        } else if ( lhs[i].equals( "2.2.0" ) ) { //Line frequency
          try {
            lineFrequency = Double.parseDouble( rhs[i] );
          } catch ( Exception exc ) {} 
        } else if ( lhs[i].equals( "2.4.0" ) ) { //Load state
          try {
            loadState = Double.parseDouble( rhs[i] );
          } catch ( Exception exc ) {} 
        }
      }
      
      //Now querying the 4th branch of APC UPS
      successFlag = runSnmpCmdForOid( ".1.3.6.1.4.1.318.1.1.1.4" ) ;
      if ( successFlag == false ) {
        return ;
      }
      
      double    alarmState = -5.0, currentVoltage = -5.0 ;
      double    currentFrequency = -5.0 ; 
      for ( int i = 0 ; i < lhs.length ; i++ ) {
        if ( lhs[i].equals( "1.1.0" ) ) { //Alarm state
          try {
            alarmState = Double.parseDouble( rhs[i] );
          } catch ( Exception exc ) {} 
        } else if ( lhs[i].equals( "2.1.0" ) ) { //current voltage
          try {
            currentVoltage = Double.parseDouble( rhs[i] );
          } catch ( Exception exc ) {} 
        } else if ( lhs[i].equals( "2.3.0" ) ) { //Current frequency
          try {
            currentFrequency = Double.parseDouble( rhs[i] );
          } catch ( Exception exc ) {} 
        }
      }
      
      //Now querying for temperature measurements
      successFlag = runSnmpCmdForOid( ".1.3.6.1.4.1.318.1.1.10.2.3.2.1.4.1" ) ;
      if ( successFlag == false ) {
        return ;
      }
      double    sensorState = -5.0 ; 
      for ( int i = 0 ; i < lhs.length ; i++ ) {
        // Only an entry whose suffix is exactly "0" sets sensorState. If several entries match,
        // the last one parsed wins.
        if ( lhs[i].equals( "0" ) ) { //sensor status
          try {
            sensorState = Double.parseDouble( rhs[i] );
          } catch ( Exception exc ) {} 
        }
      }

      // The order of the adds fixes which slot holds which value. sensorState goes seventh, ahead
      // of the values from the third and fourth queries, so the slot order differs from the query
      // order.
      ArrayList measureList = new ArrayList() ;
      measureList.add( new Double( outputStatus ) ) ;
      measureList.add( new Double( batteryCapacity ) ) ;
      measureList.add( new Double( inputVoltage ) ) ;
      
      measureList.add( new Double( inputFrequency ) ) ;
      measureList.add( new Double( outputVoltage ) ) ;
      measureList.add( new Double( loadStatus ) ) ;
      
      measureList.add( new Double( sensorState ) ) ;
      measureList.add( new Double( lineVoltage ) ) ;
      measureList.add( new Double( lineFrequency ) ) ;
      
      measureList.add( new Double( loadState ) ) ;
      measureList.add( new Double( alarmState ) ) ;
      measureList.add( new Double( currentVoltage ) ) ;
      
      measureList.add( new Double( currentFrequency ) ) ;

      addNewMeasure( measureList ) ;
    } catch ( Exception exc ) {
      exc.printStackTrace() ;
    }
  }

}
