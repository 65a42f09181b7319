/*
 * Builds a new JspVisitor on each create call, returning null if ThirteenthVisitorFactoryException
 * is thrown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.JspVisitor;

/**
 * JspVisitor
 */
public class JspVisitorFactory extends VisitorFactory{
  @Override
  public JspVisitor create(){
    try{
      return new JspVisitor();
    }catch (ThirteenthVisitorFactoryException e){
      return null;
    }
  }
}
