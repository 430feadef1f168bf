/*
 * Draws a two-button confirmation card centred on a full-screen popup and reports which button was
 * tapped. setContent stores the callback and calls initView. initView wraps the message, sizes the
 * card and paints the card, its divider lines and both labels once into the full-screen bitmap
 * bgimg, then fills the two hit rectangles in btn. drawDialog only blits bgimg and shades the
 * pressed half. screenClick follows a press across DOWN, MOVE and UP events, so setContent must
 * run before the dialog is shown.
 */
package com.jalbelia.shop.dialog.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.jalbelia.shop.common.CommonObject;
import com.jalbelia.shop.dialog.DialogView;
import com.jalbelia.shop.dialog.MenuClickDeal;
import com.jalbelia.shop.dialog.SuperDialog;
import com.jalbelia.shop.dialog.common.Button;
import com.jalbelia.shop.dialog.common.Txt_deal;

public class ExitAppDialog extends SuperDialog{
	
	private int width;//对话框宽度
	private int height;//总高度
	
	/**
	 * Top-left corner of the card in screen coordinates; initView recomputes y so the card is
	 * centred vertically for its actual height.
	 */
	private int x;
	private int y;
	private Bitmap bgimg = null;
	
	/**
	 * Hit rectangles rebuilt by initView: index 0 is the left half, labelled msg[1], and index 1
	 * is the right half, labelled msg[2].
	 */
	Button[] btn = new Button[2];
	float sx;//划屏起始坐标x
	float sy;
	float ex;//划屏结束坐标x
	float ey;
	private float movelength;
	
	int by = 0;
	int btnheight;//按钮区域高度
	int fwidth;//单字宽度
	
	public ExitAppDialog(Context context) {
		this.context = context;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setAlpha(255);
		this.paint.setTextSize(cobj.adjustFontSize(cobj.screenWidth, cobj.screenHeight)+2);
		this.dialogView = new DialogView(context, this);
		
		this.cobj = CommonObject.getInstance();
		
		this.width = cobj.screenWidth*3/4;
		this.height = cobj.screenHeight/6;
		this.x = cobj.screenWidth/8;
		this.y = cobj.screenHeight/2;
	}
	
	
	/**
	 * 构造函数
	 * @param context
	 * @param paint:画笔
	 */
	public ExitAppDialog(Context context, Paint paint) {
		this.context = context;
		this.paint = paint;
		this.dialogView = new DialogView(context, this);
		
		this.cobj = CommonObject.getInstance();
		this.width = cobj.screenWidth*3/4;
		this.btnheight = cobj.screenHeight/12;
		this.x = cobj.screenWidth/8;
		
		fwidth = (int)paint.measureText("啊")+1;
	}

	@Override
	public void drawDialog(Canvas canvas) {
		// Relies on bgimg already built by initView; the pressed button is darkened by a black
		// rectangle at alpha 100 laid over the prebuilt card.
		paint.setAlpha(255);
		canvas.drawBitmap(bgimg, 0, 0, paint);
		if(selindex != -1){//有效选项选中变色
			paint.setColor(Color.parseColor("#000000"));
			paint.setAlpha(100);
			canvas.drawRect(btn[selindex].x, btn[selindex].y, btn[selindex].ex, btn[selindex].ey, paint);
		}
		paint.setAlpha(255);
	}

	@Override
	public void showDialog(View view) {
		if(this.popupWindow == null){
			this.popupWindow = new PopupWindow(this.dialogView, cobj.screenWidth, cobj.screenHeight);
			this.popupWindow.setFocusable(true);
		}
		this.dialogView.postInvalidate();
		this.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	@Override
	public void screenClick(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(selindex != -1){//有选中值	
				getResult();
			}else{
				this.dialogView.postInvalidate();
			}
		}else if(event.getAction() == MotionEvent.ACTION_DOWN){
			sx = event.getX();//划屏开始
			sy = event.getY();
			getSelect(sx, sy);
			movelength = 0;
			this.dialogView.postInvalidate();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){			
			ex = event.getX();
			ey = event.getY();
			movelength += (Math.abs(ex - sx) + Math.abs(ey - sy));
			if(selindex != -1 && movelength > cobj.fheight){				
				selindex = -1;
				this.dialogView.postInvalidate();
			}
		}
	}
	
	/**
	 * The first rectangle containing the point wins, with edges inclusive; if no rectangle
	 * matches, selindex keeps its current value.
	 */
	private void getSelect(float x, float y){
		for(int i=0; i < btn.length; i++){
			if(x >= btn[i].x && x <= btn[i].ex && y >= btn[i].y && y <= btn[i].ey){
				selindex = i;
				break;
			}
		}
	}

	@Override
	public void setContent(String[] str, MenuClickDeal mcd) {
		this.mcd = mcd;
		initView(str);
	}
	
	/**
	 * msg must hold at least three entries: the message, then the two button labels. The card
	 * height is the wrapped text height plus 1 plus cobj.fheight, plus btnheight for the button
	 * row. For example, text 60 px high, fheight 30 and screen height 1280 give by 91, btnheight
	 * 106, height 197 and y (1280-197)/2 = 541.
	 */
	private void initView(String[] msg){		
		Txt_deal td = new Txt_deal(width-fwidth, paint);
		Bitmap txt = td.txtToImage(new StringBuffer(msg[0]));
		
		by = txt.getHeight()+1+cobj.fheight;//按钮区域起始高度
		height = by+btnheight;//总高 
		y = (cobj.screenHeight-height)/2;			
		
		
		bgimg = Bitmap.createBitmap(cobj.screenWidth, cobj.screenHeight,
				Config.ARGB_8888);
		paint.setColor(Color.parseColor("#FCFCFC"));//底色
		paint.setAlpha(240);
		Canvas c = new Canvas(bgimg);			
		c.drawRoundRect(new RectF(x, y, x+width, y+height), 3, 3, paint);//背景
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#EC3877"));
		paint.setAlpha(255);
		c.drawRoundRect(new RectF(x, y, x+width, y+height), 3, 3, paint);//边框
		c.drawLine(x, y+by, x+width, y+by, paint);//中间横线
		c.drawLine(x+width/2, y+by, x+width/2, y+height, paint);//中间竖线
		
		
		btn[0] = new Button();
		btn[0].x = x;
		btn[0].ex = x+width/2;
		btn[0].y = y+by;
		btn[0].ey = y+height;
		btn[1] = new Button();
		btn[1].x = x+width/2;
		btn[1].ex = x+width;
		btn[1].y = y+by;
		btn[1].ey = y+height;
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#000000"));
		// h1 centres the message bitmap vertically inside the text area and is reused below as the
		// vertical offset for the button labels.
		int h1 = (by-txt.getHeight())/2;
		int x1 = x + (width-txt.getWidth())/2;			
		c.drawBitmap(txt, x1, y+h1, paint);//消息
		
		paint.setColor(Color.parseColor("#E03971"));
		int x2 = x + (width/2 - (int)paint.measureText(msg[1]))/2;
		c.drawText(msg[1], x2, y+by+h1+cobj.exactval, paint);//第一个按钮
		
		int x3 = x + width/2+(width/2 - (int)paint.measureText(msg[2]))/2;
		c.drawText(msg[2], x3, y+by+h1+cobj.exactval, paint);//第二个按钮
		
		// Clears any earlier selection so the new content starts with no button highlighted.
		selindex = -1;
	}
}
