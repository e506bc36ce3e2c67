/*
 * Builds its list on each dialog creation from the adapter's bonded devices, keeping devices and
 * labels in parallel lists so a tapped row index picks the matching device. With no adapter, no
 * bonded devices or a SecurityException it shows a message instead, and on Android 12 and later
 * without BLUETOOTH_CONNECT it also asks for that permission.
 */
package com.zalsato.base;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices by name and address; tapping one hands it to the listener
 * and closes the dialog.
 */
public class BluetoothDeviceDialog extends DialogFragment {
    public interface OnDeviceItemClickListener {
        void onDeviceItemClick(BluetoothDevice device);
    }

    /**
     * A plain field, so after the dialog is recreated it is null until set again, and a tap then
     * only closes the dialog.
     */
    private OnDeviceItemClickListener listener;

    public void setOnDeviceItemClickListener(OnDeviceItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<BluetoothDevice> devices = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    devices.add(device);
                    labels.add(device.getName() + "\n" + device.getAddress());
                }
            }
        } catch (SecurityException e) {
            // Both lists are cleared together so an interrupted loop can't leave indexes that
            // don't match; the empty branch then shows the message.
            labels.clear();
            devices.clear();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle("Pilih printer Bluetooth")
                .setNegativeButton("Batal", null);
        if (devices.isEmpty()) {
            builder.setMessage("Tidak ada perangkat Bluetooth yang dipasangkan.\n"
                    + "Pasangkan printer di pengaturan Bluetooth terlebih dahulu.");
            // The permission request answers to the activity with request code 1; the dialog does
            // not wait for it, so the user opens the list again afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // Android 12+ lists paired devices only with the "nearby devices" permission.
                ActivityCompat.requestPermissions(requireActivity(),
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
                builder.setMessage("Izinkan akses perangkat sekitar (Bluetooth), lalu pilih printer lagi.");
            }
        } else {
            // which is the row index, and the same index in devices is that row's device.
            builder.setItems(labels.toArray(new String[0]), (dialog, which) -> {
                if (listener != null) listener.onDeviceItemClick(devices.get(which));
                // Closes even when no listener is set.
                dismiss();
            });
        }
        return builder.create();
    }
}
