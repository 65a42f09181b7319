/*
 * Builds a new GenericMethodVisitor on each create call, returning null if
 * SixthVisitorFactoryException is thrown during construction.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.GenericMethodVisitor;

/**
 * GenericMethodVisitor
 */
public class WebServiceVisitorFactory extends VisitorFactory{
  @Override
  public GenericMethodVisitor create(){
    try{
      return new GenericMethodVisitor();
    }catch (SixthVisitorFactoryException e){
      return null;
    }
  }
}
