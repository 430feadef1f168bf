/*
 * Provides empty implementations of every dialog callback, so it draws nothing, shows nothing and
 * ignores touches and content.
 */
package com.jalbelia.shop.dialog.message;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.jalbelia.shop.dialog.MenuClickDeal;
import com.jalbelia.shop.dialog.SuperDialog;

public class ShareDialog extends SuperDialog{
	
	@Override
	public void drawDialog(Canvas canvas) {
		
	}

	@Override
	public void showDialog(View view) {
		
	}

	@Override
	public void screenClick(MotionEvent event) {
		
	}

	@Override
	public void setContent(String[] str, MenuClickDeal mcd) {
		
	}

}
