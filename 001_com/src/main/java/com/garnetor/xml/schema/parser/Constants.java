/*
 * Holds the three schema namespace URIs and, for each of them, the tag names element, group,
 * choice, sequence and any. A tag read from a document matches a constant only when both its
 * namespace and its local name match.
 */
package com.garnetor.xml.schema.parser;

import javax.xml.namespace.QName;

/**
 * Tag names of the content model elements in the 2001, 2000/10 and 1999 schema namespaces.
 */
public class Constants {

	/**
	 * AttributeParser.write emits its elements in this namespace.
	 */
	public static final String NS_URI_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	public static final String NS_URI_SCHEMA2000 = "http://www.w3.org/2000/10/XMLSchema";
	public static final String NS_URI_SCHEMA1999 = "http://www.w3.org/1999/XMLSchema";

	/**
	 * QName equality compares namespace and local part, so ELEMENT, ELEMENT2000 and ELEMENT1999
	 * are three different names although each has the local name element.
	 */
	public static final QName ELEMENT = new QName(NS_URI_SCHEMA, "element");
	public static final QName GROUP = new QName(NS_URI_SCHEMA, "group");
	public static final QName CHOICE = new QName(NS_URI_SCHEMA, "choice");
	public static final QName SEQUENCE = new QName(NS_URI_SCHEMA, "sequence");
	public static final QName ANY = new QName(NS_URI_SCHEMA, "any");

	public static final QName ELEMENT2000 = new QName(NS_URI_SCHEMA2000, "element");
	public static final QName GROUP2000 = new QName(NS_URI_SCHEMA2000, "group");
	public static final QName CHOICE2000 = new QName(NS_URI_SCHEMA2000, "choice");
	public static final QName SEQUENCE2000 = new QName(NS_URI_SCHEMA2000, "sequence");
	public static final QName ANY2000 = new QName(NS_URI_SCHEMA2000, "any");

	public static final QName ELEMENT1999 = new QName(NS_URI_SCHEMA1999, "element");
	public static final QName GROUP1999 = new QName(NS_URI_SCHEMA1999, "group");
	public static final QName CHOICE1999 = new QName(NS_URI_SCHEMA1999, "choice");
	public static final QName SEQUENCE1999 = new QName(NS_URI_SCHEMA1999, "sequence");
	public static final QName ANY1999 = new QName(NS_URI_SCHEMA1999, "any");
}
