/*
 * Hosts the EULA fragment and reacts to its result. A result of 1 becomes this activity's result
 * and opens LandingPageActivity, forwarding any what's-new message. Every result, 1 or not, then
 * finishes this screen.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.EulaFragment;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;

public class LicenseAgreementActivity extends UScanActivityBase
        implements AsyncTaskHandler<Integer> {

    private static final int EULA_FIRST = 0;
    private static final int MOTOR_SECOND = 1;

    private static int CURRENT_EULA = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (isFinishing()) return;

        setContentView(R.layout.activity_license_agreement);

        FragmentManager fragManager = getSupportFragmentManager();

        // The layout must declare the fragEULA fragment, and registering this activity as its
        // handler is how processResult gets called.
        EulaFragment eula = (EulaFragment) fragManager.findFragmentById(R.id.fragEULA);
        eula.addHandler(this);
    }

    @Override
    public void processResult(AsyncTaskProvider<Integer> source, Integer result) {

        if (result == 1) {
            setResult(result);
            Intent startIntent = new Intent(this, LandingPageActivity.class);
            if (getIntent().hasExtra("WHATS_NEW_KEY")) {
                startIntent.putExtra("WHATS_NEW_KEY", getIntent().getStringExtra("WHATS_NEW_KEY"));
            }
            startActivity(startIntent);
        }

        // Runs for 1 and for any other result, so this screen never stays on the back stack after
        // the fragment reports.
        finish();
    }

}
