/*
 * Stands in for SAP Java Connector 3 (com.sap.conn.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.conn.jco.ext;

public class Environment
{
	private static DestinationDataProvider destinationDataProvider;
	private static SessionReferenceProvider sessionReferenceProvider;

	public static synchronized void registerDestinationDataProvider(DestinationDataProvider provider)
	{
		if (destinationDataProvider != null)
			throw new IllegalStateException("DestinationDataProvider already registered ["
					+ destinationDataProvider.getClass().getName() + "]");
		destinationDataProvider = provider;
		// This stub ignores both events; JCo drops its cached destination on them, so new
		// properties take effect.
		provider.setDestinationDataEventListener(new DestinationDataEventListener() {
			public void updated(String destinationName)
			{}

			public void deleted(String destinationName)
			{}
		});
	}

	public static synchronized boolean isDestinationDataProviderRegistered()
	{
		return destinationDataProvider != null;
	}

	public static synchronized void registerSessionReferenceProvider(SessionReferenceProvider provider)
	{
		if (sessionReferenceProvider != null)
			throw new IllegalStateException("SessionReferenceProvider already registered ["
					+ sessionReferenceProvider.getClass().getName() + "]");
		sessionReferenceProvider = provider;
	}

	public static synchronized boolean isSessionReferenceProviderRegistered()
	{
		return sessionReferenceProvider != null;
	}

	/** For the stand-in's own classes: the providers in use. */
	public static synchronized DestinationDataProvider getDestinationDataProvider()
	{
		return destinationDataProvider;
	}

	public static synchronized SessionReferenceProvider getSessionReferenceProvider()
	{
		return sessionReferenceProvider;
	}
}
