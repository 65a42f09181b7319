/*
 * Wraps an SAP generic test and forwards every call to a JCo 2 or JCo 3 implementation, chosen
 * once from the Jco_version parameter. A missing version, or one starting with "2", selects the
 * JCo 2 test, and one starting with "3" selects the JCo 3 test. Any other value, such as "4",
 * creates neither delegate. In that case the void methods do nothing and the getters return null.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class EgSapGenericTest extends GenericTest{
	

	EgSapGenericJco2Test generic2 = null;	
	EgSapGenericJco3Test generic3 = null;

	String jcoVersion = null;
	


	public EgSapGenericTest(String[] args){
		
		super(args);
		jcoVersion = getValueForParam("Jco_version");
		
		
		// At most one delegate is created, and it receives the full argument array; every method
		// repeats this same version test to reach it.
		if (jcoVersion==null || jcoVersion.startsWith("2"))
			generic2 = new EgSapGenericJco2Test(args);	
		else
			if (jcoVersion.startsWith("3"))
				generic3 = new EgSapGenericJco3Test(args);
		
		System.out.println(reportingName+" "+entity+" : constructor done");

	}

	/**
	 * Method of GenericTest. Hands over to the test for the
	 * configured JCo version.
	 */
	protected void setData(){
		
		if (jcoVersion==null || jcoVersion.startsWith("2"))
			generic2.setData();	
		else
			if (jcoVersion.startsWith("3"))
				generic3.setData();
	}
	

    
    /**
     * Method of GenericTest. Returns the values for the given target
     * from the test for the configured JCo version.
     */
	protected ArrayList getData(String target){
		ArrayList retList = null;
		if (jcoVersion==null || jcoVersion.startsWith("2"))
			retList = generic2.getData( target);	
		else
			if (jcoVersion.startsWith("3"))
				retList = generic3.getData( target);
		
		return retList;
	}
	
	/**
	 * Returns the test status hashtable
	 */
	protected Hashtable getStatus(){
		Hashtable retHash = null;
		
		if (jcoVersion==null || jcoVersion.startsWith("2"))
			retHash = generic2.getStatus();	
		else
			if (jcoVersion.startsWith("3"))
				retHash = generic3.getStatus();
		
		return retHash;
	}


    public ArrayList getValue( String retVal){
      ArrayList retList = null;
		if (jcoVersion==null || jcoVersion.startsWith("2"))
			retList = generic2.getValue( retVal);	
		else
			if (jcoVersion.startsWith("3"))
				retList = generic3.getValue( retVal);
		
		return retList;
	}

	
	public void printOut(String str){
		
		if (jcoVersion==null || jcoVersion.startsWith("2"))
			generic2.printOut(str);	
		else
			if (jcoVersion.startsWith("3"))
				generic3.printOut(str);
		
	}

	
	/**
	 * Decrypts the password if it is encrypted.
	 */
	public void decryptPassword(){
		
		if (jcoVersion==null || jcoVersion.startsWith("2"))
			generic2.decryptPassword();	
		else
			if (jcoVersion.startsWith("3"))
				generic3.decryptPassword();
		
	}
	
    public static void main(String[] args){
    	
    	// Decrypts the value that follows the first -password in place, before the test is built,
    	// so the delegate receives it already decrypted.
    	for(int i=0;i<args.length;i+=1){
			if (args[i].equalsIgnoreCase( "-password")){
				args[i+1] = EgCrypt.decrypt( args[i+1]);
				break;
			}
		}
	
		// setData runs the test through whichever delegate was selected.
		new EgSapGenericTest( args).setData();

    }

}
