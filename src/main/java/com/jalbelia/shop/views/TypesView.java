/*
 * A View subclass that only forwards its Context to View.
 */
package com.jalbelia.shop.views;

import android.content.Context;
import android.view.View;

public class TypesView extends View{

	public TypesView(Context context) {
		super(context);
	}
	
}
