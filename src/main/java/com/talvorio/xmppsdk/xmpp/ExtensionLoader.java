package com.talvorio.xmppsdk.xmpp;

import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/** Settings of the Smack extensions the chat uses; runs once, before the first connection. */
public class ExtensionLoader {
    public static void load() {
        // Answer every delivery receipt request (XEP-0184), also from senders not in the roster.
        DeliveryReceiptManager.setDefaultAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
    }
}
