/*
 * Translates a SQL-like WHERE expression into an Elasticsearch query by walking an ANTLR parse
 * tree with this listener. parse lexes and parses the text, then walks the tree; each exit handler
 * stores a QueryBuilder for its node in the shared values map, and parent handlers read their
 * children's entries, so the root's entry is the result. A field containing an arithmetic sign, or
 * a literal that cannot be cast, leaves its node without a query, and AND, OR and bracket nodes
 * then store nothing either. Comparisons between two literals are folded into match-all or
 * match-none queries, and date and time literals become UTC epoch milliseconds.
 */
package com.esri.arcgis.bds.sql.elastic;

import com.esri.arcgis.bds.sql.ExprBaseListener;
import com.esri.arcgis.bds.sql.ExprLexer;
import com.esri.arcgis.bds.sql.ExprParser;
import com.esri.arcgis.bds.sql.ExprParser.ExprContext;
import com.esri.arcgis.bds.sql.ExprParser.LIT_EXPRContext;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeProperty;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * Holds per-node results in values, which is never cleared, so entries from earlier parse calls
 * stay in the map while this instance lives.
 */
public class ElasticsearchExpressionParser extends ExprBaseListener {

	private static final Pattern CURRENT_DATE_PATTERN = Pattern.compile("[cC][uU][rR][rR][eE][nN][tT]_[dD][aA][tT][eE]");
	/**
	 * Matches DATE 'yyyy-m-d' with optional spaces after the keyword; month and day may drop the
	 * leading zero, so a day written as 5 or 05 both pass, and the letter classes accept the
	 * keyword in any case.
	 */
	private static final Pattern DATE_PATTERN = Pattern.compile("[dD][aA][tT][eE]( )*'(\\d\\d\\d\\d)-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])'");
	private static final Pattern CURRENT_TIME_PATTERN = Pattern.compile("[cC][uU][rR][rR][eE][nN][tT]_[tT][iI][mM][eE]");
	/**
	 * Hours run 00 to 23 and minutes and seconds 00 to 59; an optional fraction must have exactly
	 * three digits.
	 */
	private static final Pattern TIME_PATTERN = Pattern.compile("[tT][iI][mM][eE]( )*'(?:[01]\\d|2[0123]):(?:[012345]\\d):(?:[012345]\\d)(\\.(\\d\\d\\d))?'");
	private static final Pattern CURRENT_TIMESTAMP_PATTERN = Pattern.compile("[cC][uU][rR][rR][eE][nN][tT]_[tT][iI][mM][eE][sS][tT][aA][mM][pP]");
	/**
	 * Date and time parts may be separated by any number of spaces, including none.
	 */
	private static final Pattern TIMESTAMP_PATTERN = Pattern.compile("[tT][iI][mM][eE][sS][tT][aA][mM][pP]( )*'(\\d\\d\\d\\d)-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])( )*(?:[01]\\d|2[0123]):(?:[012345]\\d):(?:[012345]\\d)(\\.(\\d\\d\\d))?'");

	/**
	 * Query built for each visited node, keyed by node identity; a missing entry means that node
	 * could not be translated.
	 */
	ParseTreeProperty<QueryBuilder> values = new ParseTreeProperty<QueryBuilder>();

	/**
	 * Prefix put before field names in terms, range, missing and exists queries: either empty or a
	 * type name followed by a dot.
	 */
	String typeName = null;

	public void setValue(ParseTree node, QueryBuilder value) {
		values.put(node, value);
	}

	public QueryBuilder getValue(ParseTree node) {
		return values.get(node);
	}

	public ElasticsearchExpressionParser() {
		typeName = "";
	}

	public ElasticsearchExpressionParser(String typeName) {
		// A null or empty name gives no prefix; a name such as parcel gives parcel., so field area
		// is queried as parcel.area.
		this.typeName = (typeName == null || typeName.isEmpty()) ? "" : typeName + ".";
	}

	@Override
	public void exitAND_EXPR(ExprParser.AND_EXPRContext ctx) {
		BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();

		// Both operands become must clauses; if either has no value this node is left unset,
		// rather than becoming a one-clause query that would match more documents than the
		// expression allows.
		List<ExprContext> e = ctx.expr();

		QueryBuilder qb0 = getValue(e.get(0));

		if (qb0 == null) {
			return;
		}

		boolQueryBuilder.must(qb0);

		QueryBuilder qb1 = getValue(e.get(1));
		if (qb1 == null) {
			return;
		}

		boolQueryBuilder.must(qb1);

		setValue(ctx, boolQueryBuilder);
	}
	
	@Override
	public void exitOR_EXPR(ExprParser.OR_EXPRContext ctx) {
		BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();

		// Operands become should clauses of a bool query with no must clause, so a document
		// matching either one matches; a missing operand value again leaves the node unset.
		List<ExprContext> e = ctx.expr();

		QueryBuilder qb0 = getValue(e.get(0));

		if (qb0 == null) {
			return;
		}

		boolQueryBuilder.should(qb0);

		QueryBuilder qb1 = getValue(e.get(1));
		if (qb1 == null) {
			return;
		}

		boolQueryBuilder.should(qb1);

		setValue(ctx, boolQueryBuilder);
	}
	
	@Override
	public void exitLIKE_EXPR(ExprParser.LIKE_EXPRContext ctx) {

		// Children are left operand, operator token, right operand; the operator text chooses one
		// of three branches: =, then <> or !=, then LIKE in any letter case.
		List<ParseTree> children = ctx.children;

		ParseTree operator = children.get(1);

		if (((TerminalNodeImpl) operator).getSymbol().getText().equals("=")) {

			if (operator instanceof TerminalNodeImpl) {
				ParseTree ch0 = children.get(0);
				ParseTree ch2 = children.get(2);

				// Two literals are compared as trimmed text, so 1 = 1 gives match-all while 1 =
				// 1.0 gives match-none because the texts differ.
				if (ch0 instanceof LIT_EXPRContext && ch2 instanceof LIT_EXPRContext) {
					String literal0 = ch0.getText().trim();
					String literal2 = ch2.getText().trim();

					if (literal0.equals(literal2)) {						
						setValue(ctx, QueryBuilders.matchAllQuery());
					} else {
						// A must clause wrapping a mustNot of match-all matches no documents; it
						// serves as the constant false result here and below.
						setValue(ctx, QueryBuilders.boolQuery().must(QueryBuilders.boolQuery().mustNot(QueryBuilders.matchAllQuery())));
					}
				} else {
					String field;
					String literal;					
					// When the literal is on the left the sides are swapped, so 5 = area yields
					// field area and literal 5.
					if (ch0 instanceof LIT_EXPRContext) {
						field = ch2.getText();
						literal = ch0.getText();
					} else {
						field = ch0.getText();
						literal = ch2.getText();
					}
					
					// Any arithmetic sign in the field text, including a hyphen inside a name,
					// leaves the node with no query.
					if (field.contains("+") || field.contains("-") || field.contains("*") || field.contains("/") || field.contains("%")) {
						setValue(ctx, null);
						return;
					}
					
					// A literal with an arithmetic sign is rejected unless it is quoted, a date or
					// starts with '-'. For example, 'a-b', DATE '2020-01-02' and -5 pass, while 3+4
					// gives no value.
					if (!((literal.startsWith("'") && literal.endsWith("'")) || literal.startsWith("-") || isDate(literal)) && (literal.contains("+") || literal.contains("-") || literal.contains("*") || literal.contains("/") || literal.contains("%"))) {
						setValue(ctx, null);
						return;
					}

					// UPPER(field) = literal becomes a case-insensitive regexp on the inner field;
					// only a literal with no lowercase letter gets a query, otherwise the node
					// stays unset.
					if ((field.startsWith("UPPER(") || field.startsWith("upper(")) && field.endsWith(")")) {						
						// Keeps the text between the first and last quote; an unquoted literal is
						// used as it is.
						literal = literal.contains("'") ? literal.substring(literal.indexOf('\'') + 1, literal.lastIndexOf('\'')) : literal;
						if (isAllUpper(literal)) {
							// Build a case-insensitive regex, e.g. "ab" -> "[aA][bB]"
		                    StringBuffer val = new StringBuffer();
		                    for (int i=0; i<literal.length(); i++) {
		                         char ch = literal.charAt(i);
		                         // The characters . ( ) * are copied unchanged so regex pieces
		                         // survive; every other character gets a two-case class, and a
		                         // digit gives a class such as [11].
		                         if (ch == '.' || ch == '(' || ch == ')' || ch == '*') {
		                              val.append(ch);
		                         } else {
		                              val.append('[').append(Character.toLowerCase(ch)).append(Character.toUpperCase(ch)).append(']');
		                         }
		                    }

		                    // Takes the text between the last '(' and the first ')', so
		                    // UPPER(name) gives name.
		                    field = field.substring(field.lastIndexOf("(") + 1, field.indexOf(")"));
							setValue(ctx, QueryBuilders.regexpQuery(field, val.toString()));
						}
					} else if ((field.startsWith("LOWER(") || field.startsWith("lower(")) && field.endsWith(")")) {
						literal = literal.contains("'") ? literal.substring(literal.indexOf('\'') + 1, literal.lastIndexOf('\'')) : literal;
						// Mirrors the UPPER branch: only a literal with no uppercase letter
						// produces a query.
						if (isAllLower(literal)) {
                            StringBuffer val = new StringBuffer();
                            for (int i=0; i<literal.length(); i++) {
                                 char ch = literal.charAt(i);
                                 if (ch == '.' || ch == '(' || ch == ')' || ch == '*') {
                                      val.append(ch);
                                 } else {
                                      val.append('[').append(Character.toLowerCase(ch)).append(Character.toUpperCase(ch)).append(']');
                                 }
                            }

		                    field = field.substring(field.lastIndexOf("(") + 1, field.indexOf(")"));
							setValue(ctx, QueryBuilders.regexpQuery(field, val.toString()));
						}	
					} else {
						// castValue gives epoch millis for a date form, the unquoted text for a
						// quoted literal, or a number; an unparsable unquoted literal returns null
						// and leaves the node unset.
						Object value = castValue(literal);
						if (value == null) {
							return;
						}
						// A terms query with a single value asks for an exact term on the prefixed
						// field.
						setValue(ctx, QueryBuilders.boolQuery().must(QueryBuilders.termsQuery(typeName + field, value)));	
					}
				}				
			}
		} else if (((TerminalNodeImpl) operator).getSymbol().getText().equals("<>") || ((TerminalNodeImpl) operator).getSymbol().getText().equals("!=")) {
			if (operator instanceof TerminalNodeImpl) {
				ParseTree ch0 = children.get(0);
				ParseTree ch2 = children.get(2);

				// Literal pairs fold the opposite way from =: equal text gives match-none and
				// different text gives match-all.
				if (ch0 instanceof LIT_EXPRContext && ch2 instanceof LIT_EXPRContext) {
					String literal0 = ch0.getText().trim();
					String literal2 = ch2.getText().trim();

					if (literal0.equals(literal2)) {
						setValue(ctx, QueryBuilders.boolQuery().must(QueryBuilders.boolQuery().mustNot(QueryBuilders.matchAllQuery())));
					} else {
						setValue(ctx, QueryBuilders.matchAllQuery());
					}
				} else {
					String field;
					String literal;					
					if (ch0 instanceof LIT_EXPRContext) {
						field = ch2.getText();
						literal = ch0.getText();
					} else {
						field = ch0.getText();
						literal = ch2.getText();
					}
					
					if (field.contains("+") || field.contains("-") || field.contains("*") || field.contains("/") || field.contains("%")) {
						setValue(ctx, null);
						return;
					}
					
					if (!((literal.startsWith("'") && literal.endsWith("'")) || literal.startsWith("-") || isDate(literal)) && (literal.contains("+") || literal.contains("-") || literal.contains("*") || literal.contains("/") || literal.contains("%"))) {
						setValue(ctx, null);
						return;
					}
					
					Object value = castValue(literal);
					if (value == null) {
						return;
					}
					// The terms query is negated with mustNot and wrapped in a must clause of an
					// outer bool query.
					setValue(ctx, QueryBuilders.boolQuery().must(QueryBuilders.boolQuery().mustNot(QueryBuilders.termsQuery(typeName + field, value))));				
				}
			}
		} else if (((TerminalNodeImpl) operator).getSymbol().getText().equalsIgnoreCase("like")) {
			// Only a quoted pattern produces a query; an unquoted right side passes the checks
			// below but sets nothing.
			if (operator instanceof TerminalNodeImpl) {
				ParseTree ch0 = children.get(0);
				ParseTree ch2 = children.get(2);

				String field = ch0.getText();
				if (field.contains("+") || field.contains("-") || field.contains("*") || field.contains("/") || field.contains("%")) {
					setValue(ctx, null);
					return;
				}

				String value = ch2.getText();
				// Unlike the = and <> branches, date literals get no exemption from the sign check
				// here.
				if (!((value.startsWith("'") && value.endsWith("'")) || value.startsWith("-")) && (value.contains("+") || value.contains("-") || value.contains("*") || value.contains("/") || value.contains("%"))) {
					setValue(ctx, null);
					return;
				}

				if (value.contains("'")) {
					value = value.substring(value.indexOf('\'') + 1, value.lastIndexOf('\''));
					
					// Translate SQL wildcards into regex syntax
					if (value.contains("%")) {
						// SQL % becomes (.)* and _ becomes ., so 'A_C%' is turned into the regex
						// A.C(.)* before any case handling.
						value = value.replace("%", "(.)*");
					}
					
					if (value.contains("_")) {
						value = value.replace("_", ".");
					}	
					
					// The loops below keep . ( ) * unchanged so the translated wildcards stay
					// regex syntax; UPPER(name) LIKE 'A%' yields [aA](.)* on field name.
					if ((field.startsWith("UPPER(") || field.startsWith("upper(")) && field.endsWith(")")) {						
						if (isAllUpper(value)) {
		                    StringBuffer val = new StringBuffer();
		                    for (int i=0; i<value.length(); i++) {
		                         char ch = value.charAt(i);
		                         if (ch == '.' || ch == '(' || ch == ')' || ch == '*') {
		                              val.append(ch);
		                         } else {
		                              val.append('[').append(Character.toLowerCase(ch)).append(Character.toUpperCase(ch)).append(']');
		                         }
		                    }

		                    field = field.substring(field.lastIndexOf("(") + 1, field.indexOf(")"));
							setValue(ctx, QueryBuilders.regexpQuery(field, val.toString()));
						}
					} else if ((field.startsWith("LOWER(") || field.startsWith("lower(")) && field.endsWith(")")) {
						if (isAllLower(value)) {
                            StringBuffer val = new StringBuffer();
                            for (int i=0; i<value.length(); i++) {
                                 char ch = value.charAt(i);
                                 if (ch == '.' || ch == '(' || ch == ')' || ch == '*') {
                                      val.append(ch);
                                 } else {
                                      val.append('[').append(Character.toLowerCase(ch)).append(Character.toUpperCase(ch)).append(']');
                                 }
                            }

		                    field = field.substring(field.lastIndexOf("(") + 1, field.indexOf(")"));
							setValue(ctx, QueryBuilders.regexpQuery(field, val.toString()));
						}	
					} else {
						// A plain field gets the translated pattern directly as a regexp query.
						setValue(ctx, QueryBuilders.regexpQuery(field, value));
					}
				}
			}
		}
	}
	
	/**
	 * Only letters are checked, so digits, punctuation and the empty string all pass; for example
	 * A1-B returns true.
	 */
	private boolean isAllUpper(String str) {
	    for (int i = 0; i < str.length(); i++) {
	        char ch = str.charAt(i);
	        if (Character.isLetter(ch)) {
	        	if (!Character.isUpperCase(ch)) {
	        		return false;
	        	}
	        }
	    }
	    
	    return true;
	}
	
	/**
	 * Same rule for lower case: non-letters are ignored, so a1-b returns true and an empty string
	 * does too.
	 */
	private boolean isAllLower(String str) {
	    for (int i = 0; i < str.length(); i++) {
	        char ch = str.charAt(i);
	        if (Character.isLetter(ch)) {
	        	if (!Character.isLowerCase(ch)) {
	        		return false;
	        	}
	        }
	    }
	    
	    return true;
	}

	/**
	 * Upper-cases the text and accepts any of the six date, time and timestamp forms; castValue
	 * and literal comparisons use it to decide whether a value is a point in time.
	 */
	private boolean isDate(String date) {
		date = date.toUpperCase();
		return DATE_PATTERN.matcher(date).matches() || CURRENT_DATE_PATTERN.matcher(date).matches() || TIME_PATTERN.matcher(date).matches() || CURRENT_TIME_PATTERN.matcher(date).matches() || TIMESTAMP_PATTERN.matcher(date).matches() || CURRENT_TIMESTAMP_PATTERN.matcher(date).matches();
	}

	/**
	 * Converts a date or time literal to milliseconds since the epoch, always reading values in
	 * UTC.
	 */
	private long getEpochTime(String literal) {
		long value = 0;
		try {
			literal = literal.toUpperCase();
			// Formatting today's UTC date and parsing it back drops the time of day, giving
			// midnight UTC as the result.
			if (literal.equals("CURRENT_DATE")) {
				Date date = new Date();
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				String dateStr = format.format(date);
				value = format.parse(dateStr).getTime();
			} else if (literal.equals("CURRENT_TIME") || literal.equals("CURRENT_TIMESTAMP")) {
				Date date = new Date();
				// Parsing a time alone places it on the epoch day, so CURRENT_TIME counts
				// milliseconds since midnight UTC; CURRENT_TIMESTAMP keeps the full instant to the
				// millisecond.
				DateFormat format = new SimpleDateFormat(literal.equals("CURRENT_TIME") ? "HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss.SSS");
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				String dateStr = format.format(date);
				value = format.parse(dateStr).getTime();
			} else {
				if (DATE_PATTERN.matcher(literal).matches()) {
					// The quoted part holds the value; the keyword and spaces before it are
					// dropped.
					String dateStr = literal.substring(literal.indexOf('\'') + 1, literal.lastIndexOf('\''));
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = format.parse(dateStr);
					value = date.getTime();
				} else if (TIME_PATTERN.matcher(literal).matches()) {
					String timeStr = literal.substring(literal.indexOf('\'') + 1, literal.lastIndexOf('\''));
					DateFormat format = null;
					// Only a 12-character value, hh:mm:ss.SSS, uses the millisecond pattern;
					// 01:00:00.000 gives 3600000.
					if (timeStr.length() == "HH:mm:ss.SSS".length()) {
						format = new SimpleDateFormat("HH:mm:ss.SSS");
					} else {
						format = new SimpleDateFormat("HH:mm:ss");
					}
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = format.parse(timeStr);
					value = date.getTime();
				} else if (TIMESTAMP_PATTERN.matcher(literal).matches()) {
					String timeStr = literal.substring(literal.indexOf('\'') + 1, literal.lastIndexOf('\''));
					DateFormat format = null;
					// A value with a '.' uses the millisecond pattern, whatever the length of its
					// month and day. Any other value uses seconds only.
					if (timeStr.contains(".")) {
						format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					} else {
						format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					}
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = format.parse(timeStr);
					value = date.getTime();
				} else {
					// Reached only for text matching none of the forms; callers check isDate
					// before calling.
					throw new RuntimeException("Unsupported Date/Time/Timestamp format.");
				}
			}
		} catch (ParseException ex) {
			// Parse failures are rethrown unchecked, which stops the tree walk and the parse call.
			throw new RuntimeException(ex.getMessage());
		}

		return value;
	}

	@Override
	public void exitIS_EXPR(ExprParser.IS_EXPRContext ctx) {
		List<ParseTree> children = ctx.children;
		ParseTree operator = children.get(1);

		if (operator instanceof TerminalNodeImpl) {
			String value = children.get(2).getText();
			if (value.equalsIgnoreCase("null")) {
				String field = children.get(0).getText();
				if (field.contains("+") || field.contains("-") || field.contains("*") || field.contains("/") || field.contains("%")) {
					setValue(ctx, null);
					return;
				}
				
				if (((TerminalNodeImpl) operator).getSymbol().getText().equalsIgnoreCase("IS")) {
					setValue(ctx, QueryBuilders.filteredQuery(null, FilterBuilders.missingFilter(typeName + field)));
				} else {
					setValue(ctx, QueryBuilders.filteredQuery(null, FilterBuilders.existsFilter(typeName + field)));
				}
			}
		}
	}
	
	@Override
	public void exitLES_MOR_EXPR(ExprParser.LES_MOR_EXPRContext ctx) {

		List<ParseTree> children = ctx.children;

		String operator = ((TerminalNodeImpl) children.get(1)).getSymbol().getText();

		ParseTree ch0 = children.get(0);
		ParseTree ch2 = children.get(2);

		// With two literals each operator character is tried in turn, so <= holds if either < or =
		// holds; if none holds the node becomes the match-none query.
		if (ch0 instanceof LIT_EXPRContext && ch2 instanceof LIT_EXPRContext) {
			String literal0 = ch0.getText().trim();
			String literal2 = ch2.getText().trim();

			if (operator.contains("<")) {
				// Dates compare as epoch millis, quoted values lexicographically and the rest as
				// doubles; 2 < 10 gives match-all, while '2' < '10' gives match-none because 2
				// sorts after 1.
				if (isDate(literal0) && isDate(literal2)) {
					long value0 = getEpochTime(literal0);
					long value2 = getEpochTime(literal2);

					if (value0 < value2) {
						setValue(ctx, QueryBuilders.matchAllQuery());
						return;
					}
				} else if (literal0.contains("'") && literal2.contains("'")) {
					String value0 = literal0.substring(literal0.indexOf('\'') + 1, literal0.lastIndexOf('\''));
					String value2 = literal2.substring(literal2.indexOf('\'') + 1, literal2.lastIndexOf('\''));

					if (value0.compareTo(value2) < 0) {
						setValue(ctx, QueryBuilders.matchAllQuery());
						return;
					}
				} else {
					// Spaces are removed first, so - 5 is read as -5; a side that does not parse
					// never satisfies the test.
					Number value0 = getNumber(literal0.replace(" ", ""));
					Number value2 = getNumber(literal2.replace(" ", ""));
					
					if (value0 != null && value2 != null && value0.doubleValue() < value2.doubleValue()) {
						setValue(ctx, QueryBuilders.matchAllQuery());
						return;
					}
				}
			}

			if (operator.contains(">")) {
				if (isDate(literal0) && isDate(literal2)) {
					long value0 = getEpochTime(literal0);
					long value2 = getEpochTime(literal2);

					if (value0 > value2) {
						setValue(ctx, QueryBuilders.matchAllQuery());
						return;
					}
				} else if (literal0.contains("'") && literal2.contains("'")) {
					String value0 = literal0.substring(literal0.indexOf('\'') + 1, literal0.lastIndexOf('\''));
					String value2 = literal2.substring(literal2.indexOf('\'') + 1, literal2.lastIndexOf('\''));

					// Arguments are reversed, so this is true when the left value sorts after the
					// right.
					if (value2.compareTo(value0) < 0) {
						setValue(ctx, QueryBuilders.matchAllQuery());
						return;
					}
				} else {
					Number value0 = getNumber(literal0.replace(" ", ""));
					Number value2 = getNumber(literal2.replace(" ", ""));
					
					if (value0 != null && value2 != null && value0.doubleValue() > value2.doubleValue()) {
						setValue(ctx, QueryBuilders.matchAllQuery());
						return;
					}
				}
			}

			if (operator.contains("=")) {
				if (isDate(literal0) && isDate(literal2)) {
					long value0 = getEpochTime(literal0);
					long value2 = getEpochTime(literal2);

					if (value0 == value2) {
						setValue(ctx, QueryBuilders.matchAllQuery());
						return;
					}
				} else if (literal0.contains("'") && literal2.contains("'")) {
					String value0 = literal0.substring(literal0.indexOf('\'') + 1, literal0.lastIndexOf('\''));
					String value2 = literal2.substring(literal2.indexOf('\'') + 1, literal2.lastIndexOf('\''));

					if (value2.equals(value0)) {
						setValue(ctx, QueryBuilders.matchAllQuery());
						return;
					}
				} else {
					Number value0 = getNumber(literal0.replace(" ", ""));
					Number value2 = getNumber(literal2.replace(" ", ""));

					if (value0 != null && value2 != null && value0.doubleValue() == value2.doubleValue()) {
						setValue(ctx, QueryBuilders.matchAllQuery());
						return;
					}
				}
			}
			
			setValue(ctx, QueryBuilders.boolQuery().must(QueryBuilders.boolQuery().mustNot(QueryBuilders.matchAllQuery())));
			return;
		}

		String field = null;
		String literal = null;
		// A literal on the left mirrors the operator so the range reads field op value, e.g. 10 <
		// area becomes area > 10.
		if (ch0 instanceof LIT_EXPRContext) {
			field = ch2.getText();
			literal = ch0.getText();

			if (operator.equals("<")) {
				operator = ">";
			} else if (operator.equals("<=")) {
				operator = ">=";
			} else if (operator.equals(">=")) {
				operator = "<=";
			} else if (operator.equals(">")) {
				operator = "<";
			}
		} else {
			field = ch0.getText();
			literal = ch2.getText();
		}
		
		if (field.contains("+") || field.contains("-") || field.contains("*") || field.contains("/") || field.contains("%")) {
			setValue(ctx, null);
			return;
		}

		// Unlike the = branch, an uncastable literal explicitly stores null for this node.
		Object value = castValue(literal);
		if (value == null) {
			setValue(ctx, null);
			return;
		}
		
		// Operator text other than these four leaves the node unset.
		if (operator.equals("<")) {
			setValue(ctx, QueryBuilders.rangeQuery(typeName + field).lt(value));
		} else if (operator.equals("<=")) {
			setValue(ctx, QueryBuilders.rangeQuery(typeName + field).lte(value));
		} else if (operator.equals(">=")) {
			setValue(ctx, QueryBuilders.rangeQuery(typeName + field).gte(value));
		} else if (operator.equals(">")) {
			setValue(ctx, QueryBuilders.rangeQuery(typeName + field).gt(value));
		}
	}

	/**
	 * The date check runs first so a DATE literal becomes epoch millis rather than its quoted
	 * text; next any quote yields the text between first and last quote; otherwise the literal is
	 * read as a number with spaces removed, so 1 000 gives 1000.
	 */
	private Object castValue(String literal) {
		Object value = null;
		if (isDate(literal)) {
			value = getEpochTime(literal);
		} else if (literal.contains("'")) {
            value = literal.substring(literal.indexOf('\'') + 1, literal.lastIndexOf('\''));
		} else {
			value = getNumber(literal.replace(" ", ""));
		}
		return value;
	}

	/**
	 * Tries Integer, then Long, then Double, so 5 gives an Integer, 3000000000 a Long and 2.5 a
	 * Double; text none of them can read gives null.
	 */
	private static Number getNumber(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			try {
				return Long.parseLong(str);
			} catch (NumberFormatException ex) {
				try {
					return Double.parseDouble(str);
				} catch (NumberFormatException n) {
					return null;
				}
			}
		}
	}

	@Override
	public void exitBRACK_EXPR(ExprParser.BRACK_EXPRContext ctx) {
		// Child 1 is the expression between the brackets; its value, or its absence, passes up
		// unchanged.
		setValue(ctx, getValue(ctx.getChild(1)));
	}

	@Override
	public void exitIN_EXPR(ExprParser.IN_EXPRContext ctx) {
		List<ParseTree> children = ctx.children;

		ParseTree operator = children.get(1);

		List<String> values = new ArrayList<String>();

		// Items sit at odd indexes from 3, after field, operator and the opening bracket and
		// between commas; quotes are stripped and empty items skipped, so ('a', 5) gives the
		// strings a and 5.
		for (int i = 3; i < children.size(); i += 2) {
			String value = children.get(i).getText().replace("'", "").trim();
			if (!value.isEmpty()) {
				values.add(value);
			}
		}

		String field = children.get(0).getText();
		if (field.contains("+") || field.contains("-") || field.contains("*") || field.contains("/") || field.contains("%")) {
			setValue(ctx, null);
			return;
		}
		
		if (operator instanceof TerminalNodeImpl) {
			String text = ((TerminalNodeImpl) operator).getSymbol().getText();

			// IN gives a must terms clause; any other operator token gives a mustNot terms clause
			// on the same field.
			if (text.equalsIgnoreCase("IN")) {
				setValue(ctx, QueryBuilders.boolQuery().must(QueryBuilders.termsQuery(typeName + field, values)));
			} else {
				setValue(ctx, QueryBuilders.boolQuery().mustNot(QueryBuilders.termsQuery(typeName + children.get(0).getText(), values)));
			}
		}
	}

	@Override
	public void exitBETWEEN_EXP(ExprParser.BETWEEN_EXPContext ctx) {
		List<ParseTree> children = ctx.children;

		String field = children.get(0).getText();
		if (field.contains("+") || field.contains("-") || field.contains("*") || field.contains("/") || field.contains("%")) {
			setValue(ctx, null);
			return;
		}
		
		Object from = castValue(children.get(2).getText());
		Object to = castValue(children.get(4).getText());

		if (from == null || to == null) {
			setValue(ctx, null);
			return;
		}

		setValue(ctx, QueryBuilders.rangeQuery(typeName + field).from(from).to(to));
	}

	/**
	 * Builds a fresh lexer and parser for the text, parses from the expr rule and walks the tree
	 * with this listener so exit handlers run children first; returns the root's stored query, or
	 * null when the root got none.
	 */
	public QueryBuilder parse(String where) {
		ExprLexer lexer = new ExprLexer(new ANTLRInputStream(where));
		ExprParser parser = new ExprParser(new CommonTokenStream(lexer));

		ParseTree tree = parser.expr();

		ParseTreeWalker walker = new ParseTreeWalker();
		walker.walk(this, tree);

		return getValue(tree);
	}
	
}
