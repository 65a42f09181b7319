/*
 * Drives the settings of PropsManager, PatternRegistry, SnapshotManager, BtmLogManager and
 * AgentRequestHandler through their own calls and checks the effect, with every file kept under a
 * TemporaryFolder. PropsManager's settings set here are static fields, so values a test assigns
 * stay after it.
 */
package com.eg.methodtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tracing agent's settings from btmOther.props and the monitoring agent, its log set-up and
 * its agent registration.
 */
public class BtmSettingsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** The agent's start-up steps for a btmOther.props holding these lines. */
	private void load(String... lines) throws Exception {
		// TemporaryFolder.newFile fails when the file already exists, so load can run only once
		// per test.
		File props = dir.newFile("btmOther.props");
		Files.write(props.toPath(), Arrays.asList(lines));
		PropsManager.btmOtherPath = props.getPath();
		PropsManager.loadDefaults();
		PropsManager.loadPropsFile();
		PropsManager.loadFromProps();
	}

	@Test
	public void aGroupWithoutPrefixLeavesTheOtherGroupsApplied() {
		// The second group, checkout, has no name before a colon, yet the first group must still
		// be mapped.
		PatternRegistry.configurePatterns("cart:/shop/cart/*,checkout");
		assertEquals("/shop/cart/*", PropsManager.patternValues.get("cart"));
	}

	@Test
	public void theFileStalledSettingsAreApplied() throws Exception {
		// The threshold is written with a decimal part and must read back as the whole number
		// 120000.
		load("Max_Stalled_URLs_Per_Test_Period=3", "Stalled_URL_Threshold=120000.0");
		assertEquals(3, PropsManager.getMaxStalledUrls());
		assertEquals(120000, PropsManager.getStalledThreshold());
	}

	@Test
	public void aShortPeriodStillSwitchesMonitoringOffWhenTheAgentStopsReading() throws Exception {
		load("egMeasPeriod=10");
		// Once the agent counts as started, five checks pass with no snapshot taken, as when the
		// agent has stopped reading; the taker is stopped before monitoring is checked.
		SnapshotManager.onAgentStarted();
		for (int i = 0; i < 5; i++)
			SnapshotManager.checkAgent();
		SnapshotManager.stopSnapshotTaker();
		assertFalse(PropsManager.isEnabled());
	}

	@Test
	public void theLogIsWrittenAtTheNewPlaceAfterAReconfigure() throws Exception {
		BtmLogManager.setLogHome("BTMLog.log");
		BtmLogManager.setLogFileCount(2);
		BtmLogManager.setLogFileSize(1);
		BtmLogManager.setQueueSize(256);
		BtmLogManager.setLogLevel(com.eg.ch.qos.logback.classic.Level.INFO);
		BtmLogManager.reconfigureLog(dir.newFolder("first").getPath());
		File second = dir.newFolder("second");
		// Reconfiguring a second time must move the log, so the second folder gets its own
		// logs/BTMLog.log.
		BtmLogManager.reconfigureLog(second.getPath());
		assertTrue(new File(second, "logs/BTMLog.log").exists());
	}

	/** One request from the given local address; returns what the tracing agent answers. */
	private static Object request(ServerSocket server, String from) throws Exception {
		// Binding the client side to a chosen local address lets the handler see the two calls as
		// coming from different hosts.
		try (Socket agent = new Socket(server.getInetAddress(), server.getLocalPort(),
				InetAddress.getByName(from), 0)) {
			ObjectOutputStream out = new ObjectOutputStream(agent.getOutputStream());
			out.writeObject(new ArrayList<String>(Arrays.asList("BTM", "OtherTest")));
			out.writeObject(null);
			out.flush();
			// The request is already written and the connection waits in the backlog, so accepting
			// and handling it on this same thread does not block.
			new AgentRequestHandler(false, server.accept()).handleRequest();
			try {
				return new ObjectInputStream(agent.getInputStream()).readObject();
			} catch (java.io.EOFException e) {
				return null;
			}
		}
	}

	@Test
	public void anotherAgentIsRejectedRightAfterTheFirstRegisters() throws Exception {
		// The large cutoff keeps the first agent registered when the second one asks.
		PropsManager.switchoverCutoff = 3000000L;
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			assertEquals(null, request(server, "127.0.0.1"));
			// monitoring is off, as after the agent stopped reading snapshots
			PropsManager.setEnabled(false);
			assertEquals("Invalid Agent !!!!", request(server, "127.0.0.2"));
		}
	}
}
