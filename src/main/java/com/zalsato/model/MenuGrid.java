/*
 * Holds one grid entry: a label, an int icon, an icon URL string and a text color, filled by one
 * of two constructors.
 */
package com.zalsato.model;

public class MenuGrid {
    private String nButton,mIconUrl,mTextColor;
    public String getmTextColor() {
        return mTextColor;
    }

    public void setmTextColor(String mTextColor) {
        this.mTextColor = mTextColor;
    }

    private int mIcon;

    public MenuGrid(String nButton, int mIcon,String mIconUrl,String mTextColor) {
        this.nButton = nButton;
        this.mIcon = mIcon;
        this.mIconUrl= mIconUrl;
        this.mTextColor = mTextColor;
    }
    /**
     * Leaves mIcon at the int default 0, so getmIcon returns 0 for entries built this way until
     * setmIcon is called.
     */
    public MenuGrid(String nButton, String mIconUrl,String mTextColor) {
        this.nButton = nButton;
        this.mIconUrl= mIconUrl;
        this.mTextColor = mTextColor;

    }

    /**
     * mIconUrl has no setter, so it keeps the constructor's value.
     */
    public String getmIconUrl() {
        return mIconUrl;
    }

    public int getmIcon() {
        return mIcon;
    }



    public String getnButton() {
        return nButton;
    }



    public void setmIcon(int mIcon) {
        this.mIcon = mIcon;
    }

    public void setnButton(String nButton) {
        this.nButton = nButton;
    }
}
