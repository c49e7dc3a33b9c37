package com.velsavik.sdk.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Hosts one SDK page chosen by the "winType" extra: "Web" is the in-app browser (MVWebFragment)
 * on the "URL" extra.
 */
public class MVMainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && "Web".equals(getIntent().getStringExtra("winType"))) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MVWebFragment())
                    .commit();
        } else if (savedInstanceState == null) {
            finish();
        }
    }
}
