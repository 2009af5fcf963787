/*
 * Runs a four-digit MPIN entry screen. A hidden EditText takes the typed digits, and a TextWatcher
 * copies each character into four masked boxes. If any box gains focus, focus moves back to the
 * hidden field, so all typing lands in one place. On submit, once exactly four characters are
 * present, the PIN goes into the incoming argument bundle and the frame switches to
 * FragmentConfirmMpinScreen. A separate reset flow AES-encrypts a header and a PIN payload and
 * posts them through ResetMPIN; on status "00" it clears the boxes and opens the success screen.
 */
package com.selrelix.fastlane.wallet.views.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.network.model.ModelData1;
import com.selrelix.fastlane.wallet.network.model.ModelRequest;
import com.selrelix.fastlane.wallet.network.model.ModelResetPin;
import com.selrelix.fastlane.wallet.network.model.ModelResponse;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ClsApplication;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSetMpinScreen extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    /**
     * Root of the inflated layout; every view lookup below goes through it, so it must be set
     * before setUpViews runs.
     */
    View rootView;
    TextView tvTitle,btnSubmit;
    /**
     * strMPIN mirrors the hidden field's text after each edit and is what the submit click checks;
     * strFirstMpin keeps the last value that reached exactly four characters; strOTP and mobile
     * come from the arguments.
     */
    String whichScreen,strMPIN,strFirstMpin,ip, strMerchMob,strOTP,mobile,strWhichScreen,strBowserId, strOrderId;
    ImageView back;
    /**
     * The four numbered boxes only display masked digits; mPinHiddenEditText is the field that
     * actually receives keystrokes.
     */
    EditText edtPinForTxn1, edtPinForTxn2, edtPinForTxn3, edtPinForTxn4, mPinHiddenEditText;
    StringBuilder stringBuilder;
    TextView tvTitlr;
    ConnectionDetector connectionDetector;
    Boolean isInternetPresent = false;
    Dialog sDialog;
    LinearLayout mainLayout;
    /**
     * Holds the fragment's own argument bundle, so values added here (MPIN on submit) travel
     * onward together with the OrderId, mobile, WHICH_SCREEN and OTP already in it.
     */
    Bundle arguments;
    /**
     * Progress dialog created in ResetPin and dismissed in each response, failure and exception
     * path of its callback.
     */
    ProgressDialog dialog;
    boolean isConfirmPin = false;
    int count=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container; the fragment manager attaches the view later.
        rootView = inflater.inflate(R.layout.fragment_set_mpin, null, false);
        // setStatusBarColor exists only from API 21, hence the version check before tinting the
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network-type lookup is null-checked first because getNetworkInfo returns null when
        // the device has no network of that type.
        boolean isMobileData = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        boolean isWiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

        // Wi-Fi takes precedence: when it is connected or connecting its address is used;
        // otherwise the mobile-data helper is asked.
        if (isWiFi) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        Log.e("IP", "" + ip);

        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

                // With more than one back stack entry only this fragment is popped; otherwise the
                // activity's own back handling decides what happens.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        // Order matters: setUpViews binds the edit texts, setPINListeners attaches to them, and
        // only then can focus move to the hidden field.
        setUpViews();
        setPINListeners();
        setFocus(mPinHiddenEditText);
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forcing the soft keyboard open lets the user type into the hidden field at once, without
        // tapping a box first.
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the views and rereads the arguments and preferences each time the fragment
        // resumes, for example on returning from the confirm screen, then hides the keyboard.
        setUpViews();
        ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), null);
    }

    private void setUpViews() {
        // The stored mobile number defaults to null when the preference is absent.
        strMerchMob = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);

        connectionDetector = new ConnectionDetector(getActivity());
        isInternetPresent = connectionDetector.isConnectingToInternet();

        arguments = new Bundle();
        // The new Bundle is replaced at once by getArguments(), so the fragment must be created
        // with arguments for the getString calls below to work; a missing key yields null.
        arguments = getArguments();

        strOrderId = arguments.getString("OrderId");

        // Customer id comes from preferences and defaults to an empty string rather than null.
        strBowserId = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, "");
        mobile = arguments.getString("mobile");
        whichScreen = arguments.getString("WHICH_SCREEN");
        strOTP = arguments.getString("OTP");

        tvTitlr = (TextView) rootView.findViewById(R.id.Titlr);

        whichScreen.equalsIgnoreCase("");

        edtPinForTxn1 = (EditText) rootView.findViewById(R.id.et1);
        edtPinForTxn2 = (EditText) rootView.findViewById(R.id.et2);
        edtPinForTxn3 = (EditText) rootView.findViewById(R.id.et3);
        edtPinForTxn4 = (EditText) rootView.findViewById(R.id.et4);

        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // Each box gets its own masking transformation, so a digit set into it renders as '*'.
        edtPinForTxn1.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn2.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn3.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn4.setTransformationMethod(new MyPasswordTransformationMethod());

        // The hidden field is bound last, and setPINListeners and setFocus depend on it being
        // non-null.
        mPinHiddenEditText = rootView.findViewById(R.id.mPinHiddenEditText);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnSubmit:
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);

                // strMPIN is null until the first edit, and the length must be exactly four: for
                // example, "123" shows the message dialog and does not navigate.
                if (strMPIN == null || strMPIN.length() != 4) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid MPIN");

                } else {
                    // MPIN is added to the same bundle held in arguments, so the confirm screen
                    // receives the earlier keys plus the entered PIN.
                    arguments.putString("MPIN", strMPIN);
                    replaceScreen(new FragmentConfirmMpinScreen(), arguments);
                }
                break;
        }
    }

    /**
     * Replaces the contents of frameLayout and records the change on the back stack under the same
     * tag, so back navigation returns to this screen.
     */
    public void replaceScreen(Fragment fr, Bundle args) {
        fr.setArguments(args);
        FragmentManager manager;
        manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.frameLayout, fr, "registerSecondScreen");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("registerSecondScreen");
        ft.commit();
    }

    /**
     * Same as replaceScreen but targets the container view and uses the "forgot" tag for both the
     * fragment and the back stack entry.
     */
    public void replaceScreenMerch(Fragment fr, Bundle args) {
        fr.setArguments(args);
        FragmentManager manager;
        manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.container, fr, "forgot");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("forgot");
        ft.commit();
    }

    /**
     * Builds an alert whose body is a vertical layout holding a centred message and a one-pixel
     * divider, with a single "ok" button that only dismisses.
     */
    public void showMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView tvMessage = new TextView(context);

        tvMessage.setTextSize(15f);
        tvMessage.setText(message);
        tvMessage.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);

        tvMessage.setPadding(0, 55, 0, 35);
        tvMessage.setLayoutParams(layoutParams);

        builder.setView(tvMessage);
        layout.addView(tvMessage);

        View view = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        view.setBackgroundColor(context.getResources().getColor(R.color.grey_bg1));
        view.setLayoutParams(lp);
        view.setPadding(0, 0, 0, 0);

        layout.addView(view);

        // The layout becomes the dialog's view, so the message is shown inside it above the
        // divider.
        builder.setView(layout);

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        // The positive button exists only after show(), which is why it is fetched and widened to
        // full width afterwards; the cast assumes its parent lays it out with LinearLayout params.
        Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);

        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        positiveButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
        btnPositive.setLayoutParams(positiveButtonLL);
    }

    /**
     * The hidden field gets this fragment as its TextWatcher so every edit refreshes the boxes;
     * the boxes and the hidden field all share the one onKey handler.
     */
    private void setPINListeners() {

        mPinHiddenEditText.addTextChangedListener(this);

        edtPinForTxn1.setOnFocusChangeListener(this);
        edtPinForTxn2.setOnFocusChangeListener(this);
        edtPinForTxn3.setOnFocusChangeListener(this);
        edtPinForTxn4.setOnFocusChangeListener(this);

        edtPinForTxn1.setOnKeyListener(this);
        edtPinForTxn2.setOnKeyListener(this);
        edtPinForTxn3.setOnKeyListener(this);
        edtPinForTxn4.setOnKeyListener(this);

        mPinHiddenEditText.setOnKeyListener(this);
    }

    /**
     * Does nothing for a null field; otherwise asks the input method to show the keyboard for it.
     */
    public void showSoftKeyboard(EditText mPinHiddenEditText) {
        if (mPinHiddenEditText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mPinHiddenEditText, 0);
    }

    /**
     * Focusable-in-touch-mode is set before requestFocus so the field can take focus from code
     * even while the device is in touch mode.
     */
    public static void setFocus(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only key-down events are handled, so one press of delete removes one digit rather than
        // reacting to both down and up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.mPinHiddenEditText:
                    // Delete on the hidden field clears the box matching the current length, then
                    // drops the last character: for example, "123" clears box 3 and leaves "12".
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (mPinHiddenEditText.getText().length() == 4) {
                            edtPinForTxn4.setText("");
                        } else if (mPinHiddenEditText.getText().length() == 3)
                            edtPinForTxn3.setText("");
                        else if (mPinHiddenEditText.getText().length() == 2)
                            edtPinForTxn2.setText("");
                        else if (mPinHiddenEditText.getText().length() == 1)
                            edtPinForTxn1.setText("");

                        // The length check avoids taking subSequence(0, -1) on empty text.
                        if (mPinHiddenEditText.length() > 0)
                            mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0,
                                    mPinHiddenEditText.length() - 1));
                        // Moving the cursor to the end makes the next typed digit append after the
                        // remaining ones.
                        mPinHiddenEditText.setSelection(mPinHiddenEditText.length());

                        // Consuming the event keeps the field's default delete from removing a
                        // second character.
                        return true;
                    }
                    // Other keys on the hidden field fall through to return false, so the field
                    // handles digits normally.
                    break;
                default:
                    // Keys arriving at the four display boxes are never consumed.
                    return false;
            }
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The box at position length−1 gets the newest character and every later box is cleared:
        // for example, text "12" puts '2' in box 2 and empties boxes 3 and 4, leaving box 1 as it
        // was. Lengths above four change nothing.
        if (s.length() == 0) {
            edtPinForTxn1.setText("");

        } else if (s.length() == 1) {
            edtPinForTxn1.setText("" + s.charAt(0));
            edtPinForTxn2.setText("");
            edtPinForTxn3.setText("");
            edtPinForTxn4.setText("");
        } else if (s.length() == 2) {
            edtPinForTxn2.setText("" + s.charAt(1));
            edtPinForTxn3.setText("");
            edtPinForTxn4.setText("");
        } else if (s.length() == 3) {
            edtPinForTxn3.setText("" + s.charAt(2));
            edtPinForTxn4.setText("");
        } else if (s.length() == 4) {
            edtPinForTxn4.setText("" + s.charAt(3));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit, including deletes and programmatic clears, so strMPIN always holds
        // the hidden field's current text.
        strMPIN = s.toString();

        if(strMPIN.length() == 4){
            strFirstMpin = strMPIN;
        }
    }

    public void hideSoftKeyboard(EditText mPinHiddenEditText) {
        if (mPinHiddenEditText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPinHiddenEditText.getWindowToken(), 0);
    }

    /**
     * Password transformation that shows every character as '*' while the length follows the real
     * text.
     */
    public class MyPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                return '*'; // Mask every character
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

    /**
     * Shows a progress dialog, builds a header model and a PIN model stamped with the same time,
     * encrypts both, and posts them; the outcome is handled only in the callback.
     */
    private void ResetPin(String mobileNo, String newPin) {
        try {
            // Creating the progress dialog is wrapped so that an exception while showing it does
            // not stop the request from being built.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception ex) {
        }

        // The pattern gives millisecond precision, and the one formatted string is used in both
        // models.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String dateInString = sdf.format(new Date());

        SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, "NA");

        // The header model carries the country id, an empty customer id, the mobile number and the
        // timestamp.
        ModelData1 m = new ModelData1();
        m.setCOUNTRYID("10003");
        m.setCUSTID("");
        m.setMOBILENO(mobileNo);
        m.setTDSM(dateInString);

        // The data model repeats the header fields and adds the OTP from the arguments and the new
        // PIN.
        ModelResetPin m1 = new ModelResetPin();
        m1.setCOUNTRYID("10003");
        m1.setCUSTID("");
        m1.setMOBILENO(mobileNo);
        m1.setOTP(strOTP);
        m1.setPIN(newPin);
        m1.setTDSM(dateInString);

        Gson gson = new Gson();
        String json1 = gson.toJson(m);
        String data1 = gson.toJson(m1);
        try {
            // The head payload and the data payload are encrypted with different keys; the
            // data key comes from the stored transactionKey preference.
            String encryptedHead = AES.encrypt(json1, "YOUR_16_BYTE_KEY");

            String encryptedData = AES.encrypt(data1, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
            ModelRequest request = new ModelRequest(encryptedHead, encryptedData, "");

            ClsApplication.apiManager.ResetMPIN(request, new Callback<ModelResponse>() {
                @Override
                public void onResponse(Call<ModelResponse> call, Response<ModelResponse> response) {
                    try {
                        com.selrelix.fastlane.wallet.utils.Log.e("Status", "" + response.body().getStatus());
                        com.selrelix.fastlane.wallet.utils.Log.e("MSG", "" + response.body().getMsg());
                        dialog.dismiss();

                        // A status of "00", compared case-insensitively, is success; any other
                        // status is treated as a failure whose message is shown to the user.
                        if (response.body().getStatus().equalsIgnoreCase("00")) {
                            Bundle bbb = new Bundle();
                            // The success screen receives this fragment's original arguments.
                            Bundle args = getArguments();

                            // The response message is encrypted with the transactionKey
                            // preference; on success it is decrypted only for logging.
                            String decrypted = AES.decrypt(response.body().getMsg(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
                            com.selrelix.fastlane.wallet.utils.Log.e("Clear Msg", "" + decrypted);

                            // The boxes are cleared first; clearing the hidden field afterwards
                            // also fires onTextChanged with length 0 and resets strMPIN to "".
                            edtPinForTxn1.setText("");
                            edtPinForTxn2.setText("");
                            edtPinForTxn3.setText("");
                            edtPinForTxn4.setText("");
                            mPinHiddenEditText.setText("");

                            replaceScreen(new FragmentSuccessfullScreen(), args);

                        } else {
                            // On failure the server's message is decrypted with the same key and
                            // shown in a dialog before the fields are cleared.
                            String decrypted = AES.decrypt(response.body().getMsg(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
                            ConstantDeclaration.showMessageDialog(getActivity(), decrypted);

                            edtPinForTxn1.setText("");
                            edtPinForTxn2.setText("");
                            edtPinForTxn3.setText("");
                            edtPinForTxn4.setText("");
                            mPinHiddenEditText.setText("");

                        }

                    } catch (Exception ex) {
                        // Any exception here, such as an empty body or a decryption error, only
                        // dismisses the progress dialog; no message is shown.
                        ex.printStackTrace();
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<ModelResponse> call, Throwable t) {
                    // A network error or timeout dismisses the progress dialog and shows a generic
                    // retry message.
                    com.selrelix.fastlane.wallet.utils.Log.e("ERROMESSage", "" + t.getMessage());
                    dialog.dismiss();
                    ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again ");
                }
            });

        } catch (UnsupportedEncodingException e) {
            // If encryption throws, the request is never sent and only a stack trace is printed.
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whenever one of the display boxes gains focus, focus moves straight back to the hidden field
     * and the keyboard is shown, so a tap on any box still types into the one real input.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et1:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.et2:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.et3:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.et4:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            // The et5 and et6 ids are handled the same way as the four boxes bound in setUpViews.
            case R.id.et5:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.et6:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
        }
    }
}
