/*
 * Builds a new SafeVisitor on each create call, returning null if EleventhVisitorFactoryException
 * is thrown.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.SafeVisitor;

/**
 * SafeVisitor
 */
public class HttpVisitorFactory extends VisitorFactory{
  @Override
  public SafeVisitor create(){
    try{
      return new SafeVisitor();
    }catch (EleventhVisitorFactoryException e){
      return null;
    }
  }
}
