/*
 * Tests showCustomDialog, which shows a DDInputWidgetAlert holding the caller's content view, a
 * title, two button texts and two callbacks. Each callback records its name and whether the dialog
 * was still showing, so the calls list tells both which button fired and in what dialog state. The
 * tests expect an empty cancel text to fall back to Cancel, the ok button to leave the dialog
 * open, cancel and close to dismiss it, close to call neither callback, and a finishing activity
 * to get null and no new dialog.
 */
package com.alsavo.utils.v3;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.alsavo.component.R;
import com.alsavo.ui.alert.DDInputWidgetAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DDInputWidgetAlertUtilsTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	List<String> calls = new ArrayList<>();

	private Dialog show(TextView content, String title, String cancel, String ok) {
		Dialog d = DDInputWidgetAlertUtils.showCustomDialog(activity, content, title, cancel, ok,
				x -> calls.add("cancel " + x.isShowing()), x -> calls.add("ok " + x.isShowing()));
		// The returned dialog must be the one actually shown, which Robolectric records as the
		// latest dialog.
		assertSame(ShadowDialog.getLatestDialog(), d);
		return d;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void showsContentTitleAndButtonTexts() {
		TextView content = new TextView(activity);
		Dialog d = show(content, "Name", "", "Save");
		assertTrue(d instanceof DDInputWidgetAlert);
		assertTrue(d.isShowing());
		assertSame(d.findViewById(R.id.fl_alert_widget_content), content.getParent());
		assertEquals("Name", text(d, R.id.tv_alert_widget_title));
		assertEquals("Cancel", text(d, R.id.btn_alert_widget_cancel));
		assertEquals("Save", text(d, R.id.btn_alert_widget_ok));
	}

	@Test
	public void buttonsAndFinishingActivity() {
		Dialog d = show(null, null, null, null);
		d.findViewById(R.id.btn_alert_widget_ok).performClick();
		assertTrue(d.isShowing());
		d.findViewById(R.id.btn_alert_widget_cancel).performClick();
		assertFalse(d.isShowing());
		d = show(null, null, null, null);
		d.findViewById(R.id.ibtn_alert_widget_close).performClick();
		assertFalse(d.isShowing());
		// Only two entries: ok ran while the dialog was showing, cancel ran after it was
		// dismissed, and the close button of the second dialog added nothing.
		assertEquals("[ok true, cancel false]", calls.toString());
		activity.finish();
		// This overload takes no callbacks; with the activity finishing it returns null, and the
		// latest dialog is still the second one shown above.
		assertNull(DDInputWidgetAlertUtils.showCustomDialog(activity, null, "t", null));
		assertSame(d, ShadowDialog.getLatestDialog());
	}
}
