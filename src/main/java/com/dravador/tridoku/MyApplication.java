/*
 * Installs MultiDex when the base context is attached, so classes in secondary dex files can load
 * on older Android versions.
 */
package com.dravador.tridoku;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class MyApplication extends Application {
	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
