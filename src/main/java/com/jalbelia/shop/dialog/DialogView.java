/*
 * A View that hands all its drawing and touches to its owning dialog.
 */
package com.jalbelia.shop.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

//对话框的显示界面, 绘制和触屏交给对话框处理
public class DialogView extends View {
	
	private SuperDialog dialog;
	
	public DialogView(Context context, SuperDialog dialog) {
		super(context);
		this.dialog = dialog;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		dialog.drawDialog(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dialog.screenClick(event);
		// Returning true claims the gesture, so MOVE and UP events follow the DOWN.
		return true;
	}
}
