package com.gardafen.activity;

import android.app.Activity;
import android.os.Bundle;

public class HelpActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
