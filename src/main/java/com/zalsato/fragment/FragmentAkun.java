/*
 * Runs the account screen. It shows the user's name, the transaction PIN masked with asterisks,
 * the shop name, address and advert text with their size and alignment, the referral and
 * commission cards, and the receipt logo. Dialogs save edits through Util or PreferencesSettings
 * and then redraw the views they touch. PIN changes and commission exchanges fill placeholders in
 * command templates from Setup and send the result as chat text through ActivityMain.sendChat.
 * onViewCreated must call getData before initView, because initView hides buttons based on those
 * templates. The photo chooser depends on the result, permission and saved-state callbacks at the
 * end.
 */
package com.zalsato.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aminography.choosephotohelper.ChoosePhotoHelper;
import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.activity.QrActivity;
import com.zalsato.adapter.GlideApp;
import com.zalsato.base.BaseFragment;
import com.zalsato.model.TukarKomisi;
import com.zalsato.utils.DataToko;
import com.zalsato.utils.Pin;
import com.zalsato.utils.PreferencesSettings;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;

import lib.kingja.switchbutton.SwitchMultiButton;

public class FragmentAkun extends BaseFragment implements View.OnClickListener {
    TextView nama, email, nama_toko, alamat, pin_tv, pin_trx, ubah_toko, ganti_pin, iklan, format_iklan;
    ImageView struk_logo;
    TextView ubah_logo;
    Context context;
    View view;
    RelativeLayout cv_referral, cv_komisi;
    TextView qr_referral, fc_referral, fc_komisi;
    String referral;
    String logoUrl;
    ChoosePhotoHelper choosePhotoHelper;
    ProgressBar pb;
    private final String TAG = getClass().getSimpleName();
    /**
     * Command template for exchanging the whole commission. kodeTukar2 holds the template for a
     * partial exchange. An empty value turns that option off, and when both are empty the exchange
     * button is hidden.
     */
    private String kodeTukar = "";
    private String kodeTukar2 = "";
    TextView tukar_komisi;
    /**
     * PIN-change command template with [pinlama] and [pinbaru] placeholders. When it is empty the
     * change-PIN button is hidden.
     */
    String formatPin = "";
    /**
     * Read once, when choosePhotoHelper is built. showImage sets it first because it runs earlier
     * in onViewCreated. Later changes do not rebuild the helper.
     */
    boolean showRemove = false;

    public FragmentAkun() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated root in the field because initView and the other setup methods look
        // up child views through it, not through the onViewCreated parameter.
        return view = inflater.inflate(R.layout.fragment_akun, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // Must run before initView, which decides from formatPin, kodeTukar and kodeTukar2 which
        // buttons stay visible.
        getData();
        initView();
        // Has to be set before showImage runs below, where it is the fallback logo source.
        logoUrl = Setup.getLogo(context).getLogoUrl();

        // Commission updates from the shared saldo model redraw the name, referral and commission
        // views. The emitted data itself is ignored, and setTextData re-reads everything from
        // Util. Registering with the view lifecycle owner stops updates once the view is
        // destroyed.
        ActivityMain.getSaldoModel().getKomisiData().observe(getViewLifecycleOwner(), data -> {
            setTextData();
        });

        setData();
        // Fills the views right away instead of waiting for the observer.
        setTextData();
        showDataToko();
        showImage();

        // asFilePath makes the chooser return a file path. withState restores chooser state saved
        // by onSaveInstanceState when the fragment is recreated.
        choosePhotoHelper = ChoosePhotoHelper.with(this)
                .asFilePath()
                .withState(savedInstanceState)
                .alwaysShowRemoveOption(showRemove)
                .build(path -> {
                    // Saving the picked path before showImage makes the local logo win over
                    // logoUrl from now on.
                    PreferencesSettings.saveLogoStruk(context, path);
                    showImage();
                });


        view.findViewById(R.id.menu).setOnClickListener(v -> ActivityMain.togelDrawer());
    }



    /**
     * Picks the logo source in order: the locally saved receipt logo first, then the setup
     * logoUrl. If both are empty, struk_logo keeps whatever it already shows.
     */
    private void showImage() {
        String logoStruk = PreferencesSettings.getLogoStruk(context);
        if(!TextUtils.isEmpty(logoStruk))
            GlideApp.with(struk_logo).load(logoStruk).into(struk_logo);
        else if (!TextUtils.isEmpty(logoUrl))
            GlideApp.with(struk_logo).load(logoUrl).into(struk_logo);

        showRemove = PreferencesSettings.getLogoToko(context);

    }


    /**
     * Reloads the templates from Setup. It is also called when the PIN and exchange dialogs close,
     * which restores any template whose placeholders were already replaced.
     */
    private void getData() {
        TukarKomisi komisi = Setup.getKomisi(requireContext());
        kodeTukar = komisi.getKodeTukar();
        kodeTukar2 = komisi.getKodeTukar2();
        formatPin = Setup.getFormatTrx(context).getPin_format();
    }

    private void showDataToko() {
        DataToko dataToko = Util.getDataToko(context);
        // Each shop field is written only when its Util flag is true. Otherwise the view keeps its
        // previous text.
        if (Util.getNamaToko(context))
            nama_toko.setText(dataToko.getNama_toko().replaceAll("\\n", "\n"));


        if (Util.getAlamatToko(context))
            alamat.setText(dataToko.getAlamat().replaceAll("\\n", "\n"));

        if (Util.getIklanToko(context)) {
            // Stored size tab 0 gives 11sp. Any other value, for example tab 1, gives 14sp.
            if (Util.getIklanSize(context) == 0)
                iklan.setTextSize(11);
            else
                iklan.setTextSize(14);

            int iklanPos = Util.getIklanPos(context);
            // Tabs 0, 1 and 2 map to start, center and end. Any other stored value leaves the
            // gravity unchanged.
            switch (iklanPos) {
                case 0:
                    iklan.setGravity(Gravity.START);
                    break;
                case 1:
                    iklan.setGravity(Gravity.CENTER);
                    break;
                case 2:
                    iklan.setGravity(Gravity.END);
                    break;
            }

            iklan.setText(dataToko.getIklan_toko().replaceAll("\\n", "\n"));
        }

        // Depends only on whether the advert text is empty, not on the getIklanToko flag.
        if (TextUtils.isEmpty(dataToko.getIklan_toko()))
            format_iklan.setVisibility(View.GONE);
        else
            format_iklan.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the login user name in the email view when that flag is set. The PIN appears as one
     * asterisk per character, so "1234" becomes "****". With no PIN flag set, the view shows the
     * belum_diisi string.
     */
    private void setData() {
        if (Util.getLoginName(context)) {
            String userName = Util.getLoginUser(context).getUserName();
            email.setText(userName);
        }

        if (Util.getPinB(context)) {
            Pin pin = Util.getPin(context);
            StringBuilder builder = new StringBuilder();
            int length = pin.getPin_trx().length();
            for (int i = 0; i < length; i++)
                builder.append("*");
            pin_tv.setText(builder.toString());
        } else pin_tv.setText(R.string.belum_diisi);

    }

    private void initView() {
        nama = view.findViewById(R.id.nama);
        email = view.findViewById(R.id.email);
        nama_toko = view.findViewById(R.id.nama_toko);
        alamat = view.findViewById(R.id.alamat);
        iklan = view.findViewById(R.id.iklan);
        ubah_toko = view.findViewById(R.id.ubah_toko);
        pin_trx = view.findViewById(R.id.pin_trx);
        pin_tv = view.findViewById(R.id.pin_tv);
        ganti_pin = view.findViewById(R.id.ganti_pin);

        // With no PIN-change template there is nothing to send, so the button is removed.
        if(TextUtils.isEmpty(formatPin)) {
            ganti_pin.setVisibility(View.GONE);
        }
        pin_trx.setOnClickListener(this);
        ubah_toko.setOnClickListener(this);
        ganti_pin.setOnClickListener(this);


        cv_referral = view.findViewById(R.id.cv_referral);
        cv_komisi = view.findViewById(R.id.cv_komisi);
        fc_referral = view.findViewById(R.id.fc_referral);
        fc_komisi = view.findViewById(R.id.fc_komisi);

        tukar_komisi = view.findViewById(R.id.tukar_komisi);
        // If a partial-exchange template exists, the user picks whole or partial. Otherwise the
        // whole-exchange dialog opens directly with kodeTukar.
        tukar_komisi.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(kodeTukar2)) {
                openDialogKomisi();

            } else {
                dialogTukar(kodeTukar, true);

            }

        });

        if(TextUtils.isEmpty(kodeTukar) && TextUtils.isEmpty(kodeTukar2)) {
            tukar_komisi.setVisibility(View.GONE);
        }


        qr_referral = view.findViewById(R.id.qr_referral);
        // referral is read when the button is tapped, so the value last set by setTextData is
        // used.
        qr_referral.setOnClickListener(v -> openDialogQr(referral));

        format_iklan = view.findViewById(R.id.format_iklan);
        format_iklan.setOnClickListener(this);

        ubah_logo = view.findViewById(R.id.ubah_logo);
        struk_logo = view.findViewById(R.id.struk_logo);
        pb = view.findViewById(R.id.pb);
        ubah_logo.setOnClickListener(this);


    }

    /**
     * Re-reads name, referral and commission on every call. Each card is shown only for a
     * non-empty value. The label is set first and the value appended, so commission "5000" reads
     * "KOMISI/BONUS ANDA : Rp. 5000".
     */
    private void setTextData() {
        nama.setText(Util.getNama(context));
        referral = Util.getReferral(context);
        String komisi = Util.getKomisi(context);

        if (!TextUtils.isEmpty(referral)) {
            cv_referral.setVisibility(View.VISIBLE);
            fc_referral.setText("KODE/ID REFERRAL ANDA : ");
            fc_referral.append(referral);
        } else cv_referral.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(komisi)) {
            cv_komisi.setVisibility(View.VISIBLE);
            fc_komisi.setText("KOMISI/BONUS ANDA : Rp. ");
            fc_komisi.append(komisi);
        } else cv_komisi.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        // The ubah_logo chooser reports back through onActivityResult and
        // onRequestPermissionsResult below, not through this method.
        switch (view.getId()) {
            case R.id.ganti_pin:
                ubahpinDialog(view);
                break;
            case R.id.pin_trx:
                pinDialog();
                break;
            case R.id.ubah_toko:
                ubahTokoDialog();
                break;
            case R.id.ubah_logo:
                choosePhotoHelper.showChooser();
                break;
            case R.id.format_iklan:
                formatDialog();
                break;

        }
    }

    /**
     * Preselects the saved size and position tabs. SIMPAN saves both tabs and redraws the shop
     * section. BATAL only closes the dialog.
     */
    private void formatDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_format_iklan, null);

        final SwitchMultiButton iklan_size = dialogView.findViewById(R.id.iklan_size);
        final SwitchMultiButton iklan_pos = dialogView.findViewById(R.id.iklan_pos);
        // Tab indices are stored as they are, and showDataToko interprets them as sizes and
        // positions.
        iklan_size.setSelectedTab(Util.getIklanSize(context));
        iklan_pos.setSelectedTab(Util.getIklanPos(context));

        dialog.setView(dialogView);
        dialog.setPositiveButton("SIMPAN", (di, which) -> {
            int sizePos = iklan_size.getSelectedTab();
            int posPos = iklan_pos.getSelectedTab();
            Util.saveIklanSize(context, sizePos);
            Util.saveIklanPos(context, posPos);
            showDataToko();
            di.dismiss();
        });

        dialog.setNeutralButton("BATAL", (di, which) -> {
            di.dismiss();
        });
        dialog.create().show();
    }

    /**
     * Checks in this order: old PIN empty, new PIN empty, confirmation empty, new equals old,
     * confirmation mismatch. The first failure puts an error on that field and keeps the dialog
     * open.
     */
    private void ubahpinDialog(View view) {

        // Takes the context from the tapped view rather than from the fragment field.
        AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());

        final AlertDialog alertDialog = dialog.create();
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_changepin, null);

        final TextInputEditText pinlama = dialogView.findViewById(R.id.pin_lama);
        final TextInputEditText pinbr = dialogView.findViewById(R.id.pin_baru);
        final TextInputEditText pinbr2 = dialogView.findViewById(R.id.pin_baru2);
        final MaterialButton simpan = dialogView.findViewById(R.id.simpan);
        final MaterialButton close = dialogView.findViewById(R.id.close);

        alertDialog.setView(dialogView);
        alertDialog.show();
        simpan.setOnClickListener(v -> {
            String pinLama = pinlama.getEditableText().toString();
            String pin = pinbr.getEditableText().toString();
            String pin2 = pinbr2.getEditableText().toString();

            if (TextUtils.isEmpty(pinLama)) {
                pinlama.setError("Empty");
            } else if (TextUtils.isEmpty(pin)) {
                pinbr.setError("Empty");
            } else if (TextUtils.isEmpty(pin2)) {
                pinbr2.setError("Empty");
            } else if (pinLama.equals(pin)) {
                pinbr.setError("PIN Sama dgn yg Lama");

            } else if (!pin.equals(pin2)) {
                pinbr2.setError("PIN Tidak sama");
            } else {
                // The substituted text is written back into formatPin, so its placeholders are
                // gone. With old "1111" and new "2222", "[pinlama]" becomes "1111" and "[pinbaru]"
                // becomes "2222". The dismiss listener reloads the template afterwards.
                formatPin = formatPin.replace("[pinlama]", pinlama.getEditableText().toString());
                formatPin = formatPin.replace("[pinbaru]", pinbr.getEditableText().toString());
                sendChat(formatPin);
                alertDialog.dismiss();
            }


        });

        close.setOnClickListener(v -> alertDialog.dismiss());

        // Runs on both close and successful send, so formatPin is restored from Setup either way.
        alertDialog.setOnDismissListener(di -> refreshDialog());
    }

    private void refreshDialog() {
        getData();
    }


    /**
     * Edits the PIN stored on the device and prefills the current one when the PIN flag is set.
     * KIRIM saves whatever was typed. pin_tv is re-masked only if Util.getPinB reports true after
     * saving; otherwise its text stays as it was.
     */
    private void pinDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_pin, null);

        final TextInputEditText pin = dialogView.findViewById(R.id.pin);
        final MaterialButton kirim = dialogView.findViewById(R.id.kirim);
        final MaterialButton batal = dialogView.findViewById(R.id.batal);

        Pin pin1 = Util.getPin(context);
        if (Util.getPinB(context)) pin.setText(pin1.getPin_trx());

        kirim.setOnClickListener(v -> {
            pin1.setPin_trx(pin.getText().toString());
            Util.savePin(context, pin1);
            if (Util.getPinB(context)) {
                StringBuilder builder = new StringBuilder();
                int length = pin1.getPin_trx().length();
                for (int i = 0; i < length; i++)
                    builder.append("*");
                pin_tv.setText(builder.toString());
            }
            alertDialog.dismiss();
        });

        batal.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Prefills each field only when its flag is set. KIRIM writes all three fields into the loaded
     * DataToko, so an empty field is saved as an empty string, then saves it and redraws the shop
     * section.
     */
    private void ubahTokoDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_toko, null);

        final TextInputEditText toko = dialogView.findViewById(R.id.toko_et);
        final TextInputEditText alamat = dialogView.findViewById(R.id.alm_toko);
        final TextInputEditText iklan = dialogView.findViewById(R.id.iklan_toko);
        final MaterialButton kirim = dialogView.findViewById(R.id.kirim);
        final MaterialButton batal = dialogView.findViewById(R.id.batal);

        DataToko dataToko = Util.getDataToko(context);
        if (Util.getNamaToko(context))
            toko.setText(dataToko.getNama_toko().replaceAll("\\n", "\n"));

        if (Util.getAlamatToko(context)) alamat.setText(dataToko.getAlamat().replaceAll("\\n", "\n"));
        if (Util.getIklanToko(context)) iklan.setText(dataToko.getIklan_toko().replaceAll("\\n", "\n"));

        kirim.setOnClickListener(v -> {
            String toko1 = toko.getText().toString().replaceAll("\\n", "\n");
            String alamat1 = alamat.getText().toString().replaceAll("\\n", "\n");
            String iklan1 = iklan.getText().toString().replaceAll("\\n", "\n");
            dataToko.setNama_toko(toko1);
            dataToko.setAlamat(alamat1);
            dataToko.setIklan_toko(iklan1);
            Util.saveDataToko(context, dataToko);
            showDataToko();
            alertDialog.dismiss();
        });

        batal.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * "Tukar Seluruh" runs a whole exchange with kodeTukar. "Tukar Sebagian" runs a partial
     * exchange with kodeTukar2, which shows the amount field.
     */
    private void openDialogKomisi() {
        new FancyGifDialog.Builder(getActivity())
                .setTitle("Tukar Komisi/Bonus")
                .setMessage("Tukar Komisi/Bonus anda menjadi Saldo")
                .setPositiveBtnBackground("#ff9800")
                .setPositiveBtnText("Tukar Seluruh")
                .setNegativeBtnText("Tukar Sebagian")
                .setNegativeBtnBackground("#ff9800")
                .setGifResource(R.drawable.bonus)
                .isCancellable(true)
                .OnPositiveClicked(() -> dialogTukar(kodeTukar, true))
                .OnNegativeClicked(() -> dialogTukar(kodeTukar2, false))
                .build();
    }

    private void dialogTukar(String kode, boolean isSeluruh) {
        // A one-element array lets the click lambda replace the template, since a captured local
        // must be effectively final.
        String[] kodeHolder = {kode};
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_komisi, null);

        final TextInputEditText jumlah = dialogView.findViewById(R.id.jumlah);
        final TextInputEditText pin = dialogView.findViewById(R.id.pin);
        final MaterialButton kirim = dialogView.findViewById(R.id.kirim);
        final MaterialButton batal = dialogView.findViewById(R.id.batal);
        final TextInputLayout til_jumlah = dialogView.findViewById(R.id.til_jumlah);

        // For a whole exchange the amount field is hidden, so jml is empty and "[jumlah]" is
        // replaced with nothing.
        if (isSeluruh) {
            til_jumlah.setVisibility(View.GONE);
        }

        kirim.setOnClickListener(v -> {
            String pin1 = pin.getText().toString();
            String jml = jumlah.getText().toString();
            // Only the PIN is required; the amount is not checked. For a partial exchange of 10000
            // with PIN 1234, "[jumlah]" becomes "10000" and "[pin]" becomes "1234" before sending.
            if (!TextUtils.isEmpty(pin1)) {
                kodeHolder[0] = kodeHolder[0].replace("[jumlah]", jml);
                kodeHolder[0] = kodeHolder[0].replace("[pin]", pin1);
                sendChat(kodeHolder[0]);
                alertDialog.dismiss();

            } else pin.setError("Empty");
        });

        batal.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.setView(dialogView);
        alertDialog.show();

        // Re-reads the templates from Setup whenever the dialog closes, whether it was sent or
        // cancelled.
        alertDialog.setOnDismissListener(di -> getData());
    }

    /**
     * QrActivity receives the title as REMARK, the text to encode as QR, and KEY_IS_QR_CODE to
     * choose a QR code (true) or a barcode (false).
     */
    private void openQr(String remark, String qr, boolean isQrCode) {
        Intent intent = new Intent(context, QrActivity.class);
        intent.putExtra("REMARK", remark);
        intent.putExtra("QR", qr);
        intent.putExtra("KEY_IS_QR_CODE", isQrCode);
        startActivity(intent);
    }

    /**
     * kode is the referral value captured when the QR button was tapped.
     */
    private void openDialogQr(String kode) {
        new FancyGifDialog.Builder(getActivity())
                .setTitle("Buat QR Code")
                .setMessage("Buat QR Code berdasarkan kode Agen Anda")
                .setPositiveBtnBackground("#ff9800")
                .setPositiveBtnText("QR Code")
                .setNegativeBtnText("Barcode")
                .setNegativeBtnBackground("#ff9800")
                .setGifResource(R.drawable.qr)
                .isCancellable(true)
                .OnPositiveClicked(() -> {
                    openQr("QR Code", kode, true);
                })
                .OnNegativeClicked(() -> {
                    openQr("BarCode", kode, false);
                })
                .build();

    }

    private void sendChat(String text) {
        ActivityMain.sendChat(context, text);
    }

    /**
     * Forwards results so the chooser can receive the picked photo. choosePhotoHelper is built in
     * onViewCreated, and these three callbacks use it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        choosePhotoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The chooser needs permission results to carry on after asking for access.
        choosePhotoHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves chooser state so withState can restore it after recreation.
        choosePhotoHelper.onSaveInstanceState(outState);
    }
}
