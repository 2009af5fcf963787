/*
 * Collects a four-digit confirmation MPIN and, if it matches the MPIN handed in from the previous
 * step, sends an encrypted reset request that carries the OTP, then opens the success screen.
 * Typing goes only into one hidden EditText. Its TextWatcher copies each character into four
 * masked boxes, and a key listener handles delete by clearing the last box and trimming the hidden
 * text. afterTextChanged keeps strMPIN current and copies it into strFirstMpin once four digits
 * exist. onClick checks length and match before ResetPin, which Gson-serialises head and content
 * models, AES-encrypts them, posts them through the shared API manager and decrypts the reply
 * message.
 */
package com.selrelix.fastlane.wallet.views.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

public class FragmentConfirmMpinScreen extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    EditText edtPinForTxn1;
    EditText edtPinForTxn2;
    EditText edtPinForTxn3;
    EditText edtPinForTxn4;
    TextView btnSubmit;
    View rootView;
    TextView tvTitle, tvTitlr;
    /**
     * The only field that receives typed digits; the four edtPinForTxn boxes are display-only
     * mirrors of it.
     */
    EditText mPinHiddenEditText;
    Dialog dialog1;
    StringBuilder stringBuilder;
    String whichScreen;
    ConnectionDetector connectionDetector;
    Boolean isInternetPresent = false;
    Bundle fragmentArguments;
    boolean isConfirmPin = false;
    ImageView back;
    /**
     * Mpin is the MPIN chosen on the previous screen, read from the "MPIN" argument. strFirstMpin
     * is the last complete four-digit entry typed here, and it is what gets sent.
     */
    String strBowserId, strOrderId, strOTP, strFirstMpin, mobile, Mpin, strMerchMob;
    int attemptCount = 1;
    /**
     * Progress dialog opened by ResetPin and dismissed by the response callbacks or by
     * showResetError.
     */
    ProgressDialog dialog;
    LinearLayout mainLayout;
    String ip;
    /**
     * Current content of the hidden field, refreshed on every edit by afterTextChanged; it stays
     * null until the first keystroke.
     */
    String strMPIN;

    public FragmentConfirmMpinScreen() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout's own layout params are not applied here.
        rootView = inflater.inflate(R.layout.fragment_set_mpin, null, false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // let the window draw the status bar background:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }

        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null) {
            mMobile.isConnectedOrConnecting();
        }
        // Takes the IP from the Wi-Fi helper when Wi-Fi is connected or connecting, otherwise from
        // the mobile-data helper; here the value is only logged.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnectedOrConnecting()) {
            ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
        } else {
            ip = ConstantDeclaration.GetDeviceipMobileData();
        }
        Log.e("IP", "" + ip);

        back = rootView.findViewById(R.id.back);
        // Pops this fragment when more than one back-stack entry exists; otherwise it hands the
        // press to the activity's own back handling.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });


        // setUpViews must run first because setPINListeners and setFocus use the views it looks
        // up. Focusing the hidden field and forcing the keyboard lets the user type at once.
        setUpViews();
        setPINListeners();
        setFocus(mPinHiddenEditText);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs setUpViews again on each resume, re-reading the arguments and preferences and
        // re-applying the masking to the same views. The keyboard is then hidden, and it comes
        // back when a PIN box gains focus.
        setUpViews();
        ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), null);

    }

    private void setUpViews() {
        strMerchMob = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        connectionDetector = new ConnectionDetector(getActivity());
        isInternetPresent = connectionDetector.isConnectingToInternet();
        fragmentArguments = new Bundle();
        // The new Bundle is replaced at once by getArguments(), so the fragment must be created
        // with arguments holding OrderId, mobile, WHICH_SCREEN, OTP and MPIN.
        fragmentArguments = getArguments();
        strOrderId = fragmentArguments.getString("OrderId");
        strBowserId = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.customer_id, "");
        mobile = fragmentArguments.getString("mobile");
        whichScreen = fragmentArguments.getString("WHICH_SCREEN");
        strOTP = fragmentArguments.getString("OTP");
        Mpin = fragmentArguments.getString("MPIN");
        tvTitlr = rootView.findViewById(R.id.Titlr);
        tvTitlr.setText("Please confirm your new MPIN.");
        whichScreen.equalsIgnoreCase("");

        edtPinForTxn1 = (EditText) rootView.findViewById(R.id.et1);
        edtPinForTxn2 = (EditText) rootView.findViewById(R.id.et2);
        edtPinForTxn3 = (EditText) rootView.findViewById(R.id.et3);
        edtPinForTxn4 = (EditText) rootView.findViewById(R.id.et4);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // Each box shows '*' instead of its digit; see MyPasswordTransformationMethod below.
        edtPinForTxn1.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn2.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn3.setTransformationMethod(new MyPasswordTransformationMethod());
        edtPinForTxn4.setTransformationMethod(new MyPasswordTransformationMethod());
        mPinHiddenEditText = (EditText) rootView.findViewById(R.id.mPinHiddenEditText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Rejects a null value (nothing typed yet) and any length other than four; for
                // example "12" shows the invalid-MPIN message.
                if (strMPIN == null || strMPIN.length() != 4) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid MPIN");
                } else {
                    // On a match, strFirstMpin is sent. At this point it equals strMPIN, because
                    // afterTextChanged copies the value as soon as it reaches four characters.
                    if (Mpin.equals(strMPIN)) {
                        ResetPin(mobile, strFirstMpin);
                    } else {
                        ConstantDeclaration.showMessageDialog(getActivity(), "New MPIN and Confirm MPIN mismatch.");
                    }
                }
                break;
        }
    }




    /**
     * Shows the given fragment in R.id.frameLayout and pushes the transaction under the
     * "Forgetsuccessful" tag, so back returns here.
     */
    public void replaceScreen(Fragment fragment, Bundle fragmentArguments) {
        fragment.setArguments(fragmentArguments);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment, "Forgetsuccessful");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("Forgetsuccessful");
        fragmentTransaction.commit();
    }


    /**
     * Same replace-and-push as replaceScreen, but into R.id.container under the "forgot" tag.
     */
    public void replaceScreenMerch(Fragment fragment, Bundle fragmentArguments) {
        fragment.setArguments(fragmentArguments);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "forgot");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("forgot");
        fragmentTransaction.commit();
    }


    /**
     * Builds an alert with centred message text above a one-pixel grey divider and a full-width
     * "ok" button that only dismisses.
     */
    public void showMessageDialog(Context mContext, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        LinearLayout llMain = new LinearLayout(mContext);
        llMain.setOrientation(LinearLayout.VERTICAL);
        final TextView txtView = new TextView(mContext);
        txtView.setTextSize(15);
        txtView.setText(message);
        txtView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParam.setMargins(0, 20, 0, 0);
        txtView.setPadding(0, 55, 0, 35);
        txtView.setLayoutParams(textParam);
        builder.setView(txtView);
        llMain.addView(txtView);
        View view1 = new View(mContext);
        LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        view1.setBackgroundColor(mContext.getResources().getColor(R.color.grey_bg1));
        view1.setLayoutParams(paramsView);
        view1.setPadding(0, 0, 0, 0);
        llMain.addView(view1);

        // This second setView replaces the earlier one; txtView is shown because it was added to
        // llMain.
        builder.setView(llMain);
        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        //This code will set width of okay button as match_parent
        final Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams buttonParamsTwo = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        buttonParamsTwo.width = LinearLayout.LayoutParams.MATCH_PARENT;
        btnPositive.setLayoutParams(buttonParamsTwo);
    }

    /**
     * The visible boxes get focus listeners that send focus to the hidden field. The hidden field
     * gets the key listener that handles delete, and the boxes' key events fall through because
     * onKey returns false for them.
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

    public void showSoftKeyboard(EditText editText) {
        if (null == editText) {
            return;
        }

        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    /**
     * Makes the field focusable in touch mode before requesting focus, so the request can take
     * effect on a touch device.
     */
    public static void setFocus(EditText editText) {
        if (null == editText) {
            return;
        }

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Whichever box gains focus, focus moves to the hidden field and the keyboard opens, so
        // typed digits always land in the hidden field.
        switch (v.getId()) {
            case R.id.et1:
                if (hasFocus) {
                    // Show soft keyboard for editing PIN
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.et2:
                if (hasFocus) {
                    // Show soft keyboard for editing PIN
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.et3:
                if (hasFocus) {
                    // Show soft keyboard for editing PIN
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.et4:
                if (hasFocus) {
                    // Show soft keyboard for editing PIN
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.et5:
                if (hasFocus) {
                    // Show soft keyboard for editing PIN
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.et6:
                if (hasFocus) {
                    // Show soft keyboard for editing PIN
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            default:


        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handle the delete key pressed on the hidden PIN field
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.mPinHiddenEditText:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            // Remove PIN for display
                            if (mPinHiddenEditText.getText().length() == 4) {
                                edtPinForTxn4.setText("");
                            } else if (mPinHiddenEditText.getText().length() == 3) {
                                edtPinForTxn3.setText("");
                            } else if (mPinHiddenEditText.getText().length() == 2) {
                                edtPinForTxn2.setText("");
                            } else if (mPinHiddenEditText.getText().length() == 1) {
                                edtPinForTxn1.setText("");

                            }

                            // Trimming to "12" fires onTextChanged with length 2, which rewrites
                            // box two and clears boxes three and four. Moving the cursor to the
                            // end makes the next digit append.
                            if (mPinHiddenEditText.length() > 0) {
                                mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0, (mPinHiddenEditText.length() - 1)));
                                mPinHiddenEditText.setSelection(mPinHiddenEditText.length());
                            }
                            return true;
                        default:
                            return false;
                    }
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Writes the newest character into the box at that position and clears the boxes after it. For
     * example "47" sets box two to '7' and empties three and four, while box one keeps the '4' it
     * got earlier.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // At length zero only box one needs clearing, because earlier steps already cleared the
        // later boxes; lengths above four change nothing.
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


    public void hideSoftKeyboard(EditText editText) {
        if (null == editText) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * strMPIN always follows the text, but strFirstMpin changes only at length four. Typing "1234"
     * then deleting to "123" leaves strFirstMpin at "1234", while the length check in onClick
     * blocks submission.
     */
    @Override
    public void afterTextChanged(Editable s) {

        strMPIN = s.toString();
        if (strMPIN.length() == 4) {
            strFirstMpin = strMPIN;

        }

    }


    /**
     * Sends the mobile number, OTP and chosen PIN; the result handling and all errors end with the
     * progress dialog dismissed.
     */
    private void ResetPin(final String strMobileno, String strMpin) {
        // Showing the progress dialog is wrapped so that a failure to show it does not stop the
        // request; dialog may then stay null.
        try {
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
        }
        // One timestamp with millisecond precision is shared by head and content, so both parts
        // carry the same time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String _tdsm = df.format(new Date());
        String MOBILENO = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, "NA");


        // The head carries routing fields only (country, empty customer id, mobile, time); the
        // content adds the OTP and the new PIN.
        ModelData1 head = new ModelData1();
        head.setCOUNTRYID("10003");
        head.setCUSTID("");
        head.setMOBILENO(strMobileno);
        head.setTDSM(_tdsm);

        ModelResetPin content = new ModelResetPin();
        content.setCOUNTRYID("10003");
        content.setCUSTID("");
        content.setMOBILENO(strMobileno);
        content.setOTP(strOTP);
        content.setPIN(strMpin);

        content.setTDSM(_tdsm);


        Gson gson = new Gson();
        String headJson = gson.toJson(head);
        String contentJson = gson.toJson(content);

        try {
            // The head is encrypted with a fixed key and the content with the transaction key
            // stored in preferences, which defaults to an empty string.
            String encryptedHead = AES.encrypt(headJson, "YOUR_HEAD_KEY_16");
            String encryptedContent = AES.encrypt(contentJson, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
            ModelRequest request = new ModelRequest(encryptedHead, encryptedContent, "");
            // The callback may run after the user leaves, and it uses getActivity() and this
            // fragment's views for dialogs and input clearing.
            ClsApplication.apiManager.ResetMPIN(request, new Callback<ModelResponse>() {
                @Override
                public void onResponse(Call<ModelResponse> call, Response<ModelResponse> response) {

                    try {
                        // A missing response body throws here, and the catch below turns that into
                        // the generic reset error.
                        com.selrelix.fastlane.wallet.utils.Log.e("Status", "" + response.body().getStatus());
                        com.selrelix.fastlane.wallet.utils.Log.e("MSG", "" + response.body().getMsg());

                        dialog.dismiss();
                        // Status "00" is the success branch; the message is decrypted with the
                        // same transaction key and only logged.
                        if (response.body().getStatus().equalsIgnoreCase("00")) {

                            Bundle args = getArguments();

                            String ClearMsg = AES.decrypt(response.body().getMsg(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
                            com.selrelix.fastlane.wallet.utils.Log.e("Clear Msg", "" + ClearMsg);
                            // Clears boxes and hidden field before navigating, so coming back
                            // shows an empty entry. The original arguments are passed on to the
                            // success screen.
                            edtPinForTxn1.setText("");
                            edtPinForTxn2.setText("");
                            edtPinForTxn3.setText("");
                            edtPinForTxn4.setText("");
                            mPinHiddenEditText.setText("");
                            replaceScreen(new FragmentSuccessfullScreen(), args);
                        } else {
                            // On any other status the server message is decrypted and shown, and
                            // the entry is cleared for another try.
                            String ClearMsg = AES.decrypt(response.body().getMsg(), SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, ""));
                            ConstantDeclaration.showMessageDialog(getActivity(), ClearMsg);
                            edtPinForTxn1.setText("");
                            edtPinForTxn2.setText("");
                            edtPinForTxn3.setText("");
                            edtPinForTxn4.setText("");
                            mPinHiddenEditText.setText("");
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        // Any failure inside the handler, decryption included, ends in the same
                        // generic error, which also dismisses the progress dialog.
                        showResetError();
                    }
                }

                @Override
                public void onFailure(Call<ModelResponse> call, Throwable t) {
                    com.selrelix.fastlane.wallet.utils.Log.e("ERROMESSage", "" + t.getMessage());
                    dialog.dismiss();
                    ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again ");
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            showResetError();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            showResetError();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            showResetError();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            showResetError();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            showResetError();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            showResetError();
        } catch (BadPaddingException e) {
            e.printStackTrace();
            showResetError();
        } catch (Exception any) {
            any.printStackTrace();
            showResetError();
        }
    }

    /**
     * The null check covers the case where the progress dialog was never created because showing
     * it threw.
     */
    private void showResetError() {
        if (dialog != null) {
            dialog.dismiss();
        }
        ConstantDeclaration.showMessageDialog(getActivity(), "Unable to reset MPIN. Please try again.");
    }

    /**
     * Masks a box's text for display while keeping its real length, so each digit shows as one
     * '*'.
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

            /**
             * Every index yields '*', whatever character is stored there.
             */
            public char charAt(int index) {
                // Mask every character
                return '*';
            }

            /**
             * Delegating length keeps one star per stored character, so a filled box shows exactly
             * one star.
             */
            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }
}
