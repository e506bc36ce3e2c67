/*
 * Home screen that shows the agent's balance, name, commission, an ad slider and a scrolling
 * broadcast line, above a grid of service shortcuts that each open their own activity.
 * getDatabase, loadiklan and getMenuData copy stored settings from Setup into fields, and
 * sliderSetup and recycleGrid then render them. onCreateView and onResume both run this chain in
 * that order, because the grid items need the labels, icons and colour loaded first. Header text
 * is refreshed by setSaldo, which runs from LiveData observers on ActivityMain and from a task
 * posted 300 ms after each resume. Balance checks and scanned-QR transfers fill placeholders in
 * stored command templates and send the result through ActivityMain.sendChat.
 */
package com.zalsato.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.activity.ActivityInfo;
import com.zalsato.activity.ActivityKiosMain;
import com.zalsato.activity.ActivityPoin;
import com.zalsato.activity.DownlineActivity;
import com.zalsato.activity.QrActivity;
import com.zalsato.activity.RetailActivity;
import com.zalsato.activity.TiketActivity;
import com.zalsato.activitymenu.BpjsActivity;
import com.zalsato.activitymenu.BulkActivity;
import com.zalsato.activitymenu.DataActivity;
import com.zalsato.activitymenu.EcomActivity;
import com.zalsato.activitymenu.GameActivity;
import com.zalsato.activitymenu.HpActivity;
import com.zalsato.activitymenu.KreditActivity;
import com.zalsato.activitymenu.PaketActivity;
import com.zalsato.activitymenu.PdamActivity;
import com.zalsato.activitymenu.PgnActivity;
import com.zalsato.activitymenu.PlnActivity;
import com.zalsato.activitymenu.PpobActivity;
import com.zalsato.activitymenu.PulsaActivity;
import com.zalsato.activitymenu.TelkomActivity;
import com.zalsato.activitymenu.TvActivity;
import com.zalsato.activitymenu.VoucherActivity;
import com.zalsato.activitymenu.VtkActivity;
import com.zalsato.activitymenu.VtvActivity;
import com.zalsato.activitymenu.WalletActivity;
import com.zalsato.adapter.GridAdapter;
import com.zalsato.adapter.SliderAdapter;
import com.zalsato.base.BaseFragment;
import com.zalsato.base.ScannerLite;
import com.zalsato.login.LoginActivity;
import com.zalsato.model.IklanImage;
import com.zalsato.model.MenuGrid;
import com.zalsato.model.MenuIcon;
import com.zalsato.model.MenuMenu;
import com.zalsato.model.TopUp;
import com.zalsato.utils.Pin;
import com.zalsato.utils.Setup;
import com.zalsato.utils.SliderItem;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvorio.xmppsdk.models.Contact;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lib.kingja.switchbutton.SwitchMultiButton;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class FragmentHome extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Icon URLs for each grid shortcut, copied from the stored MenuIcon by getDatabase and paired
     * with the matching label when getMenuData builds the grid.
     */
    private String pulsaUrl, dataUrl, paketUrl, vdataUrl, plnUrl, bpjsUrl, pdamUrl, walletUrl, gamesUrl, hpUrl, telkomUrl, kreditUrl, tvUrl, bulkUrl, ecomUrl, vtvUrl, vtkUrl, pgnUrl, kiosUrl, ppobUrl;
    /**
     * Display labels for each grid shortcut, copied from the stored MenuMenu. kiosText also
     * decides routing: buttonListener sends any tapped item whose label equals it down the kios
     * path.
     */
    private String pulsaText, dataText, paketText, vdataText, plnText, bpjsText, pdamText, walletText, gamesText, hpText, telkomText, kreditText, tvText, bulkText, ecomText, vtvText, vtkText, pgnText, kiosText, ppobText;
    /**
     * iklan6 is the broadcast line and starts empty, so setBroadcast hides it until loadiklan
     * supplies text. iklanColor is used both as the broadcast text colour and as the colour passed
     * into every MenuGrid.
     */
    private String iklan6 = "", iklanColor;
    /**
     * formatcekSaldo is the balance-check command template with a "[pin]" placeholder. kodeAgen
     * holds the agent code read in setSaldo and is what the QR dialog encodes.
     */
    private String formatcekSaldo, kodeAgen;
    /**
     * The retail top-up choice is offered only when both kodeAlfa and kodeIndo are non-empty;
     * otherwise top-up goes straight to the ticket screen.
     */
    private String kodeAlfa = "";
    private String kodeIndo = "";
    // IMAGE SLIDER
    private String url1, url2, url3, url4, url5;
    private SliderView imageSlider;
    private SliderAdapter sliderAdapter;
    LinearLayout agen_ll, komisiLay;
    public TextView agen, saldo_tv, kodeagen;
    RelativeLayout laysaldo, laylogin;
    ImageView notif;
    TextView qr, broadcast, komisi_tv;
    MaterialButton login;
    RecyclerView hexaRcv2;
    View tengah2, tengah3;
    /**
     * Grid items, rebuilt by getMenuData. Entry i always pairs with classes entry i, which is the
     * activity that opening item i starts.
     */
    ArrayList<MenuGrid> menuGrids = new ArrayList<>();
    /**
     * Grid style passed to GridAdapter. The value "0" also switches recycleGrid to the mixed-width
     * span layout. It is overwritten from the stored menu in getMenuData.
     */
    private String gridLay = "1";
    TextView poin;
    /**
     * Loaded from the stored poin setting; controls whether the points button and its divider
     * tengah3 are shown.
     */
    boolean switchPoin = false;
    LinearLayout wallet;

    // SCANNER
    private static final int LAUNCH_SCANNER = 1740;
    /**
     * Selected tab of the transfer dialog switch. It is reset to 0 each time the dialog opens, and
     * 1 makes the amount negative.
     */
    int trfPosition;
    /**
     * Transfer command template with "[jumlah]", "[kodereseller]" and "[pin]" placeholders.
     * trfDialog writes the filled text back into this field, and getDatabase restores the
     * template.
     */
    String kode_trf;
    /**
     * Static copies of the last name and balance read by setSaldo. They keep these starting values
     * until the first refresh.
     */
    public static String namaGet = "Nama Mitra";
    public static String saldoGet = "0";
    /**
     * Target activity for each grid position, kept index-aligned with menuGrids.
     */
    ArrayList<Class<?>> classes = new ArrayList<>();

    Context context;
    View view;
    /**
     * Bound to the main looper so the posted task can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
    };

    /**
     * Runs once per post: it refreshes the broadcast and header after the delay set in onResume,
     * then drops any still-pending copy of itself, so repeated resumes don't stack refreshes.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            setBroadcast();
            setSaldo();
            handler.removeCallbacks(task);
        }
    };

    public FragmentHome() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in the field because initView looks up every child view from
        // it.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        context = getActivity();
        // classes must start empty so its indices line up with menuGrids, which getMenuData
        // refills in the same pass.
        classes.clear();

        // Order matters here. Settings and ad data must be loaded before the grid is built,
        // initView must run before anything touches a view, and the adapter must exist before
        // sliderSetup calls renewItems on it.
        getDatabase();
        initView();
        loadiklan();

        sliderAdapter = new SliderAdapter(context);
        imageSlider.setSliderAdapter(sliderAdapter);
        sliderSetup();
        // getMenuData fills menuGrids and sets gridLay, both of which recycleGrid reads, so it
        // must come first.
        getMenuData();
        recycleGrid();

        // Listen viewModels
        ActivityMain.getSaldoModel().getSaldoData().observe(getViewLifecycleOwner(), saldoData -> setSaldo());
        // A true value shows the balance panel and refreshes it; false swaps in the login panel.
        ActivityMain.getLoginModel().isBoo().observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean) {
                layTopup();
            } else {
                layLogin();
            }
        });

        return view;
    }

    /**
     * Reloads every stored setting into fields. Because it also restores the formatcekSaldo and
     * kode_trf templates, it has to run again before another substitution can find its
     * placeholders, which is why onResume and the transfer dialog's dismiss listener call it.
     */
    private void getDatabase() {
        switchPoin = Setup.getPoin(requireContext()).isSwitchPoin();
        formatcekSaldo = Setup.getRegexSaldo(context).getFormatCekSaldo();
        TopUp topUp = Setup.geTopup(context);
        kodeAlfa = topUp.getKodeAlfa();
        kodeIndo = topUp.getKodeIndo();

        MenuIcon menuIcon = Setup.getIcon(context);
        pulsaUrl = menuIcon.getPulsaUrl();
        dataUrl = menuIcon.getDataUrl();
        paketUrl = menuIcon.getPaketUrl();
        vdataUrl = menuIcon.getVdataUrl();
        plnUrl = menuIcon.getPlnUrl();
        bpjsUrl = menuIcon.getBpjsUrl();
        telkomUrl = menuIcon.getTelkomUrl();
        pdamUrl = menuIcon.getPdamUrl();
        walletUrl = menuIcon.getWalletUrl();
        gamesUrl = menuIcon.getGamesUrl();
        hpUrl = menuIcon.getHpUrl();
        kreditUrl = menuIcon.getKreditUrl();
        tvUrl = menuIcon.getTvUrl();
        bulkUrl = menuIcon.getBulkUrl();
        ecomUrl = menuIcon.getEcomUrl();
        vtvUrl = menuIcon.getVtvUrl();
        vtkUrl = menuIcon.getVtkUrl();
        pgnUrl = menuIcon.getPgnUrl();
        ppobUrl = menuIcon.getPpobUrl();
        kiosUrl = menuIcon.getKiosUrl();

        MenuMenu menuMenu = Setup.getMenuNama(context);
        pulsaText = menuMenu.getPulsaText();
        dataText = menuMenu.getDataText();
        paketText = menuMenu.getPaketText();
        vdataText = menuMenu.getVdataText();
        plnText = menuMenu.getPlnText();
        bpjsText = menuMenu.getBpjsText();
        telkomText = menuMenu.getTelkomText();
        pdamText = menuMenu.getPdamText();
        walletText = menuMenu.getWalletText();
        gamesText = menuMenu.getGamesText();
        hpText = menuMenu.getHpText();
        kreditText = menuMenu.getKreditText();
        tvText = menuMenu.getTvText();
        bulkText = menuMenu.getBulkText();
        ecomText = menuMenu.getEcomText();
        vtvText = menuMenu.getVtvText();
        vtkText = menuMenu.getVtkText();
        pgnText = menuMenu.getPgnText();
        ppobText = menuMenu.getPpobText();
        ppobText = menuMenu.getPpobText();
        kiosText = menuMenu.getKiosText();

        // Fresh transfer template with its placeholders intact.
        kode_trf = Setup.getDownTrf(context).getKode_trf();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reruns the whole load-and-render chain so settings changed elsewhere show up on return
        // to this screen.
        getDatabase();
        loadiklan();
        sliderSetup();
        getMenuData();
        recycleGrid();
        // A 300 ms delay before the broadcast and balance refresh; the task removes itself after
        // it runs.
        handler.postDelayed(task, 300);
    }

    /**
     * Hides the broadcast bar when there is no text, then sets the text and colour either way.
     */
    private void setBroadcast() {
        if (!iklan6.isEmpty()) {
            broadcast.setVisibility(View.VISIBLE);
        } else {
            broadcast.setVisibility(View.GONE);
        }
        // The text is repeated ten times, separated by 20 spaces, so a short message still fills a
        // long scrolling line.
        broadcast.setText(iklan6);
        broadcast.append("                    " + iklan6);
        broadcast.append("                    " + iklan6);
        broadcast.append("                    " + iklan6);
        broadcast.append("                    " + iklan6);
        broadcast.append("                    " + iklan6);
        broadcast.append("                    " + iklan6);
        broadcast.append("                    " + iklan6);
        broadcast.append("                    " + iklan6);
        broadcast.append("                    " + iklan6);
        // iklanColor must be a string that Color.parseColor accepts, such as "#ff9800"; otherwise
        // parseColor throws.
        broadcast.setTextColor(Color.parseColor(iklanColor));
        // A TextView only runs a marquee while it is selected, so this starts the scroll.
        broadcast.setSelected(true);
    }

    private void layLogin() {
        laysaldo.setVisibility(View.GONE);
        laylogin.setVisibility(View.VISIBLE);
    }

    /**
     * The balance panel and the login panel are shown one at a time; switching to the balance
     * panel refreshes its values straight away.
     */
    private void layTopup() {
        laysaldo.setVisibility(View.VISIBLE);
        laylogin.setVisibility(View.GONE);
        setSaldo();
    }

    @SuppressLint({"SetTextI18n", "IntLogicalOperators"})
    private void setSaldo() {
        saldoGet = Util.getSaldo(context);
        // Spaces are removed before display, so "1 500" shows as "Rp. 1500".
        saldoGet = saldoGet.replaceAll(" ", "");
        saldo_tv.setText("Rp. " + saldoGet);

        namaGet = Util.getNama(context);
        agen.setText(namaGet);

        kodeAgen = Util.getKode(context);
        // The agent code, the QR button and the divider tengah2 appear only when a code is stored,
        // so a QR can only be requested with a non-empty code.
        if (!kodeAgen.isEmpty()) {
            kodeagen.setVisibility(View.VISIBLE);
            kodeagen.setText(kodeAgen);
            qr.setVisibility(View.VISIBLE);
            tengah2.setVisibility(View.VISIBLE);
        } else {
            kodeagen.setVisibility(View.GONE);
            qr.setVisibility(View.GONE);
            tengah2.setVisibility(View.GONE);
        }

        // bagian set komisi
        String komisi = Util.getKomisi(context);
        int total = 0;
        // Only the digits are kept for the numeric test, while the displayed text keeps its
        // punctuation. For example, "12.500" gives komisi_str "12500", total 12500, and the label
        // shows "Rp. 12.500".
        String komisi_str = komisi.replaceAll("\\D", "");

        komisi = komisi.replaceAll(" ", "");
        if (!TextUtils.isEmpty(komisi)) {
            total = Integer.parseInt(komisi_str);
        } else {
            total = 0;
        }
        // The commission row stays hidden when the value is empty or sums to zero.
        if (!TextUtils.isEmpty(komisi) && total > 0) {
            komisiLay.setVisibility(View.VISIBLE);
            komisi_tv.setText("Rp. " + komisi);
        } else {
            komisiLay.setVisibility(View.GONE);
        }

        if (switchPoin) {
            poin.setVisibility(View.VISIBLE);
            tengah3.setVisibility(View.VISIBLE);
        } else {
            poin.setVisibility(View.GONE);
            tengah3.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh layout manager and adapter on every call, so the grid always reflects the
     * current menuGrids and gridLay.
     */
    private void recycleGrid() {
        int grid = 4;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, grid);
        // border roket
        if (gridLay.equals("0")) {
            // Grid with four columns where positions 4, 5, 10, 11, 16 and 17 take two columns
            // each. Positions 0 to 3 fill a row, 4 and 5 share the next row at double width, 6 to
            // 9 fill a row, and so on, alternating rows of four and two.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (position == 4 || position == 5 || position == 10 || position == 11 || position == 16 || position == 17) ? 2 : 1;
                }
            });
        }
        hexaRcv2.setLayoutManager(gridLayoutManager);

        final GridAdapter mAdapter;
        mAdapter = new GridAdapter(this.context, menuGrids, gridLay);
        hexaRcv2.setAdapter(mAdapter);
        // Each tap passes the item's label and adapter position on to buttonListener.
        mAdapter.setOnTextClickListener((view, nama, position) -> {
            buttonListener(nama, position);
        });
    }

    /**
     * Taps do nothing but show a toast unless ActivityMain.mContact is set. The kios item is
     * picked out by label rather than position so it can go through the balance check in openKios.
     */
    private void buttonListener(String nama, int position) {
        if (ActivityMain.mContact != null) {
            if (nama.equals(kiosText)) {
                openKios(nama);
            } else {
                openMenu(nama, position);
            }
        } else {
            showToasty(context, "Anda belum login", 1);
        }
    }

    private void initView() {
        imageSlider = view.findViewById(R.id.imageSlider);
        wallet = view.findViewById(R.id.wallet);
        // The wallet area sends a balance-check command instead of opening a screen.
        wallet.setOnClickListener(v -> getSaldo());
        agen_ll = view.findViewById(R.id.agen_ll);
        agen = view.findViewById(R.id.agen);
        kodeagen = view.findViewById(R.id.kodeagen);
        hexaRcv2 = view.findViewById(R.id.hexa_rcv2);
        saldo_tv = view.findViewById(R.id.saldo_tv);
        TextView topup = view.findViewById(R.id.topup);
        // topup, downline, qr and poin share the onClick below, which checks the contact before
        // acting.
        topup.setOnClickListener(this);
        TextView downline = view.findViewById(R.id.downline);
        downline.setOnClickListener(this);
        qr = view.findViewById(R.id.qr);
        qr.setOnClickListener(this);
        poin = view.findViewById(R.id.poin);
        poin.setOnClickListener(this);
        tengah2 = view.findViewById(R.id.tengah2);
        tengah3 = view.findViewById(R.id.tengah3);
        broadcast = view.findViewById(R.id.broadcast);
        laysaldo = view.findViewById(R.id.laysaldo);
        laylogin = view.findViewById(R.id.laylogin);
        login = view.findViewById(R.id.login);
        login.setOnClickListener(view -> openLogin());
        komisiLay = view.findViewById(R.id.komisiLay);
        komisi_tv = view.findViewById(R.id.komisi_tv);
        // The agent header toggles the drawer held by ActivityMain.
        agen_ll.setOnClickListener(view -> ActivityMain.togelDrawer());
        notif = view.findViewById(R.id.notif);
        notif.setOnClickListener(view -> openInfo());
    }

    /**
     * Fills "[pin]" in the balance-check template with the stored transaction PIN and sends it
     * when ActivityMain.mChat is set. The filled text is stored back in formatcekSaldo, so the
     * placeholder is only there again after getDatabase reloads the template.
     */
    public void getSaldo() {
        Pin pin = Util.getPin(context);
        formatcekSaldo = formatcekSaldo.replace("[pin]", pin.getPin_trx());
        if (ActivityMain.mChat != null) {
            ActivityMain.sendChat(context, formatcekSaldo);
        }
    }

    private void openLogin() {
        // Any open progress dialog is closed before leaving for the login screen.
        hideProgressDialog();
        Intent intent = new Intent(context, LoginActivity.class);
        // Clears activities above an existing LoginActivity and allows the start from a
        // non-activity context. The extras carry the splash flag and an empty error message.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("splash", true);
        intent.putExtra("error", "");
        startActivity(intent);
    }

    /**
     * Builds slider items from whichever URLs are set, in url1 to url5 order. For example, with
     * only url1 and url3 set, there are two items, the slider is visible, and it auto-cycles.
     */
    private void sliderSetup() {
        // set image iklan
        List<String> iklan = new ArrayList<>();
        List<SliderItem> sliderItems = new ArrayList<>();
        if (url1 != null && !url1.isEmpty()) {
            iklan.add(url1);
        }
        if (url2 != null && !url2.isEmpty()) {
            iklan.add(url2);
        }
        if (url3 != null && !url3.isEmpty()) {
            iklan.add(url3);
        }
        if (url4 != null && !url4.isEmpty()) {
            iklan.add(url4);
        }
        if (url5 != null && !url5.isEmpty()) {
            iklan.add(url5);
        }
        // hide slider jika tidak ada url
        if (iklan.isEmpty()) {
            imageSlider.setVisibility(View.GONE);
        } else {
            imageSlider.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < iklan.size(); i++) {
            SliderItem sliderItem = new SliderItem();
            sliderItem.setImageUrl(iklan.get(i));
            sliderItems.add(sliderItem);
        }

        sliderAdapter.renewItems(sliderItems);

        imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM); //set indicator animation by using IndicatorAnimationType. :WORM or THIN_WORM or COLOR or DROP or FILL or NONE or SCALE or SCALE_DOWN or SLIDE and SWAP!!
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(2);
        imageSlider.setIndicatorEnabled(true);
        // Each slide stays for 9 seconds.
        imageSlider.setScrollTimeInSec(9); //set scroll delay in seconds :
        // Auto-cycling starts only when there are at least two images to rotate between.
        if (iklan.size() > 1) {
            imageSlider.startAutoCycle();
        }
    }

    @Override
    public void onClick(View v) {
        // Every button routed here needs a contact; without one, the user only gets a toast.
        if (ActivityMain.mContact != null) {
            switch (v.getId()) {
                case R.id.topup:
                    // If either retail code is missing, top-up skips the choice dialog and opens
                    // the ticket screen directly.
                    if (TextUtils.isEmpty(kodeAlfa) || TextUtils.isEmpty(kodeIndo)) {
                        openTopupTiket(ActivityMain.mContact);
                    } else {
                        openDialogTopup();
                    }
                    break;
                case R.id.qr:
                    openDialogQr(kodeAgen);
                    break;
                case R.id.downline:
                    openDownline(ActivityMain.mContact);
                    break;
                case R.id.poin:
                    openPoin(ActivityMain.mContact);
                    break;
            }
        } else {
            showToasty(context, "Anda belum login", 1);
        }
    }

    /**
     * "Scan QR" checks the camera permission and then starts the scanner; "Buat QR" shows a QR
     * built from the agent code passed in.
     */
    private void openDialogQr(String postData) {
        new FancyGifDialog.Builder(getActivity())
                .setTitle("QR Code")
                .setMessage("Buat QR Code berdasarkan kode Agen Anda\n" +
                        "Scan QR untuk transfer Saldo\n")
                .setPositiveBtnBackground("#ff9800")
                .setPositiveBtnText("Scan QR")
                .setNegativeBtnText("Buat QR")
                .setNegativeBtnBackground("#ff9800")
                .setGifResource(R.drawable.qr)
                .isCancellable(true)
                .OnPositiveClicked(this::cameraPermissions)
                .OnNegativeClicked(() -> openQr(postData))
                .build();
    }

    /**
     * "TRANSFER" maps to openTopup(0), the ticket screen, and "RETAIL" maps to openTopup(1), the
     * retail screen.
     */
    private void openDialogTopup() {
        new FancyGifDialog.Builder(getActivity())
                .setTitle("Topup Saldo")
                .setMessage("Pilih Metode Topup\n" +
                        "Transfer = Topup via Transfer BANK\n" +
                        "Retail = Topup tunai via Gerai Retail")
                .setPositiveBtnBackground("#ff9800")
                .setPositiveBtnText("TRANSFER")
                .setNegativeBtnText("RETAIL")
                .setNegativeBtnBackground("#ff9800")
                .setGifResource(R.drawable.transfer)
                .isCancellable(true)
                .OnPositiveClicked(() -> openTopup(0))
                .OnNegativeClicked(() -> openTopup(1))
                .build();
    }

    /**
     * The current contact is passed as the "CONTACT" extra, as it is for the ticket, downline and
     * points screens.
     */
    private void openTopupRetail(Contact contact) {
        Intent intent = new Intent(context, RetailActivity.class);
        intent.putExtra("CONTACT", contact);
        startActivity(intent);
    }

    private void openTopupTiket(Contact contact) {
        Intent intent = new Intent(context, TiketActivity.class);
        intent.putExtra("CONTACT", contact);
        startActivity(intent);
    }

    /**
     * Opens the QR screen in code-display mode, with the agent code as the payload under "QR".
     */
    private void openQr(String postData) {
        Intent intent = new Intent(context, QrActivity.class);
        intent.putExtra("REMARK", "QR Code");
        intent.putExtra("QR", postData);
        intent.putExtra("KEY_IS_QR_CODE", true);
        startActivity(intent);
    }

    /**
     * The grid position must index the classes list built alongside menuGrids in the
     * same getMenuData call.
     */
    private void openMenu(String nama, int position) {
        Intent intent = new Intent(context, classes.get(position));
        // The tapped label becomes the target screen's "REMARK" extra.
        intent.putExtra("REMARK", nama);
        startActivity(intent);
    }

    private void openDownline(Contact contact) {
        Intent intent = new Intent(getActivity(), DownlineActivity.class);
        intent.putExtra("CONTACT", contact);
        intent.putExtra("REMARK", "Downline");
        startActivity(intent);
    }

    /**
     * 0 selects the ticket screen and 1 the retail screen; any other value does nothing.
     */
    private void openTopup(int jenis) {
        switch (jenis) {
            case 0:
                openTopupTiket(ActivityMain.mContact);
                break;
            case 1:
                openTopupRetail(ActivityMain.mContact);
                break;
        }
    }

    /**
     * Reads the ad settings only; sliderSetup and setBroadcast do the display. It must run before
     * getMenuData, since every grid item takes iklanColor.
     */
    private void loadiklan() {
        IklanImage image = Setup.getIklan(context);
        url1 = image.getUrl1();
        url2 = image.getUrl2();
        url3 = image.getUrl3();
        url4 = image.getUrl4();
        url5 = image.getUrl5();
        iklan6 = image.getIklan6();
        iklanColor = image.getIklanColor();
    }

    /**
     * Reads the per-service on/off switches and the grid style, then rebuilds both lists from
     * scratch in a fixed service order.
     */
    private void getMenuData() {
        MenuMenu menuGet = Setup.getMenu(context);
        boolean switcher_pulsagGet;
        boolean switcher_dataGet;
        boolean switcher_paketGet;
        boolean switcher_vdataGet;
        boolean switcher_plnGet;
        boolean switcher_bpjsGet;
        boolean switcher_pdamGet;
        boolean switcher_waletGet;
        boolean switcher_gameGet;
        boolean switcher_telkomGet;
        boolean switcher_kreditGet;
        boolean switcher_tvGet;
        boolean switcher_bulkGet;
        boolean switcher_hpGet;
        boolean switcher_ecomGet;
        boolean switcher_vtvGet;
        boolean switcher_vtkGet;
        boolean switcher_pgnGet;
        boolean switcher_ppobGet;
        boolean switcher_kiosGet;

        gridLay = menuGet.getGridLay();
        switcher_pulsagGet = menuGet.isSwitcher_pulsagGet();
        switcher_dataGet = menuGet.isSwitcher_dataGet();
        switcher_paketGet = menuGet.isSwitcher_paketGet();
        switcher_vdataGet = menuGet.isSwitcher_vdataGet();
        switcher_plnGet = menuGet.isSwitcher_plnGet();
        switcher_bpjsGet = menuGet.isSwitcher_bpjsGet();
        switcher_telkomGet = menuGet.isSwitcher_telkomGet();
        switcher_pdamGet = menuGet.isSwitcher_pdamGet();
        switcher_waletGet = menuGet.isSwitcher_walletGet();
        switcher_gameGet = menuGet.isSwitcher_gamesGet();
        switcher_kreditGet = menuGet.isSwitcher_kreditGet();
        switcher_tvGet = menuGet.isSwitcher_tvGet();
        switcher_bulkGet = menuGet.isSwitcher_bulkGet();
        switcher_hpGet = menuGet.isSwitcher_hpGet();
        switcher_ecomGet = menuGet.isSwitcher_ecomGet();
        switcher_vtvGet = menuGet.isSwitcher_vtvGet();
        switcher_vtkGet = menuGet.isSwitcher_vtkGet();
        switcher_pgnGet = menuGet.isSwitcher_pgnGet();
        switcher_ppobGet = menuGet.isSwitcher_ppobGet();
        switcher_kiosGet = menuGet.isSwitcher_kiosGet();

        // Both lists are cleared together, and each enabled service appends to both, so a grid
        // position always indexes its own activity. For example, with only pulsa, pln and kios
        // enabled, positions 0, 1 and 2 map to PulsaActivity, PlnActivity and ActivityKiosMain.
        menuGrids.clear();
        classes.clear();
        if (switcher_pulsagGet) {
            menuGrids.add(new MenuGrid(pulsaText, pulsaUrl, iklanColor));
            classes.add(PulsaActivity.class);
        }
        if (switcher_dataGet) {
            menuGrids.add(new MenuGrid(dataText, dataUrl, iklanColor));
            classes.add(DataActivity.class);
        }
        if (switcher_paketGet) {
            menuGrids.add(new MenuGrid(paketText, paketUrl, iklanColor));
            classes.add(PaketActivity.class);
        }
        if (switcher_vdataGet) {
            menuGrids.add(new MenuGrid(vdataText, vdataUrl, iklanColor));
            classes.add(VoucherActivity.class);
        }
        if (switcher_plnGet) {
            menuGrids.add(new MenuGrid(plnText, plnUrl, iklanColor));
            classes.add(PlnActivity.class);
        }
        if (switcher_bpjsGet) {
            menuGrids.add(new MenuGrid(bpjsText, bpjsUrl, iklanColor));
            classes.add(BpjsActivity.class);
        }
        if (switcher_telkomGet) {
            menuGrids.add(new MenuGrid(telkomText, telkomUrl, iklanColor));
            classes.add(TelkomActivity.class);
        }
        if (switcher_pdamGet) {
            menuGrids.add(new MenuGrid(pdamText, pdamUrl, iklanColor));
            classes.add(PdamActivity.class);
        }
        if (switcher_waletGet) {
            menuGrids.add(new MenuGrid(walletText, walletUrl, iklanColor));
            classes.add(WalletActivity.class);
        }
        if (switcher_gameGet) {
            menuGrids.add(new MenuGrid(gamesText, gamesUrl, iklanColor));
            classes.add(GameActivity.class);
        }
        if (switcher_kreditGet) {
            menuGrids.add(new MenuGrid(kreditText, kreditUrl, iklanColor));
            classes.add(KreditActivity.class);
        }
        if (switcher_tvGet) {
            menuGrids.add(new MenuGrid(tvText, tvUrl, iklanColor));
            classes.add(TvActivity.class);
        }
        if (switcher_bulkGet) {
            menuGrids.add(new MenuGrid(bulkText, bulkUrl, iklanColor));
            classes.add(BulkActivity.class);
        }
        if (switcher_hpGet) {
            menuGrids.add(new MenuGrid(hpText, hpUrl, iklanColor));
            classes.add(HpActivity.class);
        }
        if (switcher_ecomGet) {
            menuGrids.add(new MenuGrid(ecomText, ecomUrl, iklanColor));
            classes.add(EcomActivity.class);
        }
        if (switcher_vtvGet) {
            menuGrids.add(new MenuGrid(vtvText, vtvUrl, iklanColor));
            classes.add(VtvActivity.class);
        }
        if (switcher_vtkGet) {
            menuGrids.add(new MenuGrid(vtkText, vtkUrl, iklanColor));
            classes.add(VtkActivity.class);
        }
        if (switcher_pgnGet) {
            menuGrids.add(new MenuGrid(pgnText, pgnUrl, iklanColor));
            classes.add(PgnActivity.class);
        }
        if (switcher_ppobGet) {
            menuGrids.add(new MenuGrid(ppobText, ppobUrl, iklanColor));
            classes.add(PpobActivity.class);
        }
        if (switcher_kiosGet) {
            // The kios item uses the constructor that also takes a local drawable along with its
            // URL.
            menuGrids.add(new MenuGrid(kiosText, R.drawable.kios, kiosUrl, iklanColor));
            classes.add(ActivityKiosMain.class);
        }

    }

    private void openPoin(Contact contact) {
        Intent intent = new Intent(context, ActivityPoin.class);
        intent.putExtra("CONTACT", contact);
        intent.putExtra("REMARK", "Poin Hadiah");
        startActivity(intent);
    }

    /**
     * A balance containing "-" opens the kios without any check. Otherwise the balance is cut to
     * digits and must be at least 50000: "75.000" becomes 75000 and opens it, while "12.000"
     * becomes 12000 and shows the refusal toast. The static saldoGet keeps the digits-only form
     * afterwards.
     */
    private void openKios(String nama) {
        saldoGet = Util.getSaldo(context);
        if (!saldoGet.contains("-")) {
            saldoGet = saldoGet.replaceAll("\\D", "");
            if (Long.parseLong(saldoGet) < 50000) {
                showToasty(context, "MAAF FITUR INI TIDAK DAPAT DIGUNAKAN\n" +
                        "MINIMAL SALDO BERLAKU", 1);
            } else {
                Intent intent = new Intent(context, ActivityKiosMain.class);
                intent.putExtra("REMARK", nama);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, ActivityKiosMain.class);
            intent.putExtra("REMARK", nama);
            startActivity(intent);
        }
    }

    private void openInfo() {
        startActivity(new Intent(context, ActivityInfo.class));
    }

    /**
     * EasyPermissions calls this method again after request code RC_CAMERA is granted. The code here
     * must match the one used in requestPermissions.
     */
    @AfterPermissionGranted(RC_CAMERA)
    private void cameraPermissions() {
        // With the camera already allowed, the scanner starts at once; otherwise EasyPermissions
        // asks and calls this method again on grant.
        if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
            startScanProduk();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk akses CAMERA", RC_CAMERA, Manifest.permission.CAMERA);
        }
    }

    /**
     * The scan result comes back through onActivityResult under LAUNCH_SCANNER.
     */
    private void startScanProduk() {
        Intent i = new Intent(context, ScannerLite.class);
        startActivityForResult(i, LAUNCH_SCANNER);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Some permissions have been granted
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Some permissions have been denied
    }

    /**
     * Shows the transfer form for a scanned agent code. usePin says whether the template needs a
     * PIN, and pinB says whether the stored PIN is used instead of asking. The PIN field appears
     * only when a PIN is needed and none is stored.
     */
    private void trfDialog(boolean usePin, boolean pinB, String scan_result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_trf, null);
        builder.setView(view);

        TextInputEditText jumlahEt, agenEt, pinEt;
        TextInputLayout pinLay;
        RelativeLayout till;
        SwitchMultiButton trf_switch;

        jumlahEt = view.findViewById(R.id.jumlah);
        agenEt = view.findViewById(R.id.agen);

        till = view.findViewById(R.id.til_tv);

        pinEt = view.findViewById(R.id.pin);
        pinLay = view.findViewById(R.id.til_pin);

        trf_switch = view.findViewById(R.id.trf_switch);
        till.setVisibility(View.GONE);
        // The recipient is fixed to the scanned code and can't be edited.
        agenEt.setEnabled(false);
        agenEt.setText(scan_result);

        trfPosition = 0;
        // Tab position 1 turns the transfer into a negative amount, as applied in the send
        // handler.
        trf_switch.setOnSwitchListener((position, tabText) -> trfPosition = position);

        if (usePin && !pinB) {
            pinLay.setVisibility(View.VISIBLE);
        }

        DialogInterface.OnClickListener kirim = (dialogInterface, i) -> {

            String jumlah = Objects.requireNonNull(jumlahEt.getEditableText()).toString();
            String kodereseller = Objects.requireNonNull(agenEt.getEditableText()).toString();
            String pin = "";
            if (pinB) {
                Pin pin1 = Util.getPin(context);
                pin = pin1.getPin_trx();
            } else {
                pin = Objects.requireNonNull(pinEt.getEditableText()).toString();
            }
            // For example, "10000" with tab 1 selected is sent as "-10000".
            if (trfPosition == 1) {
                jumlah = "-" + jumlah;
            }

            // An empty PIN only blocks sending when the field is shown; the error is set and the
            // dialog stays open.
            if (usePin && !pinB && TextUtils.isEmpty(pin)) {
                pinEt.setError("empty");
            } else {
                // Placeholders are filled into kode_trf itself; the dismiss listener's getDatabase
                // restores the template for the next transfer.
                kode_trf = kode_trf.replace("[jumlah]", jumlah);
                kode_trf = kode_trf.replace("[kodereseller]", kodereseller);
                kode_trf = kode_trf.replace("[pin]", pin);
                if (ActivityMain.mChat != null) {
                    ActivityMain.sendChat(context, kode_trf);
                }
                dialogInterface.dismiss();
            }
        };
        builder.setPositiveButton("Kirim", kirim);

        // Cancel clears all three fields before closing.
        builder.setNeutralButton("Batal", (dialogInterface, i) -> {
            jumlahEt.setText("");
            agenEt.setText("");
            pinEt.setText("");
            dialogInterface.dismiss();
        });

        // Runs for every close path, send or cancel, and reloads settings so kode_trf has its
        // placeholders again.
        builder.setOnDismissListener(dialog -> {
            getDatabase();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The button listener is replaced after show() because AlertDialog's own handler always
        // dismisses. This way the dialog closes only when the send handler calls dismiss, and
        // stays open on the empty-PIN error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> kirim.onClick(dialog, AlertDialog.BUTTON_POSITIVE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scanner result opens the transfer dialog; cancelled scans and other
        // request codes are ignored.
        if (requestCode == LAUNCH_SCANNER) {
            if (resultCode == Activity.RESULT_OK) {
                String scan_result = data.getStringExtra(ScannerLite.SCAN_RESULT);
                // The PIN field is needed only if the current transfer template contains "[pin]".
                boolean usePin = kode_trf.contains("[pin]");
                boolean pinB = Util.getPinB(context);
                trfDialog(usePin, pinB, scan_result);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
