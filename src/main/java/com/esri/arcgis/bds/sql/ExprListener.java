/*
 * Declares the callbacks a listener receives while an ANTLR ParseTreeWalker traverses an
 * ExprParser parse tree. There is one enter and one exit method for each labeled kind of
 * expression node, on top of the generic rule, terminal and error-node hooks inherited from
 * ParseTreeListener. Enter runs before a node's children are visited and exit runs after, so at
 * exit every subexpression of the node has already been walked.
 */
package com.esri.arcgis.bds.sql;

import org.antlr.v4.runtime.tree.ParseTreeListener;

public interface ExprListener extends ParseTreeListener
{

   /**
    * A direct implementor must define every method declared here, whereas a subclass of
    * ExprBaseListener inherits empty bodies for all of them.
    */
   public abstract void enterCOLUMN_EXPR(ExprParser.COLUMN_EXPRContext ctx);

   public abstract void exitCOLUMN_EXPR(ExprParser.COLUMN_EXPRContext ctx);

   public abstract void enterIN_EXPR(ExprParser.IN_EXPRContext ctx);

   public abstract void exitIN_EXPR(ExprParser.IN_EXPRContext ctx);

   public abstract void enterBRACK_EXPR(ExprParser.BRACK_EXPRContext ctx);

   public abstract void exitBRACK_EXPR(ExprParser.BRACK_EXPRContext ctx);

   public abstract void enterOR_EXPR(ExprParser.OR_EXPRContext ctx);

   public abstract void exitOR_EXPR(ExprParser.OR_EXPRContext ctx);

   public abstract void enterBETWEEN_EXP(ExprParser.BETWEEN_EXPContext ctx);

   public abstract void exitBETWEEN_EXP(ExprParser.BETWEEN_EXPContext ctx);

   public abstract void enterAND_EXPR(ExprParser.AND_EXPRContext ctx);

   public abstract void exitAND_EXPR(ExprParser.AND_EXPRContext ctx);

   public abstract void enterLES_MOR_EXPR(ExprParser.LES_MOR_EXPRContext ctx);

   public abstract void exitLES_MOR_EXPR(ExprParser.LES_MOR_EXPRContext ctx);

   public abstract void enterFUNCTION_EXPR(ExprParser.FUNCTION_EXPRContext ctx);

   public abstract void exitFUNCTION_EXPR(ExprParser.FUNCTION_EXPRContext ctx);

   public abstract void enterIS_EXPR(ExprParser.IS_EXPRContext ctx);

   public abstract void exitIS_EXPR(ExprParser.IS_EXPRContext ctx);

   public abstract void enterLIKE_EXPR(ExprParser.LIKE_EXPRContext ctx);

   public abstract void exitLIKE_EXPR(ExprParser.LIKE_EXPRContext ctx);

   public abstract void enterLIT_EXPR(ExprParser.LIT_EXPRContext ctx);

   public abstract void exitLIT_EXPR(ExprParser.LIT_EXPRContext ctx);
}
