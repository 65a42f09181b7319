/*
 * Builds a new JcoVisitor on each create call, returning null if NineteenthVisitorFactoryException
 * is thrown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.JcoVisitor;

/**
 * JcoVisitor
 */
public class SapJcoVisitorFactory extends VisitorFactory{
  @Override
  public JcoVisitor create(){
    try{
      return new JcoVisitor();
    }catch (NineteenthVisitorFactoryException e){
      return null;
    }
  }

}
