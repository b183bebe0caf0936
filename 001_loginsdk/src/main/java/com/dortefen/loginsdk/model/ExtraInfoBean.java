/*
 * Carries nine independent string slots, extraA through extraI, each with a plain getter and
 * setter. Nothing validates, combines or orders them, so a slot reads null until its setter is
 * called and then keeps the last value it was given.
 */
package com.dortefen.loginsdk.model;

public class ExtraInfoBean implements Model {

    /**
     * Nothing in this class iterates over the slots or links them. A new slot therefore needs its
     * own field with its own getter and setter pair.
     */
    private String extraA;
    private String extraB;
    private String extraC;
    private String extraD;
    private String extraE;
    private String extraF;
    private String extraG;
    private String extraH;
    private String extraI;

    public String getExtraA() {
        return extraA;
    }
    public void setExtraA(String extraA) {
        this.extraA = extraA;
    }
    public String getExtraB() {
        return extraB;
    }
    public void setExtraB(String extraB) {
        this.extraB = extraB;
    }
    public String getExtraC() {
        return extraC;
    }
    public void setExtraC(String extraC) {
        this.extraC = extraC;
    }
    public String getExtraD() {
        return extraD;
    }
    public void setExtraD(String extraD) {
        this.extraD = extraD;
    }
    public String getExtraE() {
        return extraE;
    }
    public void setExtraE(String extraE) {
        this.extraE = extraE;
    }
    public String getExtraF() {
        return extraF;
    }
    public void setExtraF(String extraF) {
        this.extraF = extraF;
    }
    public String getExtraG() {
        return extraG;
    }
    public void setExtraG(String extraG) {
        this.extraG = extraG;
    }
    public String getExtraH() {
        return extraH;
    }
    public void setExtraH(String extraH) {
        this.extraH = extraH;
    }
    public String getExtraI() {
        return extraI;
    }
    public void setExtraI(String extraI) {
        this.extraI = extraI;
    }

}
