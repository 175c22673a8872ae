/*
 * Contract for showing and hiding a loading indicator, with the display itself left to
 * implementers.
 */
package com.lorrivia.ui.widget;

public interface ILoadingDialog {

    void showLoading();

    void hideLoading();
}
