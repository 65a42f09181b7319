/*
 * Reads Hitachi VSP LDEV statistics through HitachiVSPHelper and reports nine numbers per LDEV id.
 * computeMeasures calls setData, then fetches a table whose nine named entries are each an array
 * of id-to-string tables. All arrays are walked by a shared position p, and the ids in the IOPS
 * table at each position decide what is reported. Each list holds IOPS, transfer rate, read IOPS,
 * write IOPS, read hit, write hit, C2D transfer, response and back-end transfer, in that order,
 * with -5 for any value that is missing or not a number.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPLdevDetTest extends GenericTest{

HitachiVSPHelper vsphelp = null;
public HiVSPLdevDetTest(String[] args) 
	{
		super(args);
		vsphelp = new HitachiVSPHelper(args);

		// Nine matches the nine values each id's list gets below.
		setMeasureCount(9);
	}


	 public void computeMeasures(Hashtable ht) 
	 {
		vsphelp.setData();

		String ldevid = null;

		Hashtable vspLdevTb = null;
		
		try {
			vspLdevTb = vsphelp.getVSPLdevData();
			if(vspLdevTb == null )
			{
			    logToErrorFile("Error", "HiVSPLdevDetTest.computeMeasures", "Hitachi VSP LDEV Information not available");
			    return;
			}
		}catch ( NullPointerException ex) {
		    logToErrorFile("Error", "HiVSPLdevDetTest.computeMeasures", ex.toString());
		    return;
		}
		
		try {
		    Hashtable[] ldevIops 		= ((Hashtable[]) vspLdevTb.get("LDEV_IOPS"));
		    Hashtable[] ldevTransRate 	= ((Hashtable[])vspLdevTb.get("LDEV_TransRate"));

		    Hashtable[] ldevReadIops 	= ((Hashtable[]) vspLdevTb.get("LDEV_Read_IOPS"));
		    Hashtable[] ldevWriteIops 	= ((Hashtable[]) vspLdevTb.get("LDEV_Write_IOPS"));

		    Hashtable[] ldevReadHit 	= ((Hashtable[])vspLdevTb.get("LDEV_Read_Hit"));
		    Hashtable[] ldevWriteHit 	= ((Hashtable[])vspLdevTb.get("LDEV_Write_Hit"));

		    Hashtable[] ldevC2D			= ((Hashtable[])vspLdevTb.get("LDEV_C2D_Trans"));
		    Hashtable[] ldevRespTime 	= ((Hashtable[])vspLdevTb.get("LDEV_Response"));

		    Hashtable[] ldevBackTrans 	= ((Hashtable[])vspLdevTb.get("LDEV_BackTrans"));


		    // If any of the nine arrays is missing, the error is logged and nothing is reported.
		    if(ldevRespTime == null || ldevBackTrans == null ||
		    	ldevIops == null || ldevTransRate == null ||
		    	ldevReadIops == null || ldevWriteIops == null ||
		    	ldevReadHit == null || ldevWriteHit == null ||
		    	ldevC2D == null)
		    {
			logToErrorFile("Error", "HiVSPLdevDetTest.computeMeasures", "Hitachi VSP ldev measures missing");
		    }
		    else{
		    	String iops = "";
		    	String backTrans = "";
		    	String respTime = "";
		    	String srvTime = "";
		    	String readIOPS = "";
		    	String writeIOPS = "";

		    // The IOPS array's length bounds p. A shorter array elsewhere throws
		    // ArrayIndexOutOfBoundsException inside its own try, so with two IOPS tables and one
		    // transfer-rate table, every id at p = 1 gets -5 as its second value.
		    for(int p = 0; p < ldevIops.length; p++)
		    {
				String transRate = "";
				String readHit = "";
				String writeHit = "";
				String c2dHit = "";
				
			    // A null IOPS table at any position throws outside the per-value tries, so the
			    // outer catch logs it and later positions are skipped.
			    for(Enumeration e = (ldevIops[p]).keys(); e.hasMoreElements();)
				{
					ArrayList dataList = new ArrayList(); 
					String id = ((String) e.nextElement());
				

					try {
						        iops = (String)ldevIops[p].get(id);
						        dataList.add(new Double(iops)); 
					}catch (Exception ex) {
					        dataList.add(new Double("-5"  )); 
					}

					try{
				         transRate = (String)ldevTransRate[p].get(id);
				        dataList.add(new Double(transRate));
					}catch (Exception ex) {
					        dataList.add(new Double("-5"  ));
					}
				 
					try {
						        readIOPS = (String)ldevReadIops[p].get(id);
						        dataList.add(new Double(readIOPS)); 
					}catch (Exception ex) {
					        dataList.add(new Double("-5"  )); 
					}


					try{
					        writeIOPS = (String)ldevWriteIops[p].get(id);
					        dataList.add(new Double(writeIOPS)); 
					}catch (Exception ex) {
					        dataList.add(new Double("-5"  )); 
					}


					try{
					         readHit = (String)ldevReadHit[p].get(id);
					        dataList.add(new Double(readHit)); 
					}catch (Exception ex) {
					        dataList.add(new Double("-5" ));
					 }

					 try{
					         writeHit = (String)ldevWriteHit[p].get(id);
					        dataList.add(new Double(writeHit)); 
					}
					catch (Exception ex) {
					        dataList.add(new Double("-5"  )); 
					}

					 try{
					         c2dHit = (String)ldevC2D[p].get(id);
					        dataList.add(new Double(c2dHit)); 
					}
					catch (Exception ex) {
					        dataList.add(new Double("-5"  )); 
					}


					  try{
				
					        respTime = (String)ldevRespTime[p].get(id);
					        dataList.add(new Double(respTime));

					        }catch (Exception e8) {
	                            dataList.add(new Double("-5"  ));
		        		    }

					  try{
					        backTrans = (String)ldevBackTrans[p].get(id);
					        dataList.add(new Double(backTrans));
					        }catch (Exception e9) {
	                            dataList.add(new Double("-5"  ));
		        		    }


				        vsphelp.printOut("[" + getClass().getName() + "]=Hitachi VSP LDEV FINAL=> " + id +
				                                    "==>" + dataList);
				        // An id found at more than one position is passed to addNewMeasure once
				        // per position.
				        addNewMeasure(id, dataList);		        
				}
		     }
			}
		}catch ( Exception ex) {
			// This catch also handles a ClassCastException when an entry is not a Hashtable array.
			logToErrorFile("Error", "HiVSPLdevDetTest.computeMeasures",ex.toString() );
		}
	}

     public static void main(String[] args) {
		Hashtable ht = new Hashtable();
		HiVSPLdevDetTest lDet = new HiVSPLdevDetTest(args);

		lDet.computeMeasures(ht);
     }
}
