/*
 * Waits one minute on a daemon thread, then registers a logback JMXConfigurator for the shaded
 * logger context on the platform MBean server under a fixed name. Registration is skipped if that
 * name is already registered. Every failure is logged as a warning and never rethrown.
 */
package com.eg.methodtrace;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Thread to register the logback JMX configurator MBean for the BTM loggers
 */
public class LoggingRegistrationThread extends Thread {
    /**
     * Daemon, so a thread still sleeping or registering does not keep the JVM from exiting.
     */
    public LoggingRegistrationThread(){
        this.setDaemon(true);
    }

    @Override
    public void run() {

        //wait a minute before registering
        boolean sleptSuccessfully = false;
        // An interrupt or other failure during the sleep leaves the flag false, so nothing is
        // registered.
        try {Thread.sleep(60000L);sleptSuccessfully = true;} catch (Exception iex) {}

		/* Register the MBean only if the sleep completed */
        if (sleptSuccessfully) {
            try {
                MBeanServer mBServer = ManagementFactory.getPlatformMBeanServer();
                ObjectName mBeanName = null;
                mBeanName = new ObjectName("com.eg.ch.qos.logback.classic.jmx:type=BTMLogging");
                // The check keeps a second run from trying to register the same name again.
                if (!com.eg.ch.qos.logback.classic.jmx.MBeanUtil.isRegistered(mBServer, mBeanName)) {
                    // The cast holds only when the shaded SLF4J factory is logback's
                    // LoggerContext; any other factory throws, and the last catch logs it.
                    com.eg.ch.qos.logback.classic.LoggerContext lc = (com.eg.ch.qos.logback.classic.LoggerContext) com.eg.org.slf4j.LoggerFactory.getILoggerFactory();

                    com.eg.ch.qos.logback.classic.jmx.JMXConfigurator mxBean = new com.eg.ch.qos.logback.classic.jmx.JMXConfigurator(lc, mBServer, mBeanName);

                    try {
                        mBServer.registerMBean(mxBean, mBeanName);
                        BtmLog.logger.info("Loggers related to BTM are registered in MBeanServer " +
                                "successfully!!!");
                    } catch (Exception e) {
                        BtmLog.logger.warn("*********** Failure in Logger Registration ************", e);
                    }
                }
            } catch (MalformedObjectNameException ex) {
                BtmLog.logger.warn("*********** Failure in Logger Registration ************", ex);
            } catch (NullPointerException nex) {
                BtmLog.logger.warn("*********** Failure in Logger Registration ************", nex);
            } catch (Exception e) {
                BtmLog.logger.warn("*********** Failure in Logger Registration ************", e);
            }
        }
    }
}
