package com.zalsato.model;

/**
 * One price-list entry. harga is the text shown ("Rp 5.000", "Gangguan", ...); hargaNum is the
 * parsed price, which orders the list from cheapest to dearest. Entries with the same values are
 * equal, so a LinkedHashSet drops repeats.
 */
public class Cekharga implements Comparable<Cekharga> {

    private final String kode;
    private final String nama;
    private final String harga;
    private final long hargaNum;

    public Cekharga(String kode, String nama, String harga, long hargaNum) {
        this.kode = kode;
        this.nama = nama;
        this.harga = harga;
        this.hargaNum = hargaNum;
    }

    public String getKode() {
        return kode;
    }
    public String getNama() {
        return nama;
    }
    public String getHarga() {
        return harga;
    }

    @Override
    public int compareTo(Cekharga o) {
        return Long.compare(hargaNum, o.hargaNum);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Cekharga)) return false;
        Cekharga c = (Cekharga) o;
        return hargaNum == c.hargaNum && java.util.Objects.equals(kode, c.kode)
                && java.util.Objects.equals(nama, c.nama) && java.util.Objects.equals(harga, c.harga);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(kode, nama, harga, hargaNum);
    }
}
