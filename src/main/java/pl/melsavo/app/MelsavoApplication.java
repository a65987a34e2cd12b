/*
 * Application object that publishes itself in a static field, installs MultiDex and replaces the
 * default uncaught-exception handler, so a crash relaunches the app at the login or main menu
 * screen and ends the process. detectCrashLoop runs before that handler is installed.
 */
package pl.melsavo.app;

import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.support.Log2;

import app.persistence.SelectionPrefs;
import app.persistence.UserSession;

import app.support.EmptyHelper;
import app.support.ServerConfig;

import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.activities.MainMenuActivity;

/**
 * Klasa reprezentująca główny obiekt aplikacji
 * załadowany jako pierwszy (tworzenie statycznej instancji
 */

public class MelsavoApplication extends MultiDexApplication{
	
	/**
	 * Set in onCreate; null until the platform has created the application.
	 */
	public static MelsavoApplication instance; 

	/**
	 * The last restart time is kept as text through SelectionPrefs; a missing or unparsable value
	 * leaves 0, so no restart follows. A restart happens only when resources are unavailable and
	 * the last one was under 2000 ms ago, with the new time saved first.
	 */
	private void detectCrashLoop() { 
		long lastRestart = 0;
		try { 
			lastRestart = Long.parseLong(SelectionPrefs.loadSelectionCode(this.getApplicationContext()));				
		} catch(NumberFormatException ex) {}
		Long currTimeMillis = System.currentTimeMillis(); 
		if (this.getResources() == null && currTimeMillis-lastRestart < 2000) {

			SelectionPrefs.saveSelectionCode(this.getApplicationContext(), String.valueOf(currTimeMillis));
			restartApp(null, null, false);
		}
	}

	/**
	 * Opens MainMenuActivity when a user session with a token exists, otherwise LoginActivity, in
	 * a fresh cleared task, then exits with status 1; withCyberPunkIcon adds the WITH_ACTION
	 * extra.
	 */
	public void restartApp(Thread th, Throwable ex, boolean withCyberPunkIcon) {
		Log2.logInfo("MelsavoApplication", "handleUncaughtException");
		Log.e("MelsavoApplication", "Uncaught exception", ex);
		ServerConfig.initBaseUrl(this.getApplicationContext());
			Intent intent = new Intent(this, LoginActivity.class);
			if (UserSession.getUserWithToken(getApplicationContext()) != null) {
				intent = new Intent(this, MainMenuActivity.class);
			}
			if (withCyberPunkIcon) {
				intent.putExtra("WITH_ACTION", "FATAL_ERROR_OCURRED");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);  
			startActivity(intent);
			System.exit(1);		
	}

	private void onUncaughtException(Thread th, Throwable ex) {
		restartApp(th, ex, true);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MelsavoApplication.instance = this;
		MultiDex.install(getBaseContext());
		detectCrashLoop();
		EmptyHelper.noOp(); 
		MelsavoApplication self = this;
		/* Set the crash page when the exception is uncaught */
		Thread.setDefaultUncaughtExceptionHandler((th, ex) -> self.onUncaughtException(th, ex));
	}
}
