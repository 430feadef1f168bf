/*
 * A View subclass that only passes its Context to View and adds no behaviour.
 */
package com.jalbelia.shop.views;

import android.content.Context;
import android.view.View;

public class CartView extends View{

	public CartView(Context context) {
		super(context);
	}


}
