/*
 * Center stand-in, written for this project (it is not part of the app and replaces no library):
 * the operator's transaction server ("center") that the app talks to over XMPP. It logs in as the
 * center account, accepts each reseller's subscription and subscribes back, shows itself available
 * and answers every chat command the app sends (templates and reply patterns: stubs/firestore.json)
 * from its own state: resellers keyed by their XMPP user, products, billers, bills and prizes.
 * Plain Java 8 on Smack 4.4 (smack-tcp, -im, -java8); no Android classes.
 * Standalone: java center.Center [host] [port] [domain] [user] [password] [state-file]
 * A state file holds lines in the format of DEFAULTS below (read at start, written by stop()).
 */
package center;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.SubscribeListener.SubscribeAnswer;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;

/**
 * Simulates, over XMPP, a transaction server that answers resellers' chat commands from its own
 * in-memory state. The constructor loads resellers, products, billers, bills and prizes from the
 * state file or from DEFAULTS. connect() logs in and passes each incoming chat body through
 * answer(), which returns the reply text. stop() disconnects and writes the state back. Every
 * method that changes state is synchronized on the instance, so Smack's listener threads and test
 * set-up calls cannot interleave. Nothing here shows how the operator's real server prices,
 * dedupes or words its replies.
 */
public class Center {
    public static class Reseller {
        public String user, code, name, pin, upline = "", phone;
        public long balance, markup, commission, ticket;
        public int points;
    }

    public static class Product {
        public String group, code, name, status = "open";
        public long price;
    }

    public static class Bill {
        public String biller, id, name, period, extra = "";
        public long amount, fine;
        public int months = 1;
        public boolean paid;
    }

    static class Trx { final Date time = new Date(); String user, code, dest, counter, status, sn; long price; }

    static class Mut { final Date time = new Date(); String user, note; long amount, after; }

    /** Command words; they must agree with the templates in stubs/firestore.json. */
    static final String SALDO = "SAL", HARGA = "HRG", TRF = "TRF", LDL = "LDL", CEK_MARKUP = "CMK", MARKUP = "MRK",
            GANTI_PIN = "GP", TUKAR = "TK", POIN = "POIN", TUKAR_POIN = "TUKARPOIN", CEK_TRX = "CT", CEK_TRX2 = "CT2",
            MUTASI = "MUTASI", TIKET = "TIKET", TOKEN_CEK = "CTOKEN", CEK_PRODUK = "CEK", KOMPLEN = "KOMPLEN",
            DAFTAR = "DAFTAR#";
    /** Retail top-up code prefixes (setup/tiket kodeAlfa, kodeIndo) and their store names. */
    static final String[][] RETAIL = {{"ALFA", "Alfamart"}, {"INDO", "Indomaret"}};

    /** Built-in state. reseller: user code pin balance markup commission points upline phone name;
     *  series: group prefix name suffix denom:price,... (code = prefix+denom, name = "name denom+suffix");
     *  product: group code price status name; biller: key admin name (inquiry code "C"+key, pay "B"+key);
     *  bill: biller id amount fine months period paid extra name; prize: code points name; "_" = space. */
    static final String DEFAULTS = String.join("\n",
            "reseller agen1 R0001 1234 5000000 0 0 0 - 081200000001 AGEN SATU",
            "reseller agen2 R0002 1234 100000 100 0 0 R0001 081200000002 AGEN DUA",
            "series pulsa S Pulsa_Telkomsel .000 5:5650,10:10650,20:20450,25:25400,50:49900,100:98500",
            "series pulsa X Pulsa_XL .000 5:5800,10:10750,25:24900,50:49700,100:98700",
            "series pulsa I Pulsa_Indosat .000 5:5900,10:10900,25:25200,50:49800,100:98600",
            "series pulsa AX Pulsa_Axis .000 5:5750,10:10700,25:24950,50:49750,100:98800",
            "series pulsa T Pulsa_Three .000 5:5600,10:10550,20:20300,50:49600,100:98400",
            "series pulsa SM Pulsa_Smartfren .000 5:5500,10:10400,20:20200,50:49500,100:98300",
            "product pulsa S1 1500 gangguan Pulsa Telkomsel 1.000",
            "product pulsa S150 148000 kosong Pulsa Telkomsel 150.000",
            "series data TD Data_Telkomsel GB 1:15000,3:35000,8:65000",
            "series data XD Data_XL GB 2:25000,5:45000,10:80000",
            "series data ID Data_Indosat GB 2:22000,7:52000,15:85000",
            "series data AXD Data_Axis GB 2:20000,5:40000,10:70000",
            "series data TRD Data_Three GB 3:25000,6:40000,10:60000",
            "series data SMD Data_Smartfren GB 4:30000,8:55000",
            "series paket ST Nelpon_Telkomsel _Hari 1:5500,7:20000,30:65000",
            "series paket XT Nelpon_XL _Hari 1:5000,7:18000,30:60000",
            "series paket IT Nelpon_Indosat _Hari 1:5200,7:19000,30:62000",
            "series paket AXT Nelpon_Axis _Hari 7:17000,30:58000",
            "series paket TT Nelpon_Three _Hari 7:16000,30:55000",
            "series paket SMT Nelpon_Smartfren _Hari 7:15000,30:50000",
            "series voucher VS Voucher_Telkomsel GB 2:17000,5:30000",
            "series voucher VX Voucher_XL GB 3:20000,6:35000",
            "series voucher VI Voucher_Indosat GB 3:19000,6:34000",
            "series voucher VAX Voucher_Axis GB 2:15000,5:28000",
            "series voucher VT Voucher_Three GB 3:18000,6:30000",
            "series voucher VSM Voucher_Smartfren GB 4:20000,8:36000",
            "series token PLN Token_PLN .000 20:20500,50:50500,100:100500,200:200500",
            "series wallet DANA Saldo_DANA .000 10:11000,25:26000,50:51000",
            "series wallet OVO Saldo_OVO .000 10:11200,25:26200,50:51200",
            "series wallet GOPAY Saldo_GoPay .000 10:11100,25:26100,50:51100",
            "series game FF Free_Fire _Diamond 70:10000,140:19500,355:48000",
            "series game ML Mobile_Legends _Diamond 86:21000,172:41500",
            "series vtv KV K-Vision _Bulan 1:55000,3:155000",
            "series vtk VTK Tembak_Telkomsel GB 5:32000,10:58000",
            "series bulk DG Digipos .000 5:5200,10:10200,25:25100",
            "biller PLN 2500 PLN Pascabayar", "biller BPJS 2500 BPJS Kesehatan", "biller TELKOM 2500 Telkom Indihome",
            "biller PDAM 2500 PDAM Kota", "biller PGN 2500 PGN Gas", "biller TV 2500 TV Kabel",
            "biller HP 2500 Pascabayar HP", "biller KREDIT 5000 Kredit Multifinance", "biller ECOM 1500 E-Commerce",
            "biller PPOB 2500 PPOB Multi",
            "bill PLN 530000000001 150000 0 1 MEI_2024 0 TARIF:R1/DAYA:900VA/SM:00012300-00012450 BUDI SANTOSO",
            "bill PLN 530000000002 0 0 0 - 1 TARIF:R1/DAYA:1300VA RINI ASTUTI",
            "bill BPJS 8888800000000001 102000 0 3 MEI_2024 0 PST:3/CAB:JAKARTA_PUSAT SITI AMINAH",
            "bill TELKOM 0218880001 345000 0 1 MEI_2024 0 - PT MAJU JAYA",
            "bill PDAM 1200001 87500 5000 1 MEI_2024 0 SM:120-135 AHMAD",
            "bill PGN 3400001 210000 0 1 MEI_2024 0 VOL:25_M3 RINA",
            "bill TV 7700001 289000 0 1 MEI_2024 0 - DEDI",
            "bill HP 0811000001 150000 0 1 MEI_2024 0 - ANTO",
            "bill KREDIT 9100001 750000 0 1 MEI_2024 0 JT:20-05-2024/TENOR:3_dari_12 LINA",
            "bill ECOM 8800001 125000 0 1 MEI_2024 0 - TOKO ONLINE",
            "bill PPOB 6600001 500000 0 1 MEI_2024 0 - JOKO",
            "prize H01 10 Pulsa 10.000", "prize H02 50 Saldo 50.000", "prize H03 100 Kaos Center",
            "bank BCA 0001234567 a/n CENTER");

    final Map<String, Reseller> resellers = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, String[]> billers = new LinkedHashMap<>(); // key -> {name, admin}
    final Map<String, Bill> bills = new LinkedHashMap<>(); // biller:id
    final Map<String, String[]> prizes = new LinkedHashMap<>(); // code -> {name, points}
    final List<Trx> trxs = new ArrayList<>();
    final List<Mut> muts = new ArrayList<>();
    String bank = "";
    private int komplen;
    private final File file;
    private final Random rnd = new Random();
    private final SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yy HH:mm:ss"), day = new SimpleDateFormat("dd/MM/yy"),
            hms = new SimpleDateFormat("HH:mm:ss");
    private XMPPTCPConnection conn;
    private String domain;
    /** The XMPP resource it logs in with; tests in parallel JVMs each take their own. */
    public String resource = "center";
    /** Whether a user it does not know gets an answer; off when several centers share the account. */
    public boolean answerUnknown = true;

    /** State from the file when it exists, else DEFAULTS; stop() writes it back to the file (if any). */
    public Center(String stateFile) throws Exception {
        file = stateFile == null ? null : new File(stateFile);
        load(file != null && file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : DEFAULTS);
    }

    public static Center start(String host, int port, String domain, String user, String password, String stateFile)
            throws Exception {
        Center c = new Center(stateFile);
        c.connect(host, port, domain, user, password);
        return c;
    }

    public void connect(String host, int port, String domain, String user, String password) throws Exception {
        this.domain = domain;
        XMPPTCPConnectionConfiguration.Builder b = XMPPTCPConnectionConfiguration.builder().setXmppDomain(domain)
                .setPort(port).setUsernameAndPassword(user, password).setResource(resource)
                .setSecurityMode(SecurityMode.disabled);
        if (host.matches("[\\d.]+|.*:.*")) b.setHostAddress(InetAddress.getByName(host)); else b.setHost(host);
        conn = new XMPPTCPConnection(b.build());
        Roster roster = Roster.getInstanceFor(conn);
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        // Approve each reseller and subscribe back: the app sends only once it is subscribed to us.
        roster.addSubscribeListener((from, presence) -> SubscribeAnswer.ApproveAndAlsoRequestIfRequired);
        conn.addAsyncStanzaListener(s -> {
            Message m = (Message) s;
            Jid from = m.getFrom();
            if (m.getBody() == null || m.getType() == Message.Type.error || from == null
                    || from.asBareJid().equals(conn.getUser().asBareJid())) return;
            String who = from.getLocalpartOrNull() == null ? from.toString() : from.getLocalpartOrNull().toString();
            if (answerUnknown || getReseller(who) != null) send(from, answer(who, m.getBody()));
        }, StanzaTypeFilter.MESSAGE);
        conn.connect().login();
        ReconnectionManager.getInstanceFor(conn).enableAutomaticReconnection();
    }

    public boolean isConnected() {
        return conn != null && conn.isAuthenticated();
    }

    public synchronized void stop() {
        if (conn != null) conn.disconnect();
        if (file != null) try { save(); } catch (Exception e) { e.printStackTrace(); }
    }

    public static void main(String[] a) throws Exception {
        Center c = start(a.length > 0 ? a[0] : "127.0.0.1", a.length > 1 ? Integer.parseInt(a[1]) : 5222,
                a.length > 2 ? a[2] : "localhost", a.length > 3 ? a[3] : "center", a.length > 4 ? a[4] : "center",
                a.length > 5 ? a[5] : null);
        Runtime.getRuntime().addShutdownHook(new Thread(c::stop));
        System.out.println("center running as " + c.conn.getUser());
        new CountDownLatch(1).await();
    }

    // ---- state set-up for tests ----

    public synchronized Reseller addReseller(String user, String code, String name, String pin, long balance) {
        Reseller r = new Reseller();
        r.user = user.toLowerCase(); r.code = code.toUpperCase(); r.name = name; r.pin = pin; r.balance = balance;
        r.phone = r.user;
        resellers.put(r.user, r);
        return r;
    }

    public synchronized Product addProduct(String group, String code, String name, long price) {
        Product p = new Product();
        p.group = group; p.code = code.toUpperCase(); p.name = name; p.price = price;
        products.put(p.code, p);
        return p;
    }

    public synchronized void addBiller(String key, String name, long admin) {
        billers.put(key.toUpperCase(), new String[]{name, String.valueOf(admin)});
    }

    public synchronized Bill addBill(String biller, String id, String name, String period, long amount) {
        Bill b = new Bill();
        b.biller = biller.toUpperCase(); b.id = id; b.name = name; b.period = period; b.amount = amount;
        bills.put(b.biller + ":" + id, b);
        return b;
    }

    public synchronized void addPrize(String code, String name, int points) {
        prizes.put(code.toUpperCase(), new String[]{name, String.valueOf(points)});
    }

    public synchronized Reseller getReseller(String user) { return resellers.get(user.toLowerCase()); }

    public synchronized long getBalance(String user) { return resellers.get(user.toLowerCase()).balance; }

    /** Credits a deposit (e.g. a paid ticket) and tells the reseller, as the center's operator would. */
    public synchronized void deposit(String user, long amount, String note) {
        Reseller r = resellers.get(user.toLowerCase());
        move(r, amount, note);
        r.ticket = 0;
        notify(r, "SALDO MASUK Rp " + n(amount) + " dari CENTER. Saldo Rp " + n(r.balance) + ". Ket: " + note);
    }

    // ---- commands ----

    /** The reply to one chat message from the XMPP user {@code user}. */
    public synchronized String answer(String user, String body) {
        String b = body.trim(), u = b.toUpperCase();
        Reseller r = resellers.get(user.toLowerCase());
        if (r == null) return "AKUN " + user + " BELUM TERDAFTAR di center, hubungi upline anda";
        if (u.startsWith(KOMPLEN))
            return "KOMPLEN #" + (++komplen) + " dari " + r.code + " diterima: " + b.substring(KOMPLEN.length()).trim();
        if (u.startsWith(DAFTAR)) return register(r, b.substring(DAFTAR.length()).split("#", -1));
        String[] p = b.split("\\.", -1);
        String c = p[0].toUpperCase(), p1 = arg(p, 1), p2 = arg(p, 2), p3 = arg(p, 3), last = p[p.length - 1];
        // PIN checks use the last dot field. For "HRG.S.1234", p is {HRG, S, 1234}, p1 is "S", and
        // pin is true when r.pin is 1234.
        boolean pin = r.pin.equals(last);
        switch (c) {
            case SALDO:
                if (!p1.isEmpty() && !r.pin.equals(p1)) return "CEK SALDO GAGAL: PIN salah";
                return "INFO SALDO " + r.code + " " + r.name + ": Rp " + n(r.balance) + ", Komisi Rp " + n(r.commission)
                        + ", Poin " + r.points + ", Referral " + r.code;
            case HARGA: {
                if (!pin) return "CEK HARGA GAGAL: PIN salah";
                StringBuilder s = new StringBuilder("HARGA " + p1.toUpperCase() + ": ");
                for (Product x : products.values())
                    if (x.code.matches(java.util.regex.Pattern.quote(p1.toUpperCase()) + "\\d+"))
                        s.append(x.code).append('=').append(x.name).append('=').append(n(price(r, x.price)))
                                .append("gangguan".equals(x.status) ? " (G)" : "kosong".equals(x.status) ? " (K)" : "").append(';');
                return s.toString();
            }
            case TRF: return transfer(r, p1, num(p2), pin);
            case LDL: {
                StringBuilder s = new StringBuilder();
                int k = 0;
                for (Reseller d : resellers.values())
                    if (d.upline.equals(r.code)) { k++; s.append('\n').append(d.code).append(' ').append(d.name).append(" Saldo:").append(n(d.balance)); }
                return "LIST DOWNLINE " + r.code + " (" + k + ")" + (k == 0 ? "\nbelum ada downline" : s);
            }
            case CEK_MARKUP: case MARKUP: {
                Reseller d = byCode(p1);
                if (!pin) return "MARKUP GAGAL: PIN salah";
                if (d == null || !d.upline.equals(r.code)) return "MARKUP GAGAL: " + p1 + " bukan downline anda";
                if (c.equals(CEK_MARKUP)) return "CEK MARKUP " + d.code + " " + d.name + ": Rp " + n(d.markup);
                long old = d.markup;
                d.markup = Math.max(0, num(p2));
                return "MARKUP DIUBAH " + d.code + " " + d.name + ": Rp " + n(old) + " jadi Rp " + n(d.markup);
            }
            case GANTI_PIN:
                if (!r.pin.equals(p1)) return "PIN GAGAL diganti: PIN salah";
                if (!p2.matches("\\d{4,6}")) return "PIN GAGAL diganti: PIN baru harus 4-6 angka";
                r.pin = p2;
                return "PIN BERHASIL diganti untuk " + r.code;
            case TUKAR: {
                // "TK.1234" has two fields, so the whole commission is exchanged. "TK.5000.1234"
                // exchanges only 5000.
                long amt = p.length > 2 ? num(p1) : r.commission;
                if (!pin) return "TUKAR KOMISI GAGAL: PIN salah";
                if (amt <= 0 || amt > r.commission) return "TUKAR KOMISI GAGAL: komisi anda Rp " + n(r.commission);
                r.commission -= amt;
                move(r, amt, "tukar komisi");
                return "TUKAR KOMISI SUKSES Rp " + n(amt) + ". Komisi Rp " + n(r.commission) + " Saldo Rp " + n(r.balance);
            }
            case POIN: {
                StringBuilder s = new StringBuilder("HADIAH POIN " + r.code + " (poin anda " + r.points + ")");
                for (Map.Entry<String, String[]> e : prizes.entrySet())
                    s.append('\n').append(e.getKey()).append(' ').append(e.getValue()[0]).append(' ').append(e.getValue()[1]).append(" poin");
                return s.toString();
            }
            case TUKAR_POIN: {
                String[] z = prizes.get(p1.toUpperCase());
                if (!pin) return "TUKAR POIN GAGAL: PIN salah";
                if (z == null) return "TUKAR POIN GAGAL: hadiah " + p1 + " tidak ada";
                int need = Integer.parseInt(z[1]);
                if (r.points < need) return "TUKAR POIN GAGAL: poin anda " + r.points + " kurang dari " + need;
                r.points -= need;
                return "TUKAR POIN SUKSES " + p1.toUpperCase() + " " + z[0] + ", sisa poin " + r.points;
            }
            case CEK_TRX: case CEK_TRX2: case MUTASI: {
                if (!pin) return "CEK GAGAL: PIN salah";
                // The date is everything between the first and last dot. "CT2.01.05.24.1234" gives
                // "01.05.24", which dayArg turns into "01/05/24". "MUTASI.1234" has no date, so it
                // uses today. For CT, on stays null and entries are matched by destination p1
                // instead.
                String on = c.equals(CEK_TRX) ? null : dayArg(p.length > 2 ? b.substring(b.indexOf('.') + 1, b.lastIndexOf('.')) : "");
                StringBuilder s = new StringBuilder();
                int k = 0;
                if (c.equals(MUTASI)) {
                    for (Mut m : muts)
                        if (m.user.equals(r.user) && day.format(m.time).equals(on)) {
                            k++; s.append('\n').append(hms.format(m.time)).append(m.amount > 0 ? " +" : " ").append(n(m.amount))
                                    .append(' ').append(m.note).append(" saldo ").append(n(m.after));
                        }
                    return "MUTASI " + r.code + " " + on + " (" + k + ")" + s;
                }
                for (Trx t : trxs)
                    if (t.user.equals(r.user) && (on == null ? t.dest.equals(p1) : day.format(t.time).equals(on))) {
                        k++; s.append('\n').append(dt.format(t.time)).append(' ').append(t.code).append(' ').append(t.dest)
                                .append(' ').append(t.status).append(" Rp ").append(n(t.price)).append(t.status.equals("SUKSES") ? " SN " + t.sn : "");
                    }
                return "TRX " + r.code + " " + (on == null ? "KE " + p1 : "TANGGAL " + on) + " (" + k + ")" + s;
            }
            case TIKET: {
                long amt = num(p1);
                if (!pin) return "TIKET GAGAL: PIN salah";
                if (amt < 10000) return "TIKET GAGAL: minimal Rp 10.000";
                // A random 100 to 999 is added so each ticket amount is distinct. 50000 becomes
                // anything from 50100 to 50999.
                r.ticket = amt + 100 + rnd.nextInt(900);
                return "TIKET DEPOSIT Rp " + n(r.ticket) + " SUKSES, transfer tepat Rp " + n(r.ticket) + " ke " + bank
                        + " paling lambat " + dt.format(new Date(System.currentTimeMillis() + 3 * 3600_000L));
            }
            default:
        }
        // Commands not handled by the switch are tried in this order: "C<biller>.id.pin" for an
        // inquiry, "CTOKEN.meter.pin", and "CEK<product>.dest.pin". Next, four fields with a
        // numeric first field ("2.S10.0812.pin") mean a purchase with counter 2. Any other
        // three-field message is a purchase with counter "1".
        if (p.length == 3 && c.startsWith("C") && billers.containsKey(c.substring(1))) return inquiry(r, c, p1, last);
        if (p.length == 3 && c.equals(TOKEN_CEK)) {
            Bill m = bills.get("PLN:" + p1);
            if (!pin) return "GAGAL cek meter " + p1 + ": PIN salah";
            if (m == null) return "GAGAL cek meter " + p1 + ": nomor meter tujuan salah";
            return TOKEN_CEK + " " + p1 + " NAMA:" + m.name + (m.extra.isEmpty() ? "" : "/" + m.extra);
        }
        if (p.length == 3 && c.startsWith(CEK_PRODUK) && products.containsKey(c.substring(3))) {
            Product x = products.get(c.substring(3));
            if (!pin) return fail(r, c, p1, "PIN salah", 0);
            if (!"open".equals(x.status)) return fail(r, c, p1, "Produk " + x.code + " sedang gangguan", 0);
            long price = price(r, x.price);
            return "TAGIHAN " + x.code + " " + p1 + " NAMA:" + x.name + "/PERIODE:-/BLN:1/TAG:" + n(price) + "/ADM:0/DENDA:0/TOTAL:" + n(price);
        }
        if (p.length == 4 && c.matches("\\d+")) return buy(r, c, p1, p2, p3);
        if (p.length == 3) return buy(r, "1", c, p1, p2);
        return "FORMAT SALAH: " + b;
    }

    private String buy(Reseller r, String counter, String code, String dest, String pin) {
        code = code.toUpperCase();
        if (!r.pin.equals(pin)) return fail(r, code, dest, "PIN salah", 0);
        if (code.startsWith("B") && billers.containsKey(code.substring(1))) return pay(r, code, dest);
        for (String[] s : RETAIL)
            if (code.matches(s[0] + "\\d+")) {
                // "ALFA50" gives amt 50000 and total 52500. The balance is not charged, and a
                // success is still recorded.
                long amt = Long.parseLong(code.substring(s[0].length())) * 1000, total = amt + 2500;
                String to = dest.isEmpty() ? r.phone : dest, sn = digits(14);
                record(r, code, to, counter, total, sn, "SUKSES");
                return "SUKSES " + dt.format(new Date()) + " " + code + "." + to + " Topup " + s[1] + " Rp " + n(amt)
                        + " SN:KODE BAYAR " + sn + " bayar di kasir Harga Rp " + n(total) + " Saldo Rp " + n(r.balance)
                        + " Info: saldo masuk setelah dibayar di " + s[1];
            }
        Product x = products.get(code);
        if (x == null) return fail(r, code, dest, "Produk " + code + " tidak dikenal", 0);
        if (!dest.matches("\\d{4,20}")) return fail(r, code, dest, "Nomor tujuan salah", 0);
        // A second purchase with the same code, destination and counter on the same calendar day
        // returns DOBEL without charging. Changing the counter lets the repeat go through.
        for (Trx t : trxs)
            if (t.user.equals(r.user) && t.code.equals(code) && t.dest.equals(dest) && t.counter.equals(counter)
                    && t.status.equals("SUKSES") && day.format(t.time).equals(day.format(new Date())))
                return "DOBEL " + dt.format(new Date()) + " " + code + "." + dest + " sudah sukses hari ini jam "
                        + hms.format(t.time) + ", ulangi dengan counter lain. SN:" + t.sn + " Harga Rp " + n(t.price)
                        + " Saldo Rp " + n(r.balance);
        if (!x.status.equals("open"))
            return fail(r, code, dest, "Produk " + code + (x.status.equals("kosong") ? " kosong" : " sedang gangguan"), 0);
        long price = price(r, x.price);
        if (r.balance < price) return fail(r, code, dest, "Saldo tidak cukup untuk harga Rp " + n(price), price);
        Bill meter = bills.get("PLN:" + dest);
        if (x.group.equals("token") && meter == null) return fail(r, code, dest, "Nomor meter tujuan salah", 0);
        move(r, -price, code + " " + dest);
        reward(r);
        boolean fisik = x.group.equals("voucher");
        String sn = x.group.equals("token")
                ? "TOKEN:" + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(4) + "/NAMA:" + meter.name
                + (meter.extra.isEmpty() ? "" : "/" + meter.extra) + "/KWH:"
                + String.format(Locale.US, "%.1f", num(code) * 1000 / 1444.7).replace('.', ',')
                : fisik ? digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(4) : digits(16);
        record(r, code, dest, counter, price, sn, "SUKSES");
        return (fisik ? "SUKSES VOUCHER " : "SUKSES ") + dt.format(new Date()) + " " + code + "." + dest + " " + x.name
                + (fisik ? " KODE:" : " SN:") + sn + " Harga Rp " + n(price) + " Saldo Rp " + n(r.balance)
                + (fisik ? "" : " Info: Poin anda " + r.points);
    }

    private String inquiry(Reseller r, String code, String id, String pin) {
        String key = code.substring(1);
        Bill b = bills.get(key + ":" + id);
        if (!r.pin.equals(pin)) return fail(r, code, id, "PIN salah", 0);
        if (b == null) return fail(r, code, id, "ID pelanggan tujuan salah", 0);
        if (b.paid) return fail(r, code, id, "Tagihan " + id + " SUDAH LUNAS", 0);
        long adm = price(r, Long.parseLong(billers.get(key)[1]));
        return "TAGIHAN " + code + " " + id + " " + detail(b, adm) + "/TOTAL:" + n(b.amount + b.fine + adm);
    }

    private String pay(Reseller r, String code, String id) {
        String key = code.substring(1);
        Bill b = bills.get(key + ":" + id);
        if (b == null) return fail(r, code, id, "ID pelanggan tujuan salah", 0);
        if (b.paid) return fail(r, code, id, "Tagihan " + id + " SUDAH LUNAS", 0);
        long adm = price(r, Long.parseLong(billers.get(key)[1])), total = b.amount + b.fine + adm;
        if (r.balance < total) return fail(r, code, id, "Saldo tidak cukup untuk tagihan Rp " + n(total), total);
        move(r, -total, code + " " + id);
        reward(r);
        b.paid = true;
        String sn = "REF:" + digits(12) + "/" + detail(b, adm);
        record(r, code, id, "1", total, sn, "SUKSES");
        return "SUKSES " + dt.format(new Date()) + " " + code + "." + id + " " + billers.get(key)[0] + " SN:" + sn
                + " Harga Rp " + n(total) + " Saldo Rp " + n(r.balance) + " Info: Poin anda " + r.points;
    }

    private String transfer(Reseller r, String code, long amt, boolean pin) {
        Reseller t = byCode(code);
        String end = ". Saldo Rp " + n(r.balance);
        if (!pin) return "TRANSFER GAGAL: PIN salah" + end;
        if (t == null || t == r) return "TRANSFER GAGAL: kode " + code + " tidak dikenal" + end;
        if (amt == 0) return "TRANSFER GAGAL: jumlah salah" + end;
        if (amt > 0 && r.balance < amt) return "TRANSFER GAGAL: Saldo tidak cukup" + end;
        if (amt < 0 && !t.upline.equals(r.code)) return "TRANSFER GAGAL: " + t.code + " bukan downline anda" + end;
        if (amt < 0 && t.balance < -amt) return "TRANSFER GAGAL: saldo " + t.code + " tidak cukup" + end;
        move(r, -amt, (amt > 0 ? "transfer ke " : "tarik dari ") + t.code);
        move(t, amt, (amt > 0 ? "transfer dari " : "ditarik oleh ") + r.code);
        notify(t, (amt > 0 ? "SALDO MASUK Rp " + n(amt) + " dari " : "SALDO KELUAR Rp " + n(-amt) + " oleh ") + r.code + " "
                + r.name + ". Saldo Rp " + n(t.balance) + ". Ket: " + (amt > 0 ? "transfer saldo" : "tarik saldo"));
        return "TRANSFER SUKSES " + dt.format(new Date()) + " ke " + t.code + " " + t.name + " Rp " + n(amt) + ". Saldo Rp "
                + n(r.balance);
    }

    /** DAFTAR#nama#nomorhp#alamat#markup#pin: the new downline's XMPP user is its phone number. */
    private String register(Reseller r, String[] f) {
        if (f.length < 5) return "DAFTAR GAGAL: format DAFTAR#nama#nomorhp#alamat#markup#pin";
        String hp = f[1].replaceAll("\\D", "");
        if (!r.pin.equals(f[f.length - 1].trim())) return "DAFTAR GAGAL: PIN salah";
        if (hp.length() < 8 || f[0].trim().isEmpty()) return "DAFTAR GAGAL: nama atau nomor HP salah";
        if (resellers.containsKey(hp)) return "DAFTAR GAGAL: nomor " + hp + " sudah terdaftar";
        int i = 1;
        while (byCode(String.format("R%04d", i)) != null) i++;
        Reseller d = addReseller(hp, String.format("R%04d", i), f[0].trim().toUpperCase(), String.format("%04d", rnd.nextInt(10000)), 0);
        d.upline = r.code;
        d.markup = num(f[3]);
        return "DAFTAR SUKSES: " + d.code + " " + d.name + " HP " + hp + " alamat " + f[2].trim() + ", markup Rp " + n(d.markup)
                + ", upline " + r.code + ", PIN " + d.pin;
    }

    // ---- helpers ----

    private String fail(Reseller r, String code, String dest, String why, long price) {
        record(r, code, dest, "", price, why, "GAGAL");
        return "GAGAL " + dt.format(new Date()) + " " + code + "." + dest + " " + why + ". Harga Rp " + n(price) + " Saldo Rp "
                + n(r.balance);
    }

    private String detail(Bill b, long adm) {
        return "NAMA:" + b.name + "/PERIODE:" + b.period + "/BLN:" + b.months + "/TAG:" + n(b.amount) + "/ADM:" + n(adm)
                + "/DENDA:" + n(b.fine) + (b.extra.isEmpty() ? "" : "/" + b.extra);
    }

    /** Base price plus the markup each upline along the chain set for its downline. */
    private long price(Reseller r, long base) {
        // For agen2 (upline R0001, markup 100) buying S5 at 5650, the first step adds agen2's
        // markup, giving 5750. The next step stops because agen1's upline is empty. The 20-step
        // cap ends the loop if uplines form a cycle.
        for (int i = 0; i < 20 && byCode(r.upline) != null; i++, r = byCode(r.upline)) base += r.markup;
        return base;
    }

    /** One point for the buyer; each upline earns the markup it set for the downline below it. */
    private void reward(Reseller r) {
        r.points++;
        // When agen2 buys, agen2 gains one point and agen1's commission rises by agen2's markup of
        // 100.
        for (int i = 0; i < 20 && byCode(r.upline) != null; i++, r = byCode(r.upline)) byCode(r.upline).commission += r.markup;
    }

    private void move(Reseller r, long amount, String note) {
        r.balance += amount;
        Mut m = new Mut();
        m.user = r.user; m.amount = amount; m.after = r.balance; m.note = note;
        muts.add(m);
    }

    private void record(Reseller r, String code, String dest, String counter, long price, String sn, String status) {
        Trx t = new Trx();
        t.user = r.user; t.code = code; t.dest = dest; t.counter = counter; t.price = price; t.sn = sn; t.status = status;
        trxs.add(t);
    }

    private Reseller byCode(String code) {
        for (Reseller r : resellers.values()) if (r.code.equalsIgnoreCase(code)) return r;
        return null;
    }

    private void notify(Reseller r, String text) {
        if (conn != null && conn.isAuthenticated())
            try { send(JidCreate.entityBareFrom(r.user + "@" + domain), text); } catch (Exception e) { e.printStackTrace(); }
    }

    private void send(Jid to, String text) {
        try {
            conn.sendStanza(conn.getStanzaFactory().buildMessageStanza().to(to).ofType(Message.Type.chat).setBody(text).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A date argument (dd/MM/yy, ddMMyy, ddMMyyyy, any separators; empty = today) as dd/MM/yy. */
    private String dayArg(String s) {
        String d = s.replaceAll("\\D", "");
        // "01052024" drops the century digits to give "010524", then "01/05/24". A length other
        // than 6 or 8 falls back to today.
        if (d.length() == 8) d = d.substring(0, 4) + d.substring(6);
        return d.length() == 6 ? d.substring(0, 2) + "/" + d.substring(2, 4) + "/" + d.substring(4) : day.format(new Date());
    }

    private String digits(int k) {
        StringBuilder s = new StringBuilder();
        while (s.length() < k) s.append(rnd.nextInt(10));
        return s.toString();
    }

    private static String arg(String[] p, int i) { return i < p.length ? p[i].trim() : ""; }

    private static long num(String s) {
        // "Rp 5.000" gives 5000. An empty string, or one like "1-2", fails to parse and gives 0.
        String d = s.replaceAll("[^\\d-]", "");
        try { return Long.parseLong(d); } catch (NumberFormatException e) { return 0; }
    }

    /** Rupiah amounts with "." between thousands: 1250000 gives "1.250.000". */
    static String n(long v) { return String.format(Locale.US, "%,d", v).replace(',', '.'); }

    private static String rest(String[] f, int i) { return String.join(" ", Arrays.copyOfRange(f, i, f.length)); }

    private static String sp(String s) { return s.equals("-") ? "" : s.replace('_', ' '); }

    private static String us(String s) { return s.isEmpty() ? "-" : s.replace(' ', '_'); }

    synchronized void load(String text) {
        for (String line : text.split("\n")) {
            // Lines with fewer than three fields, or starting with "#", are skipped. In fields, sp
            // turns "_" into a space and a lone "-" into an empty string.
            String[] f = line.trim().split("\\s+");
            if (f.length < 3 || f[0].startsWith("#")) continue;
            switch (f[0]) {
                case "reseller": {
                    Reseller r = addReseller(f[1], f[2], rest(f, 10), f[3], num(f[4]));
                    r.markup = num(f[5]); r.commission = num(f[6]); r.points = (int) num(f[7]); r.upline = sp(f[8]); r.phone = f[9];
                    break;
                }
                case "series":
                    for (String d : f[5].split(",")) {
                        String[] v = d.split(":");
                        addProduct(f[1], f[2] + v[0], sp(f[3]) + " " + v[0] + sp(f[4]), num(v[1]));
                    }
                    break;
                case "product": addProduct(f[1], f[2], rest(f, 5), num(f[3])).status = f[4]; break;
                case "biller": addBiller(f[1], rest(f, 3), num(f[2])); break;
                case "bill": {
                    Bill b = addBill(f[1], f[2], rest(f, 9), sp(f[6]), num(f[3]));
                    b.fine = num(f[4]); b.months = (int) num(f[5]); b.paid = f[7].equals("1"); b.extra = sp(f[8]);
                    break;
                }
                case "prize": addPrize(f[1], rest(f, 3), (int) num(f[2])); break;
                case "bank": bank = rest(f, 1); break;
                default:
            }
        }
    }

    /**
     * Series are written out expanded as product lines, so a reload rebuilds the same products.
     * Transactions, mutations, tickets and the complaint counter are not written.
     */
    synchronized void save() throws Exception {
        StringBuilder s = new StringBuilder();
        for (Reseller r : resellers.values())
            s.append(String.join(" ", "reseller", r.user, r.code, r.pin, "" + r.balance, "" + r.markup, "" + r.commission,
                    "" + r.points, us(r.upline), r.phone, r.name)).append('\n');
        for (Product p : products.values())
            s.append(String.join(" ", "product", p.group, p.code, "" + p.price, p.status, p.name)).append('\n');
        for (Map.Entry<String, String[]> e : billers.entrySet())
            s.append("biller ").append(e.getKey()).append(' ').append(e.getValue()[1]).append(' ').append(e.getValue()[0]).append('\n');
        for (Bill b : bills.values())
            s.append(String.join(" ", "bill", b.biller, b.id, "" + b.amount, "" + b.fine, "" + b.months, us(b.period),
                    b.paid ? "1" : "0", us(b.extra), b.name)).append('\n');
        for (Map.Entry<String, String[]> e : prizes.entrySet())
            s.append("prize ").append(e.getKey()).append(' ').append(e.getValue()[1]).append(' ').append(e.getValue()[0]).append('\n');
        s.append("bank ").append(bank).append('\n');
        Files.write(file.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
    }
}
