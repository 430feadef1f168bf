/*
 * Base for the popup dialogs. A subclass lays out its content in setContent and draws through
 * DialogView. On touches it sets selindex and calls getResult.
 */
package com.jalbelia.shop.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.jalbelia.shop.common.CommonObject;

//所有对话框的父类
public abstract class SuperDialog {
	
	protected Context context;
	protected Paint paint;
	protected DialogView dialogView;
	protected CommonObject cobj = CommonObject.getInstance();
	protected PopupWindow popupWindow;
	
	//选中的按钮, -1为未选中
	protected int selindex = -1;
	protected MenuClickDeal mcd;
	
	public abstract void drawDialog(Canvas canvas);
	
	public abstract void showDialog(View view);
	
	public abstract void screenClick(MotionEvent event);
	
	public abstract void setContent(String[] str, MenuClickDeal mcd);
	
	public void closeDialog(){
		if(popupWindow != null)
			popupWindow.dismiss();
	}
	
	//关闭对话框并返回选中的按钮
	public void getResult(){
		// The popup is dismissed before the callback runs; with no callback, the dialog only
		// closes.
		closeDialog();
		if(mcd != null)
			mcd.menuClick(selindex);
	}
	
	//用画笔当前颜色画width宽的圆角边框
	public void drawBackground(Canvas canvas, int left, int top, int right, int bottom, int width){
		// Insets the rectangle by half the stroke so the whole border stays inside it; a width of
		// 4 moves each edge 2 px in. Afterwards it restores FILL and a zero stroke for later
		// drawing.
		float h = width/2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		canvas.drawRoundRect(new RectF(left+h, top+h, right-h, bottom-h), width, width, paint);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
	}
}
