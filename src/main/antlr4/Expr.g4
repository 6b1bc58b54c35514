/*
 * Where-clause grammar. Each label of expr is an ExprListener method, so no other rule or label
 * is added. Alternatives listed earlier bind tighter.
 */
grammar Expr;

options { caseInsensitive = true; }

@header {
package com.esri.arcgis.bds.sql;
}

expr
    : '(' expr ')'                                  # BRACK_EXPR
    | ID '(' expr (',' expr)* ')'                   # FUNCTION_EXPR
    | LITERAL                                       # LIT_EXPR
    | ID                                            # COLUMN_EXPR
    | expr ('*' | '/' | '%') expr                   # LES_MOR_EXPR
    | expr ('+' | '-') expr                         # LES_MOR_EXPR
    | expr ('<' | '<=' | '>' | '>=') expr           # LES_MOR_EXPR
    | expr ('=' | '<>' | '!=' | LIKE) expr          # LIKE_EXPR
    | expr (IS | IS_NOT) expr                       # IS_EXPR
    | expr (IN | NOT_IN) '(' expr (',' expr)* ')'   # IN_EXPR
    | expr BETWEEN LITERAL AND LITERAL              # BETWEEN_EXP
    | expr AND expr                                 # AND_EXPR
    | expr OR expr                                  # OR_EXPR
    ;

AND : 'and' ;
OR : 'or' ;
LIKE : 'like' ;
IS : 'is' ;
IS_NOT : 'is' [ \t\r\n]+ 'not' ;
IN : 'in' ;
NOT_IN : 'not' [ \t\r\n]+ 'in' ;
BETWEEN : 'between' ;

// A date or time keyword and its quoted text form one token, as the listener's patterns expect.
LITERAL
    : '-'? [0-9]+ ('.' [0-9]+)?
    | STRING
    | ('date' | 'time' | 'timestamp') ' '* STRING
    | 'current_date' | 'current_time' | 'current_timestamp' | 'null'
    ;

ID : [a-z_] [a-z_0-9]* ;

WS : [ \t\r\n]+ -> skip ;

fragment STRING : '\'' ('\'\'' | ~'\'')* '\'' ;
