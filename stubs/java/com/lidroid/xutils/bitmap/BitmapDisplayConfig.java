// Stands in for xUtils 2's BitmapDisplayConfig: the code only declares a field of this type.
package com.lidroid.xutils.bitmap;

/**
 * Empty, unlike the settings class of xUtils 2.
 */
public class BitmapDisplayConfig {
}
