/*
 * An empty class with no members to call.
 */
package com.jalbelia.shop.views.tools;

public class FootTools{
	
}
