/*
 * Logs in, opens MainActivity and walks its FragmentTabHost tab by tab. For each index it checks
 * that the realtabcontent container holds the expected fragment class and that this fragment is
 * visible.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.CategoryFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.LearnCenterFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.MyClassFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.MyTestFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.RecommendFragment;

import org.junit.Test;

/** MainActivity, opened after a login, shows each of its five tabs. */
public class MainActivityTest extends AppTestBase {
	@Test
	public void showsEachTab() throws Exception {
		logIn("zhangsan", "Study2024");
		MainActivity main = open(MainActivity.class, null);
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
		Class<?>[] expected = { RecommendFragment.class, CategoryFragment.class, LearnCenterFragment.class,
				MyClassFragment.class, MyTestFragment.class };
		// The expected array fixes both the tab count and the order, so tab i must show
		// expected[i].
		assertEquals(expected.length, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < expected.length; i++) {
			tabs.setCurrentTab(i);
			Class<?> tab = expected[i];
			// The container need not hold the new fragment right after setCurrentTab, so the test
			// waits until it holds an instance of the expected class before checking visibility.
			waitFor(() -> tab.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)));
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).isVisible());
		}
	}
}
