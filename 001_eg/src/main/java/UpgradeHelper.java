/**
 * Base of the helper class an agent upgrade package may carry (a class named like the package).
 * AgentPackageInstaller builds it with the install directory and calls it before the package is
 * installed, before and after each file it extracts, and at the end. The hooks do nothing here;
 * a package's helper overrides those it needs.
 */
public abstract class UpgradeHelper
{
	/**
	 * The directory the package is installed into, kept for the hooks of subclasses.
	 */
	protected String installDir;

	public UpgradeHelper(String installDir)
	{
		this.installDir = installDir;
	}

	/**
	 * Called once, before any file is extracted.
	 */
	public void preInstallProcessing()
	{
	}

	public void filePreProcessing(String fileName)
	{
	}

	public void filePostProcessing(String fileName)
	{
	}

	public void postInstallProcessing()
	{
	}
}
