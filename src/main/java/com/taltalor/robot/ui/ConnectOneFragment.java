/*
 * First connection step. A check image toggles between selected and unselected and enables Next
 * only while it is selected. Next reports completion to the listener through stepOneEnd.
 */
package com.taltalor.robot.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.taltalor.robot.R;
import com.taltalor.robot.interfaces.IConnectNetworkListener;

public class ConnectOneFragment extends BaseFragment {

    private ImageView img_check;
    private Button btn_next;

    /**
     * The host sets this through the setter before Next can be tapped. onClick calls it without a
     * null check, so a missing listener throws NullPointerException.
     */
    private IConnectNetworkListener connectNetworkListener;

    public void setConnectNetworkListener(IConnectNetworkListener connectNetworkListener) {
        this.connectNetworkListener = connectNetworkListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect1, container, false);
        initLayout(view);
        return view;
    }


    private void initLayout(View view) {
        img_check = (ImageView) view.findViewById(R.id.img_check);
        // The fragment itself is the click listener, and onClick dispatches on the view id.
        img_check.setOnClickListener(this);
        img_check.setSelected(false);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // Next starts enabled while the check starts unselected. The first tap on the check
        // selects it and keeps Next enabled; the second tap disables it.
        btn_next.setEnabled(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                connectNetworkListener.stepOneEnd();
                break;
            case R.id.img_check:
                if (img_check.isSelected()) {
                    img_check.setSelected(false);
                    btn_next.setEnabled(false);
                } else {
                    img_check.setSelected(true);
                    btn_next.setEnabled(true);
                }
                break;
        }
    }

}
