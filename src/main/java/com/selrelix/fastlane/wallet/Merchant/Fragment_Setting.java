/*
 * Collects a server IP address, port, username and password and checks them in order, stopping
 * with a dialog at the first field that fails. When all fields pass, it saves the four values to
 * the PREFERENCE store and leaves the screen. The IP check goes through validate and the static
 * pattern. The back button and a successful submit share the same pop-or-back step.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.SaveUtils;

import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 */
public class Fragment_Setting extends Fragment implements View.OnClickListener {

    View rootView;
    EditText etIpAddress, etPortNumber, etUserName, etPassword;
    TextView btnSubmit;
    ImageView back;
    private static final Pattern PATTERN = Pattern.compile(
            "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    public Fragment_Setting() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__setting, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(),
                        (AppCompatActivity) getActivity(), rootView);
                int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                if (count > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }

            }
        });
        setUpWidgets();

        return rootView;
    }

    private void setUpWidgets() {
        etIpAddress = (EditText) rootView.findViewById(R.id.etIpAddress);
        etPortNumber = (EditText) rootView.findViewById(R.id.etPortNumber);
        etUserName = (EditText) rootView.findViewById(R.id.etUserName);
        etPassword = (EditText) rootView.findViewById(R.id.etPassword);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the first failing check shows a message. The port and credentials are checked only
        // for being non-blank, so any non-empty text is accepted for them.
        if (view.getId() == R.id.btnSubmit) {
            if (etIpAddress.getText().toString().trim().isEmpty()) {
                ConstantDeclaration.showMessageDialog(getActivity(), "Please enter IP address.");
            } else if (!validate(etIpAddress.getText().toString().trim())) {
                ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid IP address.");
            } else if (etPortNumber.getText().toString().trim().isEmpty()) {
                ConstantDeclaration.showMessageDialog(getActivity(), "Please enter port number.");
            } else if (etUserName.getText().toString().trim().isEmpty()) {
                ConstantDeclaration.showMessageDialog(getActivity(), "Please enter server username.");
            } else if (etPassword.getText().toString().trim().isEmpty()) {
                ConstantDeclaration.showMessageDialog(getActivity(), "Please enter server password.");
            } else {
                // Values are stored trimmed under fixed keys, and only after every check above has
                // passed.
                SaveUtils.saveStringValue("PREFERENCE", getActivity(), "SERVER_IP", etIpAddress.getText().toString().trim());
                SaveUtils.saveStringValue("PREFERENCE", getActivity(), "SERVER_PORT", etPortNumber.getText().toString().trim());
                SaveUtils.saveStringValue("PREFERENCE", getActivity(), "SERVER_USERNAME", etUserName.getText().toString().trim());
                SaveUtils.saveStringValue("PREFERENCE", getActivity(), "SERVER_PASSWORD", etPassword.getText().toString().trim());

                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Same rule as the back button: pop when more than one entry is on the back stack,
                // otherwise defer to the activity.
                int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                if (count > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        }
    }

    /**
     * Validate ip address with regular expression
     *
     * @param ip ip address for validation
     * @return true valid ip address, false invalid ip address
     */
    public static boolean validate(final String ip) {
        return PATTERN.matcher(ip).matches();
    }
}
