/*
 * Opens ChatActivity as soon as its view is created, passing the contact held in ActivityLock's
 * static field and a fixed title; the fragment itself shows only its layout.
 */
package com.zalsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalsato.R;

public class ChatFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        Intent intent = new Intent(getContext(), ChatActivity.class);
        // If this static contact is null, ChatActivity cannot resolve it and falls back to
        // ActivityMain.
        intent.putExtra("CONTACT", ActivityLock.mContact);
        intent.putExtra("REMARK", "CHAT TRANSAKSI");
        startActivity(intent);
        return view;
    }
}
