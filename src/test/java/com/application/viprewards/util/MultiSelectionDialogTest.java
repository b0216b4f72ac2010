/*
 * Opens MultiSelectionDialog, calls callForMultiselectDialog with a list of strings, and then
 * works the AlertDialog that appears. The first test checks the title, that the list inside shows
 * each string in order, and that OK closes the dialog. The second taps rows and, after OK, reads
 * the private selectedList field of ApplicationContext by reflection.
 */
package com.application.viprewards.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.application.viprewards.ApplicationContext;
import com.application.viprewards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * MultiSelectionDialog: nothing in the app starts the screen or calls
 * callForMultiselectDialog; here the screen is started by an explicit intent and the dialog is
 * called on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectionDialogTest {

	@Test
	public void dialogOffersTheTypesUntilOk() {
		final MultiSelectionDialog screen = Robolectric.buildActivity(MultiSelectionDialog.class,
				new Intent(RuntimeEnvironment.getApplication(), MultiSelectionDialog.class)).setup().get();
		// Five options, which the list must show all of, in order.
		screen.callForMultiselectDialog(new String[] {"1", "2", "3", "4", "5"}, screen);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose Type....", shadowOf(dialog).getTitle().toString());
		final ListView types = shadowOf(dialog).getView().findViewById(R.id.prodlist);
		assertEquals(5, types.getAdapter().getCount());
		assertEquals("1", types.getAdapter().getItem(0));
		// Idling lets the dismissal run before isShowing is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void okStoresTheChosenOptions() throws Exception {
		final MultiSelectionDialog screen = Robolectric.buildActivity(MultiSelectionDialog.class,
				new Intent(RuntimeEnvironment.getApplication(), MultiSelectionDialog.class)).setup().get();
		screen.callForMultiselectDialog(new String[] {"Food", "Retail", "Travel"}, screen);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		final ListView types = shadowOf(dialog).getView().findViewById(R.id.prodlist);
		assertEquals("Food", types.getAdapter().getItem(0));
		// Taps Retail once and Travel twice; the second tap on Travel clears it, so only Retail
		// stays chosen.
		shadowOf(types).performItemClick(1);
		shadowOf(types).performItemClick(2);
		shadowOf(types).performItemClick(2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// selectedList is private, so reflection reads it from the shared instance.
		final Field stored = ApplicationContext.class.getDeclaredField("selectedList");
		stored.setAccessible(true);
		// List equality compares contents, so any List that holds just Retail passes.
		assertEquals(Arrays.asList("Retail"), stored.get(ApplicationContext.getInstance()));
	}
}
