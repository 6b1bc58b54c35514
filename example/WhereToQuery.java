import com.esri.arcgis.bds.sql.elastic.ElasticsearchExpressionParser;

/**
 * Prints the Elasticsearch query for a where clause, or null where part of it cannot be
 * translated. Arguments: the where clause, then an optional type name.
 */
public class WhereToQuery {
	public static void main(String[] args) {
		System.out.println(new ElasticsearchExpressionParser(args.length > 1 ? args[1] : null).parse(args[0]));
	}
}
