/*
 * Provides an empty implementation of every ExprListener callback, so a listener can extend it and
 * override only the hooks for the expression forms it handles. When an ANTLR ParseTreeWalker walks
 * an ExprParser tree, it calls the matching enter method on reaching each node and the exit method
 * once the node's children are done. Because every body here is empty, a walk with this class
 * alone has no effect.
 */
package com.esri.arcgis.bds.sql;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ExprBaseListener implements ExprListener
{

   public ExprBaseListener()
   {
   }

   public void enterCOLUMN_EXPR(ExprParser.COLUMN_EXPRContext ctx)
   {
   }

   public void exitCOLUMN_EXPR(ExprParser.COLUMN_EXPRContext ctx)
   {
   }

   public void enterIN_EXPR(ExprParser.IN_EXPRContext ctx)
   {
   }

   public void exitIN_EXPR(ExprParser.IN_EXPRContext ctx)
   {
   }

   public void enterBRACK_EXPR(ExprParser.BRACK_EXPRContext ctx)
   {
   }

   public void exitBRACK_EXPR(ExprParser.BRACK_EXPRContext ctx)
   {
   }

   public void enterOR_EXPR(ExprParser.OR_EXPRContext ctx)
   {
   }

   public void exitOR_EXPR(ExprParser.OR_EXPRContext ctx)
   {
   }

   public void enterBETWEEN_EXP(ExprParser.BETWEEN_EXPContext ctx)
   {
   }

   public void exitBETWEEN_EXP(ExprParser.BETWEEN_EXPContext ctx)
   {
   }

   public void enterAND_EXPR(ExprParser.AND_EXPRContext ctx)
   {
   }

   public void exitAND_EXPR(ExprParser.AND_EXPRContext ctx)
   {
   }

   public void enterLES_MOR_EXPR(ExprParser.LES_MOR_EXPRContext ctx)
   {
   }

   public void exitLES_MOR_EXPR(ExprParser.LES_MOR_EXPRContext ctx)
   {
   }

   public void enterFUNCTION_EXPR(ExprParser.FUNCTION_EXPRContext ctx)
   {
   }

   public void exitFUNCTION_EXPR(ExprParser.FUNCTION_EXPRContext ctx)
   {
   }

   public void enterIS_EXPR(ExprParser.IS_EXPRContext ctx)
   {
   }

   public void exitIS_EXPR(ExprParser.IS_EXPRContext ctx)
   {
   }

   public void enterLIKE_EXPR(ExprParser.LIKE_EXPRContext ctx)
   {
   }

   public void exitLIKE_EXPR(ExprParser.LIKE_EXPRContext ctx)
   {
   }

   public void enterLIT_EXPR(ExprParser.LIT_EXPRContext ctx)
   {
   }

   public void exitLIT_EXPR(ExprParser.LIT_EXPRContext ctx)
   {
   }

   /**
    * The walker calls this generic hook before the node-specific enter method, so overriding it
    * sees every rule node of any expression form.
    */
   public void enterEveryRule(ParserRuleContext ctx)
   {
   }

   /**
    * Runs after the node-specific exit method, so a subclass overriding both gets two callbacks
    * per node.
    */
   public void exitEveryRule(ParserRuleContext ctx)
   {
   }

   public void visitTerminal(TerminalNode node)
   {
   }

   /**
    * Receives tokens the parser created or skipped while recovering from a syntax error; the empty
    * body passes over them.
    */
   public void visitErrorNode(ErrorNode node)
   {
   }
}
