/*
 * Reports garbage-collection measures per collector, giving each group its own value list through
 * addNewMeasure(name, values). In JMX mode a JvmHelperThread calls pullGCStatistics, and each
 * value in its table is a "#"-separated string whose first token names the group and whose other
 * tokens become doubles. In SNMP mode two table walks give the collector names, cumulative counts
 * and cumulative times. Each run then reports the change since the previous run as a count, the
 * time divided by 1000, and a percentage of JVM uptime. The previous readings are carried between
 * runs as one string through getPreviousValue and setCurrentValue.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class JvmGCDetailsTest extends JVMInstrumentation
{
   private static String upTimeOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.4.11";
   private static String gcSnmpOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.2";
   public JvmGCDetailsTest( String[] argsTable )
   {
      super( argsTable );
      // Three matches the values the SNMP path adds for each collector: count change, time and
      // percentage.
      setMeasureCount( 3 );
   }
   
   public void computeMeasures( Hashtable params )
   {
      //means not snmp then go for jmx
      if( !isSnmp ) // JMX MODE
      {
         Hashtable result = null;
         JvmHelperThread jmxworker = new JvmHelperThread( entity, this, urlStr, userName, password );
         long intervalTime       = 0;
         long leftouttime        = timeout;	    
         long SLEEP_PERIOD       = 250;
         int interruptionCount   = 0;
         int statusCode          = 0;
         long starttime          = System.currentTimeMillis();
         boolean status          = false;          
         
         // Sleeps 250 ms between polls, re-reads the wall clock every fifth poll, and shortens the
         // last sleep to the time left, closing the connection once timeout is reached.
         while( true )
         {
            suspendForPeriod(SLEEP_PERIOD);
            if( jmxworker.isDone() == true ) 
            {
               statusCode = jmxworker.getStatusCode();
               status     = jmxworker.isStatus();
               result     = jmxworker.getResult();       
               break;
            }
            interruptionCount++;
            if( interruptionCount >= 5) 
            {
               interruptionCount = 0;
               intervalTime      = System.currentTimeMillis() - starttime;
            } 
            else 
            {
               intervalTime += SLEEP_PERIOD;
            }
            if (intervalTime >= timeout) 
            {
               jmxworker.closeJVMconnectionWhenInterrupt();
               break;
            }
            if (SLEEP_PERIOD <= 0) 
            {
               jmxworker.closeJVMconnectionWhenInterrupt();
               break;
            }
            leftouttime = timeout - intervalTime;
            if (leftouttime < SLEEP_PERIOD) 
            {
               SLEEP_PERIOD = leftouttime;
            }
         }
         
         if( statusCode == 100 && status ) 
         {
            try 
            {
               if( result != null && result.size() > 0 ) 
               {
                  Enumeration returnKeySet = result.keys();
                  while( returnKeySet.hasMoreElements() ) 
                  {
                     ArrayList measures = new ArrayList();
                     String key      = (String) returnKeySet.nextElement();
                     String holdvalue = (String) result.get(key);
                     String groupName = "";
                     // For example, "young#12#340" gives group "young" with measures 12.0 and
                     // 340.0; a non-numeric token throws, and the catch below stops all remaining
                     // groups.
                     StringTokenizer stk = new StringTokenizer(holdvalue, "#");
                     if( stk.hasMoreTokens() ) 
                     {
                        groupName = stk.nextToken();
                     }
                     while( stk.hasMoreTokens() ) 
                     {
                        double valueInBytes = Double.parseDouble( stk.nextToken() );
                        measures.add( new Double( valueInBytes ) );
                     }                     
                     addNewMeasure( groupName, measures );
                  }
               }
            }
            catch( Exception e ) 
            {
               System.out.println( e.toString() + " in " + entity + " JMX mode..." );
            }
         }
      }
      else //SNMP MODE
      {
         try
         {
            ArrayList                measures            = new ArrayList();
            ArrayList                cunts               = new ArrayList();
            ArrayList                tym                 = new ArrayList();			
            StringBuffer             concatenatenewValue = new StringBuffer();
            long                     jvmstarttime        = 0;
            long                     upTimeInMS          = 0;
            long                     oldjvmUpTime        = 0;
            String                   readoldValue        = null;
            int                      cnt                 = 0 ;
            // This walk gives the collector names: rows whose left side starts with "2." are kept
            // in walk order, except those starting with "2.1".
            if( runSnmpCmdForOid( new StringBuffer( gcSnmpOID ).append( ".100.1" ).toString() ) )
            {
               for(int i=0; i<lhs.length; i++ )
               {
                  if( lhs[i].startsWith( "2.1" ) ) {} 
                  else if( lhs[i].startsWith( "2." ) )
                  {
                     measures.add( getRHS(i) );
                  }
               }
            }
            // This walk gives each collector's cumulative count under "2." and its cumulative time
            // under "3."; the loop below matches them to names by position, so a shorter list
            // makes get(c) throw and ends the run in the catch.
            if( runSnmpCmdForOid( new StringBuffer( gcSnmpOID ).append( ".101.1" ).toString() ) )
            {
               for(int i=0; i<lhs.length; i++ )
               {
                  if( lhs[i].startsWith( "2." ) )
                     cunts.add( getRHS(i) );
		               else if( lhs[i].startsWith( "3." ) ) 
                     tym.add( getRHS(i) );
               }
            }
            // The stored value looks like uptime#name|time:count~name|time:count; only the part
            // before "#" is read here, and the per-collector part is parsed inside the loop.
            readoldValue = getPreviousValue();
            if (readoldValue != null && readoldValue.length() > 0) 
            {
               try 
               {
                  if (readoldValue.indexOf("#") > -1) 
                  {
                     oldjvmUpTime = Long.parseLong(readoldValue.substring(0, readoldValue.indexOf("#")).trim());
                  }
               } 
               catch(Exception ex) 
               {
                  ex.printStackTrace();
               }
            }
            // getJVMRunTime returns -1 on a failed read; zeroing the old uptime then gives a
            // negative interval, which sets every percentage to 0. A current uptime below the
            // stored one is taken as the whole interval.
            jvmstarttime = getJVMRunTime();
            if(jvmstarttime<0) 
               oldjvmUpTime=0L;
            if(jvmstarttime<oldjvmUpTime)
               upTimeInMS = jvmstarttime;
            else 
               upTimeInMS = (jvmstarttime-oldjvmUpTime);
            // The new stored value starts with the current uptime; each collector then appends
            // name|time:count, the first one after "#" and later ones after "~".
            concatenatenewValue.append(jvmstarttime);
            String st = "";
            for( int c=0; c<measures.size(); c++ ) 
            {
               ArrayList measureValues       = new ArrayList();
               String key                    = (String) measures.get(c);
               long gcTime                   = Long.parseLong((String)tym.get(c));
               long noofGC                   = Long.parseLong((String)cunts.get(c));
               long timeDiff                 = 0;
               double timediff               = 0;
			            double percentageOfTime       = 0;
			            long oldGCTime                = 0;
			            long oldNoOfGC                = 0;
               long countDiff                = 0;
               if(cnt!=0) 
                  concatenatenewValue.append("~");
               // Looks up this collector's name in the stored list to get its previous time and
               // count; a missing entry leaves both at zero, so the full cumulative values are
               // reported as the change.
               if((readoldValue != null) && (readoldValue.length()>0)) 
               {
                  try 
                  {
                     if(readoldValue.indexOf("#") > -1)
                     {
                        st = readoldValue.substring(readoldValue.indexOf("#") + 1);
                        if(st != null && st.length() > 0) 
                        {
                           StringTokenizer lk = new StringTokenizer(st, "~");
                           while(lk != null && lk.hasMoreTokens()) 
                           {
                              String kst = lk.nextToken();
                              if(kst.substring(0, kst.indexOf("|")).equals(key)) 
                              {
                                 StringTokenizer sbb = new StringTokenizer(kst, ":");
                                 String test1 = sbb.nextToken();
                                 oldGCTime = Long.parseLong(test1.substring(test1.indexOf("|")+1));
                                 oldNoOfGC = Long.parseLong(sbb.nextToken());
                              }
                           }
                        }
                     }
                  } 
                  catch(Exception e) 
                  {
                     e.printStackTrace();
                  }
               }				
               // Example: times of 5000 now and 3000 before, with 100000 of uptime elapsed, give
               // timeDiff 2000, a time measure of 2.0 and a percentage of 2.0; counts of 15 and 10
               // give a count change of 5.
               if(gcTime < oldGCTime) 
                  timeDiff = gcTime;				
               else 
               {
                  timeDiff = gcTime-oldGCTime;
                  if( timeDiff  > 0  ) 
                  {
                     timediff = timeDiff/1000D;
                  }
                  else 
                     timediff = timeDiff;
               }				
               
               if( upTimeInMS > 0 ) 
               {
                  percentageOfTime = ( timeDiff/(double)upTimeInMS ) * 100D;
               }
               else 
                  percentageOfTime = 0;
               if( percentageOfTime > 100 )
               {
                  percentageOfTime = 100;
               }	
               if( oldNoOfGC > noofGC ) 
                  countDiff = noofGC;				
               else 
                  countDiff = ( noofGC - oldNoOfGC  );               
               if(concatenatenewValue != null && concatenatenewValue.length() > 0) 
               {
                  if( cnt != 0 ) 
                  {
                     concatenatenewValue.append("" + key + "|" + gcTime + ":" + noofGC);
                  }
                  else 
                     concatenatenewValue.append("#" + key + "|" + gcTime + ":" + noofGC);
               }
               cnt = 1;
					
               // Called on every pass with the growing string, so the last call stores the
               // readings for all collectors.
               setCurrentValue( concatenatenewValue.toString() );
               measureValues.add( new Double( countDiff ) );
               measureValues.add( new Double( timediff ) );
               measureValues.add( new Double( percentageOfTime ) );
               addNewMeasure( key, measureValues );
            }
         }
         catch( Exception e ) 
         {
            System.out.println( e.toString() + " in " + entity + " SNMP mode..." );
         }
      }      
   }
   /**
    * Returns the first value of the uptime read as a long, or -1 when the read fails.
    */
   private long getJVMRunTime() 
   {
      if( runSnmpCmdForOid( upTimeOID ) )
      {
         return Long.parseLong( getRHS( 0 ) );
      } 
      return -1;
   }
}
