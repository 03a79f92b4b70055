package com.teltetec.battery.util;

import android.content.Context;

public class DeHackClass {
    public boolean deHack(Context context) {
        // True only when the running package is com.teltetec.battery.
        return context.getPackageName().equals("com.teltetec.battery");
    }

}
