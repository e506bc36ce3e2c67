/*
 * Runs the chat menu screen. It greets the user by name and has two cards. One card opens the
 * transaction chat with ActivityMain.mContact behind ActivityLock. The other opens live customer
 * service, but only if the XMPP client reports a subscription to the chosen CS server. That server
 * is taken from the comma-separated cs_center list at the index given by the login form's
 * getDomainSp.
 */
package com.zalsato.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.activity.ActivityLock;
import com.zalsato.activity.CsActivity;
import com.zalsato.base.BaseFragment;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.talvorio.xmppsdk.models.Contact;

public class FragmentChat extends BaseFragment implements View.OnClickListener {
    TextView agen;
    CardView chat;
    CardView ngobrol;
    Context context;
    View view;
    String cs_server;
    boolean isTeman = false;

    public FragmentChat() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view = inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        String[] csp = Setup.getXmppSetup(requireContext()).getCs_center().split(",");
        int domainSp = Util.getLoginForm(context).getDomainSp();
        // An index outside the list is caught and leaves cs_server null, which hides the CS card
        // in initView.
        try {
            cs_server = csp[domainSp];
        } catch (Exception e) {
            e.getStackTrace();
        }
        initView();
        setData();
        setListener();
        view.findViewById(R.id.menu).setOnClickListener(v -> ActivityMain.togelDrawer());
    }

    private void initView() {
        agen = view.findViewById(R.id.namaagen);
        chat = view.findViewById(R.id.chat);
        ngobrol = view.findViewById(R.id.ngobrol);
        // Hidden for both null and empty values, so a blank list entry also disables live CS.
        if(TextUtils.isEmpty(cs_server))
            ngobrol.setVisibility(View.GONE);
    }

    private void setData() {
        agen.setText("Hi ");
        agen.append(Util.getNama(context));
    }

    private void setListener() {
        chat.setOnClickListener(this);
        ngobrol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat:
                openChat(ActivityMain.mContact);
                break;
            case R.id.ngobrol:
                openCs();
                break;
        }
    }

    private void openChat(Contact contact) {
        Intent intent = new Intent(getActivity(), ActivityLock.class);
        intent.putExtra("CONTACT", contact);
        intent.putExtra("REMARK", "CHAT TRANSAKSI");
        startActivity(intent);
    }

    private void openCs() {
        // isTeman is refreshed only when a server is set. Otherwise it keeps its last value, which
        // starts as false.
        if (cs_server != null) {
            isTeman = ActivityMain.mXMPPClient.getSubscribed(cs_server);
            Log.d("DEBUG", "getSubscribed2 " + isTeman);
            Log.d("DEBUG", "getSubscribed21 " + cs_server);
        }
        // Without a subscription, the user gets a message instead of the CS screen.
        if (isTeman){
            Intent intent = new Intent(getActivity(), CsActivity.class);
            intent.putExtra("REMARK", "Live CS");
            startActivity(intent);
        } else showToasty(context, "Akun anda belum diSubscribed oleh CS", 1);
    }
}
