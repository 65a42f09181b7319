import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Counts TCP connections per netstat state for the "targetAppPorts" filters; each filter yields
 * one measure row of nine values keyed by its info part.
 */
public class TcpPortTest extends RunNetstat {

   private Double firstValue;
   private Double secondValue = null;
   private String str_Ip = null;
   private String str_Port = null;
   private String str_RIp = null;
   private String str_RP = null;
   private String str_info = null;
   private double i_syn_sent = 0.0;
   private double i_syn_received = 0.0;
   private double i_established = 0.0;
   private double i_close_wait = 0.0;
   private double i_fin_wait_1 = 0.0;
   private double i_fin_wait_2 = 0.0;
   private double i_time_wait = 0.0;
   private double i_sendq = 0.0;
   private double i_reciveq = 0.0;
   private String info = null;
   private String str_cmd = null;
   private double send = 0.0;
   private double rcv = 0.0;

   private String argsSeparator = ",";


   public TcpPortTest(String[] argArr) {
      super(argArr);
      setMeasureCount(9);
      this.real_sid = getValueForParam("info");

   }

   /**
    * netstat must run first, since filtering indexes into the per-connection lists that it fills.
    */
   public void computeMeasures(Hashtable argHash) {
      this.runNetstat();
      this.filter(argHash);

   }

   //Method to filter and remove the unwanted Ip,Port and State
   public void filter(Hashtable argHash) {
      String tmpStr = null;
      ArrayList retArrList = null;
      Boolean varBool = null;
      Integer varInt = null;
      ArrayList tmpArrList = null;


      // Filters are comma separated; a missing parameter adds no measures at all.
      String argArr = (String) argHash.get("targetAppPorts");

      if (argArr != null) {
         StringTokenizer st = new StringTokenizer(argArr, this.argsSeparator);

         int count = 0;
         while (st.hasMoreTokens()) {

            tmpStr = st.nextToken();
            parsePorts(tmpStr);

         }

      }
   }

   // method to parse Ip's and Ports and state
   public void parsePorts(String argStr) {
      // One flag per local connection, false meaning kept; the list stays empty when there are no
      // local IPs, and then every count below is zero.
      ArrayList retArrList = new ArrayList();
      if (this.al_localIps != null && this.al_localIps.size() > 0) {
         int size = this.al_localIps.size();
         for (int i = 0; i < size; i++) {
            retArrList.add(new Boolean(false));
         }
      }


      // If the filter fails to parse, the flags stay all false, so every connection counts toward
      // the row named by the previous str_info.
      if (split(argStr)) {
         // "*" skips a field, so "x:*:*@*:*" counts every connection; each filter after that only
         // narrows the set further.
         if (!this.str_Ip.equals("*")) {
            retArrList = this.removeUnwanted(this.al_localIps, retArrList, this.str_Ip);	                                     // al_localIps is the ArrayList which contains the Local Ip's
         }

         if (!this.str_Port.equals("*")) {
            retArrList = this.removeUnwanted(this.al_localPorts, retArrList, this.str_Port);  	// al_localPorts is the Array list which contains all local Ports
         }

         if (!this.str_RIp.equals("*")) {
            retArrList = this.removeUnwanted(this.al_remoteIps, retArrList, this.str_RIp);	    // al_remoteIps is the ArrayList which contains all the remote Ip's
         }

         if (!this.str_RP.equals("*")) {
            retArrList = this.removeUnwanted(this.al_remotePorts, retArrList, this.str_RP);     // al_remotePorts in the ArrayList which contains all the remote Ports
         }
      }
      this.populateMeasures(retArrList, this.str_info);

   }


   //method to remove the Unwanted Ip's,Port's and State
   private ArrayList removeUnwanted(ArrayList srcArrList, ArrayList retArrList, String tmpInfo) {
      String tmpStr = null;
      try {
         if (retArrList != null && retArrList.size() > 0 && srcArrList != null && srcArrList.size() > 0) {
            int size = retArrList.size();

            // Compare each Ip or Port with the wildcard and mark the entries in
            // retArrList that don't match it as removed (true)
            for (int i = 0; i < size; i++) {
               // Entries already marked removed are not tested again, so the filters combine as
               // AND.
               if (!((Boolean) retArrList.get(i)).booleanValue()) {
                  tmpStr = (String) srcArrList.get(i);
                  if (!isMatch(tmpStr, tmpInfo)) {
                     retArrList.set(i, new Boolean(true));
                  }
               }
            }
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      return retArrList;
   }


   //  parsing a string of the form "info:localIp:localPort@remoteIp:remotePort" and storing its parts
   public boolean split(String argStr) {

      try {
         int index = argStr.indexOf(":");
         this.str_info = argStr.substring(0, index);    // gets the info part before the first ':'

         argStr = argStr.substring(index + 1);      // gets the rest of the string after the info
         index = argStr.indexOf(":");
         this.str_Ip = argStr.substring(0, index);   // gets the Ip  from the above mentioned string

         int index1 = argStr.indexOf("@");
         this.str_Port = argStr.substring(index + 1, index1);  // gets the Port number from the above mentioned string

         // Searches from the '@' so the colon between the local IP and the local port is not
         // picked up again.
         index = argStr.indexOf(":", index1);
         this.str_RIp = argStr.substring(index1 + 1, index);    // gets the Remote Ip from the above mentioned string

         this.str_RP = argStr.substring(index + 1);                 // gets the port from the above mentioned string

         return true;

      }
      catch (Exception e) {
         System.out.println("Caught in split : " + e);
         e.printStackTrace();
      }

      return false;
   }


   // populating the values in the ArrayList for outputing.
   public void populateMeasures(ArrayList retArr, String info) {
      i_syn_sent = 0.0;
      i_syn_received = 0.0;
      i_established = 0.0;
      i_close_wait = 0.0;
      i_fin_wait_1 = 0.0;
      i_fin_wait_2 = 0.0;
      i_time_wait = 0.0;
      i_sendq = 0.0;
      i_reciveq = 0.0;
      send = 0.0;
      rcv = 0.0;
      // State names come from the language table, so matching follows the netstat output of the
      // agent's locale.
      String syn_sent = EgLangInfo.getAgentCommandSearch("netstat", "syn_sent");
      String syn_received = EgLangInfo.getAgentCommandSearch("netstat", "syn_received");
      String established = EgLangInfo.getAgentCommandSearch("netstat", "established");
      String close_wait = EgLangInfo.getAgentCommandSearch("netstat", "close_wait");
      String fin_wait_1 = EgLangInfo.getAgentCommandSearch("netstat", "fin_wait_1");
      String fin_wait_1a = EgLangInfo.getAgentCommandSearch("netstat", "fin_wait1");
      String fin_wait_2 = EgLangInfo.getAgentCommandSearch("netstat", "fin_wait_2");
      String fin_wait_2a = EgLangInfo.getAgentCommandSearch("netstat", "fin_wait2");
      String time_wait = EgLangInfo.getAgentCommandSearch("netstat", "time_wait");
      // A null or empty list still produces a row of zeros.
      if (retArr != null && retArr.size() > 0) {
         int size = retArr.size();

         for (int i = 0; i < size; i++) {

            if (!((Boolean) retArr.get(i)).booleanValue()) {
               String tmpState = (String) this.al_state_local.get(i);      // gets the state from the already filled arrayList al_state_local

               if (tmpState.equalsIgnoreCase(syn_sent)) {
                  i_syn_sent = i_syn_sent + 1;
               }
               else if (tmpState.equalsIgnoreCase(syn_received)) {
                  i_syn_received = i_syn_received + 1;
               }
               else if (tmpState.equalsIgnoreCase(established)) {
                  i_established = i_established + 1;
               }
               else if (tmpState.equalsIgnoreCase(close_wait)) {
                  i_close_wait = i_close_wait + 1;
               }
               else if (tmpState.equalsIgnoreCase(fin_wait_1) || tmpState.equalsIgnoreCase(fin_wait_1a)) {
                  i_fin_wait_1 = i_fin_wait_1 + 1;
               }

               else if (tmpState.equalsIgnoreCase(fin_wait_2) || tmpState.equalsIgnoreCase(fin_wait_2a)) {
                  i_fin_wait_2 = i_fin_wait_2 + 1;
               }

               else if (tmpState.equalsIgnoreCase(time_wait)) {
                  i_time_wait = i_time_wait + 1;
               }

               // Queue sizes are summed over every kept connection, whatever its state, including
               // states not counted above; a non-numeric entry throws out of this method.
               double sendVal = Double.parseDouble((String) this.al_sendQ.get(i));
               double rcvVal = Double.parseDouble((String) this.al_receiveQ.get(i));
               send = send + sendVal;
               rcv = rcv + rcvVal;

            }
         }


      }

      ArrayList outArr = new ArrayList();
      outArr.add(new Double(i_syn_sent));
      outArr.add(new Double(i_syn_received));
      outArr.add(new Double(i_established));
      outArr.add(new Double(i_close_wait));
      outArr.add(new Double(i_fin_wait_1));
      outArr.add(new Double(i_fin_wait_2));
      outArr.add(new Double(i_time_wait));
      // On Windows the two queue measures are always reported as 0.
      if (!this.isWindows) {
         outArr.add(new Double(send));
         outArr.add(new Double(rcv));
      }
      else {
         outArr.add(new Double(0.0));
         outArr.add(new Double(0.0));
      }

      this.addNewMeasure(this.str_info, outArr);
   }
}
