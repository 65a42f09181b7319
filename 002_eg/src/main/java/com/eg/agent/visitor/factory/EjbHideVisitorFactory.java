/*
 * Builds a new ExceptionGuardVisitor on each create call, returning null if
 * NinthVisitorFactoryException is thrown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.ExceptionGuardVisitor;

/**
 * ExceptionGuardVisitor
 */
public class EjbHideVisitorFactory extends VisitorFactory{
  @Override
  public ExceptionGuardVisitor create(){
    try{
      return new ExceptionGuardVisitor();
    }catch (NinthVisitorFactoryException e){
      return null;
    }
  }
}
