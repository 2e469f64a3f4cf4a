/*
 * Forwards each candidate point that the ZXing decoder reports to a ViewfinderView, which collects
 * it and paints it as a dot on its next draw.
 */
package com.peltelio.yidaocar.ui.widget.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class PossibleResultPointAdapter implements ResultPointCallback {

    private final ViewfinderView viewfinder;

    public PossibleResultPointAdapter(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);
    }

}
