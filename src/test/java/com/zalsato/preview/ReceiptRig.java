package com.zalsato.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.model.RegexInput;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.DataToko;
import com.zalsato.utils.PreferencesSettings;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Shared setup for the receipt tests: the shop data and logo the Akun tab saves, success replies
 * turned into the extras KirimActivity passes, a paired Bluetooth printer whose socket output is
 * read back, and a reading of the ESC/POS bytes sent to it.
 */
public final class ReceiptRig {
    public static final String PRINTER = "00:11:22:33:44:55";

    private ReceiptRig() {
    }

    /** Shop name, address and footer as FragmentAkun saves them, and a logo picked there. */
    public static void shop() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        DataToko toko = new DataToko();
        toko.setNama_toko("KONTER MAJU");
        toko.setAlamat("Jl. Melati 5 Bandung");
        toko.setIklan_toko("Terima kasih atas kunjungan Anda");
        Util.saveDataToko(app, toko);
        Bitmap logo = Bitmap.createBitmap(240, 120, Bitmap.Config.ARGB_8888);
        new Canvas(logo).drawColor(Color.BLACK);
        File file = new File(app.getFilesDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferencesSettings.saveLogoStruk(app, file.getAbsolutePath());
    }

    /**
     * The operator configuration (stubs/firestore.json: price lists, bill codes, regex/sukses,
     * regex/sn, downline/trf) stored the app's way: ActivityMain's Firestore listeners save each
     * document through Setup when Home opens.
     */
    public static void config() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.pause().stop().destroy();
        assertTrue(Setup.getRegexSn(RuntimeEnvironment.getApplication()).getRegexSnBpjs().contains("tagihan"));
    }

    /**
     * The intent KirimActivity's "Struk" starts for a success reply: the reply is matched with
     * regex/sukses.sukses (or .fisik) and the date reformatted to dd/MM/yy HH:mm:ss, as
     * KirimActivity does before openReview.
     */
    public static Intent fromReply(Class<?> cls, String reply) throws Exception {
        RegexInput rx = Setup.getSukses(RuntimeEnvironment.getApplication());
        MatcherMakbul m = PatternMakbul.compile(rx.getRegexSukses()).matcher(reply);
        if (!m.find()) {
            m = PatternMakbul.compile(rx.getRegexFisik()).matcher(reply);
            assertTrue("reply matches the sukses or fisik pattern: " + reply, m.find());
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        Date date = sdf.parse(m.group("tanggal"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("TANGGAL", sdf.format(date));
        intent.putExtra("KODEPRODUK", m.group("nominal"));
        intent.putExtra("NOMORTUJUAN", m.group("tujuan"));
        intent.putExtra("HARGA", m.group("harga"));
        intent.putExtra("SN", m.group("sn"));
        return intent;
    }

    /** Starts the screen and waits for the logo to be loaded into logo_input (when one shows). */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        com.zalsato.AppSession.resetDatabases();
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ImageView logo = activity.findViewById(R.id.logo_input);
        long end = System.currentTimeMillis() + 30000;
        while (logo != null && !(logo.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            idle(30);
        }
        idle(0);
        return activity;
    }

    public static void idle(long sleepMs) {
        shadowOf(Looper.getMainLooper()).idle();
        if (sleepMs > 0) {
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("view is shown: " + a.getResources().getResourceEntryName(id), v.isShown());
        v.performClick();
        idle(0);
    }

    /** Bluetooth on, one paired printer; the driver dropped from any earlier test. */
    public static BluetoothDevice pairedPrinter() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(device).setName("RPP02N");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        HsBluetoothPrintDriver.getInstance().start();
        return device;
    }

    /** The open BluetoothDeviceDialog's list. */
    public static AlertDialog deviceDialog(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) return (AlertDialog) ((DialogFragment) f).getDialog();
        }
        return null;
    }

    /**
     * Taps "Connect", picks the paired printer in the device list and waits for the connection;
     * returns the sink that collects what the app writes to the printer's socket.
     */
    public static Sink connect(FragmentActivity a) throws IOException {
        BluetoothDevice device = pairedPrinter();
        click(a, R.id.button_connect);
        AlertDialog dialog = deviceDialog(a);
        assertNotNull("device list shown", dialog);
        assertTrue(dialog.getListView().getAdapter().getItem(0).toString().contains(PRINTER));
        Sink sink = new Sink(shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink());
        dialog.getListView().performItemClick(null, 0, 0);
        long end = System.currentTimeMillis() + 5000;
        while (!text(a, R.id.txtPrinterStatus).startsWith("Tersambung") && System.currentTimeMillis() < end) {
            idle(20);
        }
        assertEquals("TersambungRPP02N", text(a, R.id.txtPrinterStatus));
        assertEquals(View.GONE, a.findViewById(R.id.button_connect).getVisibility());
        return sink;
    }

    /** Taps "Print" and waits until every line (also those sent after the logo's pause) is out. */
    public static Printout print(BaseActivity a, Sink sink) throws Exception {
        click(a, R.id.button_print);
        a.executorService.shutdown();
        assertTrue(a.executorService.awaitTermination(10, TimeUnit.SECONDS));
        idle(0);
        return new Printout(sink.drain());
    }

    /** A receipt line as printText lays it out: the label padded to 12 columns, ":" and the value. */
    public static String row(String label, String value) {
        return String.format("%-12s: %s", label, value);
    }

    /** An amount line: "Rp" and the amount right-aligned in 12 columns. */
    public static String rp(String label, String amount) {
        return String.format("%-12s: Rp %12s", label, amount);
    }

    public static String[] concat(String[] a, String[] b, String... c) {
        String[] all = Arrays.copyOf(a, a.length + b.length + c.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        System.arraycopy(c, 0, all, a.length + b.length, c.length);
        return all;
    }

    /** The dialog the last tap opened. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", d);
        assertTrue(d.isShowing());
        return d;
    }

    /** Taps a dialog button and lets the screen update. */
    public static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        idle(0);
    }

    /**
     * Taps "Bagikan" and returns the share intent inside the chooser, after checking the PNG the
     * app wrote and handed out through its FileProvider.
     */
    public static Intent share(Activity a, String name) throws IOException {
        clearFileProviderCache();
        click(a, R.id.shared);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertNotNull("share sheet opened", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zalsato.fileprovider/pictures/" + name + ".png", uri.toString());
        File png = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".png");
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, StandardCharsets.ISO_8859_1));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send;
    }

    /** FileProvider keeps the paths of the first test's app folders in a static cache. */
    private static void clearFileProviderCache() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // The share button is debounced on a static time that an earlier test's clock set.
            Field last = com.zalsato.utils.Util.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads the printer's socket on its own thread, as a printer would. */
    public static final class Sink extends Thread {
        private final InputStream in;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Sink(InputStream in) {
            this.in = in;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            try {
                int n;
                while ((n = in.read(buf)) > 0) {
                    synchronized (bytes) {
                        bytes.write(buf, 0, n);
                    }
                }
            } catch (IOException ignored) {
                // the writing thread is gone: all is read
            }
        }

        byte[] drain() throws Exception {
            int last = -1;
            while (true) {
                Thread.sleep(100);
                synchronized (bytes) {
                    if (bytes.size() == last && in.available() == 0) return bytes.toByteArray();
                    last = bytes.size();
                }
            }
        }
    }

    /** The ESC/POS stream read back: the text lines and the raster images (GS v 0). */
    public static final class Printout {
        final StringBuilder text = new StringBuilder();
        /** Of the raster images: bytes a row (48 for 384 dots) and the rows in all. */
        int imageWidthBytes, imageRows;

        Printout(byte[] b) {
            int i = 0;
            while (i < b.length) {
                int c = b[i] & 0xff;
                if (c == 0x1B) {
                    i += (b[i + 1] == '@' || b[i + 1] == '2') ? 2 : 3;
                } else if (c == 0x1D && b[i + 1] == 'v' && b[i + 2] == '0') {
                    int w = (b[i + 4] & 0xff) | (b[i + 5] & 0xff) << 8;
                    int h = (b[i + 6] & 0xff) | (b[i + 7] & 0xff) << 8;
                    imageWidthBytes = w;
                    imageRows += h;
                    i += 8 + w * h;
                } else if (c == 0x1D) {
                    i += 3;
                } else {
                    if (c != 0x0D) text.append((char) c);
                    i++;
                }
            }
        }

        @Override
        public String toString() {
            return new String(text.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
    }
}
