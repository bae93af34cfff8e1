/*
 * Removes the ssid parameter and its value from a URL string and keeps the other parameters; null
 * is returned as is.
 */
package com.daldemex.player.ampache;

public class AmpacheHelper {

	public static String cleanUrl(String urlString){
		String returnUrl = urlString;
		if(returnUrl!= null){
			String[] splitArray = urlString.split("ssid=");
			// Only a split into exactly two parts is rewritten: "a?ssid=X&b=1" becomes "a?b=1",
			// and "a?ssid=X" becomes "a?".
			if(splitArray.length == 2){
				String paraString = splitArray[1];
				int index = splitArray[1].indexOf('&');
	            if (index > -1) {
	            	paraString = paraString.substring(index);
	            	if(paraString.startsWith("&"))
	            		paraString = paraString.substring(1);
	            } else {
	            	paraString = "";
	            }
	            returnUrl = splitArray[0] + paraString;
			}
		}
		return returnUrl;
	}
}
