package com.teltetec.battery;

/**
 * The second home-screen widget (with the flower); it updates as BatterySavewidget1 does.
 */
public class BatterySavewidget2 extends BatterySavewidget1 {
}
