package com.eg.ch.qos.logback.classic;

public class a extends com.eg.ch.qos.logback.core.AsyncAppenderBase {
  /**
   * When true, b also calls getCallerData on each event; defaults to false.
   */
  boolean a = false;

  // true for events at INFO level or lower
  protected boolean a(com.eg.ch.qos.logback.classic.spi.ILoggingEvent loggingEvent) {
    try{
      return
         ((loggingEvent.getLevel().toInt() <= com.eg.ch.qos.logback.classic.Level.INFO_INT));
    }catch (b e) {
      return false;
    }
  }

  /**
   * prepareForDeferredProcessing is always called on the event; getCallerData only when the flag a
   * is set.
   */
  protected void b(com.eg.ch.qos.logback.classic.spi.ILoggingEvent loggingEvent) {
    loggingEvent.prepareForDeferredProcessing();
    if (a) {
      loggingEvent.getCallerData();
    }
  }

  public boolean c(){
    return a;
  }

  public void d(boolean callerDataEnabled){
    try{
      a = callerDataEnabled;
    }catch (b e) {
    }
  }

  @Override
  protected void preprocess(Object loggingEvent) {
    try{
      b((com.eg.ch.qos.logback.classic.spi.ILoggingEvent) loggingEvent);
    }catch (b e) {
    }
  }

  @Override
  protected boolean isDiscardable(Object loggingEvent) {
    try{
      return a((com.eg.ch.qos.logback.classic.spi.ILoggingEvent) loggingEvent);
    }catch (b e) {
      return false;
    }
  }
}
