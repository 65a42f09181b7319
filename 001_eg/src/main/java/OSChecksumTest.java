/**
* Checksum test for the operating system, built on AppChecksumTest.
*/


public class OSChecksumTest extends AppChecksumTest 
{
	/**
	* Sets the measure count and the isNewDynamicInfoTest flag.
	*/
	public OSChecksumTest(String argStr[]) 
	{
		super(argStr);
		// Runs after AppChecksumTest's constructor, so this count and flag replace any values it
		// set.
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}


}
