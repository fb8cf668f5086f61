/*
 * Checks that DDExtendUtils builds a widget from a class name into each of three containers (tile,
 * index picture float and item float), and that one setData call hands the same bean to all three
 * widgets. A second init on a container is expected to leave a single child that belongs to a new
 * widget. The tile container's layout height is expected to follow the widget's isBottomEmpty:
 * WRAP_CONTENT when true, MATCH_PARENT when false. Every Widget shares the static bottomEmpty
 * flag, so each test sets it before the init call whose result it checks.
 */
package com.alsavo.utils.v3;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.ui.component.DDComponentWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DDExtendUtilsTest {
	/**
	 * Binary name of the nested Widget class, with '$' between outer and nested class, which is
	 * the form Class.forName takes for nested classes.
	 */
	static final String W = "com.alsavo.utils.v3.DDExtendUtilsTest$Widget";
	Context ctx = RuntimeEnvironment.getApplication();
	DDExtendUtils ext = new DDExtendUtils(ctx);

	/**
	 * Its view carries the widget as tag, so a test can get from a container's child back to the
	 * widget; setData only records the bean for later comparison.
	 */
	public static class Widget extends DDComponentWidget {
		static boolean bottomEmpty;
		View view;
		DDComponentBean bean;

		public Widget(Context context) {
			super(context);
			view = new View(context);
			view.setTag(this);
		}

		public View getView() {
			return view;
		}

		public void setData(DDComponentBean bean) {
			this.bean = bean;
		}

		public boolean isBottomEmpty() {
			return bottomEmpty;
		}
	}

	/**
	 * Fails unless the container holds exactly one child, so a child left over from an earlier
	 * init is caught here rather than masked.
	 */
	private static Widget only(FrameLayout parent) {
		assertEquals(1, parent.getChildCount());
		return (Widget) parent.getChildAt(0).getTag();
	}

	@Test
	public void initAddsWidgetsAndSetDataReachesEach() {
		Widget.bottomEmpty = true;
		FrameLayout tile = new FrameLayout(ctx), pic = new FrameLayout(ctx), item = new FrameLayout(ctx);
		ext.initTileWidget(tile, W);
		ext.initIndexPicFloatWidget(pic, W);
		ext.initItemFloatWidget(item, W);
		assertEquals(LayoutParams.WRAP_CONTENT, tile.getLayoutParams().height);
		DDComponentBean bean = new DDComponentBean();
		// One call on ext, not on each widget, must reach all three widgets registered by the init
		// calls above.
		ext.setData(bean);
		assertSame(bean, only(tile).bean);
		assertSame(bean, only(pic).bean);
		assertSame(bean, only(item).bean);
	}

	@Test
	public void secondInitReplacesTheViewAndTileFollowsBottomEmpty() {
		FrameLayout tile = new FrameLayout(ctx), item = new FrameLayout(ctx);
		Widget.bottomEmpty = true;
		ext.initTileWidget(tile, W);
		ext.initItemFloatWidget(item, W);
		Widget first = only(tile), firstItem = only(item);
		Widget.bottomEmpty = false;
		ext.initTileWidget(tile, W);
		ext.initItemFloatWidget(item, W);
		// The count inside only() is still one, but the widget differs, so the second init
		// replaced the first child instead of adding another.
		assertNotSame(first, only(tile));
		assertNotSame(firstItem, only(item));
		assertEquals(LayoutParams.MATCH_PARENT, tile.getLayoutParams().height);
	}
}
