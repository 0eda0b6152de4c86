/*
 * Walks an activity's view tree depth-first from the window's decor view, taking a parent before
 * its children and children in index order. Matches are returned in that order, and the tests'
 * list indexes rely on it.
 */
package com.dravador.tridoku;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Finds the views a screen built in code, as a person would: by kind and by text. */
final class Screens {
	static <T extends View> List<T> views(Activity activity, Class<T> kind) {
		List<T> found = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), kind, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> kind, List<T> found) {
		// isInstance matches subclasses too, so asking for TextView also returns checkboxes and
		// buttons.
		if (kind.isInstance(view))
			found.add(kind.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
				collect(((ViewGroup) view).getChildAt(i), kind, found);
	}

	static TextView withText(Activity activity, String text) {
		// Returns the first match in tree order; when nothing matches, it throws AssertionError so
		// the calling test fails and names the text it looked for.
		for (TextView view : views(activity, TextView.class))
			if (view.getText().toString().equals(text))
				return view;
		throw new AssertionError("no view shows \"" + text + "\"");
	}

	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		for (TextView view : views(activity, TextView.class))
			if (view.getText().length() > 0)
				texts.add(view.getText().toString());
		return texts;
	}
}
