/*
 * Static logger that copies every message into the in-memory list logArray and also writes it to
 * Android's Log under the shared tag LABEL, printing to standard output instead whenever the Log
 * call throws. Entries accumulate until clearLog() empties the list, and showLogActivity starts
 * the activity class held in LISTACTIVITY.
 */
package couk.cleverthinking.mylog;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class MyLog {
	
	/**
	 * One list shared by every caller; getLogArray() returns this same object, so clearLog() also
	 * empties what callers hold.
	 */
	public final static ArrayList<String> logArray = new ArrayList<String>();
	protected final static Class<?> LISTACTIVITY = LogListActivity.class ;
	public static String LABEL = "clever !!" ;

	public static void e(String s) {
		e(s,null) ;
	}

	/**
	 * With a Throwable, the stored entry is the message, a newline and the printed stack trace,
	 * and Log receives the Throwable itself; with null, only the message is stored.
	 */
	public static void e(String s,Throwable e) {
		if ( e == null ) {
			logArray.add(s) ;
			try {
				Log.e(LABEL, s);
			}
			catch (Exception ee) {
				System.out.println(s);
			}
		}
		else {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter));		
			logArray.add(s +"\n"+ stringWriter.toString());
			try {
				Log.e(LABEL, s, e);
			}
			catch (Exception ee) {
				System.out.println(s);
				e.printStackTrace();
			}			
		}
	}
	
	public static void w(String s) {
		logArray.add(s) ;
		try {
			Log.w(LABEL, s);
		}
		catch (Exception ee) {
			System.out.println(s);
		}		
	}
	
	public static void i(String s) {
		logArray.add(s) ;
		try {
			Log.i(LABEL, s);
		}
		catch (Exception ee) {
			System.out.println(s);
		}		
	}

	public static void d(String s) {
		logArray.add(s) ;
		try {
			Log.d(LABEL, s);
		}
		catch (Exception ee) {
			System.out.println(s);
		}		
	}
		
	public static void v(String s) {
		logArray.add(s) ;
		try {
			Log.v(LABEL, s);
		}
		catch (Exception ee) {
			System.out.println(s);
		}		
	}
	
	public static ArrayList<String> getLogArray() {
		return logArray ;
	}
		
	public static void showLogActivity(Context cx) {
		cx.startActivity(new Intent( cx, LISTACTIVITY )) ;	
	}
	
	public static void clearLog() {
		logArray.clear() ;
	}
}
