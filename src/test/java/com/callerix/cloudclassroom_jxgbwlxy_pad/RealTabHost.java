/*
 * Empty shadow classes for TabHost and TabSpec. With no methods of their own, the framework's real
 * code runs for both.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host setting (robolectric.properties): lets TabHost and its TabSpec run their real code, so MainActivity's tab bar holds and draws its indicators as on a device. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
