/*
 * Plain bean for one table row. ContentActivity reads only getText, which stays null if setText
 * was never called.
 */
package com.dallavel.Pregnancy.coreData;

/**
 * One row of the mother or child table: the week number and its text.
 */
public class text {
    private int monthNo;
    private String text;

    public void setMonthNo(int monthNo) {
        this.monthNo = monthNo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
