package com.garnetor.xml.schema.parser;

/**
 * Parameters of the schema being parsed that the construct parsers need.
 */
public class SchemaParserParams {

	/** The schema's targetNamespace: the namespace of the names it defines. */
	public String targetNamespace;

	/** The namespace that names without one take, for a schema included without its own; or null. */
	public String chameleonNamespace;
}
