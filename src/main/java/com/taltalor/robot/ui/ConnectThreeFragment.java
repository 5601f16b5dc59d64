/*
 * Third connection step. A toggle image enables Next only while it is selected, and Next tells the
 * listener the step ended through stepThreeEnd.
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

public class ConnectThreeFragment extends BaseFragment {

    private ImageView img_check;
    private Button btn_next;

    /**
     * Must be supplied through setConnectNetworkListener first; tapping Next with no listener
     * throws NullPointerException.
     */
    private IConnectNetworkListener connectNetworkListener;

    public void setConnectNetworkListener(IConnectNetworkListener connectNetworkListener) {
        this.connectNetworkListener = connectNetworkListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect3, container, false);
        initLayout(view);
        return view;
    }


    private void initLayout(View view) {
        img_check = (ImageView) view.findViewById(R.id.img_check);
        img_check.setOnClickListener(this);
        img_check.setSelected(false);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // Next is enabled from the start even though the check begins unselected. Next only
        // becomes disabled once the check has been tapped twice.
        btn_next.setEnabled(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                connectNetworkListener.stepThreeEnd();
                break;
            case R.id.img_check:
                // Each tap flips the check and sets Next to match, so from then on Next is enabled
                // exactly when the check is selected.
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
