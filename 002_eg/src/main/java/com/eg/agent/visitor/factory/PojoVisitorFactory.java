/*
 * Builds a new ClassRulesVisitor on each create call, returning null if
 * SixteenthVisitorFactoryException is thrown during construction.
 */
package com.eg.agent.visitor.factory;

import com.eg.agent.visitor.ClassRulesVisitor;

/**
 * ClassRulesVisitor
 */
public class PojoVisitorFactory extends VisitorFactory {
  @Override
  public ClassRulesVisitor create(){
    try{
      return new ClassRulesVisitor();
    }catch (SixteenthVisitorFactoryException e){
      return null;
    }
  }
}
