/*
 * Runs one JMX read on its own daemon thread, which the constructor starts, so callers only poll
 * isDone and then read getStatusCode, isStatus and getResult. run casts the supplied test object
 * to JVMInstrumentation, connects with connectToJVM, and picks the pull method by matching the
 * entity string against test names. statusCode becomes 100 with status true after a successful
 * connect, 50 when the connect returns false, and -100 when anything throws. closeJVMConn runs in
 * the finally block in every case, and closeJVMconnectionWhenInterrupt lets a polling caller close
 * the connection when it stops waiting.
 */
import java.util.Hashtable;

public class JvmHelperThread extends Thread
{
   private String entity;
   /**
    * run replaces this with an empty table before connecting, so an entity that matches no name
    * still yields an empty table with statusCode 100.
    */
   private Hashtable result;
   /**
    * Set true on every path through run except a null entity, in which case callers keep polling
    * until their own timeout.
    */
   private boolean done           = false;
   private boolean status         = false;
   private int statusCode         = 0;
   private String urlStr          = null;
   private String userName        = null;
   private String password        = null;
   private Object testObject      = null;
   /**
    * Set only by the six-argument constructor and used only for the memory-leak dump analysis;
    * otherwise it stays 0.0.
    */
   private double leakPercentageLimit;
   /**
    * Recorded before connectToJVM for JmxConnectorTest, so BEGIN and END span the connection
    * attempt.
    */
   private long startTime       = -1;
   /**
    * jvmPID and isIBM are filled only for JvmMemoryDetailsTest; for other entities the getters
    * return null and false.
    */
   private String jvmPID          = null;
   private boolean isIBM          = false;
   
   public JvmHelperThread( String entity, Object obj, String urlStr, String userName, String password )
   {
      this.entity           = entity;
      testObject            = obj;
      this.urlStr           = urlStr;
      this.userName         = userName;
      this.password         = password;
      setName( new StringBuffer("JvmHelperThread-" ).append(entity).toString());
      setDaemon(true);
      start();
   }
   /**
     * A constructor overload that also takes the leak percentage limit used for JvmMemoryLeakTest.
     */ 
   public JvmHelperThread( String entity, Object obj, String urlStr, String userName, String password, double perLimit )
   {
      this.entity           = entity;
      testObject            = obj;
      this.urlStr           = urlStr;
      this.userName         = userName;
      this.password         = password;
      leakPercentageLimit   = perLimit;
      setDaemon(true);
      setName( new StringBuffer("JvmHelperThread-" ).append(entity).toString());
      start();
   }    
   public Hashtable getResult()
   {
      return result;
   }
   public boolean isDone()
   {
      return done;
   }
   public boolean isStatus()
   {
      return status;
   }
   public int getStatusCode()
   {
      return statusCode;
   }
   public void run()
   {
      if( entity == null )
         return;
      result = new Hashtable();
      
      JVMInstrumentation ldmAttributesObject = (JVMInstrumentation) testObject;
      try 
      {
         if(entity.equals("JmxConnectorTest" )) 
         {
            startTime = System.currentTimeMillis();
         }
         if( ldmAttributesObject.connectToJVM( urlStr, userName, password ) )
         {          
             if( entity.equals( "JvmUptimeTest" ) )
             {
                result = ldmAttributesObject.pullUptimeStatistics( "jmx", 0L );
             }
             else if(entity.equals("JvmClassInfoTest")) 
             {
               result = ldmAttributesObject.pullClassLoadingStatistics();
             } 
             else if(entity.equals("JvmCpuTest")) 
             {
                result = ldmAttributesObject.pullResourcesStatistics();
             }
             else if(entity.equals("JvmThreadTest")) 
             {
               result = ldmAttributesObject.pullThreadStatistics();
             } 
             else if(entity.equals("JvmGCDetailsTest")) 
             {
               result = ldmAttributesObject.pullGCStatistics();
             }
             else if(entity.equals("JvmMemoryDetailsTest")) 
             {
               result = ldmAttributesObject.pullMemoryStatistics();
               jvmPID = ldmAttributesObject.getPID();
               isIBM  = ldmAttributesObject.isIBMJvmRunning();
             }
             else if(entity.equals("JvmMemPoolGCTest")) 
             {
               result = ldmAttributesObject.pullFullGCStatistics();
             } 
             else if(entity.equals("JmxConnectorTest")) 
             {
               long endTime = System.currentTimeMillis();
               String pid   = ldmAttributesObject.getPID();
               // The JmxConnectorTest table gets PID, BEGIN and END only when a PID comes back;
               // otherwise it stays empty even though statusCode becomes 100.
               if(pid != null) 
               {
                  result.put("PID", pid);
                  result.put("BEGIN", new Long(startTime));
                  result.put("END", new Long(endTime));
               }
             }
             else if(entity.equals("JvmFileDescriptorTest")) 
             {
               result = ldmAttributesObject.pullFileDescriptorStatistics();
             }
             else if( entity.equals( "JvmConfigInfo_cf" ) )
             {
                result = ldmAttributesObject.pullJvmInfoStatistics();
             }
             else if( entity.equals( "JvmMemoryPools_cf" ) )
             {
                result = ldmAttributesObject.pullMemoryPoolStatistics( false );
             }
             else if( entity.equals( "JvmMemoryLeakTest" ) )
             {
                JvmMemoryLeakTest memLeak_testObj = (JvmMemoryLeakTest) testObject;
                long tStamp = System.currentTimeMillis();
                String target_dumpFile_name = "";
          //prepare the target dump file name with an appropriate base directory
          if ( ldmAttributesObject.targetJVMOsName.startsWith( "win" ) )
                {
                   target_dumpFile_name = EgInstallInfo.getInstallDir( ) + "\\agent\\logs\\" + ldmAttributesObject.targetHost + "_" + ldmAttributesObject.portNo  + "_" +  tStamp + ".hprof";
                }
                else
                {
                   target_dumpFile_name = EgInstallInfo.getInstallDir( ) + "/agent/logs/" + ldmAttributesObject.targetHost + "_" + ldmAttributesObject.portNo  + "_" +  tStamp + ".hprof";
                }
                result         = memLeak_testObj.topObjectsByRetainedSize( target_dumpFile_name, true, 20, leakPercentageLimit );
             }
             done       = true;
             status     = true;
             statusCode = 100;
         }
         else
         {
            done       = true;
            status     = false;
            statusCode = 50;
         }
      }
      catch( Exception e )
      {         
         done       = true;
         status     = false;
         statusCode = -100;
         System.out.println( e.toString() + " in " + entity + " JMX mode..." );
      }
      finally 
      {
         ldmAttributesObject.closeJVMConn();
      }
   }
   
   /**
    * Exceptions from closeJVMConn are swallowed so that a caller that has timed out always
    * continues; the worker's own finally block also calls closeJVMConn.
    */
   public void closeJVMconnectionWhenInterrupt() 
   {
      if(testObject != null) 
      {
         try 
         {
            JVMInstrumentation ldmobj = (JVMInstrumentation) testObject;
            ldmobj.closeJVMConn();
         } 
         catch( Exception e ) 
         {
            
         }
      }
   }
   /**
     * Returns a flag telling whether the target JVM is an IBM JVM
     */ 
   public boolean isIBMJVM()
   {
      return isIBM;
   }
   /**
     * Returns the PID of the target JVM running 
     */ 
   public String getPID()
   {
      return jvmPID;
   }
}
