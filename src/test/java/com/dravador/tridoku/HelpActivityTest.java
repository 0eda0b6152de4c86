/*
 * Checks HelpActivity paging: next and previous move through four zero-based pages and stop at
 * either end, where the button leading past that end is hidden.
 */
package com.dravador.tridoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	private static View tagged(HelpActivity help, int tag) {
		return help.findViewById(R.id.mainLayout).findViewWithTag(tag);
	}

	@Test
	public void nextAndPreviousStayWithinTheFourPages() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Buttons, text and image are found by their tags under mainLayout.
		View prev = tagged(help, help.prevButtonTag), next = tagged(help, help.nextButtonTag);
		assertEquals(View.INVISIBLE, prev.getVisibility());
		// Five clicks over four pages end on page 3, the last, showing the help04 text and the
		// help_04 image.
		for (int i = 0; i < 5; ++i)
			next.performClick();
		assertEquals(3, help.currentPage);
		assertEquals(help.getString(R.string.help04), ((TextView) tagged(help, help.textTag)).getText().toString());
		assertEquals(R.drawable.help_04, shadowOf(((ImageView) tagged(help, help.imageTag)).getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, prev.getVisibility());
		// Five back clicks return to the first page.
		for (int i = 0; i < 5; ++i)
			prev.performClick();
		assertEquals(help.getString(R.string.help01), ((TextView) tagged(help, help.textTag)).getText().toString());
		assertEquals(View.INVISIBLE, prev.getVisibility());

		// The first button closes the help.
		Screens.views(help, Button.class).get(0).performClick();
		assertTrue(help.isFinishing());
	}
}
