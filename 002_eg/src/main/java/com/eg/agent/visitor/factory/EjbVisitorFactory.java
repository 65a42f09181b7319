/*
 * Builds a new TimingVisitor on each create call, returning null if EighthVisitorFactoryException
 * is thrown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.TimingVisitor;

/**
 * TimingVisitor
 */
public class EjbVisitorFactory extends VisitorFactory{
  @Override
  public TimingVisitor create(){
    try{
      return new TimingVisitor();
    }catch (EighthVisitorFactoryException e){
      return null;
    }
  }
}
