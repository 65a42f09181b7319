/*
 * Polls a zone table over SNMP and reports, for each zone, six rates taken from the change in six
 * counters between one call and the next. computeMeasures fetches seven columns through getMeasure
 * and joins them row by row on their shared row key. The first column supplies the zone name, and
 * the other six become Doubles stored in curhash under that name. Each zone is then compared with
 * prevhash, the table kept from the previous call, and the resulting rates go to addNewMeasure.
 * Missing, unusable or negative values are reported as -5, and no real rate appears until a second
 * call has data to compare against.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 用于测试DNS ZONE
 */

class IbDNSZoneTest extends EgSnmpGenericTest {

    /**
     * Maps each zone name to its list of six Doubles for the current poll; it is replaced with a
     * new table at the start of every computeMeasures call.
     */
    public Hashtable curhash = new Hashtable();

    /**
     * Holds a copy of curhash from the last poll that read at least one row. It is empty until
     * then, so the first poll reports -5 for every zone.
     */
    public Hashtable prevhash = new Hashtable();

    double byteToMb = 1024 * 1024;


    /**
     * 初始化参数
     *
     * @param params
     */
    public IbDNSZoneTest(String params[]) {
        super(params);
        // Six matches the number of values in each list handed to addNewMeasure.
        setMeasureCount(6);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }


    /**
     * @param params 测试的参数表
     */
    @Override
    public void computeMeasures(Hashtable params) {
        try {

            // 获取DNS ZONE名称OID
            Hashtable aaata = getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.1");
            // 获取第二个统计值OID
            Hashtable aaata1 = getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.2");
            // 获取第三个统计值OID
            Hashtable aaata2 = getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.3");
            // 获取第四个统计值OID
            Hashtable aaata3 = getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.4");
            // 获取第五个统计值OID
            Hashtable aaata4 = getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.5");
            // 获取第六个统计值OID
            Hashtable aaata5 = getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.6");
            // 获取第七个统计值OID
            Hashtable aaata6 = getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.7");

            curhash = new Hashtable();


            // 解析OID，得到返回结果
            Enumeration e = aaata.keys();
            // Rows are driven by the keys of the first column. If another column lacks that key,
            // get returns null there, which the checks below turn into -5.
            while (e.hasMoreElements()) {
                String s = (String) e.nextElement();
                // 判断统计量的有效性，-5代表异常
                String ifEntry = (String) aaata.get(s);
                String ifInPacket = (String) aaata1.get(s);
                String ifInFCSErrorPacket = (String) aaata2.get(s);
                String ifInDiscPacket = (String) aaata3.get(s);
                String ifInSucFetchPacket = (String) aaata4.get(s);
                String DNSLookipRec = (String) aaata5.get(s);
                String DNSLookipRes = (String) aaata6.get(s);

                // Null or blank text becomes -5. Otherwise only the text after the last space is
                // kept, so a reply of "x 42" yields "42". The same rule is applied to each of the
                // six counter columns in turn.
                if (ifInPacket == null || ifInPacket.trim().length() == 0) {
                    ifInPacket = "-5";
                } else if (ifInPacket.lastIndexOf(" ") >= 0) {
                    ifInPacket = ifInPacket.substring(ifInPacket.lastIndexOf(" ") + 1);
                }
                if (ifInFCSErrorPacket == null || ifInFCSErrorPacket.trim().length() == 0) {
                    ifInFCSErrorPacket = "-5";
                } else if (ifInFCSErrorPacket.lastIndexOf(" ") >= 0) {
                    ifInFCSErrorPacket = ifInFCSErrorPacket.substring(ifInFCSErrorPacket.lastIndexOf(" ") + 1);
                }
                if (ifInDiscPacket == null || ifInDiscPacket.trim().length() == 0) {
                    ifInDiscPacket = "-5";
                } else if (ifInDiscPacket.lastIndexOf(" ") >= 0) {
                    ifInDiscPacket = ifInDiscPacket.substring(ifInDiscPacket.lastIndexOf(" ") + 1);
                }
                if (ifInSucFetchPacket == null || ifInSucFetchPacket.trim().length() == 0) {
                    ifInSucFetchPacket = "-5";
                } else if (ifInSucFetchPacket.lastIndexOf(" ") >= 0) {
                    ifInSucFetchPacket = ifInSucFetchPacket.substring(ifInSucFetchPacket.lastIndexOf(" ") + 1);
                }
                if (DNSLookipRec == null || DNSLookipRec.trim().length() == 0) {
                    DNSLookipRec = "-5";
                } else if (DNSLookipRec.lastIndexOf(" ") >= 0) {
                    DNSLookipRec = DNSLookipRec.substring(DNSLookipRec.lastIndexOf(" ") + 1);
                }
                if (DNSLookipRes == null || DNSLookipRes.trim().length() == 0) {
                    DNSLookipRes = "-5";
                } else if (DNSLookipRes.lastIndexOf(" ") >= 0) {
                    DNSLookipRes = DNSLookipRes.substring(DNSLookipRes.lastIndexOf(" ") + 1);
                }


                // 组装六个统计值
                ArrayList list = new ArrayList();
                // new Double throws NumberFormatException on non-numeric text, which jumps to the
                // outer catch before any measure is added and before prevhash is updated. Rows
                // that share a zone name overwrite each other in curhash.
                list.add(new Double(ifInPacket));
                list.add(new Double(ifInFCSErrorPacket));
                list.add(new Double(ifInDiscPacket));
                list.add(new Double(ifInSucFetchPacket));
                list.add(new Double(DNSLookipRec));
                list.add(new Double(DNSLookipRes));
                // 以ZONE名称为键存入当前收集的数据中
                curhash.put(ifEntry, list);
            }
            // Skipped when no rows were read, so an empty poll leaves prevhash untouched and the
            // next poll compares against older data. After the loop, a shallow clone of curhash
            // becomes prevhash for the next call.
            if (curhash != null && curhash.size() > 0) {
                Enumeration cur = curhash.keys();
                while (cur.hasMoreElements()) {
                    String curKey = (String) cur.nextElement();
                    // With no previous data, every zone gets six -5 values in the else branch.
                    // Otherwise a zone absent from the previous poll is skipped and reports
                    // nothing this time.
                    if (prevhash != null && prevhash.size() > 0) {
                        // v1,v2,v3,v4,v5,v6 代表不同的统计值
                        ArrayList curArray = (ArrayList) prevhash.get(curKey);
                        // Despite the names, curArray holds the previous poll's list and prevArray
                        // the current one. So the curV values are current, the prevV values are
                        // previous, and each difference is current minus previous.
                        ArrayList prevArray = (ArrayList) curhash.get(curKey);
                        if (curArray == null) {
                            continue;
                        }

                        double curV1 = ((Double) prevArray.get(0)).doubleValue();
                        double curV2 = ((Double) prevArray.get(1)).doubleValue();
                        double curV3 = ((Double) prevArray.get(2)).doubleValue();
                        double curV4 = ((Double) prevArray.get(3)).doubleValue();
                        double curV5 = ((Double) prevArray.get(4)).doubleValue();
                        double curV6 = ((Double) prevArray.get(5)).doubleValue();

                        double prevV1 = ((Double) curArray.get(0)).doubleValue();
                        double prevV2 = ((Double) curArray.get(1)).doubleValue();
                        double prevV3 = ((Double) curArray.get(2)).doubleValue();
                        double prevV4 = ((Double) curArray.get(3)).doubleValue();
                        double prevV5 = ((Double) curArray.get(4)).doubleValue();
                        double prevV6 = ((Double) curArray.get(5)).doubleValue();
                        // 第一个统计值处理
                        double difV1 = -5;
                        // A difference is taken only when both samples are non-negative, meaning
                        // neither was defaulted to -5; otherwise it stays -5.
                        if (curV1 >= 0 && prevV1 >= 0) {
                            difV1 = curV1 - prevV1;
                        }
                        // 第二个统计值处理
                        double difV2 = -5;
                        if (curV2 >= 0 && prevV2 >= 0) {
                            difV2 = curV2 - prevV2;
                        }
                        // 第三个统计值处理
                        double difV3 = -5;
                        if (curV3 >= 0 && prevV3 >= 0) {
                            difV3 = curV3 - prevV3;
                        }
                        // 第四个统计值处理
                        double difV4 = -5;
                        if (curV4 >= 0 && prevV4 >= 0) {
                            difV4 = curV4 - prevV4;
                        }
                        // 第五个统计值处理
                        double difV5 = -5;
                        if (curV5 >= 0 && prevV5 >= 0) {
                            difV5 = curV5 - prevV5;
                        }
                        // 第六个统计值处理
                        double difV6 = -5;
                        if (curV6 >= 0 && prevV6 >= 0) {
                            difV6 = curV6 - prevV6;
                        }

                        // 按距上次测试的时间换算为速率
                        if (timeSinceLastTest > 0) {
                            // Each difference becomes a rate per unit of timeSinceLastTest; if
                            // that is not positive, the raw difference is kept. Example: previous
                            // 1000, current 1600 and timeSinceLastTest 60 give 600 / 60 = 10.
                            difV1 = difV1 / timeSinceLastTest;
                            difV2 = difV2 / timeSinceLastTest;
                            difV3 = difV3 / timeSinceLastTest;
                            difV4 = difV4 / timeSinceLastTest;
                            difV5 = difV5 / timeSinceLastTest;
                            difV6 = difV6 / timeSinceLastTest;
                        }

                        // Any negative result becomes exactly -5. This covers a counter that
                        // dropped (previous 1000, current 100 gives -900 / 60 = -15) and a -5 that
                        // was divided above (-5 / 60 ≈ -0.083).
                        difV1 =  difV1 < 0 ? -5 : difV1;
                        difV2 =  difV2 < 0 ? -5 : difV2;
                        difV3 =  difV3 < 0 ? -5 : difV3;
                        difV4 =  difV4 < 0 ? -5 : difV4;
                        difV5 =  difV5 < 0 ? -5 : difV5;
                        difV6 =  difV6 < 0 ? -5 : difV6;

                        ArrayList MeasureList = new ArrayList();
                        MeasureList.add(new Double(difV1));
                        MeasureList.add(new Double(difV2));
                        MeasureList.add(new Double(difV3));
                        MeasureList.add(new Double(difV4));
                        MeasureList.add(new Double(difV5));
                        MeasureList.add(new Double(difV6));
                        System.out.println("[IbDNSZoneTest]info====>" + curKey + " " + " MeasureList===>" + MeasureList);

                        // The zone name is the key under which the six rates are recorded.
                        addNewMeasure(curKey, MeasureList);

                    } else {
                        ArrayList valueList = new ArrayList();
                        valueList.add(new Double(-5));
                        valueList.add(new Double(-5));
                        valueList.add(new Double(-5));
                        valueList.add(new Double(-5));
                        valueList.add(new Double(-5));
                        valueList.add(new Double(-5));
                        System.out.println("[IbDNSZoneTest] info==>" + curKey + " " + "valueList====>" + valueList);

                        addNewMeasure(curKey, valueList);
                    }
                }
                // 将当前的值保存到前一个值中，用于下一次的计算
                prevhash = (Hashtable) curhash.clone();
            }
        } catch (Exception e) {
            // An exception ends the poll here. Measures already added in the second loop stay
            // added, but prevhash is not replaced.
            e.printStackTrace();
        }

    }


    /**
     * 根据OID解析并获取返回值
     *
     * @param oid
     */
    public Hashtable getMeasure(String oid) {
        /*获得OID返回内容*/
        boolean result = runSnmpCmdForOid(oid);
        // Reads the inherited lhs and rhs arrays in parallel after runSnmpCmdForOid succeeds.
        // Entries whose name starts with "." are dropped, and the rest are keyed by that name,
        // which lets computeMeasures join the seven columns. If the command fails, an empty table
        // is returned.
        Hashtable temp = new Hashtable();
        String firstPart = "";
        String tail = "";
        if (result) {
            for (int i = 0; i < lhs.length; i++) {
                if (!lhs[i].startsWith(".")) {
                    temp.put(lhs[i], rhs[i]);
                }
            }
        }
        return temp;
    }

}
