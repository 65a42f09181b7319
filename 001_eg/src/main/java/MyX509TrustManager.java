/**
 * The default package's name for com.eg.MyX509TrustManager, which trusts every certificate chain.
 */
public class MyX509TrustManager extends com.eg.MyX509TrustManager
{
}
