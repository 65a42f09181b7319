/**
 * Thin wrapper that only forwards each constructor argument to the superclass of the same simple
 * name.
 */
public class EgTestInfo extends com.eg.EgTestInfo
{

 
    /* Constructor-Type2(which takes boolean parameter as an argument)
        Use this constructor if u want to run this test only once.
        Pass true in this case.
        Typically these type of tests may be site configuration test or setup related tests
    */
    public EgTestInfo(boolean runOnce)    
    {
        super(runOnce);
    }

    /* Constructor-Type1(Use this for all other tests, pass the info about the parameters
    accepted by this test)         */

      public EgTestInfo(String parameterSupported)
    {
        super(parameterSupported);
    }

   
}
