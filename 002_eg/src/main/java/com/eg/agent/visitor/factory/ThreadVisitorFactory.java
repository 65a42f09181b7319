/*
 * Builds a new RunnableVisitor on each create call, returning null if FifthVisitorFactoryException
 * is thrown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.RunnableVisitor;

/**
 * RunnableVisitor
 */
public class ThreadVisitorFactory extends VisitorFactory{
  @Override
  public RunnableVisitor create(){
    try{
      return new RunnableVisitor();
    }catch (FifthVisitorFactoryException e){
      return null;
    }
  }
}
