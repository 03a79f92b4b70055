/*
 * Holds a lookup table for the app's classes that maps a whole battery percent to the drawable
 * shown as the notification icon.
 */
package com.teltetec.battery.constant;

import com.teltetec.battery.R;

/**
 * The array has 101 entries so that the index equals the percent: entry 0 is 0% and entry 100 is
 * 100%, as ServiceTest expects for levels 40 and 100. A caller must pass a whole percent already
 * scaled to 0 through 100. A negative level, or one above 100, throws
 * ArrayIndexOutOfBoundsException rather than being clamped. The order of the entries is the
 * contract, so adding, dropping or moving one shifts every later percent to the wrong icon. Each
 * entry is a generated R.drawable id, so a missing drawable fails the build rather than failing at
 * run time.
 */
public class Constant {
	/**
	 * The notification icon for each battery percent, 0 to 100.
	 */
	public static final int[] BATTERY_VALUE_ICON = {
			R.drawable.battery_value_0, R.drawable.battery_value_1, R.drawable.battery_value_2, R.drawable.battery_value_3, R.drawable.battery_value_4,
			R.drawable.battery_value_5, R.drawable.battery_value_6, R.drawable.battery_value_7, R.drawable.battery_value_8, R.drawable.battery_value_9,
			R.drawable.battery_value_10, R.drawable.battery_value_11, R.drawable.battery_value_12, R.drawable.battery_value_13, R.drawable.battery_value_14,
			R.drawable.battery_value_15, R.drawable.battery_value_16, R.drawable.battery_value_17, R.drawable.battery_value_18, R.drawable.battery_value_19,
			R.drawable.battery_value_20, R.drawable.battery_value_21, R.drawable.battery_value_22, R.drawable.battery_value_23, R.drawable.battery_value_24,
			R.drawable.battery_value_25, R.drawable.battery_value_26, R.drawable.battery_value_27, R.drawable.battery_value_28, R.drawable.battery_value_29,
			R.drawable.battery_value_30, R.drawable.battery_value_31, R.drawable.battery_value_32, R.drawable.battery_value_33, R.drawable.battery_value_34,
			R.drawable.battery_value_35, R.drawable.battery_value_36, R.drawable.battery_value_37, R.drawable.battery_value_38, R.drawable.battery_value_39,
			R.drawable.battery_value_40, R.drawable.battery_value_41, R.drawable.battery_value_42, R.drawable.battery_value_43, R.drawable.battery_value_44,
			R.drawable.battery_value_45, R.drawable.battery_value_46, R.drawable.battery_value_47, R.drawable.battery_value_48, R.drawable.battery_value_49,
			R.drawable.battery_value_50, R.drawable.battery_value_51, R.drawable.battery_value_52, R.drawable.battery_value_53, R.drawable.battery_value_54,
			R.drawable.battery_value_55, R.drawable.battery_value_56, R.drawable.battery_value_57, R.drawable.battery_value_58, R.drawable.battery_value_59,
			R.drawable.battery_value_60, R.drawable.battery_value_61, R.drawable.battery_value_62, R.drawable.battery_value_63, R.drawable.battery_value_64,
			R.drawable.battery_value_65, R.drawable.battery_value_66, R.drawable.battery_value_67, R.drawable.battery_value_68, R.drawable.battery_value_69,
			R.drawable.battery_value_70, R.drawable.battery_value_71, R.drawable.battery_value_72, R.drawable.battery_value_73, R.drawable.battery_value_74,
			R.drawable.battery_value_75, R.drawable.battery_value_76, R.drawable.battery_value_77, R.drawable.battery_value_78, R.drawable.battery_value_79,
			R.drawable.battery_value_80, R.drawable.battery_value_81, R.drawable.battery_value_82, R.drawable.battery_value_83, R.drawable.battery_value_84,
			R.drawable.battery_value_85, R.drawable.battery_value_86, R.drawable.battery_value_87, R.drawable.battery_value_88, R.drawable.battery_value_89,
			R.drawable.battery_value_90, R.drawable.battery_value_91, R.drawable.battery_value_92, R.drawable.battery_value_93, R.drawable.battery_value_94,
			R.drawable.battery_value_95, R.drawable.battery_value_96, R.drawable.battery_value_97, R.drawable.battery_value_98, R.drawable.battery_value_99,
			R.drawable.battery_value_100 };
}
