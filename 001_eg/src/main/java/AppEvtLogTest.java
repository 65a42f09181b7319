/**
 * Marks itself as a new dynamic-info test, and when the "info" parameter holds non-blank text,
 * passes its trimmed value to setSid.
 */
public class AppEvtLogTest extends GenericTest
{
    private String sidName = null;

    public AppEvtLogTest(String argv[])
    {
        super(argv);
        this.isNewDynamicInfoTest = true;
        String _sid = getValueForParam("info");
            if ( (_sid != null) && (!_sid.equals("")) && (_sid.trim().length() > 0) )
            {
                sidName = _sid.trim();
                setSid(sidName);
            }
    }

}
