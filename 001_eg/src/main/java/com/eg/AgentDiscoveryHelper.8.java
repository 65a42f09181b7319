package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AgentDiscoveryHelper {
    /**
     * Holds domain controller addresses used only when the ActiveDirectory_server section of the
     * script output yields no entries.
     */
    public static ArrayList domainIpList = new ArrayList();
    /**
     * Selects the script under bin/PSSignedScripts instead of the one under lib.
     */
    public static boolean isPSSignedScriptEnabled = false;
    public static String XD7command = EgInstallInfo.getInstallDir() + "/lib/XD7Discovery.ps1";
    public static String XD7command1 = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/XD7Discovery.ps1";
    public static String eGRunAs = EgInstallInfo.getInstallDir() + "/bin/eGRunAS.exe";

    /**
     * Maps controller name to its chosen address. It is filled from the Controllers section and
     * read when parsing the Hypervisor_Details and XenApp sections, so those must be parsed after
     * Controllers.
     */
    Hashtable controller_IPtab = new Hashtable();

    /**
     * Runs the XenDesktop 7 discovery PowerShell script under the credentials of the
     * CtxXcXDCGroupTest line in eg_agents.ini, then parses its output into component tables keyed
     * by type name. If the ini file, that line, a username or a password is missing, the script is
     * not run and an empty table is returned.
     */
    private Hashtable getXenDesktop7PSDiscovery() {
        Hashtable out;
        Hashtable xa_controller_tab;
        Hashtable xa_license_server_tab;
        Hashtable xa_hypervisor_server_tab;
        Hashtable xa_hypervisor_vdi_server_tab;
        Hashtable xa_vmw_vCenter;
        Hashtable xa_xen_desktop_server_tab;
        Hashtable xa_xen_virtual_server_tab;
        Hashtable xa_ms_sql_server_tab;
        Hashtable xa_domain_tab;
        Hashtable xa_xen_app_server_tab;
        Hashtable awsCitrixEc2RegionNameIPtab;
        Hashtable citrixPsServerTab;

        out = new Hashtable();
        xa_controller_tab = new Hashtable();
        xa_license_server_tab = new Hashtable();
        xa_hypervisor_server_tab = new Hashtable();
        xa_hypervisor_vdi_server_tab = new Hashtable();
        xa_vmw_vCenter = new Hashtable();
        xa_xen_desktop_server_tab = new Hashtable();
        xa_xen_virtual_server_tab = new Hashtable();
        xa_ms_sql_server_tab = new Hashtable();
        xa_domain_tab = new Hashtable();
        xa_xen_app_server_tab = new Hashtable();
        awsCitrixEc2RegionNameIPtab = new Hashtable();
        citrixPsServerTab = new Hashtable();

        ArrayList clist = null;
        ArrayList alls = null;

        EgUtilities utils = EgUtilities.createInstance();
        String userName = "";
        String password = "";
        String domain = "";

        try {
          // Any exception from here on, including a missing value after a flag, is caught below.
          // The result is then an empty table, not a partial one.
          String configFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_agents.ini";
          File file = new File(configFile);
            if (file.exists()) {
              // credentials are taken from the configured XenDesktop group test line
              String line = "";
              BufferedReader br = null;
              br = new BufferedReader(new FileReader(file));
              try {
                String str;
                // Only the first line starting with CtxXcXDCGroupTest is used; later ones are
                // ignored.
                while ((str = br.readLine()) != null) 
                  if (str.startsWith("CtxXcXDCGroupTest")) {
                    line = str;
                    break;
                  } 
              } catch (Exception exception) {
              } finally {
                if (br != null)
                  try {
                    br.close();
                  } catch (Exception exception) {} 
              } 
              // The line is split on whitespace, so a value containing spaces is cut at its first
              // space.
              if (line != null && line.length() > 0) {
                StringTokenizer strTok = new StringTokenizer(line);
                String nextToken = "";
                while (strTok.hasMoreTokens()) {
                  nextToken = strTok.nextToken();
                  nextToken = nextToken.toLowerCase();
                  if (nextToken.equalsIgnoreCase("-username")) {
                    // The flag value is the very next token. A flag at the end of the line throws
                    // and ends discovery.
                    String toggleString = strTok.nextToken();
                    toggleString = toggleString.trim();
                    // The placeholders Null, $unconfigured and none mean the value is unset, and
                    // the default empty string is kept.
                    if (!toggleString.equalsIgnoreCase("Null") && !toggleString.equalsIgnoreCase("$unconfigured") && !toggleString.equalsIgnoreCase("none"))
                      userName = toggleString; 
                  } 
                  if (nextToken.equalsIgnoreCase("-password")) {
                    String toggleString = strTok.nextToken();
                    toggleString = toggleString.trim();
                    if (!toggleString.equalsIgnoreCase("Null") && !toggleString.equalsIgnoreCase("$unconfigured") && !toggleString.equalsIgnoreCase("none"))
                      password = EgCrypt.oldencrypt(EgCrypt.decrypt(toggleString)); 
                  } 
                  if (nextToken.equalsIgnoreCase("-domain")) {
                    String toggleString = strTok.nextToken();
                    toggleString = toggleString.trim();
                    if (!toggleString.equalsIgnoreCase("Null") && !toggleString.equalsIgnoreCase("$unconfigured") && !toggleString.equalsIgnoreCase("none"))
                      domain = toggleString; 
                  } 
                } 
                // A run needs both a username and a password; the domain is optional.
                if (userName.length() > 0 && password.length() > 0 && !userName.equalsIgnoreCase("none") && !password.equalsIgnoreCase("none")) {
                  // The argument order eGRunAS expects is user, password, domain, then the
                  // command. The script path is quoted so an install directory with spaces stays
                  // one argument.
                  String command = eGRunAs + " " + userName + " " + password + " " + domain + " " + "powershell.exe -InputFormat none -ExecutionPolicy ByPass -command ";
                  if (isPSSignedScriptEnabled) {
                    command = command + "\"" + XD7command1 + "\"";
                  } else {
                    command = command + "\"" + XD7command + "\"";
                  } 
                  alls = utils.getExecOutputLinesFromeGRunas(command);
                } 
                if (alls != null && alls.size() > 0)
                  clist = (ArrayList) alls.get(0); 
              } 
            } 
          } catch (Exception exception) {
          exception.printStackTrace();
        } 

        if (clist != null && clist.size() > 0) {
          Hashtable xa_hypervisorType = new Hashtable();

          Hashtable xa_xendesktop_controller_sites_tab = new Hashtable();

          ArrayList xa_group_names = null;
          Hashtable xa_group_xenapp_tab = new Hashtable();
          
          // the script output is split into sections by these header lines
          int xa_xss_ip_index1 = clist.indexOf("[License_server]");
          int xa_exp_index = clist.indexOf("[Controllers]");
          int xa_pxc_index = clist.indexOf("[Hypervisor_Details]");
          int xa_hypervisor_type_index = clist.indexOf("[Hypervisor_Type]");
          int xa_db_index = clist.indexOf("[DataSource]");
          int xa_group_index = clist.indexOf("[ActiveDirectory_server]");
          int xa_pxc_ip_index1 = clist.indexOf("[XenApp]");
          int xa_exporter_index = clist.indexOf("[PVS]");
          int xa_group_index2 = clist.indexOf("[XD_Site]");
            
          int i;
          // Hypervisor_Type is parsed first, though it comes later in the output, because the
          // Hypervisor_Details loop looks types up in it. Lines look like name=type, and a type of
          // Server sends that hypervisor to the server tables instead of the desktop or VDI
          // tables.
          for (i = xa_hypervisor_type_index + 1; i < xa_db_index; i++) {
            String str = (String) clist.get(i);
            String server_str = "";
            if (str != null && str.indexOf("=") > 0) {
              int jj = str.indexOf("=");
              server_str = str.substring(0, jj);
              String hypervtype_str = "";
              hypervtype_str = str.substring(jj + 1);
              xa_hypervisorType.put(server_str.trim(), hypervtype_str.trim());
            } 
          } 
          
          String fa;
          for (i = xa_xss_ip_index1 + 1; i < xa_exp_index; i++) {
            String str = (String) clist.get(i);
            String server_str = "";
            if (str != null && str.indexOf("=") > 0) {
              int jj = str.indexOf("=");
              server_str = str.substring(0, jj);
              String license_str = str.substring(jj + 1).trim();
              fa = "";
              String sep = getIpSeparater(license_str);
              StringTokenizer strTok = new StringTokenizer(license_str, sep);
              while (strTok.hasMoreTokens()) {
                fa = strTok.nextToken();
                xa_license_server_tab.put(server_str.trim(), fa.trim());
              } 
            } 
          } 
          
          for (i = xa_exp_index + 1; i < xa_pxc_index; i++) {
            String str = (String) clist.get(i);
            String controller_str = "";
            String line_str = "";
            if (str != null && str.indexOf("=") > 0) {
              String str2 = "";
              controller_str = str.substring(0, str.indexOf("="));
              controller_str = controller_str.trim();
              line_str = str.substring(str.indexOf("=") + 1);
              ArrayList pxc;
              pxc = new ArrayList();
              String sep = getIpSeparater(line_str);
              StringTokenizer strTok = new StringTokenizer(line_str, sep);
              while (strTok.hasMoreTokens()) {
                String toggleString = strTok.nextToken();
                str2 = str2 + " " + toggleString;
              } 
              String nextToken = str2.trim();
              if (nextToken != null && nextToken.length() > 0) {
                ArrayList nexTokenList = getValidIpForGuest(nextToken, false);
                if (nexTokenList != null && nexTokenList.size() > 0) {
                  String toggleString = (String) nexTokenList.get(0);
                  pxc.add(toggleString.trim());
                  this.controller_IPtab.put(controller_str.trim(), toggleString.trim());
                  xa_controller_tab.put(controller_str.trim(), toggleString.trim());
                } 
              } 
            } 
          } 
          
          // Lines look like controller=type;url. The text after the first ';' is read as a URL,
          // and the host found there is filed under the controller's address. If the controller
          // name was not in the Controllers section, the address is an empty string.
          for (i = xa_pxc_index + 1; i < xa_hypervisor_type_index; i++) {
            String st2 = (String) clist.get(i);
            if (st2 != null) {
              String controller_ip = "";
              String hypervisor_str = "";
              boolean isDesktop = true;
              boolean isHypervVDI = true;
              if (st2.length() > 0 && st2.indexOf("=") > 0) {
                StringTokenizer strTok = new StringTokenizer(st2, "=");
                if (strTok.countTokens() >= 2) {
                  String controller_name = strTok.nextToken().trim();
                  if (this.controller_IPtab.containsKey(controller_name)) {
                    controller_ip = (String)this.controller_IPtab.get(controller_name);
                  } 
                  hypervisor_str = strTok.nextToken();
                  hypervisor_str = hypervisor_str.trim();
                } 
              } 
              // For a vCenter entry, the host is resolved to an address. If that fails, an IPv4
              // literal is kept as is, an IPv6 literal is bracketed, and any other name is cut to
              // its first label and resolved again.
              if (hypervisor_str.startsWith("VCenter")) {
                String st = hypervisor_str;
                st = st.substring(st.indexOf(";") + 1);
                URL u = null;
                String str_urlListEntry = "";
                String st1_host = "";
                try {
                  u = new URL(st);
                  st1_host = u.getHost();
                  InetAddress address = null;
                  try {
                    address = InetAddress.getByName(st1_host);
                  } catch (Exception exception) {}
                  if (address != null) {
                    str_urlListEntry = address.getHostAddress();
                    str_urlListEntry = str_urlListEntry.trim();
                  } else if (st1_host != null) {
                    String temp_urlListEntry = st1_host;
                    if (IPV6Helper.validateIPV4(temp_urlListEntry)) {
                      str_urlListEntry = temp_urlListEntry.trim();
                    } else if (IPV6Helper.validateIPV6(temp_urlListEntry)) {
                      if (temp_urlListEntry.indexOf("[") <= -1 || temp_urlListEntry.indexOf("]") <= -1) {
                        if (temp_urlListEntry.indexOf(":") > -1) {
                          temp_urlListEntry = "[" + temp_urlListEntry + "]";
                          str_urlListEntry = temp_urlListEntry.trim();
                        } 
                      } 
                      str_urlListEntry = temp_urlListEntry.trim();
                    } else {
                      // fall back to resolving the short host name
                      if (temp_urlListEntry.indexOf(".") > -1)
                        temp_urlListEntry = temp_urlListEntry.substring(0, temp_urlListEntry.indexOf(".")); 
                      try {
                        String ip_ = "";
                        InetAddress[] host_names = null;
                        try {
                          host_names = InetAddress.getAllByName(temp_urlListEntry);
                        } catch (Exception exception) {}
                        if (host_names != null && host_names.length > 0)
                          for (int j = 0; j < host_names.length; j++) {
                            String iPAddressFormatter = host_names[j].getHostAddress();
                            if (iPAddressFormatter != null && iPAddressFormatter.length() > 0)
                              if (!iPAddressFormatter.startsWith("169.254") && iPAddressFormatter.indexOf(":") < 0 && !iPAddressFormatter.startsWith("127.") && !iPAddressFormatter.equals("0.0.0.0"))
                                ip_ = ip_ + " " + iPAddressFormatter;  
                          }  
                        if (ip_ != null && ip_.length() > 0) {
                          ArrayList ipList = getValidIpForGuest(ip_, false);
                          if (ipList != null && ipList.size() > 0) {
                            str_urlListEntry = (String) ipList.get(0);
                            str_urlListEntry = str_urlListEntry.trim();
                          } 
                        } 
                      } catch (Exception wh) {}
                    } 
                    // If nothing usable was found, the bare host name from the URL is kept, so the
                    // entry is never left empty.
                    if (str_urlListEntry == null || str_urlListEntry.length() == 0)
                      str_urlListEntry = st1_host; 
                  } 
                } catch (Exception e) {
                  if (st.indexOf("http") >= 0 || (st.indexOf("https") >= 0 && st.indexOf("//") > 0)) {
                    Hashtable combinedHosts = new Hashtable();
                    String rm_dot = "";
                    rm_dot = hypervisor_str.substring(hypervisor_str.indexOf("//") + 2);
                    if (rm_dot.indexOf("/sdk") > -1)
                      rm_dot = rm_dot.substring(0, rm_dot.indexOf("/sdk")).trim(); 
                    String temp_urlListEntry = rm_dot;
                    if (IPV6Helper.validateIPV4(temp_urlListEntry)) {
                      str_urlListEntry = temp_urlListEntry.trim();
                    } else if (IPV6Helper.validateIPV6(temp_urlListEntry)) {
                      if (temp_urlListEntry.indexOf("[") <= -1 || temp_urlListEntry.indexOf("]") <= -1) {
                        if (temp_urlListEntry.indexOf(":") > -1) {
                          temp_urlListEntry = "[" + temp_urlListEntry + "]";
                          str_urlListEntry = temp_urlListEntry.trim();
                        } 
                      } 
                      str_urlListEntry = temp_urlListEntry.trim();
                    } else {
                      if (temp_urlListEntry.indexOf(".") > -1)
                        temp_urlListEntry = temp_urlListEntry.substring(0, temp_urlListEntry.indexOf(".")); 
                      try {
                        String ip_ = "";
                        InetAddress[] host_names = null;
                        try {
                          host_names = InetAddress.getAllByName(temp_urlListEntry);
                        } catch (Exception exception) {}
                        if (host_names != null && host_names.length > 0)
                          for (int j = 0; j < host_names.length; j++) {
                            String iPAddressFormatter = host_names[j].getHostAddress();
                            if (iPAddressFormatter != null && iPAddressFormatter.length() > 0)
                              if (!iPAddressFormatter.startsWith("169.254") && iPAddressFormatter.indexOf(":") < 0 && !iPAddressFormatter.startsWith("127.") && !iPAddressFormatter.equals("0.0.0.0"))
                                ip_ = ip_ + " " + iPAddressFormatter;  
                          }  
                        if (ip_ != null && ip_.length() > 0) {
                          ArrayList ipList = getValidIpForGuest(ip_, false);
                          if (ipList != null && ipList.size() > 0) {
                            str_urlListEntry = (String) ipList.get(0);
                            str_urlListEntry = str_urlListEntry.trim();
                          } 
                        } 
                      } catch (Exception wh) {
                        wh.printStackTrace();
                      } 
                    } 
                    if (str_urlListEntry == null || str_urlListEntry.length() == 0)
                      str_urlListEntry = temp_urlListEntry; 
                  } 
                  e.printStackTrace();
                } 
                if (xa_vmw_vCenter == null && xa_vmw_vCenter.size() == 0) {
                  Hashtable vcTab = new Hashtable();
                  vcTab.put(str_urlListEntry, str_urlListEntry);
                  xa_vmw_vCenter.put(controller_ip, vcTab);
                } else if (xa_vmw_vCenter.containsKey(controller_ip)) {
                  Hashtable vcTab1 = (Hashtable)xa_vmw_vCenter.get(controller_ip);
                  vcTab1.put(str_urlListEntry, str_urlListEntry);
                  xa_vmw_vCenter.put(controller_ip, vcTab1);
                } else {
                  Hashtable vcTabNew = new Hashtable();
                  vcTabNew.put(str_urlListEntry, str_urlListEntry);
                  xa_vmw_vCenter.put(controller_ip, vcTabNew);
                } 
              } else if (hypervisor_str.startsWith("XenServer")) {
                if (xa_hypervisorType != null && xa_hypervisorType.containsKey(hypervisor_str)) {
                  fa = (String)xa_hypervisorType.get(hypervisor_str);
                  if (fa != null && fa.equalsIgnoreCase("Server"))
                    isDesktop = false; 
                } 
                Hashtable vcTidbitBits = new Hashtable();
                Hashtable vcTabBits = new Hashtable();
                String st = hypervisor_str;
                st = st.substring(st.indexOf(";") + 1);
                URL u = null;
                String str_urlListEntry = "";
                try {
                  u = new URL(st);
                  String st1_host = u.getHost();
                  str_urlListEntry = InetAddress.getByName(st1_host).getHostAddress();
                  str_urlListEntry = str_urlListEntry.trim();
                } catch (Exception e) {
                  // If the URL cannot be parsed or resolved, the raw text after '//' or '\' is
                  // kept, including any path.
                  if (st.indexOf("http") >= 0 || st.indexOf("https") >= 0) {
                    String newIp = "";
                    if (st.indexOf("//") >= 0) {
                      newIp = hypervisor_str.substring(hypervisor_str.indexOf("//") + 2);
                    } else if (st.indexOf("\\") >= 0) {
                      newIp = hypervisor_str.substring(hypervisor_str.indexOf("\\") + 1);
                    } 
                    newIp = newIp.trim();
                    str_urlListEntry = newIp;
                  } 
                  e.printStackTrace();
                } 

                if (isDesktop) {
                  if (xa_xen_desktop_server_tab == null && xa_xen_desktop_server_tab.size() == 0) {
                    Hashtable vcTab = new Hashtable();
                    vcTab.put(str_urlListEntry, str_urlListEntry);
                    xa_xen_desktop_server_tab.put(controller_ip, vcTab);
                  } else if (xa_xen_desktop_server_tab.containsKey(controller_ip)) {
                    Hashtable vcTab1 = (Hashtable)xa_xen_desktop_server_tab.get(controller_ip);
                    vcTab1.put(str_urlListEntry, str_urlListEntry);
                    xa_xen_desktop_server_tab.put(controller_ip, vcTab1);
                  } else {
                    Hashtable vcTabNew = new Hashtable();
                    vcTabNew.put(str_urlListEntry, str_urlListEntry);
                    xa_xen_desktop_server_tab.put(controller_ip, vcTabNew);
                  } 
                } else if (xa_xen_virtual_server_tab == null && xa_xen_virtual_server_tab.size() == 0) {
                  Hashtable vcTab = new Hashtable();
                  vcTab.put(str_urlListEntry, str_urlListEntry);
                  xa_xen_virtual_server_tab.put(controller_ip, vcTab);
                } else if (xa_xen_virtual_server_tab.containsKey(controller_ip)) {
                  Hashtable vcTab1 = (Hashtable)xa_xen_virtual_server_tab.get(controller_ip);
                  vcTab1.put(str_urlListEntry, str_urlListEntry);
                  xa_xen_virtual_server_tab.put(controller_ip, vcTab1);
                } else {
                  Hashtable vcTabNew = new Hashtable();
                  vcTabNew.put(str_urlListEntry, str_urlListEntry);
                  xa_xen_virtual_server_tab.put(controller_ip, vcTabNew);
                } 
              } else if (hypervisor_str.startsWith("AWS")) {
                String st = hypervisor_str;
                st = st.substring(st.indexOf(";") + 1);
                URL u = null;
                String str_urlListEntry = "";
                try {
                  u = new URL(st);
                  String st1_host = u.getHost();
                  str_urlListEntry = InetAddress.getByName(st1_host).getHostAddress();
                  str_urlListEntry = str_urlListEntry.trim();
                } catch (Exception e) {
                  if (st.indexOf("http") >= 0 && st.indexOf("//") > 0) {
                    String rm_dot = "";
                    rm_dot = hypervisor_str.substring(hypervisor_str.indexOf("//") + 2);
                    StringTokenizer strTok2 = new StringTokenizer(rm_dot, ".");
                    if (strTok2.countTokens() >= 4) {
                      // the second label of the endpoint host is taken as the region
                      strTok2.nextToken();
                      String inc_basic = strTok2.nextToken();
                      inc_basic = inc_basic.trim();
                      if (inc_basic != null && inc_basic.length() > 0)
                        str_urlListEntry = inc_basic.trim(); 
                    } 
                  } 
                } 
                if (awsCitrixEc2RegionNameIPtab == null && awsCitrixEc2RegionNameIPtab.size() == 0) {
                  Hashtable vcTab = new Hashtable();
                  vcTab.put(str_urlListEntry, str_urlListEntry);
                  awsCitrixEc2RegionNameIPtab.put(controller_ip, vcTab);
                } else if (awsCitrixEc2RegionNameIPtab.containsKey(controller_ip)) {
                  Hashtable vcTab1 = (Hashtable)awsCitrixEc2RegionNameIPtab.get(controller_ip);
                  vcTab1.put(str_urlListEntry, str_urlListEntry);
                  awsCitrixEc2RegionNameIPtab.put(controller_ip, vcTab1);
                } else {
                  Hashtable vcTabNew = new Hashtable();
                  vcTabNew.put(str_urlListEntry, str_urlListEntry);
                  awsCitrixEc2RegionNameIPtab.put(controller_ip, vcTabNew);
                } 
              } else {
                // Anything not matched above is treated as Hyper-V. A type of Server files it as a
                // Hyper-V server, and anything else as Hyper-V VDI. Entries with no resolvable
                // host are dropped.
                if (xa_hypervisorType != null && xa_hypervisorType.containsKey(hypervisor_str)) {
                  fa = (String)xa_hypervisorType.get(hypervisor_str);
                  if (fa != null && fa.equalsIgnoreCase("Server"))
                    isHypervVDI = false; 
                } 
                Hashtable vcTidbitBits = new Hashtable();
                Hashtable vcTabBits = new Hashtable();
                String st = hypervisor_str;
                st = st.substring(st.indexOf(";") + 1);
                URL u = null;
                String str_urlListEntry = "";
                try {
                  u = new URL(st);
                  String st1_host = u.getHost();
                  str_urlListEntry = InetAddress.getByName(st1_host).getHostAddress();
                  str_urlListEntry = str_urlListEntry.trim();
                } catch (Exception e) {
                  if (st.indexOf("http") >= 0 && st.indexOf("//") > 0) {
                    str_urlListEntry = hypervisor_str.substring(hypervisor_str.indexOf("//") + 2);
                    str_urlListEntry = str_urlListEntry.trim();
                  } 
                } 
                if (isHypervVDI && str_urlListEntry.length() > 0) {
                  if (xa_hypervisor_vdi_server_tab == null && xa_hypervisor_vdi_server_tab.size() == 0) {
                    Hashtable vcTab = new Hashtable();
                    vcTab.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_vdi_server_tab.put(controller_ip, vcTab);
                  } else if (xa_hypervisor_vdi_server_tab.containsKey(controller_ip)) {
                    Hashtable vcTab1 = (Hashtable)xa_hypervisor_vdi_server_tab.get(controller_ip);
                    vcTab1.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_vdi_server_tab.put(controller_ip, vcTab1);
                  } else {
                    Hashtable vcTabNew = new Hashtable();
                    vcTabNew.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_vdi_server_tab.put(controller_ip, vcTabNew);
                  } 
                } else if (str_urlListEntry.length() > 0) {
                  if (xa_hypervisor_server_tab == null && xa_hypervisor_server_tab.size() == 0) {
                    Hashtable vcTab = new Hashtable();
                    vcTab.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_server_tab.put(controller_ip, vcTab);
                  } else if (xa_hypervisor_server_tab.containsKey(controller_ip)) {
                    Hashtable vcTab1 = (Hashtable)xa_hypervisor_server_tab.get(controller_ip);
                    vcTab1.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_server_tab.put(controller_ip, vcTab1);
                  } else {
                    Hashtable vcTabNew = new Hashtable();
                    vcTabNew.put(str_urlListEntry, str_urlListEntry);
                    xa_hypervisor_server_tab.put(controller_ip, vcTabNew);
                  } 
                } 
              } 
            } 
          } 
          
          // Only DataSource lines that start with Server= and contain Initial Catalog are used.
          // For Server=SQL1\INST;Initial Catalog=DB the instance is cut off, SQL1 is resolved, and
          // all of its addresses are stored under SQL1. Names that fail to resolve are skipped.
          for (i = xa_db_index + 1; i < xa_group_index; i++) {
            String st2 = (String) clist.get(i);
            if (st2 != null)
              if (st2.indexOf("Initial Catalog") > 0 && st2.startsWith("Server=")) {
                StringTokenizer intec_Path = new StringTokenizer(st2, ";");
                if (intec_Path.countTokens() > 0) {
                  String sqlip = "";
                  String index = intec_Path.nextToken();
                  if (index.indexOf("=") >= 0 && index.indexOf("\\") >= 0) {
                    sqlip = index.substring(index.indexOf("=") + 1, index.indexOf("\\"));
                  } else if (index.indexOf("=") >= 0) {
                    sqlip = index.substring(index.indexOf("=") + 1);
                  } 
                  try {
                    InetAddress[] ip_ = InetAddress.getAllByName(sqlip);
                    ArrayList ipList_ = new ArrayList();
                    for (int j = 0; j < ip_.length; j++) {
                      InetAddress address = ip_[j];
                      String iPAddressFormatter = address.getHostAddress();
                      ipList_.add(iPAddressFormatter);
                    } 
                    xa_ms_sql_server_tab.put(sqlip.trim(), ipList_);
                  } catch (Exception e) {}
                } 
              }  
          } 
          
          i = 0;
          // Each address list becomes one entry, keyed by the host name of its chosen address. The
          // name on the left of '=' is not used as the key.
          for (i = xa_group_index + 1; i < xa_pxc_ip_index1; i++) {
            String st2 = (String) clist.get(i);
            if (st2 != null && st2.indexOf("=") > 0) {
              String pxc_ip = "";
              String server_str = st2.substring(0, st2.indexOf("=")).trim();
              server_str = st2.substring(st2.indexOf("=") + 1);
              ArrayList goodIPList = new ArrayList();
              StringTokenizer strTok = new StringTokenizer(server_str, getIpSeparater(server_str));
              while (strTok.hasMoreTokens()) {
                String tempIP = strTok.nextToken();
                pxc_ip = pxc_ip + " " + tempIP;
              } 
              pxc_ip = pxc_ip.trim();
              if (pxc_ip != null && pxc_ip.length() > 0) {
                ArrayList tmpIpList = getValidIpForGuest(pxc_ip, false);
                if (tmpIpList != null && tmpIpList.size() > 0) {
                  String str_pxc = (String) tmpIpList.get(0);
                  String hostname = getHostName(str_pxc.trim());
                  goodIPList.add(str_pxc.trim());
                  xa_domain_tab.put(hostname.trim(), str_pxc.trim());
                } 
              } 
            } 
          } 
          // The static domainIpList is used only when the script output listed no directory
          // servers.
          if ((xa_domain_tab == null || xa_domain_tab.size() == 0) && domainIpList != null && domainIpList.size() > 0)
            for (i = 0; i < domainIpList.size(); i++) {
              String domainIP = (String)domainIpList.get(i);
              xa_domain_tab.put(domainIP, domainIP);
            }  
          // XenApp lines have the form controller^^server^^group=ips
          for (i = xa_pxc_ip_index1 + 1; i < xa_exporter_index; i++) {
            try {
              String str = (String) clist.get(i);
              if (str != null && str.indexOf("=") > 0) {
                String pxc_ip = "";
                String controller_str = (String) clist.get(i);
                String controller_ip1 = "";
                String controller_str2 = "";
                controller_str2 = controller_str.substring(0, controller_str.indexOf("^^")).trim();
                if (this.controller_IPtab.containsKey(controller_str2)) {
                  controller_ip1 = (String)this.controller_IPtab.get(controller_str2);
                } 
                String rest_str = "";
                rest_str = controller_str.substring(controller_str.indexOf("^^") + 2);
                String elm_det = "";
                elm_det = rest_str.substring(0, rest_str.indexOf("^^"));
                elm_det = elm_det.trim();
                rest_str = rest_str.substring(rest_str.indexOf("^^") + 2);
                String group_key = "";
                String group_str = "";
                group_key = rest_str.substring(0, rest_str.indexOf("="));
                group_key = group_key.trim();
                group_str = rest_str.substring(rest_str.indexOf("=") + 1);
                group_str = group_str.trim();
                ArrayList pxc_ip_list;
                pxc_ip_list = new ArrayList();
                String sep = getIpSeparater(group_str);
                StringTokenizer strTok = new StringTokenizer(group_str, sep);
                while (strTok.hasMoreTokens()) {
                  String toggleString = strTok.nextToken();
                  pxc_ip = pxc_ip + " " + toggleString;
                } 
                String nextToken = pxc_ip.trim();
                if (nextToken != null && nextToken.length() > 0) {
                  ArrayList nexTokenList = getValidIpForGuest(nextToken, false);
                  if (nexTokenList != null && nexTokenList.size() > 0) {
                    String str_pxc = (String) nexTokenList.get(0);
                    if (xa_xen_app_server_tab == null || xa_xen_app_server_tab.size() == 0) {
                      Hashtable pxcTab = new Hashtable();
                      pxcTab.put(elm_det.trim(), str_pxc.trim());
                      xa_xen_app_server_tab.put(controller_ip1, pxcTab);
                    } else if (xa_xen_app_server_tab.containsKey(controller_ip1)) {
                      Hashtable pxcTab1 = (Hashtable)xa_xen_app_server_tab.get(controller_ip1);
                      pxcTab1.put(elm_det.trim(), str_pxc.trim());
                      xa_xen_app_server_tab.put(controller_ip1, pxcTab1);
                    } else {
                      Hashtable pxcTab1 = new Hashtable();
                      pxcTab1.put(elm_det.trim(), str_pxc.trim());
                      xa_xen_app_server_tab.put(controller_ip1, pxcTab1);
                    } 
                    // GroupNames keeps groups in order of first appearance. It stays null when no
                    // XenApp server produced an address.
                    if (xa_group_names == null || xa_group_names.size() == 0) {
                      xa_group_names = new ArrayList();
                      xa_group_names.add(group_key);
                      ArrayList tmpList = new ArrayList();
                      tmpList.add(str_pxc);
                      xa_group_xenapp_tab.put(group_key, tmpList);
                    } else {
                      if (!xa_group_names.contains(group_key))
                        xa_group_names.add(group_key); 
                      if (xa_group_xenapp_tab.containsKey(group_key)) {
                        ArrayList xenAppList = (ArrayList)xa_group_xenapp_tab.get(group_key);
                        if (!xenAppList.contains(str_pxc)) {
                          xenAppList.add(str_pxc);
                          xa_group_xenapp_tab.put(group_key, xenAppList);
                        } 
                      } else {
                        ArrayList tmpList = new ArrayList();
                        tmpList.add(str_pxc);
                        xa_group_xenapp_tab.put(group_key, tmpList);
                      } 
                    } 
                  } 
                } 
              } 
            } catch (Exception ex) {
              ex.printStackTrace();
            } 
          } 
          // PVS lines hold bare address lists with no key, and each address is stored under its
          // own host name.
          for (i = xa_exporter_index + 1; i < xa_group_index2; i++) {
            String st2 = (String) clist.get(i);
            if (st2 != null && st2.length() > 0) {
              ArrayList ip_list = new ArrayList();
              String sep = getIpSeparater(st2);
              StringTokenizer strTok = new StringTokenizer(st2, sep);
              while (strTok.hasMoreTokens()) {
                String ip = strTok.nextToken();
                String hostname = getHostName(ip);
                ip_list.add(ip.trim());
                citrixPsServerTab.put(hostname.trim(), ip.trim());
              } 
            } 
          } 
          // XD_Site runs to the end of the output. Each line there must contain '=', because a
          // line without one throws and ends the whole parse.
          if (xa_group_index2 >= 0)
            for (i = xa_group_index2 + 1; i < clist.size(); i++) {
              String str = (String) clist.get(i);
              String xd_site_key = "";
              String ip_ = "";
              int jj = str.indexOf("=");
              xd_site_key = str.substring(0, jj).trim();
              ip_ = str.substring(jj + 1);
              if (ip_ != null && ip_.length() > 0) {
                ArrayList ipList = new ArrayList();
                String sep = getIpSeparater(ip_);
                StringTokenizer strTok = new StringTokenizer(ip_, sep);
                while (strTok.hasMoreTokens()) {
                  String ipaddress = strTok.nextToken();
                  // drop a trailing port
                  if (ipaddress != null && ipaddress.indexOf(":") > 0)
                    ipaddress = ipaddress.substring(0, ipaddress.indexOf(":")); 
                  ipList.add(ipaddress.trim());
                  xa_xendesktop_controller_sites_tab.put(xd_site_key.trim(), ipaddress.trim());
                } 
              } 
            }  
          // These keys are always present once output was parsed, even when their tables are
          // empty.
          out.put("Citrix_XcXenDesktop_server", xa_controller_tab);
          out.put("MS_sql_server", xa_ms_sql_server_tab);
          out.put("Citrix_license_server", xa_license_server_tab);
          out.put("ActiveDirectory_server", xa_domain_tab);
          out.put("Xen_desktop_server", xa_xen_desktop_server_tab);
          out.put("Xen_virtual_server", xa_xen_virtual_server_tab);
          out.put("Virtual_center", xa_vmw_vCenter);
          out.put("Citrix_XcXenApp_server", xa_xen_app_server_tab);
          out.put("Citrix_XcXenDesktop_Site", xa_xendesktop_controller_sites_tab);
          // The Hyper-V, Hyper-V VDI, AWS region and PVS tables are added only when they hold
          // entries, so callers must allow for them being absent.
          if (xa_hypervisor_server_tab != null && xa_hypervisor_server_tab.size() > 0)
            out.put("Hyperv_server", xa_hypervisor_server_tab); 
          if (xa_hypervisor_vdi_server_tab != null && xa_hypervisor_vdi_server_tab.size() > 0)
            out.put("HyperV_VDI_server", xa_hypervisor_vdi_server_tab); 
          if (awsCitrixEc2RegionNameIPtab != null && awsCitrixEc2RegionNameIPtab.size() > 0)
            out.put("AWS_EC2_Region", awsCitrixEc2RegionNameIPtab); 
          if (citrixPsServerTab != null && citrixPsServerTab.size() > 0)
            out.put("Citrix_PS_server", citrixPsServerTab); 
          // The value may be null, so callers must not assume a list here.
          out.put("GroupNames", xa_group_names);
          out.put("Group_XenApp", xa_group_xenapp_tab);
        } 
        return out;
      }
}
