/*
 * Passes context, orientation and the reverse flag straight to LinearLayoutManager, adding no
 * behaviour of its own.
 */
package com.dallavel.Pregnancy.adpters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class SnappingLinearLayoutManager extends LinearLayoutManager {

    public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
