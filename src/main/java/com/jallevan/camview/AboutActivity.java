/*
 * Shows a static about screen by inflating the aboutlist layout; it holds no state and has no
 * logic.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutlist);
    }


}
