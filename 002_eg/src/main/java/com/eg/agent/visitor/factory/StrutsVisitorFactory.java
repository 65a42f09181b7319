/*
 * Builds a new ServletMatchVisitor on each create call, returning null if
 * FourthVisitorFactoryException is thrown during construction.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.ServletMatchVisitor;

/**
 * ServletMatchVisitor
 */
public class StrutsVisitorFactory extends VisitorFactory {
  @Override
  public ServletMatchVisitor create(){
    try{
      return new ServletMatchVisitor();
    }catch (FourthVisitorFactoryException e){
      return null;
    }
  }
}
