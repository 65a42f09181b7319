/*
 * Builds a new ServletFilterVisitor on each create call, returning null if
 * ThirdVisitorFactoryException is thrown during construction.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.ServletFilterVisitor;

/**
 *  ServletFilterVisitor
 */
public class Struts2VisitorFactory extends VisitorFactory{
  @Override
  public ServletFilterVisitor create(){
    try{
      return new ServletFilterVisitor();
    }catch (ThirdVisitorFactoryException e){
      return null;
    }
  }
}
