/*
 * Installs a console logging setup. b casts the SLF4J logger factory to LoggerContext and passes
 * it to a. a adds an info status when a StatusManager exists, builds and starts a pattern encoder
 * and a console appender named console, and attaches the appender to the ROOT logger.
 */
package com.eg.ch.qos.logback.classic;

import com.eg.ch.qos.logback.core.status.StatusManager;

public class c {
  static c a;

  static {
    try{
      a = new c();
    }catch (d e){
    }
  }

  private c() {}

  public static void a(LoggerContext context) {
    StatusManager sm = context.getStatusManager();
    if (sm != null) {
      sm.add(new com.eg.ch.qos.logback.core.status.InfoStatus("Setting up default configuration.", context));
    }
    com.eg.ch.qos.logback.core.ConsoleAppender ca = new com.eg.ch.qos.logback.core.ConsoleAppender<>();
    ca.setContext(context);
    ca.setName("console");
    com.eg.ch.qos.logback.classic.encoder.PatternLayoutEncoder encoder = new com.eg.ch.qos.logback.classic.encoder.PatternLayoutEncoder();
    encoder.setContext(context);
    // Each line shows the time to the millisecond, the thread, the level padded to five
    // characters, the logger name shortened to 36 characters, then the message.
    encoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
    encoder.start();
    ca.setEncoder(encoder);

    ca.start();

    context.getLogger("ROOT").addAppender(ca);
  }

  /**
   * Casts the object from LoggerFactory.getILoggerFactory() to LoggerContext; any d thrown during
   * setup is silently ignored.
   */
  public static void b(){
    try{
      c.a((LoggerContext) com.eg.org.slf4j.LoggerFactory.getILoggerFactory());
    }catch (d e){
    }
  }
}
