/**
 * Exposes com.eg.EgDateInfo in the default package; logToErrorFile relies on its egetDate.
 */
public class EgDateInfo extends com.eg.EgDateInfo
{
}
