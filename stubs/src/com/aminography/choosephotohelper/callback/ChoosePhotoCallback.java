// Stand-in written for this project, replacing the ChoosePhotoCallback of com.aminography:choosephotohelper.
package com.aminography.choosephotohelper.callback;

/** Receives the chosen photo, or null when the user chose to remove it. */
public interface ChoosePhotoCallback<T> {
    void onChoose(T photo);
}
