/*
 * Holds one info record: an id plus four text values, info_tgl, info_tag, info_tv and info_banner.
 * Identity rests on info_tv alone, so hash-based collections treat records with the same info_tv
 * as duplicates whatever their other fields.
 */
package com.zalsato.utils;

import java.util.Objects;

public class Info {

    private int id;
    private String info_tgl;
    private String info_tag;
    private String info_tv;
    private String info_banner;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
            Info info = (Info) o;
            return Objects.equals(info_tv, info.info_tv);
    }

    @Override
    public int hashCode() {
        return Objects.hash(info_tv);
    }

    public Info(int id, String info_tgl, String info_tag, String info_tv,
                String info_banner) {
        this.id = id;
        this.info_tgl = info_tgl;
        this.info_tag = info_tag;
        this.info_tv = info_tv;
        this.info_banner = info_banner;
    }

    /**
     * Leaves id at its default of 0 until setId is called.
     */
    public Info(String info_tgl, String info_tag, String info_tv, String info_banner) {
        this.info_tgl = info_tgl;
        this.info_tag = info_tag;
        this.info_tv = info_tv;
        this.info_banner = info_banner;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInfo_tgl() {
        return info_tgl;
    }

    public void setInfo_tgl(String info_tgl) {
        this.info_tgl = info_tgl;
    }

    public String getInfo_tag() {
        return info_tag;
    }

    public void setInfo_tag(String info_tag) {
        this.info_tag = info_tag;
    }

    public String getInfo_tv() {
        return info_tv;
    }

    public void setInfo_tv(String info_tv) {
        this.info_tv = info_tv;
    }

    public String getInfo_banner() {
        return info_banner;
    }

    public void setInfo_banner(String info_banner) {
        this.info_banner = info_banner;
    }
}
