/*
 * Static helpers that return the current local time as a yyyy-MM-dd HH:mm:ss string and the host
 * address of a non-loopback network interface.
 */
package com.mellerex.ad;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;

/**
 * 获取系统时间及相关信息
 * 
 */
public final class SystemInfo
{
	public static String getCurrentDateTime() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		String YEAR=String.valueOf(calendar.get(Calendar.YEAR));
		String MONTH=String.valueOf(calendar.get(Calendar.MONTH)+1);
		String DAY=String.valueOf(calendar.get(Calendar.DATE));
		String formatDate=null;
		// The month, made 1-based, and the day get zero padding through one of four
		// concatenations. Month 3 with day 5 takes this branch and gives -03-05.
		if (calendar.get(Calendar.MONTH)+1 <=9 &&calendar.get(Calendar.DATE)<=9) {
			formatDate=YEAR+"-0"+MONTH+"-0"+DAY;
		} else if (calendar.get(Calendar.MONTH)+1 >9 &&calendar.get(Calendar.DATE)>9) {
			formatDate=YEAR+"-"+MONTH+"-"+DAY;
		} else if (calendar.get(Calendar.MONTH)+1 <=9 &&calendar.get(Calendar.DATE)>9) {
			formatDate=YEAR+"-0"+MONTH+"-"+DAY;
		} else if (calendar.get(Calendar.MONTH)+1 >9 &&calendar.get(Calendar.DATE)<=9) {
			formatDate=YEAR+"-"+MONTH+"-0"+DAY;
		}
		// The hour uses the 24-hour field. Like the minute and the second, it gains a leading zero
		// below 10, so 7 becomes 07.
		String HOUR=calendar.get(Calendar.HOUR_OF_DAY)<10?"0"+String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)):String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		String MINUTE=calendar.get(Calendar.MINUTE)<10?"0"+String.valueOf(calendar.get(Calendar.MINUTE)):String.valueOf(calendar.get(Calendar.MINUTE));
		String SECOND=calendar.get(Calendar.SECOND)<10?"0"+String.valueOf(calendar.get(Calendar.SECOND)):String.valueOf(calendar.get(Calendar.SECOND));
		return formatDate+" "+HOUR+":"+MINUTE+":"+SECOND;
	}
	
	//获取本机IP
	public static String getLocalIpAddress() {  
		String ipaddress = "";  
        try {  
            // Each non-loopback address of each interface overwrites the previous one, so the last
            // one enumerated wins, and it may be IPv6. An empty string means none was found or
            // enumeration failed.
            for (Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces(); en.hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                for (Enumeration<InetAddress> enumIpAddr = intf  
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    if (!inetAddress.isLoopbackAddress()) {  
                        ipaddress = inetAddress.getHostAddress();  
                    }  
                }  
            }  
        } catch (SocketException ex) {  
            Log.e("WifiPreference IpAddress", ex.toString());  
        }  
        Log.d("GETIP","ipaddress："+ipaddress);
        return ipaddress;  
	}  
	
}
