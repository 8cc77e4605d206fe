/*
 * Gives every SeekBar callback an empty body, so subclasses override only the events they need.
 */
package com.renvenix.baselib.utils;

import android.widget.SeekBar;

public abstract class SimpleSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
