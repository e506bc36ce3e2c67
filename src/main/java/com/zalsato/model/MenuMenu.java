/*
 * Stores a menu configuration as a mutable Serializable bean: one boolean switcher_ field and one
 * Text field per entry prefix, plus gridLay and backColor, each with its own getter and setter.
 * Nothing initializes the fields, so every boolean starts false and every String starts null. An
 * instance therefore reports each entry as false until its setter runs. No method links a switcher
 * to its Text field or to any other field, so they can be set in any order and may disagree. The
 * entry prefixes match MenuIcon's Url fields one for one, except that the pulsa switcher is
 * spelled pulsag.
 */
package com.zalsato.model;

import java.io.Serializable;

public class MenuMenu implements Serializable {
    /**
     * These eighteen booleans, plus the two declared further down, give twenty switchers, one for
     * each Text prefix; where a field sits in the class does not change its false default.
     */
    private boolean switcher_hpGet,
                    switcher_bpjsGet,
                    switcher_dataGet,
                    switcher_gamesGet,
                    switcher_paketGet,
                    switcher_pdamGet,
                    switcher_plnGet,
                    switcher_pulsagGet,
                    switcher_telkomGet,
                    switcher_vdataGet,
                    switcher_walletGet,
                    switcher_kreditGet,
                    switcher_kiosGet,
                    switcher_tvGet,
                    switcher_bulkGet,switcher_vtkGet,
                    switcher_ecomGet,switcher_vtvGet;
    /**
     * Twenty-one Strings: twenty entry texts plus gridLay, which has no matching switcher and no
     * matching MenuIcon Url field.
     */
    private String  dataText,
                    pulsaText,
                    paketText,
                    vdataText,
                    plnText,
                    bpjsText,
                    telkomText,
                    pdamText,
                    walletText,
                    gamesText,
                    hpText,
                    kreditText,
                    tvText,
                    gridLay,
                    bulkText, kiosText,
                    ecomText,
                    vtvText, vtkText,
                    pgnText, ppobText;
    /**
     * backColor is stored as given; this class never parses or checks the color format, so any
     * string or null is accepted.
     */
    private String backColor;

    /**
     * Boolean getters use the is prefix and setters use set, so under JavaBeans naming each pair
     * exposes a property with the field's exact name, underscore included, such as
     * switcher_vtkGet.
     */
    public boolean isSwitcher_vtkGet() {
        return switcher_vtkGet;
    }

    public void setSwitcher_vtkGet(boolean switcher_vtkGet) {
        this.switcher_vtkGet = switcher_vtkGet;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getPulsaText() {
        return pulsaText;
    }

    public void setPulsaText(String pulsaText) {
        this.pulsaText = pulsaText;
    }

    public String getDataText() {
        return dataText;
    }

    public void setDataText(String dataText) {
        this.dataText = dataText;
    }

    public String getPaketText() {
        return paketText;
    }

    public void setPaketText(String paketText) {
        this.paketText = paketText;
    }

    public String getVdataText() {
        return vdataText;
    }

    public void setVdataText(String vdataText) {
        this.vdataText = vdataText;
    }

    public String getPlnText() {
        return plnText;
    }

    public void setPlnText(String plnText) {
        this.plnText = plnText;
    }

    public String getBpjsText() {
        return bpjsText;
    }

    public void setBpjsText(String bpjsText) {
        this.bpjsText = bpjsText;
    }

    public String getTelkomText() {
        return telkomText;
    }

    public void setTelkomText(String telkomText) {
        this.telkomText = telkomText;
    }

    public String getPdamText() {
        return pdamText;
    }

    public void setPdamText(String pdamText) {
        this.pdamText = pdamText;
    }

    public String getWalletText() {
        return walletText;
    }

    public void setWalletText(String walletText) {
        this.walletText = walletText;
    }

    public String getGamesText() {
        return gamesText;
    }

    public void setGamesText(String gamesText) {
        this.gamesText = gamesText;
    }

    public String getHpText() {
        return hpText;
    }

    public void setHpText(String hpText) {
        this.hpText = hpText;
    }

    public String getKreditText() {
        return kreditText;
    }

    public void setKreditText(String kreditText) {
        this.kreditText = kreditText;
    }

    public String getTvText() {
        return tvText;
    }

    public void setTvText(String tvText) {
        this.tvText = tvText;
    }

    public String getBulkText() {
        return bulkText;
    }

    public void setBulkText(String bulkText) {
        this.bulkText = bulkText;
    }

    public String getEcomText() {
        return ecomText;
    }

    public void setEcomText(String ecomText) {
        this.ecomText = ecomText;
    }

    public String getVtvText() {
        return vtvText;
    }

    public void setVtvText(String vtvText) {
        this.vtvText = vtvText;
    }

    public String getVtkText() {
        return vtkText;
    }

    public void setVtkText(String vtkText) {
        this.vtkText = vtkText;
    }

    /**
     * getGridLay and setGridLay are separated by the vtv and ecom switcher accessors, but both
     * still touch only gridLay.
     */
    public String getGridLay() {
        return gridLay;
    }

    public boolean isSwitcher_vtvGet() {
        return switcher_vtvGet;
    }

    public void setSwitcher_vtvGet(boolean switcher_vtvGet) {
        this.switcher_vtvGet = switcher_vtvGet;
    }

    public boolean isSwitcher_ecomGet() {
        return switcher_ecomGet;
    }

    public void setSwitcher_ecomGet(boolean switcher_ecomGet) {
        this.switcher_ecomGet = switcher_ecomGet;
    }

    public void setGridLay(String gridLay) {
        this.gridLay = gridLay;
    }

    /**
     * From here to isSwitcher_bulkGet the getters follow the order of the first field statement,
     * except kios, whose pair sits at the end of the class.
     */
    public boolean isSwitcher_hpGet() {
        return switcher_hpGet;
    }

    public boolean isSwitcher_bpjsGet() {
        return switcher_bpjsGet;
    }

    public boolean isSwitcher_dataGet() {
        return switcher_dataGet;
    }

    public boolean isSwitcher_gamesGet() {
        return switcher_gamesGet;
    }

    public boolean isSwitcher_paketGet() {
        return switcher_paketGet;
    }

    public boolean isSwitcher_pdamGet() {
        return switcher_pdamGet;
    }

    public boolean isSwitcher_plnGet() {
        return switcher_plnGet;
    }

    /**
     * The field, getter and setter all spell pulsag, unlike pulsaText and MenuIcon's pulsaUrl, so
     * renaming it means changing all three together.
     */
    public boolean isSwitcher_pulsagGet() {
        return switcher_pulsagGet;
    }

    public boolean isSwitcher_telkomGet() {
        return switcher_telkomGet;
    }

    public boolean isSwitcher_vdataGet() {
        return switcher_vdataGet;
    }

    public boolean isSwitcher_walletGet() {
        return switcher_walletGet;
    }

    public boolean isSwitcher_kreditGet() {
        return switcher_kreditGet;
    }

    public boolean isSwitcher_tvGet() {
        return switcher_tvGet;
    }

    public boolean isSwitcher_bulkGet() {
        return switcher_bulkGet;
    }

    /**
     * Each setter only assigns its field: there is no validation, no notification and no change to
     * any Text field when a switcher flips.
     */
    public void setSwitcher_hpGet(boolean switcher_hpGet) {
        this.switcher_hpGet = switcher_hpGet;
    }

    public void setSwitcher_bpjsGet(boolean switcher_bpjsGet) {
        this.switcher_bpjsGet = switcher_bpjsGet;
    }

    public void setSwitcher_dataGet(boolean switcher_dataGet) {
        this.switcher_dataGet = switcher_dataGet;
    }

    public void setSwitcher_gamesGet(boolean switcher_gamesGet) {
        this.switcher_gamesGet = switcher_gamesGet;
    }

    public void setSwitcher_paketGet(boolean switcher_paketGet) {
        this.switcher_paketGet = switcher_paketGet;
    }

    public void setSwitcher_pdamGet(boolean switcher_pdamGet) {
        this.switcher_pdamGet = switcher_pdamGet;
    }

    public void setSwitcher_plnGet(boolean switcher_plnGet) {
        this.switcher_plnGet = switcher_plnGet;
    }

    public void setSwitcher_pulsagGet(boolean switcher_pulsagGet) {
        this.switcher_pulsagGet = switcher_pulsagGet;
    }

    public void setSwitcher_telkomGet(boolean switcher_telkomGet) {
        this.switcher_telkomGet = switcher_telkomGet;
    }

    public void setSwitcher_vdataGet(boolean switcher_vdataGet) {
        this.switcher_vdataGet = switcher_vdataGet;
    }

    public void setSwitcher_walletGet(boolean switcher_walletGet) {
        this.switcher_walletGet = switcher_walletGet;
    }

    public void setSwitcher_kreditGet(boolean switcher_kreditGet) {
        this.switcher_kreditGet = switcher_kreditGet;
    }

    public void setSwitcher_tvGet(boolean switcher_tvGet) {
        this.switcher_tvGet = switcher_tvGet;
    }

    public void setSwitcher_bulkGet(boolean switcher_bulkGet) {
        this.switcher_bulkGet = switcher_bulkGet;
    }

    /**
     * These accessors use switcher_pgnGet, which is declared below them; methods may refer to
     * fields declared later in the class.
     */
    public boolean isSwitcher_pgnGet() {
        return switcher_pgnGet;
    }

    public void setSwitcher_pgnGet(boolean switcher_pgnGet) {
        this.switcher_pgnGet = switcher_pgnGet;
    }

    public boolean isSwitcher_ppobGet() {
        return switcher_ppobGet;
    }

    public void setSwitcher_ppobGet(boolean switcher_ppobGet) {
        this.switcher_ppobGet = switcher_ppobGet;
    }

    /**
     * pgnText and ppobText are declared with the other Strings at the top, unlike their switchers.
     */
    public String getPgnText() {
        return pgnText;
    }

    public void setPgnText(String pgnText) {
        this.pgnText = pgnText;
    }

    public String getPpobText() {
        return ppobText;
    }

    public void setPpobText(String ppobText) {
        this.ppobText = ppobText;
    }

    /**
     * These two are declared after the accessors but are created with the instance like the
     * others: both start false and are saved and restored with it.
     */
    private boolean switcher_pgnGet, switcher_ppobGet;

    /**
     * The kios switcher and text pairs sit at the end of the class, though both fields are
     * declared in the middle of their lists.
     */
    public boolean isSwitcher_kiosGet() {
        return switcher_kiosGet;
    }

    public void setSwitcher_kiosGet(boolean switcher_kiosGet) {
        this.switcher_kiosGet = switcher_kiosGet;
    }

    /**
     * kiosText returns null until setKiosText runs, like every Text field here.
     */
    public String getKiosText() {
        return kiosText;
    }

    public void setKiosText(String kiosText) {
        this.kiosText = kiosText;
    }


}
