/*
 * Robolectric checks of dialog button layout, touch handling and text wrapping. Dialogs are built
 * directly with the application context, and tests read their btn rectangles. Every chosen index
 * is collected in chosen through the MenuClickDeal.
 */
package com.jalbelia.shop.dialog.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;


import com.jalbelia.shop.common.CommonObject;
import com.jalbelia.shop.dialog.SuperDialog;
import com.jalbelia.shop.dialog.common.Button;
import com.jalbelia.shop.dialog.common.Txt_deal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final CommonObject cobj = CommonObject.getInstance();
	private final List<Integer> chosen = new ArrayList<Integer>();
	private Paint paint;

	/**
	 * The screen is fixed at 320x470 before initFontInfo, so the text size is 16 and fheight
	 * matches each test's paint.
	 */
	@Before
	public void setUp() {
		cobj.screenWidth = 320;
		cobj.screenHeight = 470;
		paint = new Paint();
		cobj.initFontInfo(paint);
	}

	private MessageButtonDialog messageDialog(String... str) {
		MessageButtonDialog d = new MessageButtonDialog(context, paint);
		d.setContent(str, chosen::add);
		return d;
	}

	/**
	 * Feeds events straight to screenClick, bypassing any view.
	 */
	private static void touch(SuperDialog d, int action, float x, float y) {
		d.screenClick(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Presses and releases 2 px inside a button's top-left corner.
	 */
	private static void tap(SuperDialog d, Button b) {
		touch(d, MotionEvent.ACTION_DOWN, b.x + 2, b.y + 2);
		touch(d, MotionEvent.ACTION_UP, b.x + 2, b.y + 2);
	}

	/**
	 * Two short buttons share a row without overlapping and end inside the screen.
	 */
	@Test
	public void buttonsFitInOneRow() {
		Button[] b = messageDialog("有新版本", "立即更新", "以后再说").btn;
		assertEquals(b[0].y, b[1].y);
		assertTrue(b[0].ex < b[1].x);
		assertTrue(b[1].ex <= cobj.screenWidth);
	}

	/**
	 * Five long buttons fall into rows of two, two and one; the single last button starts in the
	 * first column and is wider.
	 */
	@Test
	public void manyButtonsTakeSeveralRowsAndTheShorterLastRowIsWider() {
		Button[] b = messageDialog("选择", "第一个长按钮", "第二个长按钮", "第三个长按钮", "第四个长按钮", "第五个长按钮").btn;
		assertEquals(b[0].y, b[1].y);
		assertTrue(b[2].y > b[1].ey);
		assertEquals(b[2].y, b[3].y);
		assertTrue(b[4].y > b[3].ey);
		assertEquals(b[0].x, b[4].x);
		assertTrue(b[4].width > b[0].width);
	}

	/**
	 * Moving three rows below the button before release chooses nothing, so chosen still holds
	 * only the first tap's 1.
	 */
	@Test
	public void tapOnAButtonHandsItsIndexAndAMoveAwayChoosesNothing() {
		MessageButtonDialog d = messageDialog("有新版本", "立即更新", "以后再说", "不再提醒");
		tap(d, d.btn[1]);
		assertEquals(List.of(1), chosen);

		d = messageDialog("有新版本", "立即更新", "以后再说");
		Button b = d.btn[0];
		touch(d, MotionEvent.ACTION_DOWN, b.x + 2, b.y + 2);
		touch(d, MotionEvent.ACTION_MOVE, b.x + 2, b.y + 2 + 3 * cobj.fheight);
		touch(d, MotionEvent.ACTION_UP, b.x + 2, b.y + 2 + 3 * cobj.fheight);
		assertEquals(List.of(1), chosen);
	}

	/**
	 * The two exit buttons touch with no gap, and tapping them gives 0 and 1.
	 */
	@Test
	public void exitDialogHalvesHandZeroAndOne() {
		ExitAppDialog d = new ExitAppDialog(context, paint);
		d.setContent(new String[] {"确定要退出吗？", "确定", "取消"}, chosen::add);
		tap(d, d.btn[0]);
		tap(d, d.btn[1]);
		assertEquals(List.of(0, 1), chosen);
		assertEquals(d.btn[0].ex, d.btn[1].x);
	}

	/**
	 * At width 100, one character fits in one row, a long message needs at least three rows, and a
	 * newline forces a second row.
	 */
	@Test
	public void longMessageWrapsAndNewlineStartsALine() {
		Txt_deal td = new Txt_deal(100, paint);
		assertEquals(cobj.fheight, td.txtToImage(new StringBuffer("短")).getHeight());
		assertTrue(td.txtToImage(new StringBuffer("这是一条很长很长的消息，一行放不下")).getHeight() >= 3 * cobj.fheight);
		assertEquals(2 * cobj.fheight, td.txtToImage(new StringBuffer("第一行\n二")).getHeight());
	}
}
