/*
 * Reads one license and capacity record for this test's reportingName from licensesHash after
 * collectMetrics, and reports it as one list of 46 display strings. Each field is read by a fixed
 * position. Null or empty string fields become "-". Three Long fields become text: memory in use
 * and CPU license count show their number when zero or more, and surge protection shows
 * "Unlimited" for zero. A missing record, one with fewer than 46 entries, or any exception sets
 * configError and no list is reported. main runs the test once with the command-line arguments and
 * an empty request table.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsLicTest_cf extends CtxNsConfigTestBase { 

   public CtxNsLicTest_cf(String[] args) {
       super(args); 
       setMeasureCount(measureCount);
       setConfigInfoTestFlag(false);
    } 
     
  
  /**
   * Each call builds the whole record again; nothing is kept between calls, so there are no
   * baselines or differences here.
   */
  public void computeMeasures(Hashtable requestParams) {
    
       
      try {
          
          // collectMetrics runs before licensesHash is read.
          collectMetrics();


  	// A missing reportingName key leaves methodValList null, which the check below turns into
  	// configError.
  	ArrayList methodValList = null;
        if (licensesHash!=null && licensesHash.containsKey(reportingName))
           methodValList = (ArrayList )licensesHash.get(reportingName);

        // All 46 positions (0 to 45) are read below, so a shorter list is treated as a
        // configuration error instead of failing on an index.
        if(methodValList==null || methodValList.size() < 46) {
            configError = true;
            return;
        
        }

        // Positions 1, 10 and 11 must hold Long values and the rest String; a value of another
        // type throws in the cast, which the catch turns into configError.
        String Mem_usage=(String)methodValList.get(0);
        Long Mem_Usage_KB=(Long)methodValList.get(1);
        String Mem_KB = (String) methodValList.get(2);
        String Cur_Usage = (String) methodValList.get(3);
        String Licensetype = (String) methodValList.get(4);
        String Support_type = (String) methodValList.get(5);
    
        String ALoadBalance= (String) methodValList.get(6);
        String al_rate = (String) methodValList.get(7);
        String Ciphers = (String) methodValList.get(8);
        String ACPU_cnt = (String) methodValList.get(9);
        Long ACPU_Lic = (Long) methodValList.get(10);
        Long Surge_protection = (Long) methodValList.get(11);
        String Surge_protect_limit = (String) methodValList.get(12);
     
        String ssl      = (String) methodValList.get(13);
        String ssl_limit_throughput= (String) methodValList.get(14);
        String ssl_base_throughput = (String) methodValList.get(15);
        String ssl_vpns = (String) methodValList.get(16);
        String ssl_vpns_limit = (String) methodValList.get(17);
    
        String ah       = (String)methodValList.get(18);
        String aptl         = (String) methodValList.get(19);
        String aptl_limit = (String)methodValList.get(20);
        String dstc         = (String) methodValList.get(21);
        String dstc_limit = (String) methodValList.get(22);
        String ext_bypass  = (String) methodValList.get(23);
        String integrated_cache = (String) methodValList.get(24);
        String balance_new = (String) methodValList.get(25);
        String gslb        = (String) methodValList.get(26);
        String ns_peconnsvr = (String) methodValList.get(27);
        String surge_protect = (String) methodValList.get(28);
    
        String isis=  (String) methodValList.get(29);
        String web_interface = (String) methodValList.get(30);
        String content_switching= (String) methodValList.get(31);
        String pe_conn_limit = (String) methodValList.get(32);
        String ssl_vpns_users = (String) methodValList.get(33);
        String ssl_vpns_users_limit = (String) methodValList.get(34);
    
        String ssl_vpns_throughput = (String) methodValList.get(35);
        String ssl_vpns_flex = (String) methodValList.get(36);
        String ns_lb_limit_throughput = (String) methodValList.get(37);
        String ssl_vpn_limit_throughput = (String) methodValList.get(38);
        String cnt_switching_limit_throughput= (String) methodValList.get(39);
        String gslb_vsvrs= (String) methodValList.get(40);
    
        String Netscaler_version= (String) methodValList.get(41);
        String perc_regex_capacity = (String) methodValList.get(42);
        String product_family = (String) methodValList.get(43);

        String license_binding_type = (String) methodValList.get(44);

        String ssl_base_throughput_used = (String) methodValList.get(45);

        // missing values are shown as "-"
        Mem_usage = (Mem_usage == null || Mem_usage.length()<=0)? "-" : Mem_usage  ;
          
        String Mem_in_use = "-";
      
        // Null becomes -5 so it falls through to "-"; e.g. 2048 becomes "2048", and a negative
        // value also shows "-".
        long mem_in_use = (Mem_Usage_KB==null)? -5 : Mem_Usage_KB.longValue() ;
        if(mem_in_use>=0) {
            Mem_in_use = mem_in_use+"";
        } 
        Mem_KB = (Mem_KB == null || Mem_KB.length()<=0)? "-" : Mem_KB  ;
        Cur_Usage = (Cur_Usage == null || Cur_Usage.length()<=0)? "-" : Cur_Usage  ;    
        Licensetype = (Licensetype == null || Licensetype.length()<=0)? "-" : Licensetype  ;    
        Support_type = (Support_type == null || Support_type.length()<=0)? "-" : Support_type  ;    
        ALoadBalance = (ALoadBalance == null || ALoadBalance.length()<=0)? "-" : ALoadBalance  ;
        al_rate = (al_rate == null || al_rate.length()<=0)? "-" : al_rate  ;
        Ciphers = (Ciphers == null || Ciphers.length()<=0)? "-" : Ciphers  ;
        ACPU_cnt = (ACPU_cnt == null || ACPU_cnt.length()<=0)? "-" : ACPU_cnt  ;

        String ACPU_Lic_D = "-";
        // Same rule as memory in use: null or negative shows "-", otherwise the number as text.
        long acpu_lic = (ACPU_Lic==null)? -5 : ACPU_Lic.longValue() ;  
        if(acpu_lic >= 0) {
             ACPU_Lic_D = acpu_lic +""; 
        }

        String Surge_protection_D = "-"; 
        // Zero shows "Unlimited", a positive value its number, e.g. 500 gives "500", and null or
        // negative shows "-".
        long surge_protection = (Surge_protection==null)? -5 : Surge_protection.longValue() ;  
        if(surge_protection == 0) {
            Surge_protection_D = "Unlimited";
        } else if(surge_protection > 0){
            Surge_protection_D = surge_protection +"";
        } 

        Surge_protect_limit = (Surge_protect_limit == null || Surge_protect_limit.length()<=0)? "-" : Surge_protect_limit;
        ssl      = (ssl == null || ssl.length()<=0)? "-" : ssl  ;
        ssl_limit_throughput   = (ssl_limit_throughput == null || ssl_limit_throughput.length()<=0)? "-" : ssl_limit_throughput;
        ssl_base_throughput = (ssl_base_throughput == null || ssl_base_throughput.length()<=0)? "-" : ssl_base_throughput;
        ssl_vpns = (ssl_vpns == null || ssl_vpns.length()<=0)? "-" : ssl_vpns;
        ssl_vpns_limit = (ssl_vpns_limit == null || ssl_vpns_limit.length()<=0)? "-" : ssl_vpns_limit;
        ah       = (ah == null || ah.length()<=0)? "-" : ah  ;
        aptl        = (aptl == null || aptl.length()<=0)? "-" : aptl;
        aptl_limit  = (aptl_limit == null || aptl_limit.length()<=0)? "-" : aptl_limit;
        dstc        = (dstc == null || dstc.length()<=0)? "-" : dstc;
        dstc_limit  = (dstc_limit == null || dstc_limit.length()<=0)? "-" : dstc_limit;
        ext_bypass  = (ext_bypass == null || ext_bypass.length()<=0)? "-" : ext_bypass;
        integrated_cache      = (integrated_cache == null || integrated_cache.length()<=0)? "-" : integrated_cache  ;
        balance_new       = (balance_new == null || balance_new.length()<=0)? "-" : balance_new  ;         
        gslb     = (gslb == null || gslb.length()<=0)? "-" : gslb  ;
        ns_peconnsvr  = (ns_peconnsvr == null || ns_peconnsvr.length()<=0)? "-" : ns_peconnsvr  ;
        surge_protect   = (surge_protect == null || surge_protect.length()<=0)? "-" : surge_protect  ;
        isis        = (isis == null || isis.length()<=0)? "-" : isis  ;
        web_interface = (web_interface == null || web_interface.length()<=0)? "-" : web_interface;
        content_switching = (content_switching == null || content_switching.length()<=0)? "-" : content_switching;
        pe_conn_limit = (pe_conn_limit == null || pe_conn_limit.length()<=0)? "-" : pe_conn_limit;
        ssl_vpns_users      = (ssl_vpns_users == null || ssl_vpns_users.length()<=0)? "-" : ssl_vpns_users;
        ssl_vpns_users_limit = (ssl_vpns_users_limit == null || ssl_vpns_users_limit.length()<=0)? "-" : ssl_vpns_users_limit; 
        ssl_vpns_throughput   = (ssl_vpns_throughput == null || ssl_vpns_throughput.length()<=0)? "-" : ssl_vpns_throughput;
        ssl_vpns_flex       = (ssl_vpns_flex == null || ssl_vpns_flex.length()<=0)? "-" : ssl_vpns_flex;
        ns_lb_limit_throughput = (ns_lb_limit_throughput == null || ns_lb_limit_throughput.length()<=0)? "-" : ns_lb_limit_throughput;
        ssl_vpn_limit_throughput = (ssl_vpn_limit_throughput == null || ssl_vpn_limit_throughput.length()<=0)? "-" : ssl_vpn_limit_throughput;
        cnt_switching_limit_throughput = (cnt_switching_limit_throughput == null || cnt_switching_limit_throughput.length()<=0)? "-" : cnt_switching_limit_throughput;
        gslb_vsvrs   = (gslb_vsvrs == null || gslb_vsvrs.length()<=0)? "-" : gslb_vsvrs;
        Netscaler_version = (Netscaler_version == null || Netscaler_version.length()<=0)? "-" : Netscaler_version;
        perc_regex_capacity = (perc_regex_capacity == null || perc_regex_capacity.length()<=0)? "-" : perc_regex_capacity;
        product_family     = (product_family == null || product_family.length()<=0)? "-" : product_family;
        license_binding_type     = (license_binding_type == null || license_binding_type.length()<=0)? "-": license_binding_type;
        ssl_base_throughput_used   =  (ssl_base_throughput_used == null || ssl_base_throughput_used.length()<=0)? "-" : ssl_base_throughput_used;
        
       // Output order matches input positions 0 to 45, with the three Long fields replaced by
       // their text at positions 1, 10 and 11, so the list always holds 46 strings.
       ArrayList newList = new ArrayList();
       newList.add(Mem_usage);
       newList.add(Mem_in_use);
       newList.add(Mem_KB);
       newList.add(Cur_Usage);
       newList.add(Licensetype);
       newList.add(Support_type);
       newList.add(ALoadBalance);
       newList.add(al_rate);
       newList.add(Ciphers);
       newList.add(ACPU_cnt);
       newList.add(ACPU_Lic_D);
       newList.add(Surge_protection_D);
       newList.add(Surge_protect_limit);
       newList.add(ssl);
       newList.add(ssl_limit_throughput);
       newList.add(ssl_base_throughput);
       newList.add(ssl_vpns);
       newList.add(ssl_vpns_limit);
       newList.add(ah);
       newList.add(aptl);
       newList.add(aptl_limit);
       newList.add(dstc);
       newList.add(dstc_limit);
       newList.add(ext_bypass);
       newList.add(integrated_cache);
       newList.add(balance_new);
       newList.add(gslb);
       newList.add(ns_peconnsvr);
       newList.add(surge_protect);
       newList.add(isis);
       newList.add(web_interface);
       newList.add(content_switching);
       newList.add(pe_conn_limit);
       newList.add(ssl_vpns_users);
       newList.add(ssl_vpns_users_limit);
       newList.add(ssl_vpns_throughput);
       newList.add(ssl_vpns_flex);
       newList.add(ns_lb_limit_throughput);
       newList.add(ssl_vpn_limit_throughput);
       newList.add(cnt_switching_limit_throughput);
       newList.add(gslb_vsvrs);
       newList.add(Netscaler_version);
       newList.add(perc_regex_capacity);
       newList.add(product_family);
       newList.add(license_binding_type);
       newList.add(ssl_base_throughput_used);
    
       addNewMeasure(newList); 
         
 
    
      } catch(Exception e) {
	            // The exception is not logged or printed; configError is the only record of the
	            // failure.
	            configError = true;
       }
      
  } 
     
  public static void main(String argv[]) {
  
      Hashtable obj1 = new Hashtable();
      // computeMeasures never reads requestParams, so an empty table is enough.
      new CtxNsLicTest_cf(argv).computeMeasures(obj1); 
  }
}
