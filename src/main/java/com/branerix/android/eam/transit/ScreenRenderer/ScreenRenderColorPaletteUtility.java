/*
 * Turns a palette name and a shade index into a hex colour string. Nine palettes are lookup tables
 * filled once in the static initializer. RUBY through GRAPHITE use keys "1" to "10", and ALERT
 * uses "1" to "4". Seven more names each give one fixed colour whatever the index. An unknown name
 * or index yields null.
 */
package com.branerix.android.eam.transit.ScreenRenderer;

import java.util.HashMap;

public class ScreenRenderColorPaletteUtility {
	/**
	 * Keys are decimal strings, so an index must be passed as "3", not "03" or an int.
	 */
	private static final HashMap<String,String> ruby=new HashMap<String,String>();
	private static final HashMap<String,String> amber=new HashMap<String,String>();
	private static final HashMap<String,String> emerald=new HashMap<String,String>();
	private static final HashMap<String,String> azure=new HashMap<String,String>();
	private static final HashMap<String,String> turquoise=new HashMap<String,String>();
	private static final HashMap<String,String> amethyst=new HashMap<String,String>();
	private static final HashMap<String,String> slate=new HashMap<String,String>();
	private static final HashMap<String,String> graphite=new HashMap<String,String>();
	private static final HashMap<String,String> alert=new HashMap<String,String>();

	static {
		// In this palette, "1" holds the lightest shade and "10" the darkest.
		ruby.put("1","#F4BCBC");
		ruby.put("2","#EB9D9D");
		ruby.put("3","#DE8181");
		ruby.put("4","#D26D6D");
		ruby.put("5","#C64F5F");
		ruby.put("6","#B94E4E");
		ruby.put("7","#AD4242");
		ruby.put("8","#A13030");
		ruby.put("9","#941E1E");
		ruby.put("10","#880E0E");
		
		amber.put("1","#FBE9BF");
		amber.put("2","#F8E09C");
		amber.put("3","#F6D67B");
		amber.put("4","#F4C951");
		amber.put("5","#F2BC41");
		amber.put("6","#EFA836");
		amber.put("7","#EE9A36");
		amber.put("8","#E4882B");
		amber.put("9","#DB7726");
		amber.put("10","#D66221");
		
		emerald.put("1","#D5F6C0");
		emerald.put("2","#C3E8AC");
		emerald.put("3","#AFDC91");
		emerald.put("4","#9CCE7C");
		emerald.put("5","#89BF65");
		emerald.put("6","#76B051");
		emerald.put("7","#66A140");
		emerald.put("8","#56932A");
		emerald.put("9","#488421");
		emerald.put("10","#397514");
		
		azure.put("1","#CBEBF4");
		azure.put("2","#ADD8EB");
		azure.put("3","#8DC9E6");
		azure.put("4","#69B5DD");
		azure.put("5","#54A1D3");
		azure.put("6","#368AC0");
		azure.put("7","#2578A9");
		azure.put("8","#1D5F8A");
		azure.put("9","#134D71");
		azure.put("10","#133C59");
		
		turquoise.put("1","#C0EDE3");
		turquoise.put("2","#A9E1D6");
		turquoise.put("3","#8ED1C6");
		turquoise.put("4","#7CC0B5");
		turquoise.put("5","#69ADA3");
		turquoise.put("6","#579E95");
		turquoise.put("7","#448D83");
		turquoise.put("8","#317C73");
		turquoise.put("9","#206B62");
		turquoise.put("10","#0E5B52");
		
		amethyst.put("1","#EDE3FC");
		amethyst.put("2","#DACCEC");
		amethyst.put("3","#C7B4DB");
		amethyst.put("4","#B59ECA");
		amethyst.put("5","#A38DB7");
		amethyst.put("6","#9279A6");
		amethyst.put("7","#806594");
		amethyst.put("8","#6E5282");
		amethyst.put("9","#5D3E70");
		amethyst.put("10","#4B2A5E");
		
		slate.put("1","#DEE1E8");
		slate.put("2","#C8CBD4");
		slate.put("3","#ABAEB7");
		slate.put("4","#888B94");
		slate.put("5","#656871");
		slate.put("6","#50535A");
		slate.put("7","#415247");
		slate.put("8","#313236");
		slate.put("9","#212224");
		slate.put("10","#1C1219");
		
		graphite.put("1","#F0F0F0");
		graphite.put("2","#D8D8D8");
		graphite.put("3","#BDBDBD");
		graphite.put("4","#999999");
		graphite.put("5","#737373");
		graphite.put("6","#5C5C5C");
		graphite.put("7","#454545");
		graphite.put("8","#383838");
		graphite.put("9","#292929");
		graphite.put("10","#1A1A1A");
		
		// ALERT has only four entries, so any index above "4" returns null.
		alert.put("1","#E84F4F");
		alert.put("2","#FF9426");
		alert.put("3","#FFD726");
		alert.put("4","#80CE4D");
	}

	/**
	 * A String switch is case-sensitive and throws NullPointerException on a null pKey. For
	 * example, ("AZURE","3") gives "#8DC9E6", ("ALERT","5") gives null and ("azure","3") gives
	 * null. A null pIndex in a table case returns null because HashMap accepts null keys.
	 */
	public static String getColorValue(String pKey,String pIndex){
		String vValue =null;
		switch(pKey){
			case "RUBY":
				vValue = ruby.get(pIndex);
				break;
			case "AMBER":
				vValue = amber.get(pIndex);
				break;
			case "EMERALD":
				vValue = emerald.get(pIndex);
				break;
			case "AZURE":
				vValue = azure.get(pIndex);
				break;
			case "TURQUOISE":
				vValue = turquoise.get(pIndex);
				break;
			case "AMETHYST":
				vValue = amethyst.get(pIndex);
				break;
			case "SLATE":
				vValue = slate.get(pIndex);
				break;
			case "GRAPHITE":
				vValue = graphite.get(pIndex);
				break;
			case "ALERT":
				vValue = alert.get(pIndex);
				break;
			// These single-colour cases ignore pIndex entirely.
			case "JADE":
				vValue = "#96CC28";
				break;
			case "TOPAZ":
				vValue = "#3EC7F4";
				break;
			case "SAPPHIRE":
				vValue = "#3340CC";
				break;
			case "TOURMALINE":
				vValue = "#E63262";
				break;
			case "CORAL":
				vValue = "#FF6400";
				break;
			case "COBALT":
				vValue = "#005CE6";
				break;
			case "CITRINE":
				vValue = "#FFDC00";
				break;
		}
		return vValue;
	}
}
