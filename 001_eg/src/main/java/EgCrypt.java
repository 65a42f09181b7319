/**
 * Exposes com.eg.EgCrypt in the default package and adds no members of its own.
 */
public class EgCrypt extends com.eg.EgCrypt
{
}
