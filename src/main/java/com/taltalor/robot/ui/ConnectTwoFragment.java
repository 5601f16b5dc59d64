/*
 * Second connection step, where the user picks a Wi-Fi network and types its password. onCreate
 * reads scanned entries of the form name#!#capability and the current network name from the
 * arguments. initLayout preselects the current network and wires an expandable list whose taps
 * replace the selection. Next copies the name and password into the hosting
 * ConnectNetworkActivity. It then passes the listener one string joining name and password, with a
 * separator chosen by the capability code of the matching entry, or by the host's currentType when
 * no entry matches.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.interfaces.IConnectNetworkListener;
import com.taltalor.robot.util.Toaster;

import java.util.ArrayList;

public class ConnectTwoFragment extends BaseFragment {

    private TextView text_ssid;
    private ImageView ivExpand;
    private ImageView ivExpand2;
    private ImageView ivShowPassword;
    private EditText edit_password;
    private ListView list_ssid;
    private SSIDListAdapter adapter;

    private RelativeLayout layout_select_ssid;
    private LinearLayout layout_select_wifi_list;
    private EditText edit_wifi_passwd;
    private TextView text_wifi_ssid;
    private Button btn_next;

    /**
     * Raw scan entries, each of the form name#!#capability; the adapter shares this same list
     * object.
     */
    private ArrayList<String> ssidList;
    private String currentSSID;

    /**
     * wifi是否展开
     **/
    private boolean isExpand = false;
    /**
     * Name sent on Next. It stays empty unless the current network or a list item is chosen.
     */
    private String selectSSID = "";
    /**
     * Set in onAttach. The adapter inflates rows from it, and Next reads currentType from it.
     */
    protected Activity mActivity;

    private IConnectNetworkListener connectNetworkListener;

    public void setConnectNetworkListener(IConnectNetworkListener connectNetworkListener) {
        this.connectNetworkListener = connectNetworkListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect2, container, false);
        initLayout(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here because onCreate runs before onCreateView, where initLayout
        // attaches it to the list.
        adapter = new SSIDListAdapter();
        // getArguments() must not be null, because containsKey is called on it directly.
        Bundle bundle = getArguments();
        if (bundle.containsKey("ssid_list")) {
            ssidList = bundle.getStringArrayList("ssid_list");
            // An empty or null list is not handed over, so the adapter keeps its own empty list.
            if (ssidList != null && ssidList.size() > 0) {
                Log.e("wifi_debug", "ssidList--" + ssidList.size());
                adapter.setData(ssidList);
            }
        }
        if (bundle.containsKey("current_ssid")) {
            currentSSID = bundle.getString("current_ssid");
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    private void initLayout(View view) {
        ivExpand = (ImageView) view.findViewById(R.id.ivExpand);
        ivExpand.setOnClickListener(this);
        ivExpand2 = (ImageView) view.findViewById(R.id.ivExpand2);
        ivShowPassword = (ImageView) view.findViewById(R.id.ivShowPassword);
        ivShowPassword.setOnClickListener(this);
        // edit_password and edit_wifi_passwd are both bound to R.id.edit_wifi_passwd, so they are
        // the same view carrying two watchers.
        edit_password = (EditText) view.findViewById(R.id.edit_wifi_passwd);
        // This watcher only shows the reveal-password icon while there is text; the state of Next
        // is driven by mTextWatcher.
        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ivShowPassword.setVisibility(View.VISIBLE);
                } else {
                    ivShowPassword.setVisibility(View.GONE);
                }
            }
        });

        layout_select_ssid = (RelativeLayout) view.findViewById(R.id.layout_select_ssid);
        layout_select_ssid.setOnClickListener(this);
        text_wifi_ssid = (TextView) view.findViewById(R.id.text_wifi_ssid);
        // The current network becomes the default selection, so Next can proceed without opening
        // the list.
        if (!TextUtils.isEmpty(currentSSID)) {
            Log.i("WIFI名字：", "currentSSID222：" + currentSSID);
            text_wifi_ssid.setText(currentSSID);
            selectSSID = currentSSID;
        }
        edit_wifi_passwd = (EditText) view.findViewById(R.id.edit_wifi_passwd);
        edit_wifi_passwd.addTextChangedListener(mTextWatcher);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // With no network name shown, Next is enabled. Otherwise it keeps the layout's initial
        // state until the password changes.
        if (TextUtils.isEmpty(text_wifi_ssid.getText().toString().trim())) {
            btn_next.setEnabled(true);
        }

        layout_select_wifi_list = (LinearLayout) view.findViewById(R.id.layout_select_wifi_list);
        text_ssid = (TextView) view.findViewById(R.id.text_ssid);
        if (!TextUtils.isEmpty(currentSSID)) {
            text_ssid.setText(currentSSID);
        }
        list_ssid = (ListView) view.findViewById(R.id.list_ssid);
        list_ssid.setAdapter(adapter);
        list_ssid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries are raw name#!#capability strings, so the name is stripped out before it
                // is shown or stored. Clearing the password fires mTextWatcher, which re-enables
                // Next, and the list then collapses.
                String ssid = adapter.ssids.get(position);
                text_wifi_ssid.setText(getSSID(ssid));
                selectSSID = getSSID(ssid);
                text_ssid.setText(getSSID(ssid));
                edit_wifi_passwd.setText("");
                isExpand = false;
                setWifiSelectedStatus(isExpand);
            }
        });
    }

    /**
     * Visibility of the list and the selected state of both arrow images always change together.
     */
    private void setWifiSelectedStatus(boolean isSelected) {
        if (isSelected) {
            layout_select_wifi_list.setVisibility(View.VISIBLE);
            ivExpand.setSelected(true);
            ivExpand2.setSelected(true);
        } else {
            layout_select_wifi_list.setVisibility(View.GONE);
            ivExpand.setSelected(false);
            ivExpand2.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // getActivity() must be a ConnectNetworkActivity, or the cast throws
            // ClassCastException.
            case R.id.btn_next:
                ((ConnectNetworkActivity) getActivity()).select_ssid = selectSSID;
                ((ConnectNetworkActivity) getActivity()).select_password = edit_wifi_passwd.getText().toString();
                // The first entry whose name equals selectSSID decides the separator. For entry
                // Home#!#1 and password abcdefgh, code 1 gives Home#$#abcdefgh. Code 0 would give
                // Home#!#abcdefgh, and any other code gives Homeabcdefgh.
                for (int i = 0; ssidList != null && i < ssidList.size(); i++) {
                    if (getSSID(ssidList.get(i)).equals(selectSSID)) {
                        Log.i("btn_next", "SSID:" + ssidList.get(i));
                        if (getSSIdCapabilities(ssidList.get(i)).equals("0")) {
                            String tesstss = selectSSID + "#!#" + edit_wifi_passwd.getText().toString();
                            connectNetworkListener.stepTwoEnd(selectSSID + "#!#" + edit_wifi_passwd.getText().toString());
                        } else if (getSSIdCapabilities(ssidList.get(i)).equals("1")) {
                            String tesstss = selectSSID + "#$#" + edit_wifi_passwd.getText().toString();
                            connectNetworkListener.stepTwoEnd(selectSSID + "#$#" + edit_wifi_passwd.getText().toString());
                        } else {
                            String tesstss = selectSSID + edit_wifi_passwd.getText().toString();
                            connectNetworkListener.stepTwoEnd(selectSSID + edit_wifi_passwd.getText().toString());
                        }
                        // Returning here skips the currentType fallback below once a matching
                        // entry has been sent.
                        return;
                    }
                }
                // Reached when the list is null or holds no entry with that name, for example a
                // preselected current network that is absent from the scan. The separator then
                // follows the host's currentType with the same rule for 0, 1 and other values.
                if (selectSSID != null && !selectSSID.equals("")) {
                    if (((ConnectNetworkActivity) mActivity).currentType == 0) {
                        connectNetworkListener.stepTwoEnd(selectSSID + "#!#" + edit_wifi_passwd.getText().toString());
                    } else if (((ConnectNetworkActivity) mActivity).currentType == 1) {
                        connectNetworkListener.stepTwoEnd(selectSSID + "#$#" + edit_wifi_passwd.getText().toString());
                    } else {
                        connectNetworkListener.stepTwoEnd(selectSSID + edit_wifi_passwd.getText().toString());
                    }
                } else {
                    // An empty selection sends nothing and only shows a toast asking the user to
                    // choose the Wi-Fi again.
                    Toaster.showShortToast(getActivity(), "请重新选择wifi");
                }
                break;
            case R.id.ivExpand:
                isExpand = !isExpand;
                setWifiSelectedStatus(isExpand);
                break;
            case R.id.ivShowPassword:
                // The transformation methods are singletons, so an identity comparison tells
                // whether the password is currently shown. After the switch, the cursor is moved
                // back to the end of the text.
                if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    ivShowPassword.setSelected(false);
                    edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                } else {
                    ivShowPassword.setSelected(true);
                    edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                }
                break;
            case R.id.layout_select_ssid:
                // Tapping the selection row always opens the list, unlike the arrow, which toggles
                // it.
                isExpand = true;
                setWifiSelectedStatus(isExpand);
                break;
        }
    }


    /**
     * Rule on the trimmed password: empty enables Next, eight or more characters enable it, and
     * one to seven disable it. For example, abc disables Next, while three spaces trim to empty
     * and enable it.
     */
    private void changeConnectButtonState() {
        if (TextUtils.isEmpty(edit_wifi_passwd.getText().toString().trim())) {
            btn_next.setEnabled(true);
        } else {
            if (edit_wifi_passwd.getText().toString().trim().length() > 7) {
                btn_next.setEnabled(true);
            } else {
                btn_next.setEnabled(false);
            }
        }
    }

    /**
     * split drops trailing empty strings. Home#!#1 gives Home, an entry without the separator is
     * returned whole, and an entry that starts with the separator gives an empty name.
     */
    private String getSSID(String ssid) {
        String[] ssidStr = ssid.split("#!#");
        return !TextUtils.isEmpty(ssidStr[0]) ? ssidStr[0] : "";
    }

    /**
     * Returns the text between the first and second separator. Entries such as Home or Home#!#
     * split into one element, so index 1 throws ArrayIndexOutOfBoundsException.
     */
    private String getSSIdCapabilities(String ssid) {
        String[] ssidStr = ssid.split("#!#");
        return !TextUtils.isEmpty(ssidStr[1]) ? ssidStr[1] : "";
    }

    /**
     * Re-evaluates Next on every edit of the password field.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeConnectButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The adapter holds the same list object passed in the arguments, so changes to that list
     * appear only after this notification.
     */
    public void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class SSIDListAdapter extends BaseAdapter {

        private ArrayList<String> ssids;

        public SSIDListAdapter() {
            // Starts with an empty list, so getCount is 0 until setData runs.
            this.ssids = new ArrayList<String>();
        }

        /**
         * Stores the caller's list itself, not a copy. It is private but still callable from the
         * enclosing fragment.
         */
        private void setData(ArrayList<String> ssids) {
            this.ssids = ssids;
        }

        @Override
        public int getCount() {
            return this.ssids.size();
        }

        @Override
        public Object getItem(int position) {
            return this.ssids.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row is inflated once with no parent and reused through the ViewHolder stored in
            // its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_ssid, null);
                viewHolder.text_wifi_ssid = (TextView) convertView.findViewById(R.id.text_wifi_ssid);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String ssidName = ssids.get(position);
            // An empty entry leaves whatever text a reused row already shows.
            if (!TextUtils.isEmpty(ssidName)) {
                viewHolder.text_wifi_ssid.setText(getSSID(ssidName));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView text_wifi_ssid;
        }

    }

}
