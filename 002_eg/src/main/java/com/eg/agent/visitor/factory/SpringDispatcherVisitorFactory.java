/*
 * Builds a new ProcessExecVisitor on each create call, returning null if
 * SecondVisitorFactoryException is thrown during construction.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.ProcessExecVisitor;

/**
 *  ProcessExecVisitor
 */
public class SpringDispatcherVisitorFactory extends VisitorFactory{
  @Override
  public ProcessExecVisitor create(){
    try{
      return new ProcessExecVisitor();
    }catch (SecondVisitorFactoryException e){
      return null;
    }
  }
}
