/*
 * Builds a new FacesHandlerVisitor on each create call, returning null if
 * TwelfthVisitorFactoryException is thrown during construction.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.FacesHandlerVisitor;

/**
 * FacesHandlerVisitor
 */
public class JsfVisitorFactory extends VisitorFactory{

  @Override
  public FacesHandlerVisitor create() {
    try{
      return new FacesHandlerVisitor();
    }catch (TwelfthVisitorFactoryException e){
      return null;
    }
  }
}
