/*
 * Builds a new ServletVisitor on each create call, returning null if TenthVisitorFactoryException
 * is thrown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.ServletVisitor;

/**
 * ServletVisitor
 */
public class GenericServletVisitorFactory extends VisitorFactory{
  @Override
  public ServletVisitor create(){
    try{
      return new ServletVisitor();
    }catch (TenthVisitorFactoryException e){
      return null;
    }
  }
}
