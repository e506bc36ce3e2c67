/*
 * Adds a unit price and a unit to the fields KiosRiwayat holds (id, code, name, quantity, total,
 * date, profit), which are read back through its getters. writeToParcel and CREATOR move all nine
 * values in the full constructor's parameter order, and the two must keep that order in step. The
 * short constructor fixes the id at 0.
 */
package com.zalsato.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cart line: a history line plus its unit price and unit. Parcelable, so a cart can travel
 * in an Intent. A line not yet saved has id 0.
 */
public class KiosKeranjang extends KiosRiwayat implements Parcelable {

    private String harga;
    private String satuan;

    public KiosKeranjang(int id, String kode, String nama, String harga, String jumlah,
                         String total, String satuan, String tanggal, String laba) {
        super(id, kode, nama, jumlah, total, tanggal, laba);
        this.harga = harga;
        this.satuan = satuan;
    }

    public KiosKeranjang(String kode, String nama, String harga, String jumlah, String total,
                         String satuan, String tanggal, String laba) {
        this(0, kode, nama, harga, jumlah, total, satuan, tanggal, laba);
    }

    public String getHarga() {
        return harga;
    }
    /**
     * Changes only the unit price; the total held by the superclass stays as it was.
     */
    public void setHarga(String harga) {
        this.harga = harga;
    }
    public String getSatuan() {
        return satuan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the full constructor's: id, kode, nama, harga, jumlah, total, satuan,
        // tanggal, laba. Moving or adding a field means changing createFromParcel the same way.
        dest.writeInt(getId());
        dest.writeString(getKode());
        dest.writeString(getNama());
        dest.writeString(harga);
        dest.writeString(getJumlah());
        dest.writeString(getTotal());
        dest.writeString(satuan);
        dest.writeString(getTanggal());
        dest.writeString(getLaba());
    }

    public static final Creator<KiosKeranjang> CREATOR = new Creator<KiosKeranjang>() {
        @Override
        public KiosKeranjang createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each read takes the next value in the
            // written order.
            return new KiosKeranjang(in.readInt(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public KiosKeranjang[] newArray(int size) {
            return new KiosKeranjang[size];
        }
    };
}
