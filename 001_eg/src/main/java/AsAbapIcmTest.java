/*
 * Runs the ICM test through one of two helper objects, chosen by the "Jco_version" parameter: a
 * missing value or one starting with "2" selects the version-2 helper, one starting with "3" the
 * version-3 helper. The constructor builds only the selected helper, and computeMeasures, the two
 * DD-list getters, freeTest and main forward to it using the same version test. When the version
 * starts with anything else, no helper is built, the getters return null and freeTest does
 * nothing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapIcmTest extends GenericTest
{
	AsAbapIcmJco2Test jco2Support=null;
	AsAbapIcmJco3Test jco3Support=null;
	
	private ArrayList measureArrayList = new ArrayList();
	String jcoVersion=null;
	
	public AsAbapIcmTest(String sa[])
	{
		super(sa);
		jcoVersion=getValueForParam("Jco_version");
		
		// A null version counts as version 2, so the version-2 helper is the default when the
		// parameter is absent.
		if(jcoVersion==null || jcoVersion.startsWith("2"))
		{	
			 jco2Support=new AsAbapIcmJco2Test(sa);
		}
		else if(jcoVersion.startsWith("3"))
		{
		        System.out.println("Constructor  Calling 3 support "); 
				jco3Support=new AsAbapIcmJco3Test(sa);
		}
		
	}
	
	
	/**
	 * Function to compute performance measures
	 */
	public void computeMeasures(Hashtable parameters) 
	{
		if(jcoVersion==null || jcoVersion.startsWith("2"))
		{
			 jco2Support.computeMeasures(parameters);
			 measureArrayList=jco2Support.getMeasureArrayList();
		}
		else if(jcoVersion.startsWith("3"))
		{
			 jco3Support.computeMeasures(parameters);
			 measureArrayList=jco3Support.getMeasureArrayList();
		}
		// Each element of the helper's list is itself an ArrayList that is passed whole to
		// addNewMeasure as one measure row.
		if ( measureArrayList !=null && measureArrayList.size() > 0 && !measureArrayList.isEmpty() ) {
			for (int i=0;i < measureArrayList.size() ; i++) {
				ArrayList ll = (ArrayList)measureArrayList.get(i);
				System.out.println("Measure ArrayList  :"+ll);
				 addNewMeasure(ll);
			}
			
		}
	}
	
	
	public ArrayList getInactiveServiceDDList()
	{
	
		if(jcoVersion==null || jcoVersion.startsWith("2"))
		{
			// The helper's list is returned directly, so whatever the helper last put in it is
			// what the DD manager sees.
			return jco2Support.inActiveServicesDDList;
		}
		else if(jcoVersion.startsWith("3"))
		{	
			return jco3Support.inActiveServicesDDList;
		}
	 return null;
	}
	
	
	public ArrayList getwaitingThreadsDDList()
	{
		
		if(jcoVersion==null || jcoVersion.startsWith("2"))
		{
			return jco2Support.waitingThreadsDDList;
		}
		else if(jcoVersion.startsWith("3"))
		{
			return jco3Support.waitingThreadsDDList;
		}
	 return null;
	}
	
	
		
	
	public void freeTest()
	{
		
		if(jcoVersion==null || jcoVersion.startsWith("2"))
		{
			jco2Support.freeTest();
		}
		else if(jcoVersion.startsWith("3"))
		{
			jco3Support.freeTest();
		}
	}


	public static void main(String args[])
	{
		// Only the first "-password" is handled: the argument after it is replaced by its
		// decrypted value before the test object and helper are built from args.
		for (int i=0; i<args.length; i++){
			if(args[i].equalsIgnoreCase("-password")){
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
		AsAbapIcmTest asAbapIcmTest=new AsAbapIcmTest(args);		
		if(asAbapIcmTest.jcoVersion==null || asAbapIcmTest.jcoVersion.startsWith("2"))
		{
			// The helper's main receives the same args array, which already holds the decrypted
			// password.
			asAbapIcmTest.jco2Support.main(args);
		}
		else if(asAbapIcmTest.jcoVersion.startsWith("3"))
		{
			asAbapIcmTest.jco3Support.main(args);
		}
	    
	}
}
