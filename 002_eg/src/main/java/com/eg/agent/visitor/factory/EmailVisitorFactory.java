/*
 * Builds a new ServletLifecycleVisitor on each create call, returning null if
 * FifteenthVisitorFactoryException is thrown during construction.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.ServletLifecycleVisitor;

/**
 * ServletLifecycleVisitor
 */
public class EmailVisitorFactory extends VisitorFactory {
  @Override
  public ServletLifecycleVisitor create(){
    try{
      return new ServletLifecycleVisitor();
    }catch (FifteenthVisitorFactoryException e){
      return null;
    }
  }
}
