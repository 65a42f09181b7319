/*
 * Reports six printer error flags from one SNMP walk. Each flag defaults to 1 and drops to 0 when
 * the first walked value, decoded by OctetToInteger, equals that flag's case number. Flags are
 * reset at the start of every computeMeasures so an earlier run's error does not carry over. The
 * list is added without a descriptor; main builds the test and runs it through executeTest.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PrinterErrorTest extends EgSnmpGenericTest {
	String errorOID  = ".1.3.6.1.2.1.43.6.1.1.2"; 
	String errorStatus = ".1.3.6.1.2.1.25.3.5.1.2";
	Hashtable ht_errorStatus;
	Hashtable ht_errorOID;
	Enumeration ee;
	private double nopaper = 1;
	private double lowtoner = 1;
	private double notoner = 1;
	private double doorOpen = 1;
	private double paperjammed = 1;
	private double offline = 1;
	private String comString = null;
   
	public static void main(String args[]){
	   PrinterErrorTest p = new PrinterErrorTest(args);
	   p.executeTest();
	} 

    public PrinterErrorTest(String args[]) {
        super(args);
        setMeasureCount(6);
    }  
    public void computeMeasures(Hashtable params){
    	nopaper = 1;
        lowtoner = 1;
        notoner = 1;
        doorOpen = 1;
        paperjammed = 1;
        offline = 1;
        ht_errorStatus = new Hashtable();
        String temp_key = "";
        String temp_value = "";
        try {
            boolean isSuccess = runSnmpCmdForOid(errorStatus);
            // Only rhs[0] is decoded; any further rows are ignored.
            if(isSuccess && lhs != null && lhs.length!=0){
               int i = (int)OctetToInteger(rhs[0]);
               System.out.println("[PrinterErrorTest] ===>Snmp walk output value ===> "+rhs[0]);
               System.out.println("[PrinterErrorTest] ===>Converted Octet String to Integer Value "+i);
               // Values outside 1 to 6, including the 0 returned on a parse failure, leave every
               // flag at 1; case 3 also sets lowtoner to -5.
               switch(i){

                    case 1:
                    	      nopaper = 0;
                    	      System.out.println("[PrinterErrorTest] ===>No paper ===> "+nopaper);
                              break;
                    case 2:
                    	      lowtoner = 0;
                    	      System.out.println("[PrinterErrorTest] ===> Low Toner ===>"+lowtoner);
                              break;
                    case 3: 
                    	      notoner = 0;
                    	      lowtoner = -5;
                    	      System.out.println("[PrinterErrorTest] ===> No Toner ===>"+notoner);
                              break;
                    case 4:
                    	      doorOpen = 0;
                    	      System.out.println("[PrinterErrorTest] ===> Door close ===>"+doorOpen);
                              break;
                    case 5:
                    	      paperjammed = 0;
                    	      System.out.println("[PrinterErrorTest] ===> Paper Jammed ===>"+paperjammed);
                              break;
                    case 6: 
                    	      offline = 0;
                    	      System.out.println("[PrinterErrorTest] ===> Offline ===>"+offline);
                              break;
            }
           // List order is nopaper, lowtoner, notoner, paperjammed, offline, doorOpen, which
           // differs from the case numbers: door open (case 4) comes last.
           ArrayList al = new ArrayList();
           al.add(new Double(nopaper));
           al.add(new Double(lowtoner));
           al.add(new Double(notoner));
           al.add(new Double(paperjammed));
           al.add(new Double(offline));
           al.add(new Double(doorOpen));
       	   System.out.println("[PrinterErrorTest] ===> "+al);
           addNewMeasure(al);
      }else{
    	  System.out.println("Snmp walk failed for Printer error status");
      }
       
       }catch(Exception e){
           e.printStackTrace();
           setErrorMessage(e.toString());
       }
   }
 
 	
    
    
    /**
     * Reads space-separated hex bytes most significant first. For example 01 02 gives 1 times 256
     * plus 2, which is 258. An empty string has no tokens and gives 0, and any parse error also
     * returns 0.
     */
    public double OctetToInteger(String octet){
		double result = 0;
		int j = 0;
		try{
			StringTokenizer st = new StringTokenizer(octet," ");
			int tokNo = st.countTokens();
			String token;
			while(st.hasMoreTokens()){
				j++;
				token = st.nextToken().trim();
				if(token.startsWith("0x")){
					// Keeps exactly the two characters after 0x, so 0x1F becomes 1F, which is 31;
					// a shorter token such as 0x5 throws and the method returns 0.
					token = token.substring(2,4);
				}
				// tokNo minus j is the byte's place counted from the right, so the last token is
				// multiplied by 1.
				result += Integer.parseInt(token,16) * Math.pow(256,tokNo-j);
				
			}
		}catch(Exception e){
			return 0;
		}
			return result;
    }

}
