/*
 * Abstract factory; create yields an AbstractInstrumentVisitor, or null from the subclasses shown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.AbstractInstrumentVisitor;

public abstract class VisitorFactory{
  public abstract AbstractInstrumentVisitor create();
}
