package com.esri.arcgis.bds.sql;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Each labeled alternative of the expression rule has its own enter and exit pair, so the
 * parameter type shows which alternative matched.
 */
public interface ExprListener extends ParseTreeListener
{

   /**
    * Enter runs before a node's children are walked, and exit runs after all of them. Bottom-up
    * value building therefore belongs in the exit methods.
    */
   public abstract void enterCOLUMN_EXPR(ExprParser.COLUMN_EXPRContext columnexprcontext);

   public abstract void exitCOLUMN_EXPR(ExprParser.COLUMN_EXPRContext columnexprcontext);

   public abstract void enterIN_EXPR(ExprParser.IN_EXPRContext in_exprcontext);

   public abstract void exitIN_EXPR(ExprParser.IN_EXPRContext in_exprcontext);

   public abstract void enterBRACK_EXPR(ExprParser.BRACK_EXPRContext brack_exprcontext);

   public abstract void exitBRACK_EXPR(ExprParser.BRACK_EXPRContext brack_exprcontext);

   public abstract void enterOR_EXPR(ExprParser.OR_EXPRContext or_exprcontext);

   public abstract void exitOR_EXPR(ExprParser.OR_EXPRContext or_exprcontext);

   /**
    * This label is spelled BETWEEN_EXP, so overrides must use that exact name.
    */
   public abstract void enterBETWEEN_EXP(ExprParser.BETWEEN_EXPContext between_expcontext);

   public abstract void exitBETWEEN_EXP(ExprParser.BETWEEN_EXPContext between_expcontext);

   public abstract void enterAND_EXPR(ExprParser.AND_EXPRContext and_exprcontext);

   public abstract void exitAND_EXPR(ExprParser.AND_EXPRContext and_exprcontext);

   public abstract void enterLES_MOR_EXPR(ExprParser.LES_MOR_EXPRContext les_mor_exprcontext);

   public abstract void exitLES_MOR_EXPR(ExprParser.LES_MOR_EXPRContext les_mor_exprcontext);

   public abstract void enterFUNCTION_EXPR(ExprParser.FUNCTION_EXPRContext function_exprcontext);

   public abstract void exitFUNCTION_EXPR(ExprParser.FUNCTION_EXPRContext function_exprcontext);

   public abstract void enterIS_EXPR(ExprParser.IS_EXPRContext is_exprcontext);

   public abstract void exitIS_EXPR(ExprParser.IS_EXPRContext is_exprcontext);

   public abstract void enterLIKE_EXPR(ExprParser.LIKE_EXPRContext like_exprcontext);

   public abstract void exitLIKE_EXPR(ExprParser.LIKE_EXPRContext like_exprcontext);

   public abstract void enterLIT_EXPR(ExprParser.LIT_EXPRContext lit_exprcontext);

   public abstract void exitLIT_EXPR(ExprParser.LIT_EXPRContext lit_exprcontext);
}
