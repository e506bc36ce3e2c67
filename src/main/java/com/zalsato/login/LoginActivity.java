/*
 * Drives the login screen. On a cold start it shows a splash, copies several Firestore documents
 * from the "setup" collection into local storage through Setup, and builds the form and forwards
 * to ActivityMain once the "server2" document is saved. When the intent carries splash=true, it
 * builds the form directly. Host, namaServer and resource come from XmppSetup as comma-separated
 * lists matched by position, so one spinner index picks one domain and one host. domainSp ties
 * these together: it stays -1 until a domain is chosen, simpanLoginData persists it, and initSmack
 * reads it to configure the static XMPPClient before login or registration.
 */
package com.zalsato.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.model.IklanImage;
import com.zalsato.model.MenuIcon;
import com.zalsato.model.MenuMenu;
import com.zalsato.model.XmppSetup;
import com.zalsato.utils.LoginData;
import com.zalsato.utils.LoginUser;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talvorio.xmppsdk.xmpp.XMPPClient;
import com.rbddevs.splashy.Splashy;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LoginActivity extends BaseActivity {

    /**
     * Working state shared by the listeners. host and domain are set together from the same
     * position of the XmppSetup lists. res holds the shortened instance-id token. formatParallel
     * and formatDaftar decide whether the daftar_email and daftar_baru links are shown.
     */
    String host, domain, password, username, namaServer, res, formatParallel, formatDaftar;
    PowerSpinnerView sp_domain;
    private TextInputEditText mJidView;
    private TextInputEditText mPasswordView;
    TextView mJidSignUpButton, daftar_email, daftar_baru, gagal;
    LinearLayout daftar;
    MaterialCheckBox simpan_email;
    FirebaseInstanceId id;
    FirebaseFirestore db;
    Splashy splashy;
    /**
     * Set to true only on the splash path and reset to false by a manual login; openMainActivity
     * passes it on as the "splash" extra.
     */
    boolean splash = false;

    /**
     * Index into the comma-separated host and namaServer lists. -1 means no domain chosen yet, and
     * attemptLogin and attemptLogup both refuse to continue while it is -1.
     */
    int domainSp = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by getXmppSetup once the server setup is stored. It builds the form from the fresh
     * setup and then goes straight on to ActivityMain through hideSplashy.
     */
    private final Runnable initTask = new Runnable() {
        @Override
        public void run() {
            initView();
            setInit();
            hideSplashy();
            // Drops any further pending posts of this same runnable, so a second delayed post
            // cannot run the setup and navigation twice.
            handler.removeCallbacks(initTask);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        db = FirebaseFirestore.getInstance();
        id = FirebaseInstanceId.getInstance();
        // The instance-id token has its colons stripped and is cut to its first 18 characters
        // before Util.saveResource stores it. For example, "ab:cd..." becomes "abcd..." and is
        // then truncated to 18 chars.
        id.getInstanceId().addOnSuccessListener(LoginActivity.this, instanceIdResult -> {
            res = instanceIdResult.getToken();
            res = res.replaceAll(":", "");
            res = res.substring(0,18);
            Util.saveResource(this,res);
        });
        // A failure reaches showError as the exception's toString, so its text is matched against
        // the known substrings there.
        id.getInstanceId().addOnFailureListener(e -> showError(""+e));
        splashy = new Splashy(this);

        // An absent "splash" extra counts as false, so a plain launch takes the splash-and-fetch
        // path. The form is then built later, by getXmppSetup's callback, not here.
        if(!getIntent().getBooleanExtra("splash",false)){
            splash = true;
            showSplashy();
            // The five fetches run independently. Only getXmppSetup's completion moves the screen
            // on, so the others may still be in flight when ActivityMain opens.
            getIklan();
            getMenu();
            getMenuIcon();
            getMenuNama();
            getXmppSetup();
        }else {
            initView();
            setInit();
        }
    }

    /**
     * If there are no extras or no "error" extra, requireNonNull throws, and the catch swallows
     * it. klikListener runs in every case, so the listeners are always wired.
     */
    private void setInit() {
        try {
            String error = (String) Objects.requireNonNull(this.getIntent().getExtras()).get("error");
            if (!TextUtils.isEmpty(Objects.requireNonNull(error))) {
                showError(error);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        klikListener();
    }

    private void getVer() {
        try {
            PackageInfo pInfo= getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersion = pInfo.versionName;
            int currentBuild = pInfo.versionCode;
            String ver = "Versi : "+currentVersion +"\n"+ "Build : "+ currentBuild;
            Toast.makeText(this,ver, Toast.LENGTH_LONG).show();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The 15000 ms duration only bounds the splash display. Navigation off this screen is driven
     * by getXmppSetup, not by the splash ending.
     */
    private void showSplashy() {
        splashy.setLogo(R.drawable.ic_launcher);
        splashy.setTitle(R.string.splashy_tittle);
        splashy.setTitleColor(R.color.white);
        splashy.setSubTitle(R.string.loading_database);
        splashy.setSubTitleColor(R.color.white);
        splashy.setLogoWHinDp(120,120);
        splashy.setProgressColor(R.color.colorAccent);
        splashy.setBackgroundResource(R.drawable.background_bk);
        splashy.setFullScreen(true);
        splashy.setDuration(15000);
        splashy.show();
        getVer();
    }

    /**
     * Despite the name, this does not dismiss the splash. It only opens ActivityMain when a
     * Splashy instance exists, which onCreate always creates.
     */
    private void hideSplashy() {
        if(splashy != null){
            openMainActivity();
        }
    }

    private void initView() {
        sp_domain = findViewById(R.id.sp_domain);
        mJidView = findViewById(R.id.jid);
        mPasswordView = findViewById(R.id.passlogin);
        daftar = findViewById(R.id.daftar);
        daftar_email = findViewById(R.id.daftar_email);
        daftar_baru = findViewById(R.id.daftar_baru);
        simpan_email = findViewById(R.id.simpan_email);
        gagal = findViewById(R.id.gagal);
        // gagal starts hidden. Only a selected domain containing "gmail.com" makes it visible
        // again.
        gagal.setVisibility(View.GONE);
    }

    /**
     * Fills the form from saved state and wires every listener. It must run after initView,
     * because it dereferences the views that initView looks up.
     */
    private void klikListener(){
        LoginUser loginUser = Util.getLoginUser(this);
        LoginData loginData = Util.getLoginForm(this);
        boolean sEmail = Util.getLoginName(this);
        // A saved username is shown locked, with simpan_email ticked. Unticking the box is the
        // only path here that unlocks the field again.
        if(sEmail){
            username = loginUser.getUserName();
            mJidView.setText(username);
            mJidView.setEnabled(false);
            simpan_email.setChecked(true);
        }
        boolean sPass = Util.getLoginPass(this);
        if(sPass){
            password = loginUser.getPassword();
            mPasswordView.setText(password);
            mPasswordView.setEnabled(false);
            mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        boolean sDomain = Util.getLoginDomain(this);
        // Restores the saved spinner position. Without it, domainSp stays -1 on a multi-domain
        // setup until the user picks one.
        if(sDomain){
            domainSp = loginData.getDomainSp();
        }
        XmppSetup xmppSetup = Setup.getXmppSetup(this);
        namaServer = xmppSetup.getNamaServer();
        formatParallel = xmppSetup.getParallel();
        formatDaftar = xmppSetup.getRegis();

        // Each link is hidden when its XmppSetup string is empty, and the daftar container is
        // hidden only when both strings are empty.
        if(formatParallel.isEmpty()){
            daftar_email.setVisibility(View.GONE);
        }else {
            daftar_email.setVisibility(View.VISIBLE);
        }

        if(formatDaftar.isEmpty()){
            daftar_baru.setVisibility(View.GONE);
        }else {
            daftar_baru.setVisibility(View.VISIBLE);
        }

        if(formatDaftar.isEmpty() && formatParallel.isEmpty()){
            daftar.setVisibility(View.GONE);
        }else {
            daftar.setVisibility(View.VISIBLE);
        }

        TextView mEmailSignInButton = findViewById(R.id.sign_in_button);
        mEmailSignInButton.setOnClickListener(view -> attemptLogin());

        mJidSignUpButton = findViewById(R.id.sign_up_button);
        mJidSignUpButton.setOnClickListener(view -> attemptLogup());

        gagal.setOnClickListener(v -> showAlert());
        try {
            // The three comma lists must line up by position: index i of host, namaServer and
            // resource describe the same server. Only resource supplies the spinner labels.
            String[] host_arr = xmppSetup.getHost().split(",");
            String[] domain_arr = xmppSetup.getNamaServer().split(",");
            String[] res_arr = xmppSetup.getResource().split(",");
            // With several domains, the user must pick one from the spinner. With a single domain,
            // the choice is made and persisted immediately, and domainSp becomes 0.
            if(domain_arr.length > 1){
                sp_domain.setVisibility(View.VISIBLE);
            }else {
                domain = domain_arr[0].split("@")[1];
                host = host_arr[0];
                domainSp = 0;
                simpanLoginData();
                // A domain containing "biss" enables the sign-up button. A domain containing
                // "gmail.com" shows gagal, which opens showAlert. The spinner listener below
                // repeats both checks.
                if (domain.contains("biss")) {
                    mJidSignUpButton.setVisibility(View.VISIBLE);
                } else {
                    mJidSignUpButton.setVisibility(View.GONE);
                }

                if (domain.contains("gmail.com")) {
                    gagal.setVisibility(View.VISIBLE);
                } else {
                    gagal.setVisibility(View.GONE);
                }
            }
            List<IconSpinnerItem> list = new ArrayList<>();
            for (String s : res_arr) {
                list.add(new IconSpinnerItem(s, null));
            }
            PowerSpinnerView spinner = sp_domain;
            spinner.setSpinnerAdapter(new IconSpinnerAdapter(spinner));
            spinner.setItems(list);
            spinner.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, i, iconSpinnerItem) -> {
                domainSp = i;
                domain = domain_arr[i].split("@")[1];
                host = host_arr[i];
                simpanLoginData();
                if (domain.contains("biss")) {
                    mJidSignUpButton.setVisibility(View.VISIBLE);
                } else {
                    mJidSignUpButton.setVisibility(View.GONE);
                }

                if (domain.contains("gmail.com")) {
                    gagal.setVisibility(View.VISIBLE);
                } else {
                    gagal.setVisibility(View.GONE);
                }
            });

            // Reselects a restored index only while it is still inside the current domain list, so
            // a shorter list fetched later does not make it select past the end.
            int selectedIndex = domainSp;
            if(selectedIndex > -1) {
                if (domain_arr.length > selectedIndex) {
                    spinner.selectItemByIndex(selectedIndex);
                }
            }
            // In the single-domain case, the only entry is selected and domain is recomputed from
            // domainSp, which the branch above set to 0.
            if(domain_arr.length == 1){
                spinner.selectItemByIndex(0);
                domain = domain_arr[domainSp].split("@")[1];
            }
            // Ticking the box saves and locks the current username and password. Unticking clears
            // the saved user, unlocks both fields, shows the password field as plain text and
            // empties it.
            simpan_email.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked) {
                    simpanLogin();
                }else {
                    Util.cleanLoginUser(this);
                    mJidView.setEnabled(true);
                    mPasswordView.setEnabled(true);
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordView.setText("", TextView.BufferType.EDITABLE);
                }
            });
        }catch (Exception e){
            e.getStackTrace();
        }
    }

    /**
     * Re-derives domain and host from the latest stored setup at domainSp and hands them to
     * initLogin. With domainSp at -1, the array index throws, the catch swallows it, and nothing
     * is configured.
     */
    private void initSmack(){
        XmppSetup xmppSetup = Setup.getXmppSetup(this);
        try {
            String[] host_arr = xmppSetup.getHost().split(",");
            String[] domain_arr = xmppSetup.getNamaServer().split(",");
            domain = domain_arr[domainSp].split("@")[1];
            host = host_arr[domainSp];
            initLogin(domain,host);
        }catch (Exception e){
            e.getStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnects the shared XMPPClient singleton when this screen is destroyed. Any exception
        // from the client is swallowed so that super.onDestroy still runs.
        try {
            XMPPClient client = XMPPClient.getInstance();
            client.disconnect();
        }catch (Exception e){
            e.getStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Applies connection settings to XMPPClient through static setters before init. The auto flag
     * comes from the "connect" preference, which defaults to true when it has never been set.
     */
    private void initLogin(String domain, String host){
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            boolean pref = sp.getBoolean("connect",true);
            XMPPClient.setDomain(domain);
            XMPPClient.setHost(host);
            // 5222 is the standard XMPP client port.
            XMPPClient.setPort(5222);
            XMPPClient.setAuto(pref);
            XMPPClient.init(this);
        }catch (Exception e){
            e.getStackTrace();
        }
    }

    /** Asks the user to allow less secure app access on their Google account. */
    private void showAlert(){
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Peringatan")
                .setMessage("Untuk menggunakan aplikasi ini,\n anda harus mengijinkan aplikasi \n untuk login menggunakan akun email anda\n")
                .setPositiveButton("Lanjut", (dialog, which) -> {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://myaccount.google.com/lesssecureapps"));
                    startActivity(i);
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Saves exactly what is currently typed, empty strings included, then locks both fields and
     * masks the password.
     */
    private void simpanLogin(){
        String mUsername = mJidView.getText().toString();
        String mPassword = mPasswordView.getText().toString();

        LoginUser loginUser = new LoginUser();
        loginUser.setUserName(mUsername);
        loginUser.setPassword(mPassword);
        Util.saveLoginUser(this, loginUser);
        mJidView.setEnabled(false);
        mPasswordView.setEnabled(false);
        mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Persists domain, host and domainSp together, so a later launch can restore the spinner
     * position through Util.getLoginForm.
     */
    private void simpanLoginData(){
        LoginData loginData = new LoginData();
        loginData.setDomain(domain);
        loginData.setHost(host);
        loginData.setDomainSp(domainSp);
        Util.saveLoginDomain(this, loginData);
        Log.d("DEBUG",domain+"/"+host+"/"+domainSp);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void attemptLogin() {
        // initSmack runs before the domainSp check. With no domain chosen, it configures nothing,
        // and the else branch below shows the toast.
        initSmack();
        if (domainSp > -1) {
            String mUsername = mJidView.getEditableText().toString();
            String mPassword;
            if(mUsername.equals("demo.zalsato")){
                mPassword = "YOUR_DEMO_PASSWORD";
            }else {
                mPassword = mPasswordView.getEditableText().toString();
            }
            boolean cancel = false;
            View focusView = null;
            mJidView.setError(null);
            mPasswordView.setError(null);

            // Only a non-empty password is length-checked. An empty password passes through, and
            // the username is not checked at all.
            if (!TextUtils.isEmpty(mPassword) && !isPasswordValid(mPassword)) {
                mPasswordView.setError(getString(R.string.error_invalid_password));
                focusView = mPasswordView;
                cancel = true;
            }

            if (cancel) {
                Objects.requireNonNull(focusView).requestFocus();
            } else {
                // A successful check saves the credentials and opens ActivityMain with
                // splash=false. No connection is attempted on this screen.
                LoginUser loginUser = new LoginUser();
                loginUser.setUserName(mUsername);
                loginUser.setPassword(mPassword);
                Util.saveLoginUser(this, loginUser);
                splash = false;
                openMainActivity();
            }
        }else {
            showToasty("Pilih Domain Dahulu",1);
        }
    }

    /**
     * Saves the chosen domain before opening the dialog, so the stored domain matches the one
     * initSmack will use for registration.
     */
    private void attemptLogup() {
        if (domainSp > -1) {
            simpanLoginData();
            openDialogPass();
        }else {
            showToasty("Pilih Domain Dahulu",1);
        }
    }

    private void openDialogPass(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_pass, null);
        TextInputEditText edittext = dialogLayout.findViewById(R.id.user_id);
        TextInputEditText edittext1 = dialogLayout.findViewById(R.id.pass);
        TextInputEditText edittext2 = dialogLayout.findViewById(R.id.pass2);
        MaterialButton close = dialogLayout.findViewById(R.id.close);
        // This local daftar is the dialog's button and shadows the field of the same name inside
        // this method.
        MaterialButton daftar = dialogLayout.findViewById(R.id.daftar);
        close.setOnClickListener(v -> dialog.dismiss());
        daftar.setOnClickListener(v -> {
            String userId = Objects.requireNonNull(edittext.getEditableText()).toString();
            String userPass = Objects.requireNonNull(edittext1.getEditableText()).toString();
            String userPass2 = Objects.requireNonNull(edittext2.getEditableText()).toString();
            // Only the first failing check sets an error. When the two passwords differ, the first
            // password field is flagged.
            if (TextUtils.isEmpty(userId)) {
                edittext.setError("empty");
            } else if (TextUtils.isEmpty(userPass)) {
                edittext1.setError("empty");
            } else if (TextUtils.isEmpty(userPass2)) {
                edittext2.setError("empty");
            } else if (!userPass2.equals(userPass)) {
                edittext1.setError("salah");
            } else {
                // initSmack configures the client for the chosen domain before getInstance is used
                // to register. The callback treats only the exact string "true" as success, and
                // any other string goes to showError.
                try {
                    initSmack();
                    showProgressDialogSmall();
                    XMPPClient instance = XMPPClient.getInstance();
                    instance.register(s -> {
                        if (s.equals("true")) {
                            daftarSukses(userId, userPass);
                        } else {
                            Log.d("LoginActivity", "Logup :" + s);
                            hideProgressDialog();
                            showError(s);
                        }
                    }, userId, userPass);
                } catch (Exception e) {
                    Log.d("LoginActivity", "LogupE :" + e);
                    hideProgressDialog();
                    showError(""+e);
                }
                // The dialog closes right after register is called or its call throws, whatever
                // result the callback reports later.
                dialog.dismiss();
            }
        });
        dialog.setView(dialogLayout);
        dialog.show();
    }

    /**
     * After registration succeeds, the new credentials are saved and typed into the form, so the
     * user can log in directly once the parallel step is done.
     */
    private void daftarSukses(String userName, String pass){
        showToasty("Buat Akun Sukses\n\nMohon untuk PARALLEL Akun baru sebelum login",2);
        hideProgressDialog();
        LoginUser loginUser = new LoginUser();
        loginUser.setUserName(userName);
        loginUser.setPassword(pass);
        Util.saveLoginUser(this, loginUser);
        mJidView.setText(userName);
        mPasswordView.setText(pass);
        mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        parallelDialog(this);
    }

    /**
     * Static and Context-based, so it can be shown from outside this activity. Only the positive
     * button leads on, to parallel.
     */
    public static void parallelDialog(Context context){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle("Buat Akun Sukses");
        builder.setMessage("Mohon untuk PARALLEL Akun baru sebelum login\nPARALLEL AKUN ?");
        builder.setPositiveButton("Parallel", (dialog, which) -> parallel(context));
        builder.setNeutralButton("Batal", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Opens SmsParallel with "parallel"=true.
     */
    private static void parallel(Context context){
        Intent i= new Intent(context, SmsParallel.class);
        i.putExtra("parallel",true);
        context.startActivity(i);
    }

    /**
     * Maps known substrings of the message to fixed toasts: "conflict" and "Network is
     * unreachable". Anything else is logged and shown as it is.
     */
    private void showError(String message) {
        if (message.contains("conflict")) {
            showToasty("Daftar GAGAL\n\nUser ID sudah terpakai",1);
        } else if (message.contains("Network is unreachable")) {
            showToasty("Gagal tersambung\n\nCek Konekesi,Lalu cobalah beberapa saat lagi",1);
        }else {
            Log.d("showError",message);
            showToasty(message,1);
        }
    }

    /**
     * Does not finish this activity. The "splash" extra tells ActivityMain whether it was reached
     * from the splash path (true) or from a manual login (false).
     */
    private void openMainActivity(){
        Intent i = new Intent(this, ActivityMain.class);
        i.putExtra("FROM",true);
        i.putExtra("splash",splash);
        startActivity(i);
    }

    private boolean isPasswordValid(String password) {
        // Needs at least 5 characters: "abcd" fails and "abcde" passes.
        return password.length() > 4;
    }

    /**
     * Public and taking a View, the shape used by a layout android:onClick attribute.
     */
    public void OpenSignupPage(View v){
         startActivity(new Intent(this, SmsDaftar.class));
    }

    public void OpenParallel(View v){
        startActivity(new Intent(this, SmsParallel.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Completion of the "server2" document controls navigation. If it exists, its fields are
     * stored and initTask is posted 200 ms later, which leads on to ActivityMain. If the read
     * fails or the document is missing, the login form is built and the screen stays here.
     */
    private void getXmppSetup(){
        db.collection("setup").document("server2").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
               DocumentSnapshot documentSnapshot = task.getResult();
               if(Objects.requireNonNull(documentSnapshot).exists()){
                   XmppSetup xmppSetup = new XmppSetup();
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
                   handler.postDelayed(initTask, 200);
                   return;
               }
            }
            initView();
            setInit();
        });
    }

    /**
     * Copies the "iklan" document's image URLs and colour into an IklanImage and stores it. On
     * failure or a missing document, nothing is saved.
     */
    private void getIklan(){
        IklanImage iklanImageGet = new IklanImage();
        db.collection("setup").document("iklan").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
               DocumentSnapshot documentSnapshot = task.getResult();
               if(Objects.requireNonNull(documentSnapshot).exists()){
                   iklanImageGet.setUrl1(documentSnapshot.getString("url1"));
                   iklanImageGet.setUrl2(documentSnapshot.getString("url2"));
                   iklanImageGet.setUrl3(documentSnapshot.getString("url3"));
                   // The "url6" field goes through setIklan6, not a url-named setter.
                   iklanImageGet.setUrl4(documentSnapshot.getString("url4"));
                   iklanImageGet.setUrl5(documentSnapshot.getString("url5"));
                   iklanImageGet.setIklan6(documentSnapshot.getString("url6"));
                   iklanImageGet.setIklanColor(documentSnapshot.getString("iklanColor"));
                   Setup.saveIklan(this,iklanImageGet);
               }
            }
        });
    }

    /**
     * The "menu" and "grid" documents fill the same MenuMenu object, and each callback saves it.
     * If both succeed, whichever finishes second saves an object that already holds the first
     * one's fields.
     */
    private void getMenu(){
        MenuMenu menu = new MenuMenu();
        db.collection("setup").document("menu").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot documentSnapshot = task.getResult();
                if(Objects.requireNonNull(documentSnapshot).exists()){
                    // Each switch is set only when the field holds a boolean. A missing or
                    // non-boolean field leaves the MenuMenu default in place.
                    Boolean pulsa = documentSnapshot.getBoolean("pulsa");
                    if(pulsa != null) {
                        menu.setSwitcher_pulsagGet(pulsa);
                    }
                    Boolean data = documentSnapshot.getBoolean("data");
                    if(data != null) {
                        menu.setSwitcher_dataGet(data);
                    }
                    Boolean paket = documentSnapshot.getBoolean("paket");
                    if(paket != null) {
                        menu.setSwitcher_paketGet(paket);
                    }
                    Boolean vdata = documentSnapshot.getBoolean("vdata");
                    if(vdata != null) {
                        menu.setSwitcher_vdataGet(vdata);
                    }
                    Boolean pln = documentSnapshot.getBoolean("pln");
                    if(pln != null) {
                        menu.setSwitcher_plnGet(pln);
                    }
                    Boolean bpjs = documentSnapshot.getBoolean("bpjs");
                    if(bpjs != null) {
                        menu.setSwitcher_bpjsGet(bpjs);
                    }
                    Boolean telkom = documentSnapshot.getBoolean("telkom");
                    if(telkom != null) {
                        menu.setSwitcher_telkomGet(telkom);
                    }
                    Boolean pdam = documentSnapshot.getBoolean("pdam");
                    if(pdam != null) {
                        menu.setSwitcher_pdamGet(pdam);
                    }
                    // The "wallet" field is read into a local named dana and goes to
                    // setSwitcher_walletGet.
                    Boolean dana = documentSnapshot.getBoolean("wallet");
                    if(dana != null) {
                        menu.setSwitcher_walletGet(dana);
                    }
                    // The Firestore field here is "game" (singular), while the icon and name
                    // documents use "gamesUrl" and "gamesText".
                    Boolean games = documentSnapshot.getBoolean("game");
                    if(games != null) {
                        menu.setSwitcher_gamesGet(games);
                    }
                    Boolean kredit = documentSnapshot.getBoolean("kredit");
                    if(kredit != null) {
                        menu.setSwitcher_kreditGet(kredit);
                    }
                    Boolean tv = documentSnapshot.getBoolean("tv");
                    if(tv != null) {
                        menu.setSwitcher_tvGet(tv);
                    }
                    Boolean bulk = documentSnapshot.getBoolean("bulk");
                    if(bulk != null) {
                        menu.setSwitcher_bulkGet(bulk);
                    }
                    Boolean hp = documentSnapshot.getBoolean("hp");
                    if(hp != null) {
                        menu.setSwitcher_hpGet(hp);
                    }
                    Boolean ecom = documentSnapshot.getBoolean("ecom");
                    if(ecom != null) {
                        menu.setSwitcher_ecomGet(ecom);
                    }
                    Boolean vtv = documentSnapshot.getBoolean("vtv");
                    if(vtv != null) {
                        menu.setSwitcher_vtvGet(vtv);
                    }
                    Boolean vtk = documentSnapshot.getBoolean("vtk");
                    if(vtk != null) {
                        menu.setSwitcher_vtkGet(vtk);
                    }
                    Boolean pgn = documentSnapshot.getBoolean("pgn");
                    if(pgn != null) {
                        menu.setSwitcher_pgnGet(pgn);
                    }
                    Boolean ppob = documentSnapshot.getBoolean("ppob");
                    if(ppob != null) {
                        menu.setSwitcher_ppobGet(ppob);
                    }
                    Boolean kios = documentSnapshot.getBoolean("kios");
                    if(kios != null) {
                        menu.setSwitcher_kiosGet(kios);
                    }
                    Setup.saveMenu(this,menu);
                }
            }
        });
        db.collection("setup").document("grid").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
               DocumentSnapshot documentSnapshot = task.getResult();
               if(Objects.requireNonNull(documentSnapshot).exists()){
                   menu.setGridLay(documentSnapshot.getString("grid"));
                   menu.setBackColor(documentSnapshot.getString("backColor"));
                   Setup.saveMenu(this,menu);
               }
            }
        });
    }

    /**
     * Copies one URL per menu entry from the "icon" document into a MenuIcon and stores it through
     * Setup.saveIcon. On failure or a missing document, nothing is saved.
     */
    private void getMenuIcon(){
        MenuIcon icon = new MenuIcon();
        db.collection("setup").document("icon").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot documentSnapshot = task.getResult();
                if(Objects.requireNonNull(documentSnapshot).exists()){
                    icon.setPulsaUrl(documentSnapshot.getString("pulsaUrl"));
                    icon.setDataUrl(documentSnapshot.getString("dataUrl"));
                    icon.setPaketUrl(documentSnapshot.getString("paketUrl"));
                    icon.setVdataUrl(documentSnapshot.getString("vdataUrl"));
                    icon.setPlnUrl(documentSnapshot.getString("plnUrl"));
                    icon.setBpjsUrl(documentSnapshot.getString("bpjsUrl"));
                    icon.setTelkomUrl(documentSnapshot.getString("telkomUrl"));
                    icon.setPdamUrl(documentSnapshot.getString("pdamUrl"));
                    icon.setWalletUrl(documentSnapshot.getString("walletUrl"));
                    icon.setGamesUrl(documentSnapshot.getString("gamesUrl"));
                    icon.setHpUrl(documentSnapshot.getString("hpUrl"));
                    icon.setKreditUrl(documentSnapshot.getString("kreditUrl"));
                    icon.setTvUrl(documentSnapshot.getString("tvUrl"));
                    icon.setBulkUrl(documentSnapshot.getString("bulkUrl"));
                    icon.setEcomUrl(documentSnapshot.getString("ecomUrl"));
                    icon.setVtvUrl(documentSnapshot.getString("vtvUrl"));
                    icon.setVtkUrl(documentSnapshot.getString("vtkUrl"));
                    icon.setPgnUrl(documentSnapshot.getString("pgnUrl"));
                    icon.setPpobUrl(documentSnapshot.getString("ppobUrl"));
                    icon.setKiosUrl(documentSnapshot.getString("kiosUrl"));
                    Setup.saveIcon(this,icon);
                }
            }
        });
    }

    /**
     * Uses its own MenuMenu, separate from getMenu's, and stores only the display texts through
     * Setup.saveMenuNama, so the switch and grid values saved by getMenu are kept apart.
     */
    private void getMenuNama(){
        MenuMenu menu = new MenuMenu();
        db.collection("setup").document("nama_menu").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot documentSnapshot = task.getResult();
                if(Objects.requireNonNull(documentSnapshot).exists()){
                    menu.setPulsaText(documentSnapshot.getString("pulsaText"));
                    menu.setDataText(documentSnapshot.getString("dataText"));
                    menu.setPaketText(documentSnapshot.getString("paketText"));
                    menu.setVdataText(documentSnapshot.getString("vdataText"));
                    menu.setPlnText(documentSnapshot.getString("plnText"));
                    menu.setBpjsText(documentSnapshot.getString("bpjsText"));
                    menu.setTelkomText(documentSnapshot.getString("telkomText"));
                    menu.setPdamText(documentSnapshot.getString("pdamText"));
                    menu.setWalletText(documentSnapshot.getString("walletText"));
                    menu.setGamesText(documentSnapshot.getString("gamesText"));
                    menu.setHpText(documentSnapshot.getString("hpText"));
                    menu.setKreditText(documentSnapshot.getString("kreditText"));
                    menu.setTvText(documentSnapshot.getString("tvText"));
                    menu.setBulkText(documentSnapshot.getString("bulkText"));
                    menu.setEcomText(documentSnapshot.getString("ecomText"));
                    menu.setVtvText(documentSnapshot.getString("vtvText"));
                    menu.setVtkText(documentSnapshot.getString("vtkText"));
                    menu.setPgnText(documentSnapshot.getString("pgnText"));
                    menu.setPpobText(documentSnapshot.getString("ppobText"));
                    menu.setKiosText(documentSnapshot.getString("kiosText"));
                    Setup.saveMenuNama(this,menu);
                }
            }
        });
    }
}
