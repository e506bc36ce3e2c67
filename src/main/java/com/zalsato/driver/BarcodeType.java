/*
 * Names the barcode symbologies, from UPC and EAN to QR.
 */
package com.zalsato.driver;

public enum BarcodeType {
	UPC_A, UPC_E, EAN13, EAN8, CODE39, ITF, CODABAR, CODE93, CODE128, QR_CODE
}
