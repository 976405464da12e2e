/*
 * Mutable holder for three independent strings, each read and written through its own getter and
 * setter; all three are null until set.
 */
package com.belrazo.binder.model.vo;

/**
 * Holds three strings.
 */
public class StringHolder {
    private String first;
    private String second;
    private String third;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

}
