/*
 * Application subclass whose startup only defers to its multidex parent.
 */
package com.zalsato;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
