package com.eg.ch.qos.logback.classic;

import com.eg.ch.qos.logback.core.status.u;

/**
 * Holds a single instance in a; the private constructor prevents others.
 */
public class c {
  static c a;

  static {
    try{
      a = new c();
    }catch (d e){
    }
  }

  private c() {}

  /**
   * Attaches a started console appender with a timestamped pattern encoder to ROOT; the status
   * message is skipped when no status manager exists.
   */
  public static void a(k context) {
    u sm = context.ad();
    if (sm != null) {
      sm.a(new com.eg.ch.qos.logback.core.status.c("Setting up default configuration.", context));
    }
    com.eg.ch.qos.logback.core.i ca = new com.eg.ch.qos.logback.core.i<>();
    ca.w(context);
    ca.t("console");
    com.eg.ch.qos.logback.classic.encoder.a encoder = new com.eg.ch.qos.logback.classic.encoder.a();
    encoder.w(context);
    encoder.m("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
    // The encoder is started before being handed to the appender, which is then started itself.
    encoder.x();
    ca.ae(encoder);

    ca.x();

    context.e_3("ROOT").i(ca);
  }

  /**
   * Casts the object from g.e() to k; any d thrown during setup is silently ignored.
   */
  public static void b(){
    try{
      c.a((k) com.eg.org.slf4j.g.e());
    }catch (d e){
    }
  }
}
