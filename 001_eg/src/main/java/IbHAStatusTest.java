/*
 * Reports one SNMP status value as a single measure: "Configured" becomes 100 and "Not Configured"
 * becomes 0, both matched ignoring case. A missing or blank reply becomes -5, and any other text
 * goes to new Double unchanged.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class IbHAStatusTest extends EgSnmpGenericTest {

    boolean isFirst = true;

	/**
	  * 初始化参数
	  * @param params
	  */
	 public IbHAStatusTest(String params[]) {
		    super(params);
		 setMeasureCount(1);
		 snmpPortNo = getValueForParam("snmpPort");
		 snmpVersion = getValueForParam("snmpVersion");
		 community = getValueForParam("snmpCommunity");
		 isNewDynamicInfoTest = true;
	 }

	 /**
	  * @param params 测试的参数表
	  */
	 public void computeMeasures(Hashtable params)
	 {
		try {
			// HA配置状态
			String firststatIp = getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.13");
             // getMeasure returns an empty string on failure, so this check is what turns a failed
             // poll into -5.
             if(firststatIp==null||firststatIp.trim().length()==0)
                firststatIp = "-5";
             if(firststatIp.equalsIgnoreCase("Not Configured")){
                firststatIp="0";
             }
            if(firststatIp.equalsIgnoreCase("Configured")){
                firststatIp="100";
            }
			ArrayList HaStatValue = new ArrayList();
			// Text that is neither numeric nor one of the two known phrases throws here and is
			// caught below, so no measure is added for that poll.
			HaStatValue.add(new Double(firststatIp));
			addNewMeasure(HaStatValue);
 		} catch (Exception e)
 		{
			 e.printStackTrace();
		 }
	}



	  /**
	   * 根据OID解析并获取返回值
	   *
	   * @param oid
	   */
	 public String getMeasure(String oid)  {
		 /*获得OID返回内容*/
		 boolean result= runSnmpCmdForOid(oid);
		 String firstPart="";
                 String temp="";
		 try {
                    if(result) {
                          for (int i = 0; i < lhs.length; i++) {
                            // When several entries without a leading "." come back, the last one
                            // wins.
                            if (!lhs[i].startsWith(".")) {
                              String start = lhs[i];
                              temp=rhs[i];
                            }
                         }
                    }
		   } catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
}
