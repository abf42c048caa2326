/*
 * Holds one content model node as the parsers fill it in: a kind code, occurrence bounds, an
 * optional Java name and appinfo text, and the nested constructs in document order. Element
 * declarations, groups and nested models all share that one list.
 */
package org.garnetor.xml.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A content model construct (all, choice, sequence, group, any or element) with its occurrences
 * and the constructs nested in it.
 */
public class Type extends SchemaConstruct {

    /** maxOccurs="unbounded". */
    public static final int UNBOUNDED = -1;

    private short kind;
    /**
     * Both bounds start at 1, so a construct with no minOccurs or maxOccurs needs no setter call;
     * maxOccurs holds UNBOUNDED for "unbounded".
     */
    private int minOccurs = 1;
    private int maxOccurs = 1;
    private String javaName;
    private String appInfo;
    private final List<SchemaConstruct> subconstructs = new ArrayList<>();

    public void addSubconstruct(SchemaConstruct construct) {
        subconstructs.add(construct);
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this construct.
     */
    public List<SchemaConstruct> getSubconstructs() {
        return subconstructs;
    }

    public short getKind() {
        return kind;
    }

    public void setKind(short kind) {
        this.kind = kind;
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    public void setMinMaxOccurs(int minOccurs, int maxOccurs) {
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
    }

    public String getJavaName() {
        return javaName;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }
}
