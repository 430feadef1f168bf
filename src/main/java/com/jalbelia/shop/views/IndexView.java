/*
 * A View subclass with only a constructor that forwards its Context to View.
 */
package com.jalbelia.shop.views;

import android.content.Context;
import android.view.View;

public class IndexView extends View{

	public IndexView(Context context) {
		super(context);
	}
	
	

}
