/*
 * Holds one shared instance and static ad settings: an ad unit identifier string, a mutable
 * keyword set that starts empty, and a private parent layout field.
 */
package com.fendarex.fortconquer;

import android.widget.RelativeLayout;

import java.util.HashSet;
import java.util.Set;

public class AdController {
    public static final AdController INSTANCE = new AdController();
    public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    public static final Set<String> KEYWORDS = new HashSet<String>();
    private static RelativeLayout mParent;
}
