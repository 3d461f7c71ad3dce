/*
 * Wraps Android SharedPreferences in static getters and setters for string, int, boolean and
 * string-set values. Methods without a file argument use PreferenceManager's default preferences,
 * and the rest open the named file in private mode. No state is kept: each call fetches the
 * SharedPreferences again. Readers return the given default when the key is absent, and writers
 * call commit(), which stores the change before returning.
 */
package com.ralrezo.whatsapp.floating.statics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class SP {

	/**
	 * Same value as Context.MODE_PRIVATE, so each named file is opened for this app only.
	 */
	private static final int MODE_PRIVATE = 0;
	
	
	
	 /**
	  * Returns a fresh empty HashSet when the key is absent. A stored set is returned as held by
	  * SharedPreferences, so callers should copy it before changing it rather than edit it in
	  * place.
	  */
	 public static Set<String> getSharedStringMulti (Context poContext, String psKey){
		 SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences (poContext);
	     return pref.getStringSet(psKey, new HashSet<String>());
	 }
	
	 /**
	  * Like the other typed getters, this throws ClassCastException if the key exists but holds a
	  * value of another type; the default covers only an absent key.
	  */
	 public static int getSharedIntDefault (Context poContext, String psKey, int piDefault){
		 SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences (poContext);
	     return pref.getInt(psKey, piDefault);
	 }
	
    public static String getSharedStringDefault (Context poContext, String psKey, String psDefault){
		 SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences (poContext);
	     return pref.getString(psKey, psDefault);
	}

    public static boolean getSharedBooleanDefault (Context poContext, String psKey, boolean pbDefault){
		 SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences (poContext);
	     return pref.getBoolean(psKey, pbDefault);
	}
	
	 /**
	  * Behaves exactly like getSharedInt below; the two names differ only in the case of one
	  * letter.
	  */
	 public static int getSharedint(Context poContext, String psFile, String psKey, int piDefault) {

     	final SharedPreferences goSharedPreferences = poContext.getSharedPreferences(psFile, MODE_PRIVATE);
         return goSharedPreferences.getInt(psKey, piDefault);
     }
	
	
	public static String getSharedString(Context poContext, String psFile, String psKey, String psDefault) {

    	final SharedPreferences goSharedPreferences = poContext.getSharedPreferences(psFile, MODE_PRIVATE);
        return goSharedPreferences.getString(psKey, psDefault);
    }

	public static boolean getSharedBoolean(Context poContext, String psFile, String psKey, boolean pbDefault) {

    	final SharedPreferences goSharedPreferences = poContext.getSharedPreferences(psFile, MODE_PRIVATE);
        return goSharedPreferences.getBoolean(psKey, pbDefault);
    }
	
    public static int getSharedInt(Context poContext, String psFile, String psKey, int piDefault) {

    	final SharedPreferences goSharedPreferences = poContext.getSharedPreferences(psFile, MODE_PRIVATE);
        return goSharedPreferences.getInt(psKey, piDefault);
    }
    
    /**
     * commit() writes on the calling thread, and its boolean result is discarded here.
     */
    public static void removeShared(Context poContext, String psFile, String psKey) {

	    final SharedPreferences goSharedPreferences = poContext.getSharedPreferences(psFile, MODE_PRIVATE);
	    final SharedPreferences.Editor voEditor = goSharedPreferences.edit();
        voEditor.remove(psKey);
    	voEditor.commit();
    }
    
    /**
     * Clears every key in the named file at once, so other entries that share that file are lost
     * too.
     */
    public static void removeSharedFile(Context poContext, String psFile) {

	    final SharedPreferences goSharedPreferences = poContext.getSharedPreferences(psFile, MODE_PRIVATE);
	    final SharedPreferences.Editor voEditor = goSharedPreferences.edit();
        voEditor.clear();
    	voEditor.commit();
    }
    
    /**
     * The only setter for the default preferences, so ints and booleans read by the default
     * getters above are not written through this class.
     */
    public static void setSharedStringDefault (Context poContext, String psKey, String psValue){
		
    	final SharedPreferences goSharedPreferences = PreferenceManager.getDefaultSharedPreferences(poContext);
        final SharedPreferences.Editor voEditor = goSharedPreferences.edit();
        voEditor.putString(psKey, psValue);
        voEditor.commit();
	}
     
	public static void setSharedString(Context poContext, String psFile, String psKey, String psValue) {
		
    	final SharedPreferences goSharedPreferences = poContext.getSharedPreferences(psFile, MODE_PRIVATE);
        final SharedPreferences.Editor voEditor = goSharedPreferences.edit();
        voEditor.putString(psKey, psValue);
        voEditor.commit();
    }
    
    public static void setSharedInt(Context poContext, String psFile, String psKey, int piValue) {
    	final SharedPreferences goSharedPreferences = poContext.getSharedPreferences(psFile, MODE_PRIVATE);
        final SharedPreferences.Editor voEditor = goSharedPreferences.edit();
        voEditor.putInt(psKey, piValue);
        voEditor.commit();
    }
    
    public static void setSharedBoolean(Context poContext, String psFile, String psKey, boolean pbType) {

    	final SharedPreferences goSharedPreferences = poContext.getSharedPreferences(psFile, MODE_PRIVATE);
        final SharedPreferences.Editor voEditor = goSharedPreferences.edit();
      	voEditor.putBoolean(psKey, pbType);
    	voEditor.commit();
    }
}
