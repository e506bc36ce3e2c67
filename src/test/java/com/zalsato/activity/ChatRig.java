package com.zalsato.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.fragment.FragmentChat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import co.eldarix.chatui.ChatView;

/** Shared steps of the chat and account tests: tabs, the screens they start, dialogs, bubbles. */
public final class ChatRig {
    public static final int CHAT = 4, AKUN = 5;
    /** The number the contacts stand-in below holds, and how the app writes it down. */
    public static final String CONTACT_NUMBER = "+62 812-3456-7890", CONTACT_DIGITS = "081234567890";

    private ChatRig() {
    }

    public static void idle() {
        AppSession.waitFor(() -> false, 300);
    }

    /** Shows the tab with this bottom-bar id and returns the view of its fragment. */
    public static View tab(ActivityMain main, int id, Class<? extends Fragment> cls) {
        ((MeowBottomNavigation) main.findViewById(R.id.meow)).show(id, false);
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.requireView();
        throw new AssertionError(cls + " not in the pager");
    }

    /** The intent the activity started last, or null; it is taken off the list. */
    public static Intent started(Activity from) {
        AppSession.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 2000);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the activity the given one started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = started(from);
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName()))
            throw new AssertionError("expected " + cls.getSimpleName() + ", got " + intent);
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** Taps the Chat tab's "chat" card: ActivityLock opens. */
    public static ActivityLock openLock(ActivityMain home) {
        click(tab(home, CHAT, FragmentChat.class).findViewById(R.id.chat));
        return next(home, ActivityLock.class);
    }

    /** The chat with the center, through the chat tab and an unlocked ActivityLock. */
    public static ChatActivity openChat(ActivityMain home) {
        return next(openLock(home), ChatActivity.class);
    }

    public static void click(View v) {
        v.performClick();
        idle();
    }

    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    public static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /** Taps the button of a builder dialog (DialogInterface.BUTTON_...). */
    public static void button(Dialog d, int which) {
        click(((androidx.appcompat.app.AlertDialog) d).getButton(which));
    }

    /** Types text in the chat view and taps its send button. */
    public static void send(ChatView chat, String text) {
        chat.getInputEditText().setText(text);
        click(described(chat, "Kirim"));
    }

    /** A button of the chat view's input bar by its description: Menu, Kontak, Hapus, Kirim. */
    public static View described(ChatView chat, String label) {
        ViewGroup bar = bar(chat);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (label.contentEquals(bar.getChildAt(i).getContentDescription() + "")) return bar.getChildAt(i);
        throw new AssertionError(label + " not in the chat bar");
    }

    private static ViewGroup bar(ChatView chat) {
        return (ViewGroup) chat.getChildAt(0);
    }

    /** Taps the bot button with this label. */
    public static void bot(ChatActivity chat, String label) {
        RecyclerView rv = chat.findViewById(R.id.bot);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.cek_chat);
            if (tv.getText().toString().equals(label)) {
                click(tv);
                return;
            }
        }
        throw new AssertionError(label + " not a bot button");
    }

    /** The texts of the bubbles shown in a chat view, oldest first. */
    public static List<String> bubbles(ChatView chat) {
        List<String> out = new ArrayList<>();
        RecyclerView list = (RecyclerView) chat.getChildAt(1);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            List<String> texts = texts(h.itemView);
            out.add(texts.get(1));
        }
        return out;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** True when the chat view shows no bubble, nor within a second and a half (a late history). */
    public static boolean empty(ChatView chat) {
        return !AppSession.waitFor(() -> !bubbles(chat).isEmpty(), 1500);
    }

    /** Waits until a bubble starts with the text; the bubble, or null. */
    public static String reply(ChatView chat, String start) {
        String[] found = {null};
        AppSession.waitFor(() -> {
            for (String b : bubbles(chat)) if (b.startsWith(start)) found[0] = b;
            return found[0] != null;
        }, 8000);
        return found[0];
    }

    /** Lets the app read contacts and puts one contact in the phone book; returns its row's URI. */
    public static Uri contact() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        return Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1");
    }

    /** Answers what the contacts picker returns: the picked row with its number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{CONTACT_NUMBER});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Returns the picked contact to the activity that asked for it. */
    public static void pickContact(Activity activity, Uri contact) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(pick.getAction())) throw new AssertionError("no contact picker: " + pick);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        idle();
    }
}
