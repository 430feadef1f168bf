/*
 * Shows a message with one or more labelled buttons, wrapping buttons into rows when they do not
 * fit one line. setContent splits its array into the message and the labels, renders the message
 * bitmap and calls initView. initView lays out the buttons, paints them into btnimg using
 * coordinates relative to that bitmap, then shifts the rectangles into screen coordinates for hit
 * testing. drawDialog composes the dimmed panel, both bitmaps, the pressed-button shade and the
 * outer border, and screenClick handles touches the same way as the other dialogs.
 */
package com.jalbelia.shop.dialog.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.jalbelia.shop.common.CommonObject;
import com.jalbelia.shop.dialog.DialogView;
import com.jalbelia.shop.dialog.MenuClickDeal;
import com.jalbelia.shop.dialog.SuperDialog;
import com.jalbelia.shop.dialog.common.Button;
import com.jalbelia.shop.dialog.common.Txt_deal;

public class MessageButtonDialog extends SuperDialog{
	
	private Bitmap msgimg;//消息显示的位图
	private Bitmap btnimg;//按钮显示的位图
	private String[] btns;
	
	private int width;//宽度
	private int x;//x坐标
	private int y;//y坐标
	
	private int allheight;//对话框总高度
	
	private int btnsheight;//btnimg起始高度
		
	/**
	 * One rectangle per label, created by initView; x, y, ex and ey end up in screen coordinates
	 * and width holds the button width.
	 */
	Button[] btn;//按钮
	
	private int btnheight;
	
	private int btnwidth;
	
	private int bw;//按钮可用宽度
	
	private int borderw;//边框及背景宽
	
	private int jx;//间隙尺寸
	
	float fwidth;//文字宽度
	
	float sx;//划屏起始坐标x
	float sy;
	float ex;//划屏结束坐标x
	float ey;
	
	private float movelength;
	
	private Txt_deal td;
		
	/**
	 * 构造函数
	 * @param cx:上下文
	 */
	public MessageButtonDialog(Context cx) {
		this(cx, new Paint());
	}	
	
	/**
	 * 构造函数
	 * @param context:上下文
	 * @param paint:画笔
	 */
	public MessageButtonDialog(Context context, Paint paint) {
		this.context = context;	
		this.paint = paint;
		this.dialogView = new DialogView(context, this);		
		this.cobj = CommonObject.getInstance();
		
		this.width = cobj.screenWidth*3/4;		
		// The border thickness and the gap between buttons are a third of the font height, clamped
		// to at least 1 px; buttons are one font height plus a gap above and below.
		borderw = cobj.fheight/3;//边框及背景宽度
		if(borderw == 0)
			borderw = 1;
		jx = borderw;		
		this.btnheight = cobj.fheight+jx*2;//按钮高		
		this.fwidth = paint.measureText("啊");//文字宽度		
		bw = width;//按钮可用宽度
		this.x = (cobj.screenWidth - width)/2;
		
		td = new Txt_deal(width, paint);	
	}
	
	@Override
	public void drawDialog(Canvas canvas) {
		// The translucent black fill covers only the dialog rectangle, behind the message and
		// buttons.
		paint.setColor(Color.parseColor("#000000"));//屏渐黑
		paint.setAlpha(180);
		canvas.drawRect(x, y, x+width, y+allheight, paint);
		paint.setAlpha(255);
		
		canvas.drawBitmap(msgimg, x, y, paint);//绘制消息
		canvas.drawBitmap(btnimg, x, btnsheight, paint);//绘制按钮
		if(selindex != -1){//有效选项选中变色
			paint.setColor(Color.parseColor("#000000"));
			paint.setAlpha(100);
			canvas.drawRoundRect(new RectF(btn[selindex].x, btn[selindex].y, 
					btn[selindex].ex, btn[selindex].ey), jx, jx, paint);
		}
		
		paint.setColor(Color.parseColor("#f73078"));//边框底色
		paint.setAlpha(255);
		// The border is drawn last, outset by borderw on every side of the dialog.
		drawBackground(canvas, x-borderw, y-borderw, x+width+borderw, y+allheight+borderw, borderw);
	}

	@Override
	public void showDialog(View view) {
		if(this.popupWindow == null){
			this.popupWindow = new PopupWindow(this.dialogView, cobj.screenWidth, cobj.screenHeight);
			this.popupWindow.setFocusable(true);
		}
		this.dialogView.postInvalidate();
		this.popupWindow.showAsDropDown(view, 0, -cobj.screenHeight);
	}

	/**
	 * Press, drag-cancel and release behave as in the other dialogs: moving more than cobj.fheight
	 * cancels the press.
	 */
	@Override
	public void screenClick(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(selindex  != -1){//有选中值								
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
	 * Inclusive bounds; the first match wins, and a miss leaves selindex as it was.
	 */
	private void getSelect(float x, float y){		
		//取得有效选项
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
		// str[0] is the message and every later entry is a button label, so at least one button is
		// required.
		if(str.length < 2)
			throw new RuntimeException("至少需要两个参数");
		msgimg = td.txtToImage(new StringBuffer(str[0]));//消息位图生成
		
		btns = new String[str.length-1];//按钮显示字体
		for(int i=1; i < str.length; i++){
			btns[i-1] = str[i];
		}
		selindex = -1;		
		initView();
	}
	
	/**
	 * 界面初始化
	 */
	private void initView(){
		btn = new Button[btns.length];
		//取得字体最大宽度
		float tempw = 0;
		for(int i=0; i < btns.length; i++){			
			btn[i] = new Button();//按钮坐标初始化
			if(tempw < paint.measureText(btns[i])){//按每个字的宽度
				tempw = paint.measureText(btns[i]);
			}
		}
		
		// Every button starts one character wider than the widest label; lie is how many fit in
		// bw, with a minimum of 1.
		btnwidth = (int)Math.ceil(fwidth+tempw);
		int lie = bw/btnwidth;//一行按钮个数		
		if(lie == 0)
			lie = 1;//最少一个按钮		
		int bjx = 0;
		
		// With spare room the leftover width becomes the gap, capped at one character width, and
		// buttons widen to fill. For example, bw 540, fwidth 30 and btnwidth 90 for two buttons
		// give w1 360, then bjx 30 and btnwidth (540-30)/2 = 255, at x 0 and 285.
		if(lie > btns.length){//一行排完
			int w1 = bw - btns.length*btnwidth;
			if(btns.length > 1)
				bjx = w1/(btns.length-1);
			else
				bjx = w1;
			if(bjx > fwidth){//间隔太大
				bjx = (int)Math.ceil(fwidth);
				btnwidth = (bw - (btns.length-1)*bjx)/btns.length;//调整分配
			}
			for(int i=0; i < btns.length; i++){//赋值
				btn[i].x = (btnwidth+bjx)*i;//临时记录
				btn[i].y = jx;
				btn[i].width = btnwidth;
			}
			this.allheight = msgimg.getHeight()+jx*2 + this.btnheight;
		}else if(lie == btns.length){
			if(btns.length > 1)
				bjx = (bw-btns.length*btnwidth)/(btns.length-1);
			else
				bjx = bw-btns.length*btnwidth;
			if(bjx > fwidth){//间隔太大
				bjx = (int)Math.ceil(fwidth);
				btnwidth = (bw - (btns.length-1)*bjx)/btns.length;//调整分配
			}
			for(int i=0; i < btns.length; i++){//赋值
				btn[i].x = (btnwidth+bjx)*i;//临时记录
				btn[i].y = jx;
				btn[i].width = btnwidth;
			}			
			this.allheight = msgimg.getHeight()+jx*2 + this.btnheight;
		}else{
			// Gap and row y are computed at the first button of each row. The partial last row
			// gets its own spacing from its count: 5 buttons with lie 2 give rows starting at
			// indexes 0, 2 and 4, and at 4, (2+1)*2 > 5 leaves 1 button in that row.
			int lc1 = 0;
			int btny = 0;
			for(int i=0; i < btns.length; i++){
				if(i%lie == 0){//最左边
					lc1 = i/lie;//第lc1行
					btny = jx + (jx+this.btnheight)*lc1;//该行按钮y坐标					
					if((lc1+1)*lie > btns.length){//判最后一行确定间隔
						lc1 = btns.length - lc1*lie;//最后一行多少个
						if(lc1 > 1)
							bjx = (bw-btnwidth*lc1)/(lc1-1);//最后一行按钮间隔
						else
							bjx = bw-btnwidth*lc1;
						if(bjx > fwidth){//间隔太大
							bjx = (int)Math.ceil(fwidth);
							btnwidth = (bw - (lc1-1)*bjx)/lc1;//调整分配
						}
					}else{
						if(lie > 1)
							bjx = (bw-btnwidth*lie)/(lie-1);//间隔值						
						else
							bjx = bw-btnwidth*lie;
						if(bjx > fwidth){//间隔太大
							bjx = (int)Math.ceil(fwidth);
							btnwidth = (bw - (lie-1)*bjx)/lie;//调整分配
						}
					}					
				}
				btn[i].x = i%lie*(btnwidth + bjx);//临时记录
				btn[i].y = btny;//y
				btn[i].width = btnwidth;
			}
			int rows = 0;
			if(btns.length%lie == 0){
				rows = btns.length/lie;
			}else{
				rows = btns.length/lie + 1;
			}
			// Rows are the ceiling of count over lie; each row adds a gap plus a button height
			// below the message.
			this.allheight = msgimg.getHeight()+jx + (jx+this.btnheight)*rows;
		}
		y = (cobj.screenHeight - allheight)/2;	
		btnsheight = y+msgimg.getHeight();//按钮起始高度		
		
		// The button bitmap spans the dialog height below the message, drawn with the
		// still-relative coordinates.
		this.btnimg = Bitmap.createBitmap(width, allheight-msgimg.getHeight(),
				Config.ARGB_8888);
		Canvas c = new Canvas(btnimg);		
		
		paint.setColor(Color.parseColor("#FF359A"));
		paint.setAlpha(180);
		for(int i=0; i < btns.length; i++){
			c.drawRoundRect(new RectF(btn[i].x, 
					btn[i].y, btn[i].x+btn[i].width, btn[i].y+this.btnheight), jx, jx, paint);
		}
		//按钮显示字体
		paint.setColor(Color.parseColor("#ffffff"));
		for(int i=0; i < btns.length; i++){
			float x3 = btn[i].x+(btn[i].width - paint.measureText(btns[i]))/2;
			
			c.drawText(btns[i], x3, btn[i].y+cobj.exactval+jx, paint);
		}
		paint.setColor(Color.parseColor("#000000"));//边框
		paint.setStyle(Style.STROKE);
		for(int i=0; i < btns.length; i++){
			c.drawRoundRect(new RectF(btn[i].x, 
					btn[i].y, btn[i].x+btn[i].width, btn[i].y+this.btnheight), jx, jx, paint);
		}
		paint.setStyle(Style.FILL);		
		paint.setAlpha(255);
		
		// Done after painting so hit tests use screen positions: the offset is the dialog x and
		// the button area's top, btnsheight.
		for(int i=0; i < btns.length; i++){//赋值
			btn[i].x = x+btn[i].x;
			btn[i].y = btnsheight+btn[i].y;
			btn[i].ex = btn[i].x+btn[i].width;
			btn[i].ey = btn[i].y+this.btnheight;
		}
	}
	
	/**
	 * Drops the bitmaps and labels; setContent must run again before the dialog is drawn.
	 */
	public void destroy(){
		msgimg = null;
		btnimg = null;
		btns = null;
		System.gc();
	}
}
