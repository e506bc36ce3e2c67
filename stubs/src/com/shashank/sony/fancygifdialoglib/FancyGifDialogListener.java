// Stand-in written for this project, replacing the FancyGifDialog library (com.shashank.sony.fancygifdialoglib).
package com.shashank.sony.fancygifdialoglib;

public interface FancyGifDialogListener {
    void OnClick();
}
