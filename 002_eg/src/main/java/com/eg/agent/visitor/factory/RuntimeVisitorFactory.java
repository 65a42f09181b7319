/*
 * Builds a new ProcessVisitor on each create call, returning null if
 * EighteenthVisitorFactoryException is thrown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.ProcessVisitor;

/**
 * ProcessVisitor
 */
public class RuntimeVisitorFactory extends VisitorFactory{
  @Override
  public ProcessVisitor create(){
    try{
      return new ProcessVisitor();
    }catch (EighteenthVisitorFactoryException e){
      return null;
    }
  }
}
