/*
 * Checks the JSON that ElasticsearchExpressionParser builds from SQL where clauses, one test per
 * kind of predicate. Each test goes through query, which builds a parser for an optional type
 * name, parses the clause and flattens the result to compact text. A type name such as road mostly
 * shows up as a prefix on field names, while a null or empty one leaves them bare. Clauses that
 * cannot be fully translated are expected to yield "null".
 */
package com.esri.arcgis.bds.sql.elastic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ElasticsearchExpressionParserTest {

	/** The query's JSON without blanks and with ' for ", or "null". */
	private static String query(String typeName, String where) {
		// String.valueOf turns a null result into the text "null", so untranslatable clauses can
		// be asserted like any other. Stripping all whitespace also removes blanks inside string
		// values, so expected values must not depend on spaces.
		return String.valueOf(new ElasticsearchExpressionParser(typeName).parse(where)).replaceAll("\\s", "").replace('"', '\'');
	}

	@Test
	public void equalsAndNotEquals() {
		assertEquals("{'bool':{'must':{'terms':{'speed':[5]}}}}", query(null, "speed = 5"));
		assertEquals("{'bool':{'must':{'terms':{'road.name':['A']}}}}", query("road", "'A' = name"));
		assertEquals("{'bool':{'must':{'bool':{'must_not':{'terms':{'road.speed':[5]}}}}}}", query("road", "speed <> 5"));
		assertEquals("{'bool':{'must':{'bool':{'must_not':{'terms':{'speed':[5]}}}}}}", query("", "5 != speed"));
	}

	@Test
	public void comparisonsMirroredWhenTheLiteralComesFirst() {
		// "speed < 5" leaves the lower bound open (from null) with to 5 and include_upper false.
		// "5 < speed" is mirrored into speed > 5, giving from 5 with include_lower false.
		assertEquals("{'range':{'speed':{'from':null,'to':5,'include_lower':true,'include_upper':false}}}", query(null, "speed < 5"));
		assertEquals("{'range':{'speed':{'from':null,'to':5,'include_lower':true,'include_upper':true}}}", query(null, "speed <= 5"));
		assertEquals("{'range':{'road.speed':{'from':5,'to':null,'include_lower':false,'include_upper':true}}}", query("road", "speed > 5"));
		assertEquals("{'range':{'speed':{'from':5,'to':null,'include_lower':true,'include_upper':true}}}", query(null, "speed >= 5"));
		assertEquals("{'range':{'speed':{'from':5,'to':null,'include_lower':false,'include_upper':true}}}", query(null, "5 < speed"));
		assertEquals("{'range':{'speed':{'from':null,'to':5,'include_lower':true,'include_upper':true}}}", query(null, "5 >= speed"));
	}

	@Test
	public void betweenWithNegativeBoundsFollowedByAnd() {
		// The first AND after BETWEEN is read as the range's upper bound and the second joins the
		// next predicate, giving a must list of two clauses. Negative literals keep their sign.
		assertEquals("{'bool':{'must':[{'range':{'lon':{'from':-120.5,'to':-100,'include_lower':true,'include_upper':true}}},"
				+ "{'bool':{'must':{'terms':{'lat':[-3]}}}}]}}", query(null, "lon BETWEEN -120.5 AND -100 AND lat = -3"));
	}

	@Test
	public void inAndNotIn() {
		assertEquals("{'bool':{'must':{'terms':{'city':['A','5']}}}}", query(null, "city IN ('A', 5)"));
		assertEquals("{'bool':{'must_not':{'terms':{'road.city':['A']}}}}", query("road", "city not in ('A')"));
	}

	@Test
	public void isNullAndIsNotNull() {
		assertEquals("{'filtered':{'filter':{'missing':{'field':'x'}}}}", query(null, "x IS NULL"));
		assertEquals("{'filtered':{'filter':{'exists':{'field':'road.x'}}}}", query("road", "x is not null"));
	}

	@Test
	public void likeAndCaseInsensitiveLikeAndEquals() {
		// Even with a type name the regexp field stays unprefixed. LIKE's _ becomes . and %
		// becomes (.)*.
		assertEquals("{'regexp':{'name':{'value':'A.b(.)*'}}}", query("road", "name LIKE 'A_b%'"));
		// Under UPPER or LOWER each letter becomes a two-case class. A pattern whose letters do
		// not all match the function's case, as 'Ab%' below, gives null.
		assertEquals("{'regexp':{'name':{'value':'[aA][bB](.)*'}}}", query(null, "UPPER(name) LIKE 'AB%'"));
		assertEquals("{'regexp':{'name':{'value':'[aA].'}}}", query(null, "lower(name) like 'a_'"));
		assertEquals("null", query(null, "UPPER(name) LIKE 'Ab%'"));
		assertEquals("{'regexp':{'name':{'value':'[aA][bB][cC]'}}}", query(null, "UPPER(name) = 'ABC'"));
		assertEquals("{'regexp':{'name':{'value':'[aA].[bB]'}}}", query(null, "LOWER(name) = 'a.b'"));
		assertEquals("null", query(null, "UPPER(name) = 'Abc'"));
	}

	@Test
	public void andOrBracketsAndUntranslatableParts() {
		assertEquals("{'bool':{'should':[{'bool':{'must':{'terms':{'a':[1]}}}},{'bool':{'must':["
				+ "{'bool':{'must':{'terms':{'b':[2]}}}},{'bool':{'must':{'terms':{'c':[3]}}}}]}}]}}", query(null, "a = 1 OR (b = 2 AND c = 3)"));
		assertEquals("null", query(null, "speed + 5 = 10"));
		assertEquals("null", query(null, "a = 1 OR b = 2 + 3"));
		// A field compared with another field makes the whole clause null, even when joined to a
		// translatable part.
		assertEquals("null", query(null, "a = b AND c = 1"));
		assertEquals("null", query(null, "a <> b OR c = 1"));
	}

	@Test
	public void dateTimeAndTimestampAsEpochMillisecondsUtc() {
		// Dates become epoch milliseconds in UTC: 2020-01-02 is 18263 days after 1970-01-01, and
		// 18263 × 86400000 = 1577923200000. The time 01:00:00.500 gives 3600000 + 500 = 3600500.
		assertEquals("{'range':{'date':{'from':1577923200000,'to':null,'include_lower':true,'include_upper':true}}}", query(null, "date >= DATE '2020-01-02'"));
		assertEquals("{'bool':{'must':{'terms':{'t':[3600500]}}}}", query(null, "t = time '01:00:00.500'"));
		assertEquals("{'bool':{'must':{'terms':{'d':[1577923200000]}}}}", query(null, "d = DATE '2020-01-02'"));
		assertEquals("{'bool':{'must':{'bool':{'must_not':{'terms':{'ts':[1000]}}}}}}", query(null, "ts <> TIMESTAMP '1970-01-01 00:00:01'"));
		assertEquals("{'range':{'ts':{'from':1000,'to':2250,'include_lower':true,'include_upper':true}}}",
				query(null, "ts BETWEEN TIMESTAMP '1970-01-01 00:00:01' AND TIMESTAMP '1970-01-01 00:00:02.250'"));
	}

	@Test
	public void twoLiteralsCompared() {
		// Two literals are compared at parse time. A true result gives match_all, and a false one
		// wraps match_all in must_not.
		assertEquals("{'match_all':{}}", query(null, "1 = 1"));
		assertEquals("{'match_all':{}}", query(null, "2.5 < 2.7"));
		assertEquals("{'bool':{'must':{'bool':{'must_not':{'match_all':{}}}}}}", query(null, "7 >= 8"));
	}
}
