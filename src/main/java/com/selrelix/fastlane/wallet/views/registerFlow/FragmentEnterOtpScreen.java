/*
 * Collects a four-character one-time code and sends it to the server, either to confirm a
 * registration or to validate a PIN-reset request. setUpViews reads the flow kind ("WHICH_SCREEN")
 * and the mobile number from the fragment arguments. Once four characters are typed,
 * afterTextChanged starts ConfirmOTP for registration or ValOTP for the FORGOT flows; the submit
 * click makes the same choice. Each task builds a GET URL carrying an AES-encrypted
 * "KEY=value|..." payload, parses the JSON status in the background, then navigates or shows an
 * error on the UI thread. ResendOTP asks for a new code, and Timer hides the resend link for 15
 * seconds while showing how many of three attempts are left; the tasks share results through
 * fields such as status, errormsg, orgnMsg and model.
 */
package com.selrelix.fastlane.wallet.views.registerFlow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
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
import com.selrelix.fastlane.wallet.model.ModelRegistration;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentCreatePinScreen;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;
import com.selrelix.fastlane.wallet.views.login.FragmentForgotPinScreen;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click, focus, key and text listener for its own views, so each
 * callback below first checks which view fired.
 */
public class FragmentEnterOtpScreen extends Fragment implements View.OnClickListener,
		View.OnFocusChangeListener,
		View.OnKeyListener,TextWatcher {

	/**
	 * The four boxes only display masked characters copied from the hidden field; focus on any of
	 * them is sent back to the hidden field, so they never keep typed input.
	 */
	EditText edtPinForTxn1, edtPinForTxn2, edtPinForTxn3, edtPinForTxn4;
	/**
	 * The real code is typed here; its text drives the boxes and becomes strMPIN, which the
	 * request payloads send as OTP.
	 */
	EditText mPinHiddenEditText;
	Bundle argsBundle;
	/**
	 * Background tasks write status, errormsg, msg, orgnMsg and jsonStr, and their onPostExecute
	 * methods read them on the UI thread; strMPIN holds the code currently typed.
	 */
	String jsonStr, whichScreen, MESSAGE, mobileNo,ip, MSG, MSG1, MSG2, reg_propic,
			status, errormsg, strMobile, user_first_name, user_last_name, user_pin, user_email_id, strMerchMob, strMPIN,
			user_dob, msg, orgnMsg, bal;
	TextView tvTitle, tvAttempt, tv2, txtResendOtpholder;
	TextView btnResendOtp,btnSubmit;
	ConnectionDetector connectionDetector;
	Boolean isInternetPresent = false;
	Dialog sDialog ;
	/**
	 * Starts at 1 and grows by one for each successful resend; Timer maps 1, 2, 3 and 4 to 3, 2, 1
	 * and 0 attempts left.
	 */
	int attemptCount = 1;
	View rootView;
	ImageView back;
	Intent intent;
	StringBuilder sb;
	LinearLayout mainLayout;
	ModelRegistration model;
	/**
	 * Static so the static AUTOReceiveOTP can reach the hidden field of the most recently set-up
	 * view; setUpViews reassigns it.
	 */
	static EditText etdEnterOTP;
	public FragmentEnterOtpScreen() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflated without a parent; the fragment manager attaches the returned root view.
		rootView = inflater.inflate(R.layout.activity_enter_otp_screen,null,false);
		// Status bar colour and device IP address

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.light_blue));
		}

		ConnectivityManager connManager  = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo 			 = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null) {
			mobileInfo.isConnectedOrConnecting();
		}
		// The Wi-Fi address is used when Wi-Fi is connected or connecting, otherwise the
		// mobile-data address; ConfirmOTP and ValOTP send it as MACHINEIP.
		NetworkInfo wifiInfo 	 		 = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiInfo.isConnectedOrConnecting()){ /* Wifi */
			ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
		}else{ /* Mobile */
			ip = ConstantDeclaration.GetDeviceipMobileData();
		}

		// Debug logging is switched by a string flag compared with "true", not by a boolean.
		if(Log.debugMode.equals("true")){
			Log.e("IP", ip+"");
		}

		back = (ImageView) rootView.findViewById(R.id.back);
		// Back hides the keyboard, then pops this screen when more than one entry is stacked; with
		// one entry or none it leaves the back action to the activity.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConstantDeclaration.hideKeyboard(getActivity(),(AppCompatActivity) getActivity(),rootView);
				if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1){
					getActivity().getSupportFragmentManager().popBackStack();
				}else{
					getActivity().onBackPressed();
				}
			}
		});
		// setUpViews must run first, because setPINListeners and Timer use the views it looks up
		// (mPinHiddenEditText, tvAttempt, btnResendOtp, tv2).
		setUpViews();
		setPINListeners();
		// Resetting the count on every view creation makes the label start at "3 out of 3 attempts
		// left".
		attemptCount=1;
		Timer();
		// Focusing the hidden field and forcing the keyboard open lets the user type the code
		// straight away.
		setFocus(mPinHiddenEditText);
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

		return rootView;
	}

	@Override
	public void onResume(){
		super.onResume();
		// Re-running setUpViews looks up the same views from rootView again, so listeners added in
		// onCreateView stay attached; it also re-reads the arguments.
		setUpViews();
		ConstantDeclaration.hideKeyboard(getActivity(),(AppCompatActivity) getActivity(), null);
	}
	private void setUpViews() {
		// The saved mobile number, used as the MOBILENO URL parameter in ValOTP's role "A" branch.
		strMerchMob = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        // The static role from the login screen relabels the title for role "A".
        if(FragmentLoginScreen.role.equalsIgnoreCase("A")){
    		tvTitle.setText("ENROLLMENT");
    	  	}
		connectionDetector = new ConnectionDetector(getActivity());
		isInternetPresent = connectionDetector.isConnectingToInternet();

		argsBundle = new Bundle();
		// The empty bundle is replaced by the arguments; the same bundle is later handed on to the
		// next screen, carrying any keys added to it, such as BALANCE.
		argsBundle = getArguments();

		 whichScreen = argsBundle.getString("WHICH_SCREEN");

		// The flow decides which number field is filled: REGISTER and FORGOTPIN set mobileNo,
		// FORGOTPIN and FORGOTMPIN set strMobile, and any other flow reads the saved number into
		// mobileNo. ResendOTP and ConfirmOTP send mobileNo, while ValOTP mostly sends strMobile.
		if (whichScreen.equalsIgnoreCase("REGISTER")) {
			mobileNo = argsBundle.getString("MOBILE_NUMBER");
			user_first_name = argsBundle.getString("FIRSTNAME");
			user_last_name = argsBundle.getString("LASTNAME");
			user_dob = argsBundle.getString("DOB");
			user_email_id = argsBundle.getString("EMAIL");
			user_pin = argsBundle.getString("PIN");
		} else if (whichScreen.equalsIgnoreCase("FORGOTPIN")) {
			mobileNo = strMobile = argsBundle.getString("MOBILE_NUMBER");
		} else if (whichScreen.equalsIgnoreCase("FORGOTMPIN")){
			strMobile = argsBundle.getString("MOBILE_NUMBER");
		}
		else {
			mobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName,
					getActivity(), SaveUtils.mobile_no, null);
		}

		edtPinForTxn1 = (EditText) rootView.findViewById(R.id.et1);
		edtPinForTxn2 = (EditText) rootView.findViewById(R.id.et2);
		edtPinForTxn3 = (EditText) rootView.findViewById(R.id.et3);
		edtPinForTxn4 = (EditText) rootView.findViewById(R.id.et4);
		// Each box gets its own masking transformation, so every character it shows appears as
		// '*'.
		edtPinForTxn1.setTransformationMethod(new MyPasswordTransformationMethod());
		edtPinForTxn2.setTransformationMethod(new MyPasswordTransformationMethod());
		edtPinForTxn3.setTransformationMethod(new MyPasswordTransformationMethod());
		edtPinForTxn4.setTransformationMethod(new MyPasswordTransformationMethod());
		mPinHiddenEditText = (EditText) rootView.findViewById(R.id.mPinHiddenEditText);
		// Refreshed on every setUpViews, so an auto-filled code lands in the current view's hidden
		// field.
		etdEnterOTP = mPinHiddenEditText;
		tvAttempt = (TextView) rootView.findViewById(R.id.tvAttempt);
		tv2 = (TextView) rootView.findViewById(R.id.tv2);

		btnResendOtp = (TextView) rootView.findViewById(R.id.txtResendOtp);
		// A tap on the resend link reaches the txtResendOtp case of onClick.
		btnResendOtp.setOnClickListener(this);
		txtResendOtpholder=(TextView) rootView.findViewById(R.id.txtResendOtpholder);
		if(!whichScreen.equalsIgnoreCase("REGISTER")){
			whichScreen.equalsIgnoreCase("FORGOTPIN");
		}
		
	}

	@Override
	public void onClick(View view) {
		// Submit checks run in order: an empty code shows "Enter OTP.", fewer than four characters
		// (for example "12") shows "Enter valid OTP.", and otherwise a connected device starts
		// ValOTP for FORGOTPIN or FORGOTMPIN and ConfirmOTP for every other flow.
		int id = view.getId();

		switch (id) {
		case R.id.btnSubmit:
			if (etdEnterOTP.getText().toString().trim() != null &&
			etdEnterOTP.getText().toString().trim().length() > 0) {
				if (etdEnterOTP.getText().toString().trim().length() < 4) {
					MESSAGE = "Enter valid OTP.";
					ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
	   				
			} else {
				// Connectivity is checked again at tap time, because the value read in setUpViews
				// may be out of date.
				connectionDetector = new ConnectionDetector(getActivity());
				isInternetPresent = connectionDetector.isConnectingToInternet();
				try {
					if (isInternetPresent) {
						if (whichScreen.equalsIgnoreCase("FORGOTPIN")) {
							new ValOTP().execute();
						} else if(whichScreen.equalsIgnoreCase("FORGOTMPIN")) {
							new ValOTP().execute();
						} else {
							new ConfirmOTP().execute();
						}
					} else {
						MESSAGE = "No internet connection";
						ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
   				
			}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			} else {
				MESSAGE = "Enter OTP.";
				ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
	
		}
			break;
		case R.id.txtResendOtp:

			// Resend first checks connectivity and shows "No internet connection." when it is
			// offline.
			connectionDetector = new ConnectionDetector(getActivity());
			isInternetPresent = connectionDetector.isConnectingToInternet();
			try {
				if (isInternetPresent) {
					new ResendOTP().execute();
				} else {
					MESSAGE = "No internet connection.";
					ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
   				
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the mobile number and flow kind to the PIN-creation screen; ValOTP calls this after a
	 * successful check in a FORGOTPIN flow whose role is not "A".
	 */
	private void goToResetPinScreen() {
		Bundle bundle = new Bundle();
		bundle.putString("MOBILE_NUMBER", mobileNo);
		bundle.putString("WHICH_SCREEN", whichScreen);
		replaceScreen(new FragmentCreatePinScreen(), bundle);

	}

	/**
	 * Swaps the frameLayout content and records the change under the back-stack name "forgot", so
	 * Back returns to this screen.
	 */
	public void replaceScreen(Fragment fragment, Bundle args) {
		fragment.setArguments(args);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frameLayout, fragment, "successful");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("forgot");
		transaction.commit();
	}

	/**
	 * Same as replaceScreen but targets the container view with tag "forgot"; it needs a layout
	 * that has that id.
	 */
	public void replaceScreenMerch(Fragment fragment, Bundle args) {
		fragment.setArguments(args);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container, fragment, "forgot");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("forgot");
		transaction.commit();
	}

	/**
	 * Swaps in a fragment without arguments, under tag and back-stack name "Login"; the OK button
	 * of the local message dialog uses it to return to login.
	 */
	public void replaceScreen(Fragment fragment) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frameLayout, fragment, "Login");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("Login");
		transaction.commit();
	}

	/**
	 * Unlike ConstantDeclaration.showMessageDialog, the OK button here dismisses the dialog and
	 * then opens the login screen; in this class only the status "103" case of ConfirmOTP calls
	 * it.
	 */
	public void showMessageDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyDialogTheme);
		LinearLayout layoutDialog = new LinearLayout(context);
		layoutDialog.setOrientation(LinearLayout.VERTICAL);

		TextView tvmessage = new TextView(context);
		tvmessage.setTextSize(15);
		tvmessage.setText(message);
		tvmessage.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins(0, 20, 0, 0);

		tvmessage.setPadding(0, 55, 0, 35);
		tvmessage.setLayoutParams(params3);
		builder.setView(tvmessage);
		layoutDialog.addView(tvmessage);

		View viewLine = new View(context);
		LinearLayout.LayoutParams paramsViewLine = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		viewLine.setBackgroundColor(context.getResources().getColor(
				R.color.grey_bg1));
		viewLine.setLayoutParams(paramsViewLine);
		viewLine.setPadding(0, 0, 0, 0);
		layoutDialog.addView(viewLine);

		// This second setView replaces the first, so the dialog shows layoutDialog: the message
		// followed by a 1-pixel divider.
		builder.setView(layoutDialog);
		builder.setPositiveButton("ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						
							
						replaceScreen(new FragmentLoginScreen());
					

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

		// getButton returns the button only once the dialog has been shown, so widening it to full
		// width must come after dialog.show().
		Button nButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		LinearLayout.LayoutParams neutralBtnLP = (LinearLayout.LayoutParams) nButton
				.getLayoutParams();
		neutralBtnLP.width = LinearLayout.LayoutParams.FILL_PARENT;
		nButton.setLayoutParams(neutralBtnLP);
	}

	/**
	 * Asks the server for a new code; on success it advances attemptCount and restarts the
	 * countdown, and on failure it shows the server's error text.
	 */
	private class ResendOTP extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;
		/**
		 * URL and timestamp are per-task fields, and each resend creates a new task, so every
		 * request gets a fresh TDTSM and a URL without parameters left over from an earlier call.
		 */
		private String URL = ConstantDeclaration.url + "?TxnType=ResendOTP";
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  	    String currentDateandTime 		= sdf.format(new Date());
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The progress dialog cannot be cancelled and stays until onPostExecute dismisses
				// it; errors while showing it, such as a detached activity, are swallowed.
				dialog = ProgressDialog.show(
						getActivity(),
						"",
						getResources().getString(
								R.string.pro_dialog_title),
						true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
			}

		}

		@Override
		protected String doInBackground(String... args) {
			try {
				ServiceHandler sh = new ServiceHandler();
				try {
					// REGISTER and FORGOTPIN send mobileNo, encrypted with a fixed key string;
					// every other flow, including FORGOTMPIN, sends the saved number encrypted
					// with the saved transaction key.
					if (whichScreen.equalsIgnoreCase("FORGOTPIN") || whichScreen.equalsIgnoreCase("REGISTER")) {
						if(Log.debugMode.equals("true")){
							Log.e("URL", URL + "&MOBILENO=" + mobileNo + "&Msg=MOBILENO=" + mobileNo
									+ "|GUID=" + ConstantDeclaration.GUID
									+ "|TDTSM=" + currentDateandTime);
						}
						// The number goes in clear as MOBILENO and again inside the encrypted Msg
						// payload "MOBILENO=n|GUID=g|TDTSM=t".
						URL = URL + "&MOBILENO=" + mobileNo + "&Msg="
								+ AES.encrypt("MOBILENO=" + mobileNo + "|GUID=" + ConstantDeclaration.GUID
										+ "|TDTSM=" + currentDateandTime, "YOUR_AES_KEY_16B");
					} else {
						if(Log.debugMode.equals("true")){
							Log.e("URL", URL + "&MOBILENO="
									+ SaveUtils.getStringValue(SaveUtils.preferenceName,
											getActivity(),
											SaveUtils.mobile_no, null)
									+ "&Msg=MOBILENO="
									+ SaveUtils.getStringValue(SaveUtils.preferenceName,
											getActivity(),
											SaveUtils.mobile_no, null) 
									+ "|GUID=" + ConstantDeclaration.GUID
									+ "|TDTSM=" + currentDateandTime);
						}
						URL = URL
								+ "&MOBILENO="
								+ SaveUtils.getStringValue(
										SaveUtils.preferenceName, getActivity(),
										SaveUtils.mobile_no, null)
								+ "&Msg="
								+ AES.encrypt(
										"MOBILENO="
										+ SaveUtils.getStringValue(
												SaveUtils.preferenceName,
												getActivity(),
												SaveUtils.mobile_no, null) + "|GUID=" + ConstantDeclaration.GUID + 
										"|TDTSM=" + currentDateandTime,
										SaveUtils.getStringValue(
												SaveUtils.preferenceName,
												getActivity(),
												SaveUtils.transactionKey, null));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(Log.debugMode.equals("true")){
					Log.e("Wallet", "URL:" + URL);
				}
				// The blocking network call runs here on the background thread.
				jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
				if(Log.debugMode.equals("true")){
					Log.e("Response: ", "> " + jsonStr);
				}
				// An HTML page is treated as a failure: clearing status keeps onPostExecute from
				// reading a "00" left by an earlier call, and the message is posted to the UI
				// thread because dialogs need it.
				if(jsonStr.contains("<!DOCTYPE html>")){
					status = null;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MESSAGE = "Something went wrong.";
							ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
						}
					});
				}
				else{
					
				if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						// Only "00" means success; any other status comes with an encrypted
						// errormsg that decrypts to JSON whose "error" field holds the text to
						// show.
						status = jsonObj.get("status").toString();
						if (!status.equals("00")) {
							errormsg = jsonObj.get("errormsg").toString();
							errormsg = AES.decrypt(errormsg,"YOUR_AES_KEY_16B");
							JSONObject jsonObj2 = new JSONObject(errormsg);
							errormsg = jsonObj2.get("error").toString();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					MESSAGE = "Sometning went wrong.";
					ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
	   				
			}
			}
				// Returning the raw response lets onPostExecute tell a reply apart from null,
				// which it reports as a timeout.
				return jsonStr;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result != null) {
					try {
						// Each successful resend advances the count: the first takes it from 1 to
						// 2 and the timer shows "2 out of 3". At 4 no new timer starts; the label
						// shows 0 and the link is disabled.
						if (status.equals("00")) {
							MESSAGE = "OTP sent successfully.";
							ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
	   				
				  
							attemptCount++;
							if (attemptCount < 4) {
								tvAttempt.setVisibility(View.VISIBLE);
								Timer();
							} else {
								tvAttempt.setText("0 out of 3 attempts left");
								btnResendOtp.setEnabled(false);

							}
						} else if (status.equals("01")) {
							ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
					} else if (status.equals("02")) {
						ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
				} else if (status.equals("03")) {
					ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
			} else {
				ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
			}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A null result, from a failed call or an exception, is reported as a timeout.
					MESSAGE = "Request timed out \n please try again.";
					ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
			}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends the typed code for a registration and, on success, saves the user's stage and opens
	 * the success screen with the returned balance.
	 */
	private class ConfirmOTP extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;
		private String registrationUrl = ConstantDeclaration.url
				+ "?TxnType=POSTREGISTRATION";
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  	    String currentDateandTime 		= sdf.format(new Date());
		
  	    @Override
  	    protected void onPreExecute() {
  	    	super.onPreExecute();
  	    	try {
  	    		dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
  	    		dialog.setCancelable(false);
  	    		dialog.show();	
  	    	} catch (Exception e) {
  	    	}

  	    }

		@Override
		protected String doInBackground(String... args) {
			try {
				ServiceHandler sh 					= new ServiceHandler();
				try{
				// The payload adds the typed code as OTP and the device address as MACHINEIP to
				// the number, GUID and timestamp.
				registrationUrl 					= registrationUrl
													+ "&MOBILENO=" + mobileNo
													+ "&Msg="
													+ AES.encrypt("MOBILENO=" + mobileNo 
													+ "|OTP=" + strMPIN
													+ "|GUID=" + ConstantDeclaration.GUID
													+ "|TDTSM=" + currentDateandTime
													+ "|MACHINEIP=" + ip,"YOUR_AES_KEY_16B");
				}
				catch(Exception e){
					e.printStackTrace();
				}
				if(Log.debugMode.equals("true")){
					Log.e("Wallet", "URL:" + registrationUrl);
				}
				jsonStr = sh.makeServiceCall(getActivity(), registrationUrl, ServiceHandler.GET);
				if(Log.debugMode.equals("true")){
					Log.e("Response: ", "> " + jsonStr);
				}
				if(jsonStr.contains("<!DOCTYPE html>")){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MESSAGE = "Something went wrong.";
							ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
						}
					});
				}
				else{
				
				if (jsonStr != null) {

					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						status = jsonObject.get("status").toString();
						// On "00" the decrypted Msg JSON is mapped by Gson onto ModelRegistration,
						// which onPostExecute reads for the balance.
						if (status.equals("00")) {
							msg = jsonObject.get("Msg").toString();
							orgnMsg = AES.decrypt(msg,"YOUR_AES_KEY_16B");
							if(Log.debugMode.equals("true")){
								Log.e("ORG MSG", orgnMsg+"");
							}
							Gson gson = new Gson();
							model = gson.fromJson(orgnMsg,ModelRegistration.class);
						} else {
							// Failures decrypt errormsg to JSON and keep only its "error" text.
							errormsg = jsonObject.get("errormsg").toString();
							errormsg = AES.decrypt(errormsg,"YOUR_AES_KEY_16B");
							JSONObject jsonObject2 = new JSONObject(errormsg);
							errormsg = jsonObject2.get("error").toString();
							if(Log.debugMode.equals("true")){
								Log.e("MSG", errormsg+"");
							}
								
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				else 
				{
						MESSAGE = "Something went wrong.";
						ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
	   				
			}
			}return jsonStr;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The progress dialog is closed before any outcome is shown.
				dialog.dismiss();
				if (result != null) {
					try {
						if (status.equals("00")) {
							// On success, the mPIN is marked "NOTSET", the next stage from the
							// reply is saved, and the balance joins the registration arguments
							// passed to the success screen.
							SaveUtils.saveStringValue(SaveUtils.preferenceName,
									getActivity(), SaveUtils.isMpinSet,
									"NOTSET");
							// the new user's stage, which the success screen's Done follows
							SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage,
									new JSONObject(orgnMsg).optString("NextStageID", "2601"));
							argsBundle.putString("BALANCE",model.getBalance());
							replaceScreen(
									new Fragment_RegistrationSuccessfulScreen(),
									argsBundle);
						} else if(status.equalsIgnoreCase("103")){
							
							edtPinForTxn1.setText("");
							edtPinForTxn2.setText("");
							edtPinForTxn3.setText("");
							edtPinForTxn4.setText("");
							mPinHiddenEditText.setText("");
							btnResendOtp.setVisibility(View.GONE);
							txtResendOtpholder.setVisibility(View.VISIBLE);
							showMessageDialog(getActivity(), errormsg);
	   				
						}
						else {
							// For other failures the boxes and hidden field are cleared so the
							// user can retype; clearing the hidden field also triggers
							// onTextChanged with length 0.
							edtPinForTxn1.setText("");
							edtPinForTxn2.setText("");
							edtPinForTxn3.setText("");
							edtPinForTxn4.setText("");
							mPinHiddenEditText.setText("");
							ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
	    				
			}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A null result from doInBackground is reported as a timeout.
					MESSAGE = "Request timed out \n please try again.";
					ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
			}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Checks the typed code for the FORGOT flows and, on success, routes to mPIN creation,
	 * confirmation or PIN reset depending on flow and role.
	 */
	private class ValOTP extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;
		String URL = ConstantDeclaration.url + "?TxnType=ValOTP";
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  	    String currentDateandTime 		= sdf.format(new Date());
		
  	    @Override
  	    protected void onPreExecute() {
  	    	super.onPreExecute();
  	    	try {
  	    		dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
  	    		dialog.setCancelable(false);
  	    		dialog.show();	
  	    	} catch (Exception e) {
  	    	}
  	    }

		@Override
		protected String doInBackground(String... args) {
			try {
				ServiceHandler sh 		= new ServiceHandler();
				try{
				// FORGOTMPIN, or any role other than "A", sends strMobile in both places. Role "A"
				// outside FORGOTMPIN sends strMerchMob in the URL but the forgot-PIN screen's
				// static number inside the payload. For example, role "A" with FORGOTMPIN still
				// takes the first branch, because FORGOTMPIN is tested first.
				if (whichScreen.equalsIgnoreCase("FORGOTMPIN") || !FragmentLoginScreen.role.equalsIgnoreCase("A")) {
					URL = URL 
							+ "&MOBILENO=" + strMobile
							+ "&Msg="
							+ AES.encrypt("MOBILENO=" + strMobile 
							+ "|OTP=" + strMPIN
							+ "|GUID=" + ConstantDeclaration.GUID 
							+ "|TDTSM=" + currentDateandTime
							+ "|MACHINEIP=" + ip,"YOUR_AES_KEY_16B");
				} else {
					if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
						URL = URL
								+ "&MOBILENO="
								+ strMerchMob
								+ "&Msg="
								+ AES.encrypt("MOBILENO=" + FragmentForgotPinScreen.mobilenumber 
								+ "|OTP=" + strMPIN
								+ "|GUID=" + ConstantDeclaration.GUID 
								+ "|TDTSM=" + currentDateandTime
								+ "|MACHINEIP=" + ip, "YOUR_AES_KEY_16B");
					}
				}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				if(Log.debugMode.equals("true")){
			Log.e("ValidateOtp", "URL:" + URL);
				}
				jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
				if(jsonStr.contains("<!DOCTYPE html>")){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MESSAGE = "Something went wrong.";
							ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
						}
					});
				}
				else{
				
				if (jsonStr != null) {
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						status = jsonObject.get("status").toString();
						// On failure errormsg is only decrypted, not parsed as JSON as in the
						// other tasks, so the decrypted text is shown as it is.
						if (status.equals("00")) {
							msg = jsonObject.get("Msg").toString();
							orgnMsg = AES.decrypt(msg,"YOUR_AES_KEY_16B");
						} else {
							errormsg = jsonObject.get("errormsg").toString();
							errormsg = AES.decrypt(errormsg,"YOUR_AES_KEY_16B");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					MESSAGE = "Something went wrong.";
					ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
	   				
			}}
				return jsonStr;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				if (result != null) {
					try {
						// Success routing: FORGOTMPIN opens the mPIN screen with strMobile;
						// otherwise role "A" opens the confirmation screen with the original
						// arguments, and any other role goes to goToResetPinScreen.
						if (status.equals("00")) {
							if(whichScreen.equalsIgnoreCase("FORGOTMPIN")) {
								Bundle bundle = new Bundle();
								bundle.putString("WHICH_SCREEN","FORGOTMPIN");
								bundle.putString("MOBILE_NUMBER", strMobile);
								replaceScreen(new Fragment_CreatemPinScreen(), bundle);

							} else {
							if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
								replaceScreen(new Fragment_Confirm(),argsBundle);
							} else {
								goToResetPinScreen();
							}
						} }else if (status.equals("01")) {
							MESSAGE = "Wrong OTP enterd.";
							ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
				} else if (status.equals("02")) {
					MESSAGE = "Wrong OTP enterd.";
					ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
			} else if (status.equals("03")) {
				MESSAGE = "Wrong OTP enterd.";
				ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
		} else {
			MESSAGE = "Unable to proceed.";
			ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
		}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					// A null result, from a failed call or an exception, is reported as a timeout.
					MESSAGE = "Request timed out \n please try again.";
					ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);

				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Masks at once rather than briefly showing each typed character: charAt always answers '*',
	 * while length follows the real text.
	 */
	public class MyPasswordTransformationMethod extends PasswordTransformationMethod
	{


		@Override
		public CharSequence getTransformation(CharSequence source, View view)
		{
			return new PasswordCharSequence(source);
		}

		private class PasswordCharSequence implements CharSequence
		{
			private CharSequence mSource;
			public PasswordCharSequence(CharSequence source)
			{
				mSource = source; // Store char sequence
			}
			public char charAt(int index)
			{
				return 42; // every character is shown as '*'
			}
			public int length()
			{
				return mSource.length(); // Return default
			}
			public CharSequence subSequence(int start, int end)
			{
				return mSource.subSequence(start, end); // Return default
			}
		}
	}

	/**
	 * Sets the attempts label from attemptCount (1 gives 3 left, 4 gives 0 left; other values
	 * leave it unchanged), then starts a new 15-second countdown that ticks each second.
	 */
	public void Timer()
	{
		Log.e("Value of i", "" + String.valueOf(attemptCount));
		switch(attemptCount){
			case 1:
				tvAttempt.setText("3 out of 3 attempts left");
				break;
			case 2:
				tvAttempt.setText("2 out of 3 attempts left");
				break;
			case 3:
				tvAttempt.setText("1 out of 3 attempts left");
				break;
			case 4:
				tvAttempt.setText("0 out of 3 attempts left");
				break;
		}
		new CountDownTimer(15000, 1000) {
			public void onTick(long millisUntilFinished) {
				btnResendOtp.setVisibility(View.GONE);
				txtResendOtpholder.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
				// Integer division rounds down, so 14,999 ms left shows as 14.
				tv2.setText(" your OTP in " + millisUntilFinished / 1000 + "sec." );

			}
			// When the countdown ends, the resend link replaces the placeholder and the seconds
			// text is hidden.
			public void onFinish() {
				tv2.setVisibility(View.GONE);
				btnResendOtp.setVisibility(View.VISIBLE);
				txtResendOtpholder.setVisibility(View.GONE);
				if(attemptCount == 4)
					tvAttempt.setText("0 out of 3 attempts left");
			}
		}.start();
	}

	/**
	 * Decodes a Base64 image into a no-title dialog that cannot be cancelled; any failure while
	 * decoding or showing it is swallowed.
	 */
	private void showSuccessfulRegistrationDialog(String buffer) {
		try {
			sDialog = new Dialog(getActivity());
			sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			sDialog.setContentView(R.layout.dialog_successful_reg_view);
			sDialog.setCancelable(false);
			ImageView imgCongoReg = (ImageView) sDialog.findViewById(R.id.img_congo_reg);
			byte[] decodedString 		= Base64.decode(buffer, Base64.DEFAULT);
			Bitmap decodedByte 			= BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
			imgCongoReg.setImageBitmap(decodedByte);
			sDialog.show();
		} catch (Exception e) {

		}
	}
	/**
	 * Fills the current hidden field with a received code and locks it. setText fires
	 * afterTextChanged, so a four-character code submits at once. Null or empty codes are ignored,
	 * and exceptions, such as before any view exists, are swallowed.
	 */
	public static void AUTOReceiveOTP(String otp){
		try {
			if(otp != null && !otp.equalsIgnoreCase("")){
				etdEnterOTP.setText(otp);
				etdEnterOTP.setEnabled(false);
			}
		}
		catch(Exception e){}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	// -------------------------- For Password ----------------------------

	private void setPINListeners() {
		// Only the hidden field gets the text watcher; the boxes get focus listeners that redirect
		// focus, and every field gets the key listener.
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
	 * A null field is ignored; otherwise the keyboard is asked to open for the given field.
	 */
	public void showSoftKeyboard(EditText editText) {
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
	/**
	 * A view must be focusable, including in touch mode, before requestFocus can give it focus.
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
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

		// Only a delete key-down on the hidden field is handled. It clears the box matching the
		// current length, trims the last character and moves the cursor to the end. For example,
		// "123" clears box 3 and becomes "12", which fires onTextChanged with length 2 and
		// rewrites box 2. Returning true stops the default delete from removing a second
		// character.
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			switch (view.getId()) {
				case R.id.mPinHiddenEditText:
					if (keyCode == KeyEvent.KEYCODE_DEL) {

						if (mPinHiddenEditText.getText().length() == 4) {
							edtPinForTxn4.setText("");
						} else if (mPinHiddenEditText.getText().length() == 3) {
							edtPinForTxn3.setText("");
						} else if (mPinHiddenEditText.getText().length() == 2) {
							edtPinForTxn2.setText("");
						} else if (mPinHiddenEditText.getText().length() == 1) {
							edtPinForTxn1.setText("");
						}

						if (mPinHiddenEditText.length() > 0)
							mPinHiddenEditText.setText(mPinHiddenEditText
									.getText().subSequence(0,
											mPinHiddenEditText.length() - 1));
						mPinHiddenEditText.setSelection(mPinHiddenEditText.length());

						return true;
					}

					break;

				default:
					break;
			}
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A length of n writes character n-1 into box n and clears the boxes after it; length 4
		// also hides the keyboard. Lengths above four leave the boxes as they are.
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
			hideSoftKeyboard(edtPinForTxn4);
		}
	}

	public void hideSoftKeyboard(EditText editText) {
		if (editText == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed by the field's window token, so the field must be attached to a
		// window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// strMPIN tracks the text for the payloads. At exactly four characters, flows starting
		// with "FORGOT" (FORGOTPIN and FORGOTMPIN) start ValOTP and every other flow starts
		// ConfirmOTP.
		strMPIN = s.toString();
		if (strMPIN.length() == 4 && whichScreen.toUpperCase().startsWith("FORGOT")) {
			new ValOTP().execute();
		} else if (strMPIN.length() == 4) {
			new ConfirmOTP().execute();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Whichever box gains focus, focus moves to the hidden field and the keyboard opens, so
		// typing always lands there.
		switch (view.getId()) {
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
			default:
				break;
		}

	}
}
