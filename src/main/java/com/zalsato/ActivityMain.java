/*
 * Main screen of the app after login. onCreate loads the stored setup records into fields,
 * registers Firestore listeners that keep those records up to date, builds a five-page ViewPager
 * kept in step with a bottom navigation bar, and then calls sambung() to reach the XMPP server
 * contact. Once a chat exists, setup() parses each incoming message and setupLoad() parses
 * recently received history with configurable named-group regexes, saving balance data and writing
 * history rows. The chat, contacts, view models and BooVariable sit in static fields so other
 * screens can use them. The drawer offers settings, backup, restore, password change, chat lock,
 * manual receipt printing and logout.
 */
package com.zalsato;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.zalsato.activity.ActivityManual;
import com.zalsato.adapter.ScreenSlidePagerAdapter;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBDownline;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DBInfo;
import com.zalsato.database.DBKios;
import com.zalsato.database.DBProduk;
import com.zalsato.database.DataHistory;
import com.zalsato.fragment.FragmentAkun;
import com.zalsato.fragment.FragmentChat;
import com.zalsato.fragment.FragmentHistory;
import com.zalsato.fragment.FragmentHome;
import com.zalsato.fragment.FragmentUtang;
import com.zalsato.listener.BooVariable;
import com.zalsato.listener.LoginViewModel;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.listener.SaldoViewModel;
import com.zalsato.login.LoginActivity;
import com.zalsato.login.SmsParallel;
import com.zalsato.model.HargaData;
import com.zalsato.model.HargaGame;
import com.zalsato.model.HargaPaket;
import com.zalsato.model.HargaPulsa;
import com.zalsato.model.HargaToken;
import com.zalsato.model.HargaTransfer;
import com.zalsato.model.HargaVtk;
import com.zalsato.model.HargaVtv;
import com.zalsato.model.HargaWallet;
import com.zalsato.model.IklanImage;
import com.zalsato.model.KodeDownDft;
import com.zalsato.model.KodeDownList;
import com.zalsato.model.KodeDownMark;
import com.zalsato.model.KodeDownTrf;
import com.zalsato.model.KodeTagihan;
import com.zalsato.model.KunciTrx;
import com.zalsato.model.MenuIcon;
import com.zalsato.model.MenuMenu;
import com.zalsato.model.PoinHadiah;
import com.zalsato.model.RegexInput;
import com.zalsato.model.RegexSaldo;
import com.zalsato.model.SetupTrx;
import com.zalsato.model.StrukLogo;
import com.zalsato.model.TagihBulk;
import com.zalsato.model.TagihEcom;
import com.zalsato.model.TagihHp;
import com.zalsato.model.TagihKredit;
import com.zalsato.model.TagihPgn;
import com.zalsato.model.TagihPpob;
import com.zalsato.model.TagihTv;
import com.zalsato.model.TopUp;
import com.zalsato.model.TukarKomisi;
import com.zalsato.model.XmppSetup;
import com.zalsato.preview.PreviewTransfer;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Backup;
import com.zalsato.utils.Info;
import com.zalsato.utils.LoginData;
import com.zalsato.utils.LoginUser;
import com.zalsato.utils.Pin;
import com.zalsato.utils.PreferencesSettings;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talvorio.xmppsdk.chatclient.ChatClient;
import com.talvorio.xmppsdk.models.Contact;
import com.talvorio.xmppsdk.models.MessageEntry;
import com.talvorio.xmppsdk.xmpp.ContactClient;
import com.talvorio.xmppsdk.xmpp.XMPPClient;
import com.rbddevs.splashy.Splashy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Also handles drawer clicks through onNavigationItemSelected, which setNavigationViewListener
 * registers on the drawer's NavigationView.
 */
public class ActivityMain extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds five items whose ids run from ID_UTANG to ID_AKUN; an item's ViewPager page index is
     * its id minus one.
     */
    public MeowBottomNavigation bottomNavigation;
    /**
     * Chat with the server contact, opened in sambung() once the contact is found; it stays null
     * until then. sendChat and getSaldo send through it, and onResume calls sambung() again while
     * it is null.
     */
    public static ChatClient mChat;
    public static XMPPClient mXMPPClient;
    /**
     * Server contact looked up by namaServer in sambung(); sendChat reads its presence, and
     * logout() sets it back to null.
     */
    public static Contact mContact;
    /**
     * Customer-service contact, added only when addUser accepts cs_server.
     */
    public static Contact mContact_cs;
    private static final String TAG = "MainActivity";
    ViewPager viewPager;
    ScreenSlidePagerAdapter pagerAdapter;
    /**
     * Each id is one more than its page index, so ID_UTANG is page 0 and ID_HOME (3) is page 2,
     * the page onCreate opens first.
     */
    private static final int ID_UTANG = 1;
    private static final int ID_HISTORY = 2;
    private static final int ID_HOME = 3;
    private static final int ID_CHAT = 4;
    private static final int ID_AKUN = 5;
    FirebaseFirestore db;
    /** The setup listeners that getData() registers; onDestroy removes them. */
    private final List<ListenerRegistration> registrations = new ArrayList<>();
    DBHandler dbHandler;
    DBInfo dbInfo;
    String csformat = "";
    /**
     * Filled from the stored setup in onCreate. Firestore updates that arrive later reach these
     * fields only when the activity is created again.
     */
    String namaServer, regexCek, formatcekSaldo, regexDobel, regexGagal, cs_server, pinSalah, pinGagal, pinSukses, regextrf, gagal_trf, regexTiket;
    /**
     * Default to empty strings so that the emptiness checks in setup() and setupLoad() skip a rule
     * group that has not been configured.
     */
    String regexCekSaldo = "", regexGetSaldo = "", regexTambahSaldo = "", regexKurangSaldo = "", regexSukses = "", regexFisik = "";
    /**
     * Id of the bottom item shown last, set by the show listener. onBackPressed uses it to decide
     * between going home and leaving, and the tukarGagal check only reacts while the account page
     * (ID_AKUN) is showing.
     */
    int bottomPosition = ID_HOME;
    private String tukarSukses = "", tukarGagal = "";
    /**
     * Format used to write every history date and to parse both the "tanggal" groups and stored
     * history dates in StringToDate: two-digit day, month and year, then 24-hour time to the
     * second.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    /**
     * Same layout plus milliseconds; used only in the debug log of received messages.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS");
    /**
     * Replaced on each duplicate check by the history rows stored for the matched destination.
     */
    List<DataHistory> dataHistory = new ArrayList<>();
    List<Info> dataInfo = new ArrayList<>();
    /**
     * Static so fragments can reach the activity's view models through the getters below without
     * holding the activity.
     */
    private static PesanViewModel viewModel;
    private static SaldoViewModel saldoModel;
    private static LoginViewModel loginModel;
    /**
     * Login-state flag. Its listener, set in onCreate, hides the bottom bar and jumps home when
     * the flag turns false, and shows the bar when it turns true; sambung() sets it to true once
     * the chat is wired.
     */
    public static BooVariable bv;
    Splashy splashy;
    /**
     * Set to true, with produkGet, when the price-check pattern finds a "listcek" group; this
     * class only ever sets it to true.
     */
    public static boolean listcek;
    public static String produkGet;
    /**
     * Raw body of the last received message, line breaks included. Patterns that carry the (?s)
     * flag are matched against it.
     */
    private String mPesan;
    NotificationManager manager;
    private static final String NOTIFICATION_CHANNEL = "zalsato_channel";
    /**
     * Incremented before each notification, so each one gets a new id and the launcher badge shows
     * how many have been sent since this instance was created.
     */
    private int notificationId = 0;
    /**
     * Read from the "LOGIN" intent extra; when true, openMain() does not restart the activity.
     */
    boolean isAuthentic = false;
    /**
     * Read from the "FROM" extra. When true, sambung() asks the server for the balance right after
     * the chat opens.
     */
    boolean isFrom = false;
    FirebaseInstanceId id;
    /**
     * Static so togelDrawer() can reach it; it is set in onCreate, so togelDrawer needs onCreate
     * to have run first.
     */
    private static DrawerLayout mDrawerLayout;
    NavigationView navigationView;
    /**
     * nav_Menu_item is the change-password entry. onCreate disables it, and sambung() enables it
     * through showchangePassword() only for one login domain.
     */
    MenuItem nav_Menu_item, nav_lock;
    /**
     * Flattened body of the last received message, with newlines, carriage returns and tabs
     * removed. Patterns without (?s) and the plain substring checks use it.
     */
    private static String mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "---ONCREATE--");
        FirebaseAnalytics.getInstance(this);

        setNavigationViewListener();

        db = FirebaseFirestore.getInstance();
        id = FirebaseInstanceId.getInstance();
        mXMPPClient = XMPPClient.getInstance();
        // Creates the database singletons with this context before any message handler can write
        // to them.
        dbHandler = DBHandler.getInstance(this);
        dbInfo = DBInfo.getInstance(this);
        DBKios.getInstance(this);
        DBProduk.getInstance(this);
        DBDownline.getInstance(this);
        splashy = new Splashy(this);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each view model is scoped to this activity and built with the no-argument factory, then
        // stored in a static field for the getters. init() runs on every onCreate.
        viewModel = new ViewModelProvider(
                ActivityMain.this,
                new ViewModelProvider.NewInstanceFactory())
                .get(PesanViewModel.class);
        viewModel.init();

        loginModel = new ViewModelProvider(
                ActivityMain.this,
                new ViewModelProvider.NewInstanceFactory())
                .get(LoginViewModel.class);
        loginModel.init();

        saldoModel = new ViewModelProvider(
                ActivityMain.this,
                new ViewModelProvider.NewInstanceFactory())
                .get(SaldoViewModel.class);
        saldoModel.init();

        bv = new BooVariable();
        nav_Menu_item.setEnabled(false);
        // The listeners fire asynchronously, so the Setup reads below return what was stored
        // earlier, either from a previous run or from a snapshot saved before this point.
        getData();
        setBackColor();
        // A missing extra yields false through the defaults; the catch only guards against a
        // failure while reading the intent.
        try {
            isAuthentic = getIntent().getBooleanExtra("LOGIN", false);
            isFrom = getIntent().getBooleanExtra("FROM", false);
        } catch (Exception e) {
            isAuthentic = false;
        }

        // Copies every regex and keyword that the message handlers need into fields, so each
        // message is matched without reading Setup again.
        RegexSaldo regexSaldo = Setup.getRegexSaldo(this);
        regexCekSaldo = regexSaldo.getRegexCekSaldo();
        regexGetSaldo = regexSaldo.getRegexGetSaldo();
        regexTambahSaldo = regexSaldo.getRegexTambahSaldo();
        regexKurangSaldo = regexSaldo.getRegexKurangSaldo();

        RegexInput rSukses = Setup.getSukses(this);
        regexSukses = rSukses.getRegexSukses();
        regexFisik = rSukses.getRegexFisik();
        regexDobel = rSukses.getRegexDobel();

        TukarKomisi komisi = Setup.getKomisi(this);
        tukarSukses = komisi.getTukarSukses();
        tukarGagal = komisi.getTukarGagal();

        RegexInput rHarga = Setup.getCekHarga(this);
        regexCek = rHarga.getRegexCek();

        formatcekSaldo = regexSaldo.getFormatCekSaldo();

        KunciTrx ktrx = Setup.getKunciTrx(this);
        regexGagal = ktrx.getGagal();
        pinSalah = ktrx.getPinSalah();

        SetupTrx setupTrx = Setup.getFormatTrx(this);
        pinSukses = setupTrx.getPin_sukses();
        pinGagal = setupTrx.getPin_gagal();

        KodeDownTrf downTrf = Setup.getDownTrf(this);
        regextrf = downTrf.getKunci_trf();
        gagal_trf = downTrf.getGagal_trf();

        TopUp topUp = Setup.geTopup(this);
        regexTiket = topUp.getTiketSukses();

        XmppSetup xSetup = Setup.getXmppSetup(this);
        csformat = xSetup.getCs();
        String mNamaServer = xSetup.getNamaServer();
        String mCs_center = xSetup.getCs_center();

        // Server names and CS names are comma-separated lists indexed by the domain chosen at
        // login. For example, with "a,b" and domainSp 1, namaServer becomes "b".
        String[] sNama = mNamaServer.split(",");
        String[] sCS = mCs_center.split(",");

        LoginData loginData = Util.getLoginForm(this);
        int domainSp = loginData.getDomainSp();

        // When the index is out of range, the user is sent back to login with a message saying
        // that the server name has changed.
        try {
            this.namaServer = sNama[domainSp];
        } catch (Exception e) {
            openLogin("Nama Server Berubah, mohon untuk login ulang");
        }

        // An empty CS list leaves cs_server null. When the index is missing, the whole CS string
        // is used: with "x" and domainSp 1, cs_server becomes "x".
        if (!mCs_center.isEmpty()) {
            try {
                this.cs_server = sCS[domainSp];
            } catch (Exception e) {
                this.cs_server = mCs_center;
            }
        }

        // The order of addFrag fixes the page indices 0 to 4, which must match ids 1 to 5 in the
        // bottom bar.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFrag(new FragmentUtang(), "BUKU UTANG");
        pagerAdapter.addFrag(new FragmentHistory(), "RIWAYAT");
        pagerAdapter.addFrag(new FragmentHome(), this.getResources().getString(R.string.app_name));
        pagerAdapter.addFrag(new FragmentChat(), "CHAT");
        pagerAdapter.addFrag(new FragmentAkun(), "AKUN SAYA");

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        bottomNavigation = findViewById(R.id.meow);

        bottomNavigation.add(new MeowBottomNavigation.Model(ID_UTANG, R.drawable.menu_utang));
        bottomNavigation.add(new MeowBottomNavigation.Model(ID_HISTORY, R.drawable.menu_riwayat));
        bottomNavigation.add(new MeowBottomNavigation.Model(ID_HOME, R.drawable.menu_home));
        bottomNavigation.add(new MeowBottomNavigation.Model(ID_CHAT, R.drawable.menu_chat));
        bottomNavigation.add(new MeowBottomNavigation.Model(ID_AKUN, R.drawable.menu_akun));

        // Opens the home page, index 2, and marks ID_HOME as shown so that the pager and the bar
        // start out in step.
        viewPager.setCurrentItem(2, true);
        bottomNavigation.show(ID_HOME, true);

        // Click and reselect do nothing here; page changes are driven by the show listener below.
        bottomNavigation.setOnClickMenuListener(model -> null);

        bottomNavigation.setOnReselectListener(model -> null);

        // When an item is shown, by a tap or by show(), the pager moves to page id-1 and the id is
        // recorded in bottomPosition.
        bottomNavigation.setOnShowListener(model -> {
            viewPager.setCurrentItem(model.getId() - 1);
            bottomPosition = model.getId();
            return null;
        });

        // With five pages the limit is 4, so every fragment stays alive and keeps its state while
        // off screen.
        int count = pagerAdapter.getCount();
        viewPager.setOffscreenPageLimit(count - 1);
        // Swiping the pager shows the matching bar item (page + 1), so swipes and taps stay in
        // step.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                bottomNavigation.show(position + 1, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Turning the flag false sends the user home and hides the bar; turning it true shows the
        // bar again. Both branches also pass the state to loginModel for observers.
        bv.setListener(() -> {
            if (!bv.isBoo()) {
                bottomNavigation.show(ID_HOME, true);
                viewPager.setCurrentItem(2, true);
                bottomNavigation.setVisibility(View.GONE);
                loginModel.setBoo(false);
            } else {
                loginModel.setBoo(true);
                bottomNavigation.setVisibility(View.VISIBLE);
            }
        });

        // Set before sambung(), so the drawer is available to togelDrawer and onBackPressed from
        // then on.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        sambung();
    }

    /**
     * Returns the instance made by the latest onCreate, or null before any activity has been
     * created.
     */
    public static PesanViewModel getViewModel() {
        return viewModel;
    }

    public static SaldoViewModel getSaldoModel() {
        return saldoModel;
    }

    public static LoginViewModel getLoginModel() {
        return loginModel;
    }

    /**
     * Sends only when the XMPP connection is up and the server contact's presence is neither
     * "unavailable" nor "Not Subscribed". An unsubscribed contact leads to the parallel dialog,
     * and a dropped connection leads to the relogin dialog. Needs mChat to have been set by
     * sambung().
     */
    public static void sendChat(Context context, String pesan) {
        if (XMPPClient.connected()) {
            String isi = XMPPClient.getInstance().getPresence(ActivityMain.mContact);
            if (isi.equals("unavailable")) {
                Toast.makeText(context, "Pesan tidak terkirim\nServer sedang OFFLINE\nmohon hubungi CS",
                        Toast.LENGTH_SHORT).show();
            } else if (isi.equals("Not Subscribed")) {
                Toast.makeText(context, "Pesan tidak terkirim\nAkun belum di PARALLEL", Toast.LENGTH_SHORT).show();
                parallelDialog(context);
            } else {
                mChat.send(pesan);
            }
        } else {
            reloginDialog(context);
            Toast.makeText(context, "Koneksi terputus\nmohon untuk login ulang", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Positive button starts the parallel flow; the neutral button only closes the dialog.
     */
    public static void parallelDialog(Context context) {
        AlertDialog.Builder x = new AlertDialog.Builder(context);
        x.setTitle("Pesan tidak terkirim");
        x.setMessage("Akun belum di PARALLEL\nPARALLEL AKUN ?");
        x.setPositiveButton("Parallel", (dialog, whichButton) -> parallel(context));
        x.setNeutralButton("Batal", (dialog, whichButton) -> dialog.dismiss());
        AlertDialog f = x.create();
        f.show();
    }

    /**
     * Positive button sends the user back to the login screen; the neutral button only closes the
     * dialog.
     */
    public static void reloginDialog(Context context) {
        AlertDialog.Builder x = new AlertDialog.Builder(context);
        x.setTitle("Koneksi terputus");
        x.setMessage("Login Ulang ?");
        x.setPositiveButton("Relogin", (dialog, whichButton) -> reLogin(context));
        x.setNeutralButton("Batal", (dialog, whichButton) -> dialog.dismiss());
        AlertDialog f = x.create();
        f.show();
    }

    /**
     * Opens SmsParallel with the "parallel" extra set to true.
     */
    private static void parallel(Context context) {
        Intent i = new Intent(context, SmsParallel.class);
        i.putExtra("parallel", true);
        context.startActivity(i);
    }

    /**
     * NEW_TASK lets this start from any context passed in, not only an activity. CLEAR_TOP removes
     * the activities above an existing login screen, and the "splash" extra goes to the login
     * screen.
     */
    private static void reLogin(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("splash", true);
        context.startActivity(i);
    }

    /**
     * Opens or closes the start drawer depending on its current state.
     */
    public static void togelDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                openSetting();
                break;
            case R.id.nav_backup:
                exportBackup();
                break;
            case R.id.nav_restore:
                importBackup();
                break;

            case R.id.nav_change:
                changePassword();
                break;

            case R.id.nav_lock:
                lockChat();
                break;

            case R.id.nav_logout:
                logout();
                break;

            case R.id.nav_struk:
                openCetak();
                break;
        }

        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openSetting() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the manual receipt screen with a fixed remark extra.
     */
    private void openCetak() {
        Intent cetakx = new Intent(this, ActivityManual.class);
        cetakx.putExtra("REMARK", "Cetak Struk Manual");
        startActivity(cetakx);
    }

    /**
     * The counter allows a chat lock length from 4 to 9 and starts at the stored value. Activating
     * it saves the switch as on together with the chosen number; the PIN itself is set later on
     * the chat page.
     */
    private void lockChat() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = this.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_lock, null);

        ElegantNumberButton lock = v.findViewById(R.id.counter_lock);
        MaterialButton aktif = v.findViewById(R.id.aktif);
        MaterialButton batal = v.findViewById(R.id.batal);

        lock.setRange(4, 9);
        lock.setNumber(String.valueOf(PreferencesSettings.getLock(this)));
        aktif.setOnClickListener(v1 -> {
            PreferencesSettings.saveSwitch(this, true);
            // getNumber() returns the counter's text, which the range above keeps within 4 to 9.
            PreferencesSettings.saveLock(this, Integer.parseInt(lock.getNumber()));
            showToast("LockChat sudah aktif, silahkan ke menu chat untuk membuat PIN-nya");
            dialog.dismiss();
        });

        batal.setOnClickListener(v1 -> dialog.dismiss());

        dialog.setView(v);
        dialog.show();
    }

    /**
     * Asks for confirmation before writing the databases to external storage.
     */
    private void exportBackup() {
        AlertDialog.Builder x = new AlertDialog.Builder(this);
        x.setTitle("Backup");
        x.setMessage("Simpan database ke Memory Card");
        x.setPositiveButton("Backup", (dialog, whichButton) -> startExportBackup());
        x.setNeutralButton("Batal", (dialog, whichButton) -> dialog.dismiss());
        AlertDialog f = x.create();
        f.show();
    }

    /**
     * Hides any open progress dialog first so only one is shown. The three databases are then
     * exported one after another before the dialog is hidden again.
     */
    private void startExportBackup() {
        hideProgressDialog();
        showProgressDialogSmall();
        Backup.exportDB(this, "db_table", true);
        Backup.exportDB(this, "db_kios", true);
        Backup.exportDB(this, "db_produk", false);
        hideProgressDialog();
    }

    /**
     * Asks for confirmation before reading the databases back from external storage.
     */
    private void importBackup() {
        AlertDialog.Builder x = new AlertDialog.Builder(this);
        x.setTitle("Restore");
        x.setMessage("Restore database dari Memory Card");
        x.setPositiveButton("Restore", (dialog, whichButton) -> startImportBackup());
        x.setNeutralButton("Batal", (dialog, whichButton) -> dialog.dismiss());
        AlertDialog f = x.create();
        f.show();
    }

    /**
     * Same order as the export: db_table, db_kios, then db_produk, each called with the same flag
     * the export used.
     */
    private void startImportBackup() {
        hideProgressDialog();
        showProgressDialogSmall();
        Backup.importDB(this, "db_table", true);
        Backup.importDB(this, "db_kios", true);
        Backup.importDB(this, "db_produk", false);
        hideProgressDialog();
    }

    /**
     * Builds the change-password dialog. The save button checks the fields in a fixed order, and
     * the first failing check marks its field and stops. The change is then sent to the XMPP
     * server.
     */
    private void changePassword() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = this.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_changepass, null);

        TextInputEditText lama = v.findViewById(R.id.oldpass);
        TextInputEditText baru = v.findViewById(R.id.newpass);
        TextInputEditText baru2 = v.findViewById(R.id.newpass2);
        MaterialButton simpan = v.findViewById(R.id.simpan);
        MaterialButton close = v.findViewById(R.id.close);

        simpan.setOnClickListener(v1 -> {
            LoginUser user = Util.getLoginUser(this);
            String xLama = lama.getText().toString();
            String xBaru = baru.getText().toString();
            String xBaru2 = baru2.getText().toString();

            // Each empty field is reported on its own field, in order, so the user sees one error
            // at a time.
            if (TextUtils.isEmpty(xLama)) {
                lama.setError("Empty");
                return;
            }

            if (TextUtils.isEmpty(xBaru)) {
                baru.setError("Empty");
                return;
            }

            if (TextUtils.isEmpty(xBaru2)) {
                baru2.setError("Empty");
                return;
            }

            // The old password is compared with the stored login password, not checked with the
            // server.
            if (!user.getPassword().equals(xLama)) {
                lama.setError("Password Salah");
                return;
            }

            // Rejects a new password equal to the old one; then the repeated field must equal the
            // new one.
            if (xLama.equals(xBaru)) {
                baru.setError("Password Sama dgn yg Lama");
                return;
            }

            if (!xBaru.equals(xBaru2)) {
                baru2.setError("Password Salah");
                return;
            }

            // The stored login is updated only when the server's reply text is exactly the success
            // message. Whatever the reply, it is shown as a toast.
            XMPPClient.getInstance().changePass(result -> {
                if (result.equals("Ganti Password Berhasil")) {
                    LoginUser loginNew = new LoginUser();
                    loginNew.setUserName(user.getUserName());
                    loginNew.setPassword(xBaru);
                    Util.saveLoginUser(this, loginNew);
                }
                showToast(result);
            }, xBaru);

            // Closes the dialog as soon as the request is sent; the result arrives later through
            // the callback.
            dialog.dismiss();
        });

        close.setOnClickListener(v12 -> dialog.dismiss());

        dialog.setView(v);
        dialog.show();
    }

    /**
     * Setting the flag false runs its listener, which sends the user home and hides the bar; then
     * the XMPP connection is closed. Any exception on the way is caught and ignored.
     */
    private void logout() {
        mContact = null;
        bv.setBoo(false);
        try {
            mXMPPClient.getInstance().disconnect();
            Log.e("DEBUG", "mContact " + mContact.mId);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void showchangePassword() {
        nav_Menu_item.setEnabled(true);
    }

    /**
     * Wires the drawer to this activity and keeps references to the password and lock items. The
     * lock item is enabled only while no lock code is stored.
     */
    private void setNavigationViewListener() {
        navigationView = findViewById(R.id.draw_view);
        navigationView.setNavigationItemSelectedListener(this);
        nav_Menu_item = navigationView.getMenu().findItem(R.id.nav_change);
        nav_lock = navigationView.getMenu().findItem(R.id.nav_lock);
        nav_lock.setEnabled(PreferencesSettings.getCode(this).isEmpty());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Util.getLoginName(this)) {
            LoginUser user = Util.getLoginUser(this);
            View headerView = navigationView.getHeaderView(0);
            TextView navTextUsername = headerView.findViewById(R.id.tv_email);
            navTextUsername.setText(user.getUserName());
        }
    }

    /**
     * Registers the handler for live messages. Each message goes through every configured rule
     * group in a fixed order (price check, balance check, success, physical, duplicate, failed,
     * transfer, ticket, balance add, balance deduct, then the plain-text notices), so one message
     * can trigger several groups. A match in the duplicate group can end the handler early.
     */
    private void setup() {
        Log.d(TAG, "---ONSETUP--");
        // The listener is bound to this activity's lifecycle.
        mChat.setOnReceivedListener(getLifecycle(), entry -> {
            Date receivedAt = new Date(entry.getTimeReceived());
            mPesan = entry.getBody();
            mMessage = entry.getBody();
            // The raw text goes to the chat view model only when it is not empty.
            if (mPesan != null && !mPesan.isEmpty()) {
                viewModel.setPesanChat(mPesan);
            }

            // tanggal starts as the receive time. Any rule group whose pattern has a "tanggal"
            // group overwrites it, and the new value carries over to the groups after it for the
            // same message.
            String tanggal = sdf.format(receivedAt);
            Log.d(TAG, "getMessage main " + sdf2.format(receivedAt));
            Log.d(TAG, "getMessage main " + mMessage);
            // Removing line breaks and tabs lets patterns without (?s) match text that spanned
            // lines. For example, "SALDO\n100" becomes "SALDO100".
            mMessage = mMessage.replaceAll("\\n", "");
            mMessage = mMessage.replaceAll("\\r", "");
            mMessage = mMessage.replaceAll("\\t", "");

            // Any match of the price-check pattern stores the "listcek" group in produkGet for
            // readers elsewhere.
            try {
                PatternMakbul makbul = PatternMakbul.compile(regexCek);
                MatcherMakbul maku = makbul.matcher(mMessage);
                while (maku.find()) {
                    produkGet = maku.group("listcek");
                    listcek = true;
                }
            } catch (Exception err) {
                Log.d("getMessage", err.toString());
            }

            // A pattern with the (?s) flag is matched against the raw text, so "." can cross line
            // breaks; other patterns see the flattened text.
            if (!TextUtils.isEmpty(regexCekSaldo)) {
                String nch;
                if (regexCekSaldo.contains("(?s)")) {
                    nch = mPesan;
                } else {
                    nch = mMessage;
                }

                // The same pattern is compiled for each field, each pass in its own try. An
                // exception while matching or reading one named group ends only that pass, so a
                // pattern may leave out, for example, "poin" and still update the balance.
                try {
                    PatternMakbul makbul = PatternMakbul.compile(regexCekSaldo);
                    MatcherMakbul maku = makbul.matcher(nch);
                    while (maku.find()) {
                        // The false-then-true toggle around each save lets observers react after
                        // the new value has been stored. showSneaker displays the whole raw
                        // message for each match.
                        saldoModel.setSaldoData(false);
                        Util.saveSaldo(ActivityMain.this, maku.group("saldo"));
                        Util.saveNama(ActivityMain.this, maku.group("nama"));
                        saldoModel.setSaldoData(true);
                        showSneaker(this, mPesan);
                    }
                } catch (Exception err) {
                    Log.d("getMessage", err.toString());
                }

                try {
                    PatternMakbul makbul = PatternMakbul.compile(regexCekSaldo);
                    MatcherMakbul maku = makbul.matcher(nch);
                    while (maku.find()) {
                        saldoModel.setSaldoData(false);
                        Util.saveKode(ActivityMain.this, maku.group("kode"));
                        saldoModel.setSaldoData(true);
                    }
                } catch (Exception err) {
                    Log.d("getMessage", err.toString());
                }

                try {
                    PatternMakbul makbul = PatternMakbul.compile(regexCekSaldo);
                    MatcherMakbul maku = makbul.matcher(nch);
                    while (maku.find()) {
                        Util.savePoin(ActivityMain.this, maku.group("poin"));
                    }
                } catch (Exception err) {
                    Log.d("getMessage", err.toString());
                }

                try {
                    PatternMakbul makbul = PatternMakbul.compile(regexCekSaldo);
                    MatcherMakbul maku = makbul.matcher(nch);
                    while (maku.find()) {
                        Util.saveReferral(ActivityMain.this, maku.group("referral"));
                    }
                } catch (Exception err) {
                    Log.d("getMessage", err.toString());
                }

                try {
                    PatternMakbul makbul = PatternMakbul.compile(regexCekSaldo);
                    MatcherMakbul maku = makbul.matcher(nch);
                    while (maku.find()) {
                        saldoModel.setSaldoData(false);
                        Util.saveKomisi(ActivityMain.this, maku.group("komisi"));
                        saldoModel.setSaldoData(true);
                    }
                } catch (Exception err) {
                    Log.d("getMessage", err.toString());
                }
            }

            if (!TextUtils.isEmpty(regexSukses)) {
                String nch;
                if (regexSukses.contains("(?s)")) {
                    nch = mPesan;
                } else {
                    nch = mMessage;
                }

                // One setting can hold several alternative patterns separated by "//". For
                // example, "P1//P2" is tried as P1 and then as P2, and each alternative runs every
                // pass below.
                String[] jdSt = regexSukses.split("//");
                for (String regexSukses : jdSt) {

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexSukses);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            // A "tanggal" group that cannot be parsed falls back to the receive
                            // time inside StringToDate.
                            Date dt = StringToDate(maku.group("tanggal"), entry.getTimeReceived());
                            tanggal = sdf.format(dt);
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexSukses);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            // When the table is empty, or the info text is not stored yet,
                            // deleteOldInfo runs first; the text is then inserted and shown as a
                            // toast. A stored copy whose id is below the row count minus one also
                            // gets a delete and an insert inside the loop.
                            String info = maku.group("info");
                            dataInfo.clear();
                            dataInfo = dbInfo.getAllInfo();
                            if (!dataInfo.isEmpty()) {
                                boolean infoStored = false;
                                for (Info infos : dataInfo) {
                                    if (infos.getInfo_tv().equals(info)) {
                                        infoStored = true;
                                        int infoId = dbInfo.getInfoId(info);
                                        int infoCount = dataInfo.size();
                                        if ((infoCount - 1) > infoId) {
                                            dbInfo.deleteOldInfo();
                                            dbInfo.insertInfo(tanggal, "INFO TRANSAKSI", info,
                                                    "");
                                        }
                                    }
                                }
                                if (!infoStored) {
                                    dbInfo.deleteOldInfo();
                                }
                            } else {
                                dbInfo.deleteOldInfo();
                            }
                            dbInfo.insertInfo(tanggal, "INFO TRANSAKSI", info, "");
                            showToast(info);
                        }
                    } catch (Exception err) {
                        err.getStackTrace();
                    }

                    // sisa ends up as the last matched balance, stays "" when nothing matched, or
                    // becomes "-" after an exception. The history column stores price and balance
                    // as "harga/sisa", for example "10500/250000".
                    String sisa = "";
                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexSukses);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            saldoModel.setSaldoData(false);
                            sisa = maku.group("saldo");
                            Util.saveSaldo(ActivityMain.this, sisa);
                            saldoModel.setSaldoData(true);
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                        sisa = "-";
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexSukses);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            String nominal = maku.group("nominal");
                            String tujuan = maku.group("tujuan");
                            String sn = maku.group("sn");
                            String harga = maku.group("harga");
                            // Only the live success path posts a system notification, titled with
                            // the app label and showing the flattened message.
                            sendNotification(getApplicationInfo().loadLabel(getPackageManager()).toString(),
                                    mMessage);
                            dbHandler.insertHistory(tanggal, nominal, tujuan, harga + "/" + sisa,
                                    sn, "SUKSES");
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }
                }

            }

            // Same as the success group, with no info handling and no notification. History rows
            // are still marked "SUKSES".
            if (!TextUtils.isEmpty(regexFisik)) {
                String nch;
                if (regexFisik.contains("(?s)")) {
                    nch = mPesan;
                } else {
                    nch = mMessage;
                }

                String[] jdSt = regexFisik.split("//");
                for (String regexFisik : jdSt) {
                    String sisa = "";
                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexFisik);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            saldoModel.setSaldoData(false);
                            sisa = maku.group("saldo");
                            Util.saveSaldo(ActivityMain.this, sisa);
                            saldoModel.setSaldoData(true);
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                        sisa = "-";
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexFisik);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            Date dt = StringToDate(maku.group("tanggal"), entry.getTimeReceived());
                            tanggal = sdf.format(dt);
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexFisik);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            String nominal = maku.group("nominal");
                            String tujuan = maku.group("tujuan");
                            String sn = maku.group("sn");
                            String harga = maku.group("harga");
                            dbHandler.insertHistory(tanggal, nominal, tujuan, harga + "/" + sisa,
                                    sn, "SUKSES");
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }
                }
            }

            if (!TextUtils.isEmpty(regexDobel)) {
                String nch;
                if (regexDobel.contains("(?s)")) {
                    nch = mPesan;
                } else {
                    nch = mMessage;
                }

                String[] jdSt = regexDobel.split("//");
                for (String regexDobel : jdSt) {
                    // harga defaults to "0", so a pattern without a price group still stores
                    // "0/sisa".
                    String harga = "0";
                    String sisa = "";

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexDobel);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            harga = maku.group("harga");
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexDobel);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            saldoModel.setSaldoData(false);
                            sisa = maku.group("saldo");
                            Util.saveSaldo(ActivityMain.this, sisa);
                            saldoModel.setSaldoData(true);
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                        sisa = "-";
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexDobel);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            Date dt = StringToDate(maku.group("tanggal"), entry.getTimeReceived());
                            tanggal = sdf.format(dt);
                        }
                    } catch (Exception err) {
                        // Unlike the success and physical groups, an exception here resets tanggal
                        // to the receive time.
                        tanggal = sdf.format(receivedAt);
                        Log.d("getMessage", err.toString());
                    }

                    // Duplicate check against history for the same destination. If any stored row
                    // is dated after today's midnight, the return ends this whole message handler,
                    // so the later rule groups are skipped for this message. Each older row adds
                    // one "DOBEL" row, and when there are no rows one "DOBEL" row is inserted.
                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexDobel);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            String nominal = maku.group("nominal");
                            String tujuan = maku.group("tujuan");
                            String sn = maku.group("sn");

                            dataHistory.clear();
                            dataHistory = dbHandler.getHistoryByNmr(tujuan);
                            if (!dataHistory.isEmpty()) {
                                for (DataHistory dhx : dataHistory) {
                                    String tglRiwayat = dhx.getTgl();
                                    String kodeRiwayat = dhx.getKode();
                                    Date dt = StringToDate(tglRiwayat, entry.getTimeReceived());
                                    // Builds today's midnight in the device time zone. For
                                    // example, a stored row from earlier today is after it, while
                                    // one from yesterday evening is not.
                                    Calendar todayStart = toCalendar(new Date(System.currentTimeMillis()));
                                    todayStart.set(Calendar.HOUR_OF_DAY, 0);
                                    todayStart.set(Calendar.MINUTE, 0);
                                    todayStart.set(Calendar.SECOND, 0);
                                    todayStart.set(Calendar.MILLISECOND, 0);
                                    if (dt.after(todayStart.getTime())) {
                                        if (nominal.equals(kodeRiwayat)) {
                                            Log.d(TAG, "DateHistory10 return");
                                            return;
                                        } else {
                                            Log.d(TAG, "DateHistory11 return");
                                            return;
                                        }
                                    } else {
                                        dbHandler.insertHistory(tanggal, nominal, tujuan,
                                                harga + "/" + sisa, sn, "DOBEL");
                                    }
                                }
                            } else {
                                Log.d(TAG, "DateHistory13 empty");
                                dbHandler.insertHistory(tanggal, nominal, tujuan,
                                        harga + "/" + sisa, sn, "DOBEL");
                            }
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }
                }
            }

            // Defaults: balance "-", price "0", and an empty remark. The remark group is stored in
            // the serial-number column, and the status is "GAGAL".
            if (!regexGagal.isEmpty()) {
                String nch;
                if (regexGagal.contains("(?s)")) {
                    nch = mPesan;
                } else {
                    nch = mMessage;
                }

                String[] jdSt = regexGagal.split("//");
                for (String regexGagal : jdSt) {
                    String sisa = "-", harga = "0", keterangan = "";

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexGagal);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            saldoModel.setSaldoData(false);
                            sisa = maku.group("saldo");
                            Util.saveSaldo(ActivityMain.this, sisa);
                            saldoModel.setSaldoData(true);
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexGagal);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            keterangan = maku.group("keterangan");
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexGagal);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            harga = maku.group("harga");
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexGagal);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            Date dt = StringToDate(maku.group("tanggal"), entry.getTimeReceived());
                            tanggal = sdf.format(dt);
                        }
                    } catch (Exception err) {
                        tanggal = sdf.format(receivedAt);
                        Log.d("getMessage", err.toString());
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexGagal);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            String nominal = maku.group("nominal");
                            String tujuan = maku.group("tujuan");
                            dbHandler.insertHistory(tanggal, nominal, tujuan,
                                    harga + "/" + sisa, keterangan, "GAGAL");
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }
                }
            }

            // A transfer match stores the reseller code and name with "jumlah/sisa" under the
            // status "TRANSFER". In the live path it also opens a dialog that can print the
            // receipt.
            if (!regextrf.isEmpty()) {
                String nch;
                if (regextrf.contains("(?s)")) {
                    nch = mPesan;
                } else {
                    nch = mMessage;
                }

                String[] jdSt = regextrf.split("//");
                for (String regextrf : jdSt) {
                    String sisa = "";

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regextrf);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            saldoModel.setSaldoData(false);
                            sisa = maku.group("saldo");
                            Util.saveSaldo(ActivityMain.this, sisa);
                            saldoModel.setSaldoData(true);
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                        sisa = "-";
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regextrf);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            Date dt = StringToDate(maku.group("tanggal"), entry.getTimeReceived());
                            tanggal = sdf.format(dt);
                        }
                    } catch (Exception err) {
                        tanggal = sdf.format(receivedAt);
                        Log.d("getMessage", err.toString());
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regextrf);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            String kode = maku.group("kodereseller");
                            String nama = maku.group("namareseller");
                            String nominal = maku.group("jumlah");
                            dbHandler.insertHistory(tanggal, kode, nama,
                                    nominal + "/" + sisa, "", "TRANSFER");
                            openDialogTrf(mPesan, tanggal, kode, nama, nominal);
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }
                }
            }

            // Deposit tickets store only the amount, with no balance suffix, under fixed product
            // and destination texts and the status "TIKET".
            if (!regexTiket.isEmpty()) {
                String nch;
                if (regexTiket.contains("(?s)")) {
                    nch = mPesan;
                } else {
                    nch = mMessage;
                }

                String[] jdSt = regexTiket.split("//");
                for (String regexTiket : jdSt) {

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexTiket);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            String nominal = maku.group("jumlah");
                            String ket = maku.group("keterangan");
                            dbHandler.insertHistory(tanggal, "TIKET DEPOSIT", "VIA BANK", nominal, ket, "TIKET");
                        }
                    } catch (Exception err) {
                        Log.d("getMessage regexTiket", err.toString());
                    }
                }

            }

            // Balance additions store "VIA " plus the reseller name as the destination and
            // "jumlah/sisa" as the amount, under the status "DEPOSIT"; sisa stays "-" when no
            // balance group matched.
            if (!regexTambahSaldo.isEmpty()) {
                String nch;
                if (regexTambahSaldo.contains("(?s)")) {
                    nch = mPesan;
                } else {
                    nch = mMessage;
                }

                String[] jdSt = regexTambahSaldo.split("//");
                for (String regexTambahSaldo : jdSt) {
                    String sisa = "-";

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexTambahSaldo);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            saldoModel.setSaldoData(false);
                            sisa = maku.group("saldo");
                            Util.saveSaldo(ActivityMain.this, sisa);
                            saldoModel.setSaldoData(true);
                        }
                    } catch (Exception err) {
                        Log.d("getMessage tsmbsh", err.toString());
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexTambahSaldo);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            String nominal = maku.group("jumlah");
                            String nama = "VIA " + maku.group("namareseller");
                            String ket = maku.group("keterangan");
                            dbHandler.insertHistory(tanggal, "TAMBAH SALDO", nama,
                                    nominal + "/" + sisa, ket, "DEPOSIT");
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }
                }

            }

            // Same as the addition group, but the product text is "KURANG SALDO"; the sign of the
            // amount is not changed.
            if (!regexKurangSaldo.isEmpty()) {
                String nch;
                if (regexKurangSaldo.contains("(?s)")) {
                    nch = mPesan;
                } else {
                    nch = mMessage;
                }

                String[] jdSt = regexKurangSaldo.split("//");
                for (String regexKurangSaldo : jdSt) {
                    String sisa = "-";

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexKurangSaldo);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            saldoModel.setSaldoData(false);
                            sisa = maku.group("saldo");
                            Util.saveSaldo(ActivityMain.this, sisa);
                            saldoModel.setSaldoData(true);
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(regexKurangSaldo);
                        MatcherMakbul maku = makbul.matcher(nch);
                        while (maku.find()) {
                            String nominal = maku.group("jumlah");
                            String nama = "VIA " + maku.group("namareseller");
                            String ket = maku.group("keterangan");
                            dbHandler.insertHistory(tanggal, "KURANG SALDO", nama,
                                    nominal + "/" + sisa, ket, "DEPOSIT");
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }
                }

            }

            // A value containing "(?<" has named groups, so it is used as a regex that stores
            // balance and commission. Any other value is treated as plain text that the message
            // must contain.
            if (!tukarSukses.isEmpty()) {
                if (tukarSukses.contains("(?<")) {
                    try {
                        PatternMakbul makbul = PatternMakbul.compile(tukarSukses);
                        MatcherMakbul maku = makbul.matcher(mMessage);
                        while (maku.find()) {
                            // The first pass sets the saldo flag false and the commission pass
                            // sets it true, so observers are notified once both values are saved.
                            saldoModel.setSaldoData(false);
                            String sisa = maku.group("saldo");
                            Log.d(TAG, "tukarSukses/" + sisa);
                            Util.saveSaldo(ActivityMain.this, sisa);
                        }
                    } catch (Exception err) {
                        Log.d("tukarSukses", err.toString());
                    }

                    try {
                        PatternMakbul makbul = PatternMakbul.compile(tukarSukses);
                        MatcherMakbul maku = makbul.matcher(mMessage);
                        while (maku.find()) {
                            String komisi = maku.group("komisi");
                            Log.d(TAG, "tukarSukses/" + komisi);
                            Util.saveKomisi(this, komisi);
                            saldoModel.setSaldoData(true);
                            showSneaker(this, mMessage);
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }

                } else {
                    if (mMessage.contains(tukarSukses)) {
                        showSneaker(this, mMessage);
                    }
                }
            }

            // A commission-exchange failure is shown only while the account page is on screen.
            if (!tukarGagal.isEmpty()) {
                if (mMessage.contains(tukarGagal) && (bottomPosition == ID_AKUN)) {
                    showSneaker(this, mPesan);
                }
            }

            // Shown only when the message contains the whole configured string and at least one of
            // its comma-separated parts.
            if (!gagal_trf.isEmpty()) {
                if (mMessage.contains(gagal_trf)) {
                    String[] jdSt = gagal_trf.split(",");
                    if (check(mMessage, jdSt)) {
                        showSneaker(this, mPesan);
                    }
                }
            }

            // The PIN success, PIN failure and wrong-PIN texts are plain substrings of the
            // flattened message; each one that matches shows the raw message.
            if (!pinSukses.isEmpty()) {
                if (mMessage.contains(pinSukses)) {
                    showSneaker(this, mPesan);
                }
            }

            if (!pinGagal.isEmpty()) {
                if (mMessage.contains(pinGagal)) {
                    showSneaker(this, mPesan);
                }
            }

            if (!pinSalah.isEmpty()) {
                if (mMessage.contains(pinSalah)) {
                    showSneaker(this, mPesan);
                }
            }

        });
    }

    /**
     * Registers the handler for chat history loaded from the server. It replays the same rule
     * groups as setup() for received entries only, with no notifications, dialogs, price check,
     * balance check or plain-text notices.
     */
    private void setupLoad() {
        // Taken once, when the handler is registered, so the age of each entry is measured from
        // this moment and not from when the history arrives.
        long timeStart = System.currentTimeMillis();
        mChat.setOnLoadedListener(entries -> {
            for (MessageEntry entry : entries) {
                if (!entry.isTypeSend()) {
                    // only received messages from the last five minutes are processed again
                    long mChatLoadInterval = 5 * 60 * 1000;
                    // For example, an entry received 3 minutes earlier gives 180000 ms, which is
                    // under the 300000 ms limit and is processed; one received 6 minutes earlier
                    // is skipped.
                    long timeDiff = timeStart - entry.getTimeReceived();
                    if (timeDiff < mChatLoadInterval) {
                        // Runs hapus() on the saldo model once for each entry that qualifies,
                        // before that entry is parsed.
                        saldoModel.hapus();
                        Date receivedAt = new Date(entry.getTimeReceived());
                        String tanggal = sdf.format(receivedAt);
                        String flatBody = entry.getBody();
                        flatBody = flatBody.replaceAll("\\n", "");
                        flatBody = flatBody.replaceAll("\\r", "");
                        flatBody = flatBody.replaceAll("\\t", "");
                        // Unlike the live path, apostrophes are replaced with "-" in the flattened
                        // text; patterns with (?s) still get the raw body.
                        flatBody = flatBody.replaceAll("'", "-");

                        if (!TextUtils.isEmpty(regexSukses)) {
                            String nch;
                            if (regexSukses.contains("(?s)")) {
                                nch = entry.getBody();
                            } else {
                                nch = flatBody;
                            }

                            String[] jdSt = regexSukses.split("//");
                            for (String regexSukses : jdSt) {

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexSukses);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        Date dt = StringToDate(maku.group("tanggal"), entry.getTimeReceived());
                                        tanggal = sdf.format(dt);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }

                                // Same info bookkeeping as the live path; the extra lookups here
                                // only write to the log.
                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexSukses);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        String info = maku.group("info");
                                        dataInfo.clear();
                                        dataInfo = dbInfo.getAllInfo();
                                        if (!dataInfo.isEmpty()) {
                                            boolean infoStored = false;
                                            for (Info infos : dataInfo) {
                                                if (infos.getInfo_tv().equals(info)) {
                                                    infoStored = true;
                                                    int rowId = infos.getId();
                                                    Log.d("getiNFO3", String.valueOf(rowId));
                                                    int infoId = dbInfo.getInfoId(info);
                                                    Log.d("getiNFO", String.valueOf(infoId));
                                                    int infoCount = dataInfo.size();
                                                    Log.d("getiNFO2", String.valueOf(infoCount));
                                                    if ((infoCount - 1) > infoId) {
                                                        dbInfo.deleteOldInfo();
                                                        dbInfo.insertInfo(tanggal, "INFO TRANSAKSI", info,
                                                                "");
                                                    }
                                                }
                                            }
                                            if (!infoStored) {
                                                dbInfo.deleteOldInfo();
                                            }
                                        } else {
                                            dbInfo.deleteOldInfo();
                                        }
                                        dbInfo.insertInfo(tanggal, "INFO TRANSAKSI", info, "");
                                        showToast(info);
                                    }
                                } catch (Exception err) {
                                    err.getStackTrace();
                                }

                                // Only the replay path shows an "info2" group as a toast.
                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexSukses);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        String info2 = maku.group("info2");
                                        showToast(info2);
                                    }
                                } catch (Exception err) {
                                    err.getStackTrace();
                                }

                                String sisa = "";
                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexSukses);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        saldoModel.setSaldoData(false);
                                        sisa = maku.group("saldo");
                                        Util.saveSaldo(ActivityMain.this, sisa);
                                        saldoModel.setSaldoData(true);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                    sisa = "-";
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexSukses);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        String nominal = maku.group("nominal");
                                        String tujuan = maku.group("tujuan");
                                        String sn = maku.group("sn");
                                        String harga = maku.group("harga");
                                        dbHandler.insertHistory(tanggal, nominal, tujuan, harga + "/" + sisa,
                                                sn, "SUKSES");
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(regexFisik)) {
                            String nch;
                            if (regexFisik.contains("(?s)")) {
                                nch = entry.getBody();
                            } else {
                                nch = flatBody;
                            }

                            String[] jdSt = regexFisik.split("//");
                            for (String regexFisik : jdSt) {
                                String sisa = "";
                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexFisik);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        saldoModel.setSaldoData(false);
                                        sisa = maku.group("saldo");
                                        Util.saveSaldo(ActivityMain.this, sisa);
                                        saldoModel.setSaldoData(true);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                    sisa = "-";
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexFisik);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        Date dt = StringToDate(maku.group("tanggal"), entry.getTimeReceived());
                                        tanggal = sdf.format(dt);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexFisik);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        String nominal = maku.group("nominal");
                                        String tujuan = maku.group("tujuan");
                                        String sn = maku.group("sn");
                                        String harga = maku.group("harga");
                                        dbHandler.insertHistory(tanggal, nominal, tujuan, harga + "/" + sisa,
                                                sn, "SUKSES");
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }
                            }
                        }

                        // Same duplicate rule as the live path. Here the return leaves the whole
                        // history handler, so the rest of the loaded entries are also left
                        // unparsed.
                        if (!TextUtils.isEmpty(regexDobel)) {
                            String nch;
                            if (regexDobel.contains("(?s)")) {
                                nch = entry.getBody();
                            } else {
                                nch = flatBody;
                            }

                            String[] jdSt = regexDobel.split("//");
                            for (String regexDobel : jdSt) {
                                String sisa = "";
                                String harga = "0";

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexDobel);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        harga = maku.group("harga");
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexDobel);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        saldoModel.setSaldoData(false);
                                        sisa = maku.group("saldo");
                                        Util.saveSaldo(ActivityMain.this, sisa);
                                        saldoModel.setSaldoData(true);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                    sisa = "-";
                                }

                                // Unlike the live path, a failure here leaves tanggal unchanged
                                // instead of resetting it to the receive time.
                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexDobel);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        Date dt = StringToDate(maku.group("tanggal"), entry.getTimeReceived());
                                        tanggal = sdf.format(dt);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexDobel);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        String nominal = maku.group("nominal");
                                        String tujuan = maku.group("tujuan");
                                        String sn = maku.group("sn");

                                        dataHistory.clear();
                                        dataHistory = dbHandler.getHistoryByNmr(tujuan);
                                        if (!dataHistory.isEmpty()) {
                                            for (DataHistory dhx : dataHistory) {
                                                String tglRiwayat = dhx.getTgl();
                                                String kodeRiwayat = dhx.getKode();
                                                Date dt = StringToDate(tglRiwayat, entry.getTimeReceived());
                                                Calendar todayStart = toCalendar(new Date(System.currentTimeMillis()));
                                                todayStart.set(Calendar.HOUR_OF_DAY, 0);
                                                todayStart.set(Calendar.MINUTE, 0);
                                                todayStart.set(Calendar.SECOND, 0);
                                                todayStart.set(Calendar.MILLISECOND, 0);
                                                if (dt.after(todayStart.getTime())) {
                                                    if (nominal.equals(kodeRiwayat)) {
                                                        Log.d(TAG, "DateHistory10 return");
                                                        return;
                                                    } else {
                                                        Log.d(TAG, "DateHistory11 return");
                                                        return;
                                                    }
                                                } else {
                                                    dbHandler.insertHistory(tanggal, nominal, tujuan,
                                                            harga + "/" + sisa, sn, "DOBEL");
                                                }
                                            }
                                        } else {
                                            Log.d(TAG, "DateHistory13 empty");
                                            dbHandler.insertHistory(tanggal, nominal, tujuan,
                                                    harga + "/" + sisa, sn, "DOBEL");
                                        }

                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }
                            }
                        }

                        if (!regexGagal.isEmpty()) {
                            String nch;
                            if (regexGagal.contains("(?s)")) {
                                nch = entry.getBody();
                            } else {
                                nch = flatBody;
                            }

                            String[] jdSt = regexGagal.split("//");
                            for (String regexGagal : jdSt) {
                                String sisa = "-", harga = "0", keterangan = "";
                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexGagal);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        saldoModel.setSaldoData(false);
                                        sisa = maku.group("saldo");
                                        Util.saveSaldo(ActivityMain.this, sisa);
                                        saldoModel.setSaldoData(true);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexGagal);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        keterangan = maku.group("keterangan");
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexGagal);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        harga = maku.group("harga");
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexGagal);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        Date dt = StringToDate(maku.group("tanggal"), entry.getTimeReceived());
                                        tanggal = sdf.format(dt);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexGagal);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        String nominal = maku.group("nominal");
                                        String tujuan = maku.group("tujuan");
                                        dbHandler.insertHistory(tanggal, nominal, tujuan,
                                                harga + "/" + sisa, keterangan, "GAGAL");
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }
                            }
                        }

                        // Transfers found in history are recorded without opening the print
                        // dialog.
                        if (!regextrf.isEmpty()) {
                            String nch;
                            if (regextrf.contains("(?s)")) {
                                nch = entry.getBody();
                            } else {
                                nch = flatBody;
                            }

                            String[] jdSt = regextrf.split("//");
                            for (String regextrf : jdSt) {
                                String sisa = "";

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regextrf);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        saldoModel.setSaldoData(false);
                                        sisa = maku.group("saldo");
                                        Util.saveSaldo(ActivityMain.this, sisa);
                                        saldoModel.setSaldoData(true);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                    sisa = "-";
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regextrf);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        Date dt = StringToDate(maku.group("tanggal"), entry.getTimeReceived());
                                        tanggal = sdf.format(dt);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regextrf);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        String kode = maku.group("kodereseller");
                                        String nama = maku.group("namareseller");
                                        String nominal = maku.group("jumlah");
                                        dbHandler.insertHistory(tanggal, kode, nama,
                                                nominal + "/" + sisa, "", "TRANSFER");
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }
                            }
                        }

                        if (!regexTiket.isEmpty()) {
                            String nch;
                            if (regexTiket.contains("(?s)")) {
                                nch = entry.getBody();
                            } else {
                                nch = flatBody;
                            }

                            String[] jdSt = regexTiket.split("//");
                            for (String regexTiket : jdSt) {

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexTiket);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        String nominal = maku.group("jumlah");
                                        String ket = maku.group("keterangan");
                                        dbHandler.insertHistory(tanggal, "TIKET DEPOSIT", "VIA BANK", nominal, ket, "TIKET");
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage regexTiket", err.toString());
                                }
                            }
                        }

                        if (!regexTambahSaldo.isEmpty()) {
                            String nch;
                            if (regexTambahSaldo.contains("(?s)")) {
                                nch = entry.getBody();
                            } else {
                                nch = flatBody;
                            }

                            String[] jdSt = regexTambahSaldo.split("//");
                            for (String regexTambahSaldo : jdSt) {
                                String sisa = "-";
                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexTambahSaldo);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        saldoModel.setSaldoData(false);
                                        sisa = maku.group("saldo");
                                        Util.saveSaldo(ActivityMain.this, sisa);
                                        saldoModel.setSaldoData(true);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage tsmbsh", err.toString());
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexTambahSaldo);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        String nominal = maku.group("jumlah");
                                        String nama = "VIA " + maku.group("namareseller");
                                        String ket = maku.group("keterangan");
                                        dbHandler.insertHistory(tanggal, "TAMBAH SALDO", nama,
                                                nominal + "/" + sisa, ket, "DEPOSIT");
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }
                            }
                        }

                        if (!regexKurangSaldo.isEmpty()) {
                            String nch;
                            if (regexKurangSaldo.contains("(?s)")) {
                                nch = entry.getBody();
                            } else {
                                nch = flatBody;
                            }

                            String[] jdSt = regexKurangSaldo.split("//");
                            for (String regexKurangSaldo : jdSt) {
                                String sisa = "-";
                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexKurangSaldo);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        saldoModel.setSaldoData(false);
                                        sisa = maku.group("saldo");
                                        Util.saveSaldo(ActivityMain.this, sisa);
                                        saldoModel.setSaldoData(true);
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }

                                try {
                                    PatternMakbul makbul = PatternMakbul.compile(regexKurangSaldo);
                                    MatcherMakbul maku = makbul.matcher(nch);
                                    while (maku.find()) {
                                        String nominal = maku.group("jumlah");
                                        String nama = "VIA " + maku.group("namareseller");
                                        String ket = maku.group("keterangan");
                                        dbHandler.insertHistory(tanggal, "KURANG SALDO", nama,
                                                nominal + "/" + sisa, ket, "DEPOSIT");
                                    }
                                } catch (Exception err) {
                                    Log.d("getMessage", err.toString());
                                }
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Replaces "[pin]" with the stored transaction PIN and sends the command when a chat exists.
     * The field itself keeps the replaced text, so later calls send that same text.
     */
    public void getSaldo() {
        Pin pins = Util.getPin(this);
        formatcekSaldo = formatcekSaldo.replace("[pin]", pins.getPin_trx());

        if (mChat != null) {
            mChat.send(formatcekSaldo);
        }
    }

    /**
     * Registers one Firestore snapshot listener for each setup document. Each listener stores its
     * document through Setup whenever it changes, until onDestroy removes it.
     */
    private void getData() {
        // Each call creates its own model object and listener, so the order here does not matter
        // for correctness.
        getXmppSetup();
        getMenu();
        getRegexSaldo();
        getIklan();
        getTopup();
        getHargaData();
        getHargaTransfer();
        getHargaToken();
        getHargaPaket();
        getHargaPulsa();
        getHargaVtv();
        getHargaWallet();
        getHargaEcom();
        getHargaHp();
        getHargaKredit();
        getHargaTv();
        getHargaVtk();
        getRegexHarga();
        getMenuIcon();
        getMenuNama();
        getTukarKomisi();
        getFormatTrx();
        getRegexSukses();
        getRegexSn();

        getTagihBpjs();
        getTagihPdam();
        getTagihPln();
        getTagihTelkom();
        getTagihBulk();
        getKodeDownList();
        getKodeDownTrf();
        getKodeDownDft();
        getKodeDownMark();
        getHargaGame();
        getStrukLogo();
        getPoinHadiah();
        getHargaPgn();
        getHargaPpob();
    }

    /**
     * Builds a tapping notification that reopens this activity. On Android 8 and later it makes
     * sure the channel exists and switches the builder to that channel. The launcher badge is then
     * set to the running count.
     */
    private void sendNotification(String title, String messageBody) {
        Intent i = new Intent(this, ActivityMain.class);
        // Request code 0 and FLAG_ONE_SHOT make the PendingIntent usable for only one tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationId++;
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationChannel();
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL);
        }
        // requireNonNull fails fast if the notification service was not available in onCreate.
        Objects.requireNonNull(manager).notify(notificationId, notificationBuilder.build());

        if (notificationId > 0) {
            ShortcutBadger.applyCount(this, notificationId);
        } else {
            ShortcutBadger.removeCount(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void setupNotificationChannel() {
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL, "zalsatoBadge", NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(chan);
    }

    /**
     * Listens to setup/server2. Its "namaServer" and "cs_center" values are the comma lists that
     * onCreate splits by domain index. One XmppSetup is reused for every snapshot, so a field
     * missing from a snapshot is saved as null.
     */
    private void getXmppSetup() {
        XmppSetup xmppSetup = new XmppSetup();
        registrations.add(db.collection("setup").document("server2").addSnapshotListener((documentSnapshot, e) -> {
            // On a listen error the stored setup is left as it was.
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                xmppSetup.setHost(documentSnapshot.getString("host"));
                xmppSetup.setResource(documentSnapshot.getString("resource"));
                xmppSetup.setNomorCenter(documentSnapshot.getString("nomor"));
                xmppSetup.setParallel(documentSnapshot.getString("parallel"));
                xmppSetup.setNamaServer(documentSnapshot.getString("namaServer"));
                xmppSetup.setRegis(documentSnapshot.getString("regis"));
                xmppSetup.setCs(documentSnapshot.getString("cs"));
                xmppSetup.setWa_center(documentSnapshot.getString("wa_center"));
                xmppSetup.setCs_center(documentSnapshot.getString("cs_center"));
                Setup.saveXmppSetup(this, xmppSetup);
                boolean exists = documentSnapshot.exists();
                Log.d(TAG, "getXmppSetup = " + exists);
            }

        }));
    }

    /**
     * Listens to setup/tiket. Its "tiketSukses" value becomes regexTiket in the next onCreate.
     */
    private void getTopup() {
        TopUp topUp = new TopUp();
        registrations.add(db.collection("setup").document("tiket").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                topUp.setKodeTiket(documentSnapshot.getString("kodeTiket"));
                topUp.setKodeAlfa(documentSnapshot.getString("kodeAlfa"));
                topUp.setKodeIndo(documentSnapshot.getString("kodeIndo"));
                topUp.setTiketSukses(documentSnapshot.getString("tiketSukses"));
                topUp.setTiketGagal(documentSnapshot.getString("tiketGagal"));
                topUp.setNomorRetail(documentSnapshot.getString("nomorRetail"));
                topUp.setNominalRetail(documentSnapshot.getString("nominalRetail"));
                Setup.saveTopup(this, topUp);
            }

        }));
    }

    /**
     * Listens to harga/data and stores one entry per operator, plus its display name, in the same
     * object.
     */
    private void getHargaData() {
        HargaData hargaData = new HargaData();
        registrations.add(db.collection("harga").document("data").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                hargaData.setAxisData(documentSnapshot.getString("axis"));
                hargaData.setIndosatData(documentSnapshot.getString("indosat"));
                hargaData.setSmartData(documentSnapshot.getString("smart"));
                hargaData.setTelkomselData(documentSnapshot.getString("telkomsel"));
                hargaData.setThreeData(documentSnapshot.getString("three"));
                hargaData.setXlData(documentSnapshot.getString("xl"));
                hargaData.setAxisNama(documentSnapshot.getString("axisNama"));
                hargaData.setIndosatNama(documentSnapshot.getString("indosatNama"));
                hargaData.setSmartNama(documentSnapshot.getString("smartNama"));
                hargaData.setTelkomselNama(documentSnapshot.getString("telkomselNama"));
                hargaData.setThreeNama(documentSnapshot.getString("threeNama"));
                hargaData.setXlNama(documentSnapshot.getString("xlNama"));
                Setup.saveHargaData(this, hargaData);
            }

        }));
    }

    /**
     * Listens to harga/transfer, using the same operator keys as the data prices.
     */
    private void getHargaTransfer() {
        HargaTransfer hargaTransfer = new HargaTransfer();
        registrations.add(db.collection("harga").document("transfer").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                hargaTransfer.setAxisTransfer(documentSnapshot.getString("axis"));
                hargaTransfer.setIndosatTransfer(documentSnapshot.getString("indosat"));
                hargaTransfer.setSmartTransfer(documentSnapshot.getString("smart"));
                hargaTransfer.setTelkomselTransfer(documentSnapshot.getString("telkomsel"));
                hargaTransfer.setThreeTransfer(documentSnapshot.getString("three"));
                hargaTransfer.setXlTransfer(documentSnapshot.getString("xl"));
                hargaTransfer.setAxisNama(documentSnapshot.getString("axisNama"));
                hargaTransfer.setIndosatNama(documentSnapshot.getString("indosatNama"));
                hargaTransfer.setSmartNama(documentSnapshot.getString("smartNama"));
                hargaTransfer.setTelkomselNama(documentSnapshot.getString("telkomselNama"));
                hargaTransfer.setThreeNama(documentSnapshot.getString("threeNama"));
                hargaTransfer.setXlNama(documentSnapshot.getString("xlNama"));
                Setup.saveHargaTransfer(this, hargaTransfer);
            }

        }));
    }

    /**
     * Listens to harga/paket, using the same operator keys as the data prices.
     */
    private void getHargaPaket() {
        HargaPaket hargaPaket = new HargaPaket();
        registrations.add(db.collection("harga").document("paket").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                hargaPaket.setAxisPaket(documentSnapshot.getString("axis"));
                hargaPaket.setIndosatPaket(documentSnapshot.getString("indosat"));
                hargaPaket.setSmartPaket(documentSnapshot.getString("smart"));
                hargaPaket.setTelkomselPaket(documentSnapshot.getString("telkomsel"));
                hargaPaket.setThreePaket(documentSnapshot.getString("three"));
                hargaPaket.setXlPaket(documentSnapshot.getString("xl"));
                hargaPaket.setAxisNama(documentSnapshot.getString("axisNama"));
                hargaPaket.setIndosatNama(documentSnapshot.getString("indosatNama"));
                hargaPaket.setSmartNama(documentSnapshot.getString("smartNama"));
                hargaPaket.setTelkomselNama(documentSnapshot.getString("telkomselNama"));
                hargaPaket.setThreeNama(documentSnapshot.getString("threeNama"));
                hargaPaket.setXlNama(documentSnapshot.getString("xlNama"));
                Setup.saveHargaPaket(this, hargaPaket);
            }

        }));
    }

    /**
     * Listens to harga/token and stores the price, name, check command, regex and failure text
     * together.
     */
    private void getHargaToken() {
        HargaToken hargaToken = new HargaToken();
        registrations.add(db.collection("harga").document("token").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                hargaToken.setToken(documentSnapshot.getString("token"));
                hargaToken.setTokenNama(documentSnapshot.getString("tokenNama"));
                hargaToken.setTokenCek(documentSnapshot.getString("tokenCek"));
                hargaToken.setTokenRegex(documentSnapshot.getString("tokenRegex"));
                hargaToken.setTokenGagal(documentSnapshot.getString("tokenGagal"));
                Setup.saveHargaToken(this, hargaToken);
            }

        }));
    }

    /**
     * Listens to harga/pulsa, using the same operator keys as the data prices.
     */
    private void getHargaPulsa() {
        HargaPulsa hargaPulsa = new HargaPulsa();
        registrations.add(db.collection("harga").document("pulsa").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                hargaPulsa.setAxisPulsa(documentSnapshot.getString("axis"));
                hargaPulsa.setIndosatPulsa(documentSnapshot.getString("indosat"));
                hargaPulsa.setSmartPulsa(documentSnapshot.getString("smart"));
                hargaPulsa.setTelkomselPulsa(documentSnapshot.getString("telkomsel"));
                hargaPulsa.setThreePulsa(documentSnapshot.getString("three"));
                hargaPulsa.setXlPulsa(documentSnapshot.getString("xl"));
                hargaPulsa.setAxisNama(documentSnapshot.getString("axisNama"));
                hargaPulsa.setIndosatNama(documentSnapshot.getString("indosatNama"));
                hargaPulsa.setSmartNama(documentSnapshot.getString("smartNama"));
                hargaPulsa.setTelkomselNama(documentSnapshot.getString("telkomselNama"));
                hargaPulsa.setThreeNama(documentSnapshot.getString("threeNama"));
                hargaPulsa.setXlNama(documentSnapshot.getString("xlNama"));
                Setup.saveHargaPulsa(this, hargaPulsa);
            }

        }));
    }

    /**
     * Listens to harga/vtv and stores the price and name lists.
     */
    private void getHargaVtv() {
        HargaVtv hargaVtv = new HargaVtv();
        registrations.add(db.collection("harga").document("vtv").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                hargaVtv.setHarga_vtv(documentSnapshot.getString("harga_vtv"));
                hargaVtv.setNama_vtv(documentSnapshot.getString("nama_vtv"));
                Setup.saveHargaVtv(this, hargaVtv);
            }

        }));
    }

    /**
     * Listens to harga/wallet and stores the price and name lists.
     */
    private void getHargaWallet() {
        HargaWallet hargaWallet = new HargaWallet();
        registrations.add(db.collection("harga").document("wallet").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                hargaWallet.setHarga_wallet(documentSnapshot.getString("harga_wallet"));
                hargaWallet.setNama_wallet(documentSnapshot.getString("nama_wallet"));
                Setup.saveHargaWallet(this, hargaWallet);
            }

        }));
    }

    /**
     * Listens to harga/vtk and stores the price and name lists.
     */
    private void getHargaVtk() {
        HargaVtk hargaVtk = new HargaVtk();
        registrations.add(db.collection("harga").document("vtk").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                hargaVtk.setHarga_vtk(documentSnapshot.getString("harga_vtk"));
                hargaVtk.setNama_vtk(documentSnapshot.getString("nama_vtk"));
                Setup.saveHargaVtk(this, hargaVtk);
            }

        }));
    }

    /**
     * Listens to tagih/ecom and stores price, pay code, name, regex and failure text together.
     */
    private void getHargaEcom() {
        TagihEcom ecom = new TagihEcom();
        registrations.add(db.collection("tagih").document("ecom").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                ecom.setHarga_ecom(documentSnapshot.getString("harga_ecom"));
                ecom.setBayar_ecom(documentSnapshot.getString("bayar_ecom"));
                ecom.setNama_ecom(documentSnapshot.getString("nama_ecom"));
                ecom.setRegex_ecom(documentSnapshot.getString("regex_ecom"));
                ecom.setGagal_ecom(documentSnapshot.getString("gagal_ecom"));
                Setup.saveEcom(this, ecom);
            }

        }));
    }

    /**
     * Listens to tagih/pgn, with the same five fields as the other bill types.
     */
    private void getHargaPgn() {
        TagihPgn pgn = new TagihPgn();
        registrations.add(db.collection("tagih").document("pgn").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                pgn.setHarga_pgn(documentSnapshot.getString("harga_pgn"));
                pgn.setBayar_pgn(documentSnapshot.getString("bayar_pgn"));
                pgn.setNama_pgn(documentSnapshot.getString("nama_pgn"));
                pgn.setRegex_pgn(documentSnapshot.getString("regex_pgn"));
                pgn.setGagal_pgn(documentSnapshot.getString("gagal_pgn"));
                Setup.savePgn(this, pgn);
            }

        }));
    }

    /**
     * Listens to tagih/ppob, with the same five fields as the other bill types.
     */
    private void getHargaPpob() {
        TagihPpob ppob = new TagihPpob();
        registrations.add(db.collection("tagih").document("ppob").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                ppob.setHarga_ppob(documentSnapshot.getString("harga_ppob"));
                ppob.setBayar_ppob(documentSnapshot.getString("bayar_ppob"));
                ppob.setNama_ppob(documentSnapshot.getString("nama_ppob"));
                ppob.setRegex_ppob(documentSnapshot.getString("regex_ppob"));
                ppob.setGagal_ppob(documentSnapshot.getString("gagal_ppob"));
                Setup.savePpob(this, ppob);
            }

        }));
    }

    /**
     * Listens to tagih/hp, with the same five fields as the other bill types.
     */
    private void getHargaHp() {
        TagihHp hp = new TagihHp();
        registrations.add(db.collection("tagih").document("hp").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                hp.setHarga_hp(documentSnapshot.getString("harga_hp"));
                hp.setBayar_hp(documentSnapshot.getString("bayar_hp"));
                hp.setNama_hp(documentSnapshot.getString("nama_hp"));
                hp.setRegex_hp(documentSnapshot.getString("regex_hp"));
                hp.setGagal_hp(documentSnapshot.getString("gagal_hp"));
                Setup.saveHp(this, hp);
            }

        }));
    }

    /**
     * Listens to tagih/kredit, with the same five fields as the other bill types.
     */
    private void getHargaKredit() {
        TagihKredit kredit = new TagihKredit();
        registrations.add(db.collection("tagih").document("kredit").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                kredit.setHarga_kredit(documentSnapshot.getString("harga_kredit"));
                kredit.setBayar_kredit(documentSnapshot.getString("bayar_kredit"));
                kredit.setNama_kredit(documentSnapshot.getString("nama_kredit"));
                kredit.setRegex_kredit(documentSnapshot.getString("regex_kredit"));
                kredit.setGagal_kredit(documentSnapshot.getString("gagal_kredit"));
                Setup.saveKredit(this, kredit);
            }

        }));
    }

    /**
     * Listens to tagih/tv, with the same five fields as the other bill types.
     */
    private void getHargaTv() {
        TagihTv tv = new TagihTv();
        registrations.add(db.collection("tagih").document("tv").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                tv.setHarga_tv(documentSnapshot.getString("harga_tv"));
                tv.setBayar_tv(documentSnapshot.getString("bayar_tv"));
                tv.setNama_tv(documentSnapshot.getString("nama_tv"));
                tv.setRegex_tv(documentSnapshot.getString("regex_tv"));
                tv.setGagal_tv(documentSnapshot.getString("gagal_tv"));
                Setup.saveTv(this, tv);
            }

        }));
    }

    /**
     * Listens to regex/harga. Its "cek_harga" value becomes regexCek, the pattern with the
     * "listcek" group, in the next onCreate.
     */
    private void getRegexHarga() {
        RegexInput rHarga = new RegexInput();
        registrations.add(db.collection("regex").document("harga").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                rHarga.setRegexCek(documentSnapshot.getString("cek_harga"));
                rHarga.setHargaSplit(documentSnapshot.getString("split_harga"));
                rHarga.setRegexSplit(documentSnapshot.getString("regex_harga"));
                Setup.saveCekHarga(this, rHarga);
            }

        }));
    }

    /**
     * Listens to regex/sn and stores one serial-number pattern per bill type.
     */
    private void getRegexSn() {
        RegexInput rSn = new RegexInput();
        registrations.add(db.collection("regex").document("sn").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                rSn.setRegexSnPasca(documentSnapshot.getString("sn_pasca"));
                rSn.setRegexSnBpjs(documentSnapshot.getString("sn_bpjs"));
                rSn.setRegexSnPdam(documentSnapshot.getString("sn_pdam"));
                rSn.setRegexSnTelkom(documentSnapshot.getString("sn_telkom"));
                rSn.setRegexSnKredit(documentSnapshot.getString("sn_kredit"));
                rSn.setRegexSnTv(documentSnapshot.getString("sn_tv"));
                rSn.setRegexSnToken(documentSnapshot.getString("sn_token"));
                rSn.setRegexSnBulk(documentSnapshot.getString("sn_bulk"));
                rSn.setRegexSnEcom(documentSnapshot.getString("sn_ecom"));
                rSn.setRegexSnHp(documentSnapshot.getString("sn_hp"));
                rSn.setRegexSnPgn(documentSnapshot.getString("sn_pgn"));
                rSn.setRegexSnPpob(documentSnapshot.getString("sn_ppob"));
                Setup.saveRegexSn(this, rSn);
            }

        }));
    }

    /**
     * Listens to tagih/bpjs; the generic "kode_cek" and "kode_bayar" keys are stored into the BPJS
     * fields.
     */
    private void getTagihBpjs() {
        KodeTagihan tagihan = new KodeTagihan();
        registrations.add(db.collection("tagih").document("bpjs").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                tagihan.setKodeCekBpjs(documentSnapshot.getString("kode_cek"));
                tagihan.setKodeBayarBpjs(documentSnapshot.getString("kode_bayar"));
                tagihan.setRegex_bpjs(documentSnapshot.getString("regex_bpjs"));
                tagihan.setGagal_bpjs(documentSnapshot.getString("gagal_bpjs"));
                tagihan.setNamaBpjs(documentSnapshot.getString("nama_bpjs"));
                Setup.saveBpjs(this, tagihan);
            }

        }));
    }

    /**
     * Listens to tagih/pdam; the same generic keys go into the PDAM fields, together with the
     * region list.
     */
    private void getTagihPdam() {
        KodeTagihan tagihan = new KodeTagihan();
        registrations.add(db.collection("tagih").document("pdam").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                tagihan.setKodeCekPdam(documentSnapshot.getString("kode_cek"));
                tagihan.setKodeBayarPdam(documentSnapshot.getString("kode_bayar"));
                tagihan.setWilayahPdam(documentSnapshot.getString("wilayah"));
                tagihan.setRegex_pdam(documentSnapshot.getString("regex_pdam"));
                tagihan.setGagal_pdam(documentSnapshot.getString("gagal_pdam"));
                Setup.savePdam(this, tagihan);
            }

        }));
    }

    /**
     * Listens to tagih/bulk, which carries its own check and pay codes, type and regex.
     */
    private void getTagihBulk() {
        TagihBulk tagihBulk = new TagihBulk();
        registrations.add(db.collection("tagih").document("bulk").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                tagihBulk.setCek_bulk(documentSnapshot.getString("cek_bulk"));
                tagihBulk.setBayar_bulk(documentSnapshot.getString("bayar_bulk"));
                tagihBulk.setKode_bulk(documentSnapshot.getString("kode_bulk"));
                tagihBulk.setNama_bulk(documentSnapshot.getString("nama_bulk"));
                tagihBulk.setRegexCekBulk(documentSnapshot.getString("regexCekBulk"));
                tagihBulk.setGagal_bulk(documentSnapshot.getString("gagal_bulk"));
                tagihBulk.setJenis_bulk(documentSnapshot.getString("jenis_bulk"));
                Setup.saveBulk(this, tagihBulk);
            }

        }));
    }

    /**
     * Listens to tagih/pln; the generic keys go into the postpaid fields, and "admin" gives the
     * admin name.
     */
    private void getTagihPln() {
        KodeTagihan bayarPasca = new KodeTagihan();
        registrations.add(db.collection("tagih").document("pln").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                bayarPasca.setKodeCekPasca(documentSnapshot.getString("kode_cek"));
                bayarPasca.setKodeBayarPasca(documentSnapshot.getString("kode_bayar"));
                bayarPasca.setNamaAdminPasca(documentSnapshot.getString("admin"));
                bayarPasca.setRegex_pln(documentSnapshot.getString("regex_pln"));
                bayarPasca.setGagal_pln(documentSnapshot.getString("gagal_pln"));
                Setup.savePasca(this, bayarPasca);
            }

        }));
    }

    /**
     * Listens to tagih/telkom; the generic keys go into the Telkom fields.
     */
    private void getTagihTelkom() {
        KodeTagihan telkom = new KodeTagihan();
        registrations.add(db.collection("tagih").document("telkom").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                telkom.setKodeCekTelkom(documentSnapshot.getString("kode_cek"));
                telkom.setKodeBayarTelkom(documentSnapshot.getString("kode_bayar"));
                telkom.setRegex_telkom(documentSnapshot.getString("regex_telkom"));
                telkom.setGagal_telkom(documentSnapshot.getString("gagal_telkom"));
                telkom.setNamaTelkom(documentSnapshot.getString("nama_telkom"));
                Setup.saveTelkom(this, telkom);
            }

        }));
    }

    /**
     * Listens to downline/list and stores two list codes and their key text.
     */
    private void getKodeDownList() {
        KodeDownList downList = new KodeDownList();
        registrations.add(db.collection("downline").document("list").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                downList.setKode_ldl(documentSnapshot.getString("kode_ldl"));
                downList.setKode_ldl2(documentSnapshot.getString("kode_ldl2"));
                downList.setKunci_ldl(documentSnapshot.getString("kunci_ldl"));
                Setup.saveDownList(this, downList);
            }

        }));
    }

    /**
     * Listens to downline/trf. "kunci_trf" and "gagal_trf" become regextrf and gagal_trf in the
     * next onCreate.
     */
    private void getKodeDownTrf() {
        KodeDownTrf downTrf = new KodeDownTrf();
        registrations.add(db.collection("downline").document("trf").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                downTrf.setKode_trf(documentSnapshot.getString("kode_trf"));
                downTrf.setKunci_trf(documentSnapshot.getString("kunci_trf"));
                downTrf.setGagal_trf(documentSnapshot.getString("gagal_trf"));
                Setup.saveDownTrf(this, downTrf);
            }

        }));
    }

    /**
     * Listens to downline/dft and stores the registration code and its success text.
     */
    private void getKodeDownDft() {
        KodeDownDft downDft = new KodeDownDft();
        registrations.add(db.collection("downline").document("dft").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                downDft.setKode_dft(documentSnapshot.getString("kode_dft"));
                downDft.setSukses_dft(documentSnapshot.getString("sukses_dft"));
                Setup.saveDownDft(this, downDft);
            }

        }));
    }

    /**
     * Listens to downline/mark and stores the change and check commands with their key texts.
     */
    private void getKodeDownMark() {
        KodeDownMark downMark = new KodeDownMark();
        registrations.add(db.collection("downline").document("mark").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                downMark.setUbah_markup1(documentSnapshot.getString("ubah_markup1"));
                downMark.setKunci_ubah(documentSnapshot.getString("kunci_ubah"));
                downMark.setCek_markup1(documentSnapshot.getString("cek_markup1"));
                downMark.setKunci_cek(documentSnapshot.getString("kunci_cek"));
                Setup.saveDownMark(this, downMark);
            }

        }));
    }

    /**
     * Listens to harga/game and stores the price and name lists.
     */
    private void getHargaGame() {
        HargaGame hargaGame = new HargaGame();
        registrations.add(db.collection("harga").document("game").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                hargaGame.setHarga_game(documentSnapshot.getString("harga_game"));
                hargaGame.setNama_game(documentSnapshot.getString("nama_game"));
                Setup.saveHargaGame(this, hargaGame);
            }

        }));
    }

    /**
     * One document feeds two records: the success, physical and duplicate patterns go through
     * saveSukses, and the failure and status texts go through saveKunci. "gagal" becomes
     * regexGagal and "pin_salah" becomes pinSalah.
     */
    private void getRegexSukses() {
        RegexInput rSukses = new RegexInput();
        KunciTrx kTrx = new KunciTrx();
        registrations.add(db.collection("regex").document("sukses").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                rSukses.setRegexSukses(documentSnapshot.getString("sukses"));
                rSukses.setRegexFisik(documentSnapshot.getString("fisik"));
                rSukses.setRegexDobel(documentSnapshot.getString("dobel"));
                Setup.saveSukses(this, rSukses);
                kTrx.setTujuanSalah(documentSnapshot.getString("tujuan_salah"));
                kTrx.setPinSalah(documentSnapshot.getString("pin_salah"));
                kTrx.setSaldoKurang(documentSnapshot.getString("saldo_kurang"));
                kTrx.setGangguan(documentSnapshot.getString("gangguan"));
                kTrx.setDiproses(documentSnapshot.getString("diproses"));
                kTrx.setMasihDiproses(documentSnapshot.getString("masih_diproses"));
                kTrx.setGagal(documentSnapshot.getString("gagal"));
                Setup.saveKunci(this, kTrx);
            }

        }));
    }

    /**
     * Listens to setup/iklan and stores six banner sources and a colour.
     */
    private void getIklan() {
        IklanImage iklanImage = new IklanImage();
        registrations.add(db.collection("setup").document("iklan").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                iklanImage.setUrl1(documentSnapshot.getString("url1"));
                iklanImage.setUrl2(documentSnapshot.getString("url2"));
                iklanImage.setUrl3(documentSnapshot.getString("url3"));
                iklanImage.setUrl4(documentSnapshot.getString("url4"));
                iklanImage.setUrl5(documentSnapshot.getString("url5"));
                iklanImage.setIklan6(documentSnapshot.getString("url6"));
                iklanImage.setIklanColor(documentSnapshot.getString("iklanColor"));
                Setup.saveIklan(this, iklanImage);
            }

        }));
    }

    /**
     * Listens to setup/logo and stores the receipt logo source, its layout and the closing text.
     */
    private void getStrukLogo() {
        StrukLogo strukLogo = new StrukLogo();
        registrations.add(db.collection("setup").document("logo").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                strukLogo.setLogoUrl(documentSnapshot.getString("logoUrl"));
                strukLogo.setLogoLay(documentSnapshot.getString("logoLay"));
                strukLogo.setAkhiran(documentSnapshot.getString("akhiran"));
                Setup.saveLogo(this, strukLogo);
            }

        }));
    }

    /**
     * Two documents share one MenuMenu, so each save carries the latest values from both: the
     * switches from setup/menu and the grid and colour from setup/grid.
     */
    private void getMenu() {
        MenuMenu menuMenu = new MenuMenu();
        registrations.add(db.collection("setup").document("menu").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                // A switch missing from the snapshot keeps its previous value in the shared object
                // instead of being cleared.
                Boolean pulsa = documentSnapshot.getBoolean("pulsa");
                if (pulsa != null) {
                    menuMenu.setSwitcher_pulsagGet(pulsa);
                }

                Boolean data = documentSnapshot.getBoolean("data");
                if (data != null) {
                    menuMenu.setSwitcher_dataGet(data);
                }

                Boolean paket = documentSnapshot.getBoolean("paket");
                if (paket != null) {
                    menuMenu.setSwitcher_paketGet(paket);
                }

                Boolean vdata = documentSnapshot.getBoolean("vdata");
                if (vdata != null) {
                    menuMenu.setSwitcher_vdataGet(vdata);
                }

                Boolean pln = documentSnapshot.getBoolean("pln");
                if (pln != null) {
                    menuMenu.setSwitcher_plnGet(pln);
                }

                Boolean bpjs = documentSnapshot.getBoolean("bpjs");
                if (bpjs != null) {
                    menuMenu.setSwitcher_bpjsGet(bpjs);
                }

                Boolean telkom = documentSnapshot.getBoolean("telkom");
                if (telkom != null) {
                    menuMenu.setSwitcher_telkomGet(telkom);
                }

                Boolean pdam = documentSnapshot.getBoolean("pdam");
                if (pdam != null) {
                    menuMenu.setSwitcher_pdamGet(pdam);
                }

                Boolean wallet = documentSnapshot.getBoolean("wallet");
                if (wallet != null) {
                    menuMenu.setSwitcher_walletGet(wallet);
                }

                Boolean game = documentSnapshot.getBoolean("game");
                if (game != null) {
                    menuMenu.setSwitcher_gamesGet(game);
                }

                Boolean kredit = documentSnapshot.getBoolean("kredit");
                if (kredit != null) {
                    menuMenu.setSwitcher_kreditGet(kredit);
                }

                Boolean tv = documentSnapshot.getBoolean("tv");
                if (tv != null) {
                    menuMenu.setSwitcher_tvGet(tv);
                }

                Boolean bulk = documentSnapshot.getBoolean("bulk");
                if (bulk != null) {
                    menuMenu.setSwitcher_bulkGet(bulk);
                }

                Boolean hp = documentSnapshot.getBoolean("hp");
                if (hp != null) {
                    menuMenu.setSwitcher_hpGet(hp);
                }

                Boolean ecom = documentSnapshot.getBoolean("ecom");
                if (ecom != null) {
                    menuMenu.setSwitcher_ecomGet(ecom);
                }

                Boolean vtv = documentSnapshot.getBoolean("vtv");
                if (vtv != null) {
                    menuMenu.setSwitcher_vtvGet(vtv);
                }

                Boolean vtk = documentSnapshot.getBoolean("vtk");
                if (vtk != null) {
                    menuMenu.setSwitcher_vtkGet(vtk);
                }

                Boolean pgn = documentSnapshot.getBoolean("pgn");
                if (pgn != null) {
                    menuMenu.setSwitcher_pgnGet(pgn);
                }

                Boolean ppob = documentSnapshot.getBoolean("ppob");
                if (ppob != null) {
                    menuMenu.setSwitcher_ppobGet(ppob);
                }

                Boolean kios = documentSnapshot.getBoolean("kios");
                if (kios != null) {
                    menuMenu.setSwitcher_kiosGet(kios);
                }

                Setup.saveMenu(this, menuMenu);
            }

        }));

        // Saves the same object as the switch listener, so whichever snapshot arrives last writes
        // both parts.
        registrations.add(db.collection("setup").document("grid").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                menuMenu.setGridLay(documentSnapshot.getString("grid"));
                menuMenu.setBackColor(documentSnapshot.getString("backColor"));
                Setup.saveMenu(this, menuMenu);
                Log.d(TAG, "Listen GridLay" + documentSnapshot.getString("grid"));
            }

        }));
    }

    /**
     * Listens to regex/saldo. "format_saldo" is the command that getSaldo sends, and the other
     * keys are the balance patterns that onCreate reads.
     */
    private void getRegexSaldo() {
        RegexSaldo regexSaldo = new RegexSaldo();
        registrations.add(db.collection("regex").document("saldo").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                regexSaldo.setFormatCekSaldo(documentSnapshot.getString("format_saldo"));
                regexSaldo.setRegexCekSaldo(documentSnapshot.getString("cek_saldo"));
                regexSaldo.setRegexGetSaldo(documentSnapshot.getString("get_saldo"));
                regexSaldo.setRegexTambahSaldo(documentSnapshot.getString("tambah_saldo"));
                regexSaldo.setRegexKurangSaldo(documentSnapshot.getString("kurang_saldo"));
                Setup.saveRegexSaldo(this, regexSaldo);
            }

        }));
    }

    /**
     * setup/poin and setup/poin2 share one PoinHadiah, so the switch from poin2 survives updates
     * to poin and the other way round.
     */
    private void getPoinHadiah() {
        PoinHadiah poinHadiah = new PoinHadiah();
        registrations.add(db.collection("setup").document("poin").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                poinHadiah.setCekPoin(documentSnapshot.getString("cekPoin"));
                poinHadiah.setTukarPoin(documentSnapshot.getString("tukarPoin"));
                poinHadiah.setRegexPoin(documentSnapshot.getString("regexPoin"));
                poinHadiah.setTukarSukses(documentSnapshot.getString("tukarSukses"));
                poinHadiah.setTukarGagal(documentSnapshot.getString("tukarGagal"));

                poinHadiah.setUrlPoin1(documentSnapshot.getString("urlPoin1"));
                poinHadiah.setUrlPoin2(documentSnapshot.getString("urlPoin2"));
                poinHadiah.setUrlPoin3(documentSnapshot.getString("urlPoin3"));
                poinHadiah.setUrlPoin4(documentSnapshot.getString("urlPoin4"));
                poinHadiah.setUrlPoin5(documentSnapshot.getString("urlPoin5"));
                poinHadiah.setSmsPoin(documentSnapshot.getString("smsPoin"));

                Setup.savePoin(this, poinHadiah);
            }

        }));
        registrations.add(db.collection("setup").document("poin2").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                // A missing switch leaves the last known value.
                Boolean switchPoin = documentSnapshot.getBoolean("switchPoin");
                if (switchPoin != null) {
                    poinHadiah.setSwitchPoin(switchPoin);
                }

                Setup.savePoin(this, poinHadiah);
            }

        }));
    }

    /**
     * Listens to setup/icon and stores one icon source per menu entry.
     */
    private void getMenuIcon() {
        MenuIcon menuIcon = new MenuIcon();
        registrations.add(db.collection("setup").document("icon").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                menuIcon.setPulsaUrl(documentSnapshot.getString("pulsaUrl"));
                menuIcon.setDataUrl(documentSnapshot.getString("dataUrl"));
                menuIcon.setPaketUrl(documentSnapshot.getString("paketUrl"));
                menuIcon.setVdataUrl(documentSnapshot.getString("vdataUrl"));
                menuIcon.setPlnUrl(documentSnapshot.getString("plnUrl"));
                menuIcon.setBpjsUrl(documentSnapshot.getString("bpjsUrl"));
                menuIcon.setTelkomUrl(documentSnapshot.getString("telkomUrl"));
                menuIcon.setPdamUrl(documentSnapshot.getString("pdamUrl"));
                menuIcon.setWalletUrl(documentSnapshot.getString("walletUrl"));
                menuIcon.setGamesUrl(documentSnapshot.getString("gamesUrl"));
                menuIcon.setHpUrl(documentSnapshot.getString("hpUrl"));
                menuIcon.setKreditUrl(documentSnapshot.getString("kreditUrl"));
                menuIcon.setTvUrl(documentSnapshot.getString("tvUrl"));
                menuIcon.setBulkUrl(documentSnapshot.getString("bulkUrl"));
                menuIcon.setEcomUrl(documentSnapshot.getString("ecomUrl"));
                menuIcon.setVtvUrl(documentSnapshot.getString("vtvUrl"));
                menuIcon.setVtkUrl(documentSnapshot.getString("vtkUrl"));
                menuIcon.setPgnUrl(documentSnapshot.getString("pgnUrl"));
                menuIcon.setPpobUrl(documentSnapshot.getString("ppobUrl"));
                menuIcon.setKiosUrl(documentSnapshot.getString("kiosUrl"));
                Setup.saveIcon(this, menuIcon);
            }

        }));
    }

    /**
     * Uses its own MenuMenu and saves it with saveMenuNama, apart from the switch and grid record
     * built in getMenu.
     */
    private void getMenuNama() {
        MenuMenu menuMenu = new MenuMenu();
        registrations.add(db.collection("setup").document("nama_menu").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                menuMenu.setPulsaText(documentSnapshot.getString("pulsaText"));
                menuMenu.setDataText(documentSnapshot.getString("dataText"));
                menuMenu.setPaketText(documentSnapshot.getString("paketText"));
                menuMenu.setVdataText(documentSnapshot.getString("vdataText"));
                menuMenu.setPlnText(documentSnapshot.getString("plnText"));
                menuMenu.setBpjsText(documentSnapshot.getString("bpjsText"));
                menuMenu.setTelkomText(documentSnapshot.getString("telkomText"));
                menuMenu.setPdamText(documentSnapshot.getString("pdamText"));
                menuMenu.setWalletText(documentSnapshot.getString("walletText"));
                menuMenu.setGamesText(documentSnapshot.getString("gamesText"));
                menuMenu.setHpText(documentSnapshot.getString("hpText"));
                menuMenu.setKreditText(documentSnapshot.getString("kreditText"));
                menuMenu.setTvText(documentSnapshot.getString("tvText"));
                menuMenu.setBulkText(documentSnapshot.getString("bulkText"));
                menuMenu.setEcomText(documentSnapshot.getString("ecomText"));
                menuMenu.setVtvText(documentSnapshot.getString("vtvText"));
                menuMenu.setVtkText(documentSnapshot.getString("vtkText"));
                menuMenu.setPgnText(documentSnapshot.getString("pgnText"));
                menuMenu.setPpobText(documentSnapshot.getString("ppobText"));
                menuMenu.setKiosText(documentSnapshot.getString("kiosText"));
                Setup.saveMenuNama(this, menuMenu);
            }

        }));
    }

    /**
     * Listens to setup/komisi. "tukarSukses" and "tukarGagal" become the commission-exchange texts
     * used in setup().
     */
    private void getTukarKomisi() {
        TukarKomisi tx = new TukarKomisi();
        registrations.add(db.collection("setup").document("komisi").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                tx.setKodeTukar(documentSnapshot.getString("kodeTukar"));
                tx.setKodeTukar2(documentSnapshot.getString("kodeTukar2"));
                tx.setTukarSukses(documentSnapshot.getString("tukarSukses"));
                tx.setTukarGagal(documentSnapshot.getString("tukarGagal"));
                Setup.saveKomisi(this, tx);
            }

        }));
    }

    /**
     * Listens to setup/trx. "pin_sukses" and "pin_gagal" become the PIN notice texts checked in
     * setup().
     */
    private void getFormatTrx() {
        SetupTrx setupTrx = new SetupTrx();
        registrations.add(db.collection("setup").document("trx").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
            }

            if (documentSnapshot != null && documentSnapshot.exists()) {
                setupTrx.setCek_trx(documentSnapshot.getString("cek_trx"));
                setupTrx.setCek_trx2(documentSnapshot.getString("cek_trx2"));
                setupTrx.setCek_mutasi(documentSnapshot.getString("cek_mutasi"));
                setupTrx.setPin_format(documentSnapshot.getString("pin_format"));
                setupTrx.setPin_sukses(documentSnapshot.getString("pin_sukses"));
                setupTrx.setPin_gagal(documentSnapshot.getString("pin_gagal"));
                Setup.saveFormatTrx(this, setupTrx);
            }

        }));
    }

    /**
     * Removes the setup listeners and closes the history database. Static chat, contacts and view
     * models stay referenced.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        for (ListenerRegistration registration : registrations) {
            registration.remove();
        }
        dbHandler.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reconnects only when the login flag is set but no chat exists yet. cancelAll clears this
        // app's notifications once the screen is visible again.
        super.onResume();
        setBackColor();
        if (bv.isBoo() && mChat == null) {
            sambung();
        }
        manager.cancelAll();
        Log.d(TAG, "---ONRESUME--");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (bottomPosition == ID_HOME) {
            moveTaskToBack(true);
        } else {
            bottomNavigation.show(ID_HOME, true);
        }
    }

    /**
     * Copies a user name and password from the login form into the stored login user and cleans
     * the old entry, but only when both are non-empty.
     */
    private void getSplashFormat() {
        LoginData loginData = Util.getLoginForm(this);
        String password = loginData.getPassword();
        String userName = loginData.getUserName();
        if (!userName.isEmpty() && !password.isEmpty()) {
            LoginUser user = new LoginUser();
            user.setUserName(userName);
            user.setPassword(password);
            Util.saveLoginUser(this, user);
            Util.cleanLoginOld(this);
        }
    }

    /**
     * Connection step. When login data is complete and the client is authenticated, it finds the
     * server contact, opens the chat, registers both message handlers and sets the login flag.
     * Otherwise, or on any exception, it starts a login attempt and clears the flag. Without
     * stored login data it only clears the flag.
     */
    private void sambung() {
        getSplashFormat();
        boolean isShow = Util.getLoginName(this)
                && Util.getLoginPass(this)
                && Util.isResource(this);
        if (isShow) {
            LoginData loginData = Util.getLoginForm(this);
            String domain = loginData.getDomain();
            try {
                if (XMPPClient.getInstance().isAuthenticated()) {
                    Log.e("DEBUG", "isauthenticated " + XMPPClient.getInstance().isAuthenticated());
                    ContactClient contacts = mXMPPClient.getContact();
                    // namaServer comes from onCreate. If the contact is not found, none of the
                    // chat wiring below runs, and the splash and progress stay as they were.
                    mContact = contacts.getFriend(this.namaServer);
                    if (mXMPPClient.addUser(this.cs_server)) {
                        mContact_cs = contacts.newFriend(this.cs_server);
                    }

                    if (mContact != null) {
                        mChat = XMPPClient.getInstance().getChat(this, mContact);
                        // The balance request goes out before the handlers are registered; the
                        // reply is parsed by the live handler when it arrives.
                        if (isFrom) {
                            getSaldo();
                        }
                        setup();
                        setupLoad();
                        bv.setBoo(true);
                        // The change-password item is enabled only for a login domain containing
                        // this text.
                        if (domain.contains("biss")) {
                            showchangePassword();
                        }

                        hideSplashy();
                        hideProgressDialog();
                    }
                } else {
                    attemptLogin();
                    bv.setBoo(false);
                    hideProgressDialog();
                }

            } catch (Exception e) {
                attemptLogin();
                bv.setBoo(false);
                hideProgressDialog();
            }

        } else {
            bv.setBoo(false);
            hideProgressDialog();
        }
    }

    /**
     * Main-thread handler that runs the delayed login steps.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Logs in with the stored user, password and resource. For a domain containing "gmail.com",
     * the resource is cut to its first 10 characters; for example, a 14-character resource keeps
     * its first 10.
     */
    private final Runnable task2 = new Runnable() {
        @Override
        public void run() {
            LoginUser loginData = Util.getLoginUser(ActivityMain.this);
            String userName = loginData.getUserName();
            String password = loginData.getPassword();
            String resource = Util.getResource(ActivityMain.this);

            LoginData loginForm = Util.getLoginForm(ActivityMain.this);
            if (loginForm.getDomain().contains("gmail.com")) {
                resource = resource.substring(0, 10);
            }

            attemptLogin2(userName, password, resource);
            // Removes any further pending copy of this task so it runs only once per post.
            handler.removeCallbacks(task2);
        }
    };

    /**
     * Retry step posted by showError after a NullPointerException; it starts a full login attempt
     * again.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            attemptLogin();
            handler.removeCallbacks(task);
        }
    };

    /**
     * Parses text in the sdf format. On a ParseException it returns the given fallback time
     * instead; for example, "not a date" gives the message receive time.
     */
    private Date StringToDate(String time, Long date) {
        Date dateX = new Date(date);
        try {
            dateX = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateX;
    }

    /**
     * Wraps a Date in a Calendar in the default time zone so its fields can be set.
     */
    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Counts login failures for this instance and is never reset here. The first failure is
     * retried (attempt 1 < 2); the second goes to the login screen.
     */
    int attempt = 0;

    /**
     * Shows the splash, configures the client, and posts task2 to log in 200 ms later on the main
     * thread.
     */
    private void attemptLogin() {
        Log.e("DEBUG", "attemptLogin");
        showSplashy();
        initLogin();
        handler.postDelayed(task2, 200);
    }

    private void attemptLogin2(String userName, String password, String resource) {
        Log.e("DEBUG", "attemptLogin2");
        try {
            XMPPClient.getInstance().setUserName(userName);
            XMPPClient.getInstance().setPassword(password);
            XMPPClient.getInstance().setResource(resource);
            // The callback passes the text "true" on success; any other text is treated as an
            // error message.
            XMPPClient.getInstance().login(result -> {
                if (result.equals("true")) {
                    openMain();
                } else {
                    showError(result);
                }
            });
        } catch (Exception e) {
            Log.d("DEBUG", "Login :" + e);
            showError(e + "");
        }
    }

    /**
     * The splash runs for up to 10000 ms, with a 2000 ms slide-in, unless hideSplashy closes it
     * earlier.
     */
    private void showSplashy() {
        splashy.setLogo(R.drawable.ic_launcher);
        splashy.setLogoWHinDp(150, 150);
        splashy.setTitle(R.string.splashy_tittle);
        splashy.setTitleColor(R.color.white);
        splashy.setTitleFontStyle(getResources().getString(R.string.splashy_tittle_fontStyle));
        splashy.setSubTitle(R.string.splashy_subTitle);
        splashy.setSubTitleColor(R.color.white);
        splashy.setBackgroundResource(R.drawable.background_bk);
        splashy.setFullScreen(false);
        splashy.setDuration(10000L);
        splashy.setAnimation(Splashy.Animation.SLIDE_IN_TOP_BOTTOM, 2000L);
        splashy.show();
    }

    /**
     * Hides through the library's shared hide call, and only once a splash object exists.
     */
    private void hideSplashy() {
        if (splashy != null) {
            Splashy.Companion.hide();
        }
    }

    /**
     * Worked case: a first error containing "NullPointerException" sets attempt to 1,
     * re-initialises the client and retries after 200 ms. A first "Network is unreachable" error
     * retries at once. Any other error, or any second failure, opens the login screen with the
     * message.
     */
    private void showError(String message) {
        attempt++;
        Log.e("DEBUG", "attemptLogin2 " + message.contains("NullPointerException"));
        if (message.contains("NullPointerException") && attempt < 2) {
            initLogin();
            handler.postDelayed(task, 200);
        } else if (message.contains("Network is unreachable") && attempt < 2) {
            attemptLogin();
        } else {
            openLogin(message);
        }
    }

    /**
     * Runs after a successful login. If the chat was not yet wired and the intent did not mark
     * this as a fresh login, it restarts the activity with the same intent and no animation. The
     * new instance takes isFrom from that intent's extras.
     */
    private void openMain() {
        hideSplashy();
        if (!bv.isBoo() && !isAuthentic) {
            isFrom = true;
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns to the login screen, passing the error text only when there is one.
     */
    private void openLogin(String s) {
        hideProgressDialog();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("splash", true);
        if (!s.isEmpty()) intent.putExtra("error", s);
        startActivity(intent);
    }

    /**
     * Reads the auto-connect preference (default true) and the stored domain and host, then sets
     * them on the client before init. 5222 is the standard XMPP client port. Exceptions are only
     * logged.
     */
    private void initLogin() {
        try {
            boolean isAutoconnet = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("connect", true);
            LoginData loginData = Util.getLoginForm(this);
            String domain = loginData.getDomain();
            String host = loginData.getHost();
            int port = Integer.parseInt("5222");
            XMPPClient.setDomain(domain);
            XMPPClient.setHost(host);
            XMPPClient.setPort(port);
            XMPPClient.setAuto(isAutoconnet);
            XMPPClient.init(this);
        } catch (Exception e) {
            Log.d("DEBUG", "" + e);
        }
    }

    /**
     * Shows the raw transfer message. "Cetak" opens the printable preview with the matched values,
     * and "Tutup" only closes the dialog.
     */
    private void openDialogTrf(String pesan, String tanggal, String kode, String nama, String jumlah) {
        AlertDialog.Builder x = new AlertDialog.Builder(this);
        x.setTitle("Transfer Saldo");
        x.setMessage(pesan);
        x.setNeutralButton("Tutup", (dialog, whichButton) -> dialog.dismiss());
        x.setPositiveButton("Cetak", (dialog, whichButton) -> {
            dialog.dismiss();
            openTrfReview(tanggal, kode, nama, jumlah);
        });
        AlertDialog f = x.create();
        f.show();
    }

    /**
     * The reseller code goes in the product-code extra, the name in the destination extra and the
     * amount in the price extra, so the preview can reuse its standard fields.
     */
    private void openTrfReview(String tanggal, String kode, String nama, String jumlah) {
        Intent intent = new Intent(this, PreviewTransfer.class);
        intent.putExtra("TANGGAL", tanggal);
        intent.putExtra("KODEPRODUK", kode);
        intent.putExtra("NOMORTUJUAN", nama);
        intent.putExtra("HARGA", jumlah);
        startActivity(intent);
    }

    /**
     * Returns true at the first element found in str. For example, ["a","b"] against text
     * containing "b" gives true; an empty array gives false.
     */
    private boolean check(String str, String[] strArray) {
        for (String s : strArray) {
            if (str.contains(s)) {
                return true;
            }
        }
        return false;
    }
}
