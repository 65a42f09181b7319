/*
 * Builds a new HttpServletVisitor on each create call, returning null if
 * FirstVisitorFactoryException is thrown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.HttpServletVisitor;

public class HttpServletVisitorFactory extends VisitorFactory{
  @Override
  public HttpServletVisitor create(){
    try{
      return new HttpServletVisitor();
    }catch (FirstVisitorFactoryException e){
      return null;
    }
  }
}
