/*
 * Shows a loading animation: twelve square frames loaded from assets cycle in the screen centre,
 * with a red message below whose trailing dots grow and reset. showDialog opens the popup and
 * starts a RepaintTask thread that invalidates the view every 100 ms while flag is true. Each
 * drawDialog call advances the frame and dot counters. closeDialog clears flag to end that thread,
 * dismisses the popup and resets cobj.loadui_status. setContent(String) must be called beforehand
 * to supply the text.
 */
package com.jalbelia.shop.dialog.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.jalbelia.shop.common.CommonObject;
import com.jalbelia.shop.dialog.DialogView;
import com.jalbelia.shop.dialog.MenuClickDeal;
import com.jalbelia.shop.dialog.SuperDialog;

public class LoaduiDialog extends SuperDialog{	
	
	private Bitmap[] imgs;
	private int index = 0;//imgs数组下标
	/**
	 * This is the last valid index, so the array holds maxIndex+1 = 12 frames.
	 */
	private int maxIndex = 11;//imgs数组最大下标长度
		
	private int width;
	private int x;
	private int y;
	
	
	private String msg;
	private float tx;
	private float ty;
	
	private int len = 1;
	private String dots = ".";
	/**
	 * Written on the UI thread by showDialog and closeDialog and read by the RepaintTask loop;
	 * volatile so the loop sees the change and exits.
	 */
	private volatile boolean flag = false;

	
	/**
	 * 构造函数
	 * @param context
	 */
	public LoaduiDialog(Context context) {
		this(context, new Paint());
	}
	
	/**
	 * 构造函数
	 * @param context:环境
	 * @param paint:画笔
	 */
	public LoaduiDialog(Context context, Paint paint) {
		this.context = context;
		this.paint = paint;
		this.dialogView = new DialogView(context, this);			
		this.cobj = CommonObject.getInstance();
		
		initData(context);
	}		
	
	/**
	 * 数据初始化
	 * @param context:
	 */
	private void initData(Context context){		
		// Frames are squares one sixth of the screen width, centred; a 720x1280 screen gives width
		// 120, x 300 and y 580.
		this.width = cobj.screenWidth/6;		
		this.x = (cobj.screenWidth - this.width)/2;
		this.y = (cobj.screenHeight - this.width)/2;
		this.ty = y+width+cobj.exactval+2;
		
		index = 0;//下标初试化
		imgs = new Bitmap[maxIndex+1];
		for(int i=0; i <= maxIndex; i++)
			imgs[i] = cobj.resizeImage(cobj.getImgForAssets("loadimg/"+i+".png"), width, width);		
	}
	
	@Override
	public void drawDialog(Canvas canvas) {
		// len cycles through 0 to 9, and each dot count holds for two frames, about 200 ms: 0–1
		// show none, 2–3 one, 4–5 two, 6–7 three and 8–9 four.
		switch(len){
			case 0:
			case 1:
				dots = "";
				break;
			case 2:
			case 3:
				dots = ".";
				break;
			case 4:
			case 5:
				dots = "..";
				break;
			case 6:
			case 7:
				dots = "...";
				break;
			case 8:
			case 9:
				dots = "....";
				break;		
		}
		
		canvas.drawBitmap(imgs[index], x, y, paint);
		
		paint.setColor(Color.parseColor("#FF0000"));
		paint.setAlpha(200);
		canvas.drawText(msg+dots, tx, ty, paint);
		
		// Both counters advance after drawing and wrap independently: index after 11, len after 9.
		index++;//下标值加1
		len++;
		if(index > maxIndex)
			index = 0;
		if(len > 9)
			len = 0;
	}
	
	@Override
	public void showDialog(View view) {
		if(this.popupWindow == null){
			this.popupWindow = new PopupWindow(this.dialogView, cobj.screenWidth, cobj.screenHeight);
			this.popupWindow.setFocusable(true);
		}
		this.dialogView.postInvalidate();
		this.popupWindow.showAsDropDown(view, 0, -cobj.screenHeight);
		
		flag = true;
		new Thread(new RepaintTask()).start();//线程开始执行
	}

	@Override
	public void screenClick(MotionEvent event) {
		//什么都不做
	}

	@Override
	public void setContent(String[] str, MenuClickDeal mcd) {
		//什么都不做
	}
	
	/**
	 * 设置显示字体
	 * @param msg:字体字符
	 */
	public void setContent(String msg){
		this.msg = msg;
		
		len = 1;
		// Centres the text horizontally: (screenWidth - textWidth)/2, so 720 and 200 give tx 260.
		// len restarts so the dots begin empty.
		this.tx = -(paint.measureText(msg)-cobj.screenWidth)/2;
	}
	
	@Override
	public synchronized void closeDialog() {
		flag = false;
		try{
			popupWindow.dismiss();
		}catch(Exception e){}
		cobj.loadui_status = false;
	}
	
	/**
	 * Keeps requesting redraws from a background thread; the loop ends within one sleep period
	 * after flag turns false.
	 */
	class RepaintTask implements Runnable {
	    private static final long SPEED_TIME = 100;
		@Override
		public void run() {
			while (flag) {
				dialogView.postInvalidate();
				try {
					Thread.sleep(SPEED_TIME);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
