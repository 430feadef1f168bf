/*
 * Draws a start-up screen with a full-screen background image, two colored bars that part from the
 * centre toward the screen edges, and a centred loading caption with cycling dots. The constructor
 * sizes everything from the CommonObject singleton's screen metrics, then starts a worker thread.
 * That thread moves the bars every 10 ms and requests redraws. Once the left bar has shrunk to
 * zero and the singleton's loadstatus flag is set, it posts DOOV_WEB_MAIN to the shared handler
 * and stops.
 */
package com.jalbelia.shop.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.jalbelia.shop.common.CommonObject;
import com.jalbelia.shop.webview.Common;

public class StartAppView extends View {

	private String loadstr = "loading";
	/**
	 * Frame counter for the dots, cycled 0..9 by onDraw, with each pair of values mapping to one
	 * dot count.
	 */
	private int len = 1;
	private String dots = ".";
	
	/**
	 * Right edge of the left bar. It is written by the worker thread and read by onDraw on the UI
	 * thread.
	 */
	private float dx;
	/**
	 * Left edge of the right bar, starting one pixel right of dx and growing toward screenWidth.
	 */
	private float dx1;
	private float dy;
	private float lx;
	private float ly;

	private Bitmap bg = null;
	private Paint paint = new Paint(); 
	
	private CommonObject cobj = CommonObject.getInstance();
	public StartAppView(Context context) {
		super(context);	
		// Runs before measureText so the centring below uses the same paint settings as drawing.
		cobj.initFontInfo(paint);
		
		dx = cobj.screenWidth /2 ;
		dx1 = dx+1;
		dy = cobj.screenHeight * 0.44f;
		
		int lf = (int)paint.measureText(loadstr);
		// Centres the caption; for example, width 720 and text width 120 give lx = 300.
		lx = (cobj.screenWidth-lf)/2;
		// Text baseline sits just below the bars' bottom (45% against 44% of height), shifted by
		// exactval.
		ly = cobj.screenHeight * 0.45f + cobj.exactval;
		
		
		// Scaled once to the full screen here, then drawn at 0,0 on every frame.
		bg = cobj.resizeImage(cobj.getImgForAssets("startapp.jpg")
				, cobj.screenWidth, cobj.screenHeight);
		
		// Started last, after every field that onDraw reads has been set.
		new Thread(new OpenBarsTask()).start();
	}
	
	public class OpenBarsTask implements Runnable{
		@Override
		public void run() {
			// Each tick moves both edges 2 px. With width 720, dx goes from 360 to 0 in 180 ticks,
			// which is at least 1.8 s of sleeps.
			while(true){
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupt is only printed, and the loop carries on.
					e.printStackTrace();
				}
				
				dx  -= 2;
				dx1 += 2;
				
				// Clamping to exactly 0 keeps the bar from inverting and makes the dx == 0 exit
				// test reachable even when dx starts odd.
				if(dx < 0){
					dx = 0;
				}
				
				if(dx1 > cobj.screenWidth){
					dx1 = cobj.screenWidth;
				}
				
				//如果目前资源和WEBVIEW加载完毕并且UI的两边全部收缩到头则切换应用界面
				if(cobj.loadstatus && dx == 0){
					// Reached only when loading is flagged done and the bars are open. The message
					// switches screens, and break ends the thread so no more redraws are
					// requested.
					Message msg = Message.obtain();
					msg.arg1 = Common.DOOV_WEB_MAIN;
					cobj.handler.sendMessage(msg);
					break;
				}
				
				// Called off the UI thread, so postInvalidate schedules onDraw there. Until
				// loading finishes, this keeps the dots animating even after the bars stop.
				StartAppView.this.postInvalidate();
			}
		}
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		//画背景图
		canvas.drawBitmap(bg, 0, 0, paint);
		
		//画矩形
		paint.setColor(Color.parseColor("#ef3479")); 
		// Left bar spans x 0..dx and right bar dx1..screenWidth, both from the top down to dy.
		canvas.drawRect(0f, 0f, dx, dy, paint);
		canvas.drawRect(dx1, 0f, cobj.screenWidth, dy, paint);
		
		//文字
		paint.setColor(Color.parseColor("#FFFFFF"));
		
		// Each dot count shows for two frames; the initial "." in the field is overwritten on the
		// first draw.
		switch (len) {
			case 0 :
			case 1 : dots = ""; break;
			case 2 :
			case 3 : dots = "."; break;
			case 4 :
			case 5 : dots = ".."; break;
			case 6 :
			case 7 : dots = "..."; break;
			case 8 :
			case 9 : dots = "...."; break;
		}
		
		canvas.drawText(loadstr + dots, lx, ly, paint);
		
		// Wraps after 9, so the cycle is ten frames long.
		if(++len > 9){
			len = 0;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch, so nothing beneath the splash reacts.
		return true;
	}

	public String getLoadstr() {
		return loadstr;
	}

	public void setLoadstr(String loadstr) {
		this.loadstr = loadstr;
		
		// Only lx is recomputed to keep the new caption centred; ly stays as set in the
		// constructor.
		int lf = (int)paint.measureText(loadstr);
		lx = (cobj.screenWidth-lf)/2;
	}

	

}
