/*
 * Reuses WebActivity's loading of the web_url page and its header set-up. The title is set after
 * super.onCreate so that it replaces the help title WebActivity puts there.
 */
package com.taltalor.robot.ui;

import android.os.Bundle;

import com.taltalor.robot.R;

/**
 * A usage report page (extra web_url), shown as WebActivity does under the reports' title.
 */
public class UseAnalysisWebActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.use_analysis_msg_title));
    }
}
