/*
 * Receives the date chosen in ChooseDateDialog when the user confirms.
 */
package com.lorrovik.alib.ui.simple.choose.date;

import java.util.Date;

public interface ChooseDateCallback {
    void onConfirm(Date date);
}
