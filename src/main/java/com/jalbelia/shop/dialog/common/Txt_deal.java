/*
 * Turns text into a bitmap of the given width. It breaks lines at newlines and wherever the next
 * character would overflow, then draws one row per line, fheight apart, with each baseline
 * exactval below the row's top.
 */
package com.jalbelia.shop.dialog.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalbelia.shop.common.CommonObject;

import java.util.ArrayList;
import java.util.List;

//文字按宽度折行并生成位图
public class Txt_deal {
	
	private int width;
	private Paint paint;
	private CommonObject cobj = CommonObject.getInstance();
	
	public Txt_deal(int width, Paint paint){
		this.width = width;
		this.paint = paint;
	}
	
	public Bitmap txtToImage(StringBuffer txt){
		List<String> lines = new ArrayList<String>();
		int start = 0;
		for(int i=0; i < txt.length(); i++){
			// A newline ends the line and is dropped. The i > start check keeps at least one
			// character per line, so a character wider than the box still moves on.
			if(txt.charAt(i) == '\n'){
				lines.add(txt.substring(start, i));
				start = i+1;
			}else if(i > start && paint.measureText(txt, start, i+1) > width){
				lines.add(txt.substring(start, i));
				start = i;
			}
		}
		// The remainder is always added, so empty text gives one empty row of height fheight.
		lines.add(txt.substring(start));
		
		Bitmap img = Bitmap.createBitmap(width, cobj.fheight*lines.size(), Config.ARGB_8888);
		Canvas c = new Canvas(img);
		for(int i=0; i < lines.size(); i++){
			c.drawText(lines.get(i), 0, cobj.fheight*i+cobj.exactval, paint);
		}
		return img;
	}
}
