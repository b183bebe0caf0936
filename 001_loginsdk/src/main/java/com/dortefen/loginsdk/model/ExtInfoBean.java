/*
 * Holds one indexed, labelled entry whose Detail carries a title and a value. It is plain data
 * with accessors and no logic, so unset fields stay 0 or null.
 */
package com.dortefen.loginsdk.model;

public class ExtInfoBean implements Model {

    private int index;
    private String label;
    private Detail detail;

    /**
     * Detail exposes its two fields directly and has no accessors.
     */
    public static class Detail {
        public String title;
        public String value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }
}
