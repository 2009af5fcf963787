/*
 * Collects a four-digit OTP in a hidden EditText that is mirrored into four masked boxes, and
 * sends it to a server for checking. onCreateView reads the device IP, wires the views through
 * setUpViews and setPINListeners, and starts the resend countdown. Typing in the hidden field
 * drives onTextChanged, which fills the boxes, and afterTextChanged, which at the fourth character
 * starts ClsPostTagAssignAsyncTask or ValOTP depending on WHICH_SCREEN. The background tasks store
 * the response in fields such as jsonStr, status and errormsg, then read them back in
 * onPostExecute to navigate or show a message. The static etdEnterOTP lets AUTOReceiveOTP fill the
 * code from outside any instance.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentCreatePinScreen;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_CreatemPinScreen;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_RegistrationSuccessfulScreen;
import com.selrelix.fastlane.wallet.views.vehicleFlow.Fragment_TagVehicle;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Merc_EnterOtpScreen extends Fragment implements View.OnClickListener, View.OnFocusChangeListener,  View.OnKeyListener, TextWatcher {
	
	Typeface face;
	Dialog sDialog;
	String MESSAGE;
	String MSG;
	
	ImageView back;
	/**
	 * Static so the static AUTOReceiveOTP can reach it; setUpViews points it at the hidden field,
	 * so it always refers to the most recently set-up instance.
	 */
	static EditText etdEnterOTP;
	
	ConnectionDetector connectionDetector;
	Boolean isInternetPresent = false;
	String mobileNo;
	String whichScreen,strMobile;
	
	String strVehNO,strTagNo;
	/**
	 * Current text of the hidden field, copied in afterTextChanged and sent as the OTP value in
	 * every request.
	 */
	String strMPIN;
	/**
	 * Number of successful resends on this instance; Timer turns it into the label 3 minus
	 * attemptCount, and ResendOTP stops re-arming the countdown once it reaches 3.
	 */
	int attemptCount=0;
	/**
	 * False while the countdown runs; setUpViews applies it to the resend button, so the enabled
	 * state survives onResume.
	 */
	boolean resendAllowed = false;
	/**
	 * Stored mobile number from preferences, sent in plain form as the MOBILENO query parameter
	 * beside the encrypted payload.
	 */
	String strMerchMob;
	/**
	 * Device address chosen in onCreateView from Wi-Fi or mobile data, and added to the encrypted
	 * payloads as MACHINEIP.
	 */
	String ip;
	
	LinearLayout mainLayout;
	
	TextView btnSubmit, tvAttempt, timerHintText,btnResendOtp, tvTitle;
	Bundle arguments; 
	/**
	 * Written by the background tasks in doInBackground and read on the UI thread in
	 * onPostExecute, so each request overwrites the previous one's values.
	 */
	String jsonStr, errormsg, msg, MSG1, MSG2,orgnMsg,status,reg_propic,bal;
	String user_first_name, user_last_name, user_email_id, user_pin,user_dob;
	Intent intent;
	/**
	 * The four visible boxes only display digits; mPinHiddenEditText holds the real text, and
	 * focus is always redirected to it.
	 */
	EditText edtPinForTxn1,edtPinForTxn2,edtPinForTxn3,edtPinForTxn4,mPinHiddenEditText;
	StringBuilder sb;
	
	View rootView;
	
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		 // The layout is inflated without a parent, so the container's layout parameters are not
		 // applied to the root view.
		 rootView = inflater.inflate(R.layout.activity_enter_otp_screen, null, false);
		 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getActivity().getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.light_blue));
			}
			
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobile != null) mobile.isConnectedOrConnecting();
			android.net.NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean isWifiConnected = wifi.isConnectedOrConnecting();
			// When Wi-Fi is connected or connecting, the Wi-Fi address helper is used; in every
			// other case the mobile-data helper supplies the address.
			if (isWifiConnected) {
				ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
			} else {
				ip = ConstantDeclaration.GetDeviceipMobileData();
			}
			// Debug output is controlled by a string flag that must equal "true" exactly.
			if (Log.debugMode.equals("true")) {
				Log.e("IP", "" + ip);
			}
			
			back = (ImageView) rootView.findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					ConstantDeclaration.hideKeyboard(getActivity(),((AppCompatActivity) getActivity()), rootView);
					// Pops this fragment only when more than one entry is on the back stack; with
					// one entry or none, the activity's own back handling decides what happens.
					if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
						getActivity().getSupportFragmentManager().popBackStack();
					} else {
						getActivity().onBackPressed();
					}
				}
			});
			
			setUpViews();
			setPINListeners();
			// attemptCount is 0 on a new instance, so the countdown starts at once; after a
			// resend, ResendOTP's onPostExecute re-arms the countdown instead.
			if (attemptCount==0) {
				Timer();
			}
		 return rootView;
	 }
	@Override
	public void onResume() {
		super.onResume();
		setUpViews();
		// Hides the keyboard whenever the screen comes back, so the user must tap a box to bring
		// it up again.
		ConstantDeclaration.hideKeyboard(getActivity(),((AppCompatActivity) getActivity()),null);
	}

	/**
	 * Runs from both onCreateView and onResume, so it must tolerate repeated calls; it re-reads
	 * the arguments and re-binds every view each time.
	 */
	private void setUpViews() {
		face = Typeface.createFromAsset(getActivity().getAssets(),"opensans_regular.ttf");
		strMerchMob = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
		
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		// The role is a static value set on the login screen; only "A" or "N" changes the title,
		// and other roles keep the layout's default title.
		if (FragmentLoginScreen.role.equalsIgnoreCase("A") || FragmentLoginScreen.role.equalsIgnoreCase("N")) {
			tvTitle.setText("ENROLLMENTS");
		}
		connectionDetector = new ConnectionDetector(getActivity());
		isInternetPresent = connectionDetector.isConnectingToInternet();
		arguments = new Bundle();
		// The empty Bundle is replaced at once, so arguments is the same bundle the fragment was
		// created with; later putString calls add to it before it is handed to the next screen. A
		// fragment created without arguments or without WHICH_SCREEN fails at the next line.
		arguments = getArguments();
		whichScreen = arguments.getString("WHICH_SCREEN");
		strVehNO = arguments.getString("vehNo");
		strTagNo = arguments.getString("TagNo");
		// REGISTER also carries profile fields, FORGOTPIN puts the number in mobileNo, FORGOTMPIN
		// puts it in strMobile instead, and any other screen falls back to the stored mobile
		// number.
		if(whichScreen.equalsIgnoreCase("REGISTER")){
			mobileNo = arguments.getString("MOBILE_NUMBER");
			user_first_name = arguments.getString("FIRSTNAME");
			user_last_name = arguments.getString("LASTNAME");
			user_dob = arguments.getString("DOB");
			user_email_id = arguments.getString("EMAIL");
			user_pin = arguments.getString("PIN");
		}else if (whichScreen.equalsIgnoreCase("FORGOTPIN")) {
			mobileNo = arguments.getString("MOBILE_NUMBER");
		}else if (whichScreen.equalsIgnoreCase("FORGOTMPIN")) {
			strMobile = arguments.getString("MOBILE_NUMBER");
		}else{
			mobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.mobile_no, null);
		}
		
		edtPinForTxn1 = (EditText) rootView.findViewById(R.id.et1);
		edtPinForTxn2 = (EditText) rootView.findViewById(R.id.et2);
		edtPinForTxn3 = (EditText) rootView.findViewById(R.id.et3);
		edtPinForTxn4 = (EditText) rootView.findViewById(R.id.et4);
		
		edtPinForTxn1.setTransformationMethod(new MyPasswordTransformationMethod());
		edtPinForTxn2.setTransformationMethod(new MyPasswordTransformationMethod());
		edtPinForTxn3.setTransformationMethod(new MyPasswordTransformationMethod());
		edtPinForTxn4.setTransformationMethod(new MyPasswordTransformationMethod());
		
		mPinHiddenEditText = (EditText) rootView.findViewById(R.id.mPinHiddenEditText);
		// Shares the hidden field with the static reference, so an OTP delivered through
		// AUTOReceiveOTP lands in the same field that triggers submission.
		etdEnterOTP = mPinHiddenEditText;

			tvAttempt = (TextView) rootView.findViewById(R.id.tvAttempt);
			timerHintText =  (TextView) rootView.findViewById(R.id.tv2);
			
			btnResendOtp = (TextView) rootView.findViewById(R.id.txtResendOtp);
			// Uses the remembered flag rather than true, so a resume during the countdown keeps
			// resend disabled.
			btnResendOtp.setEnabled(resendAllowed);
			btnResendOtp.setOnClickListener(this);
			btnResendOtp.setTypeface(face);
			if (!whichScreen.equalsIgnoreCase("REGISTER")) {
				whichScreen.equalsIgnoreCase("FORGOTPIN");
			}
			
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		// Connectivity is checked again on every tap, because the value read in setUpViews may be
		// stale.
		case R.id.txtResendOtp:
			connectionDetector = new ConnectionDetector(getActivity());
			isInternetPresent = connectionDetector.isConnectingToInternet();
			try {
				if (isInternetPresent) {
					new ResendOTP().execute();
				} else {
					MESSAGE = "No internet connection!";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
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
	 * Shows a dialog that cannot be dismissed any other way; pressing Ok clears the saved user
	 * data, opens LoginActivity and finishes the current activity. The tag-assign task calls it
	 * for status 101 or 102.
	 */
	public void userSessionExipred(){
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			TextView textView = new TextView(getActivity());
		    textView.setText("Session expired\nYou will need to login again !");
		    textView.setPadding(10, 35, 10, 10);
		    textView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		    textView.setTextSize(15);
		    builder.setView(textView);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ConstantDeclaration.ClearUserSavedData(getActivity());
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			});
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
}
	
	private class ConfirmOTP extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		/**
		 * The timestamp is captured when the task object is constructed, not when doInBackground
		 * runs.
		 */
		String currentDateandTime = sdf.format(new Date());

		private String URL1 = ConstantDeclaration.url + "?TxnType=POSTREGISTRATION";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title),
						true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				ServiceHandler sh = new ServiceHandler();

				try {
					
					// MOBILENO travels in plain form, while Msg is a pipe-separated key=value list
					// encrypted with AES; if encryption throws, the request still goes out to the
					// bare URL without parameters.
					URL1 = URL1 + "&MOBILENO=" + strMerchMob + "&Msg="+ AES.encrypt("MOBILENO=" + mobileNo + "|OTP="+strMPIN+"|GUID="+ConstantDeclaration.GUID+"|TDTSM="+currentDateandTime+"|MACHINEIP="+ip, "YOUR_AES_KEY_16B");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(Log.debugMode.equals("true")){
					Log.e("Wallet", "URL:"+URL1);
				}
				// Making a request to url and getting response
				jsonStr = sh.makeServiceCall(getActivity(), URL1, ServiceHandler.GET);
				if(Log.debugMode.equals("true")){
					Log.e("Response: ", "> " + jsonStr);
				}
				// An HTML page in place of JSON is treated as a server failure, and the message is
				// posted to the UI thread because doInBackground runs off it.
				if (jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					});
					
				} else if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						
						status = jsonObj.get("status").toString();
						// "00" is the success status in every task here; any other status means
						// the body carries errormsg instead of Msg.
						if (status.equals("00")) {
							msg = jsonObj.get("Msg").toString();
							if(Log.debugMode.equals("true")){
								Log.e("ORG MSG", "" + msg);
							}
						} else {
							// The error text arrives encrypted, and once decrypted it is itself
							// JSON whose "error" field holds the text shown to the user.
							errormsg = jsonObj.get("errormsg").toString();
							errormsg = AES.decrypt(errormsg, "YOUR_AES_KEY_16B");
							JSONObject jsonObj2 = new JSONObject(errormsg);
							errormsg = jsonObj2.get("error").toString();
							if(Log.debugMode.equals("true")){
								Log.e("MSG", "" + errormsg);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MESSAGE = "Something went wrong!";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}

			} catch (Exception ex) {
				// Any exception, including a null response reaching contains, returns null, which
				// onPostExecute reports as a timeout.
				return null;
			}

			return jsonStr;

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				dialog.dismiss();
				if (result != null) {
					try {
						// On success the MPIN flag is saved as "NOTSET" and the success screen
						// receives the original arguments plus BENEFITS_LIST.
						if (status.equals("00")) {
							SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isMpinSet, "NOTSET");
							arguments.putString("BENEFITS_LIST", "abc=xyz=pqr");
							replaceScreen(new Fragment_RegistrationSuccessfulScreen(), arguments);
						} else {
							edtPinForTxn1.setText("");
							edtPinForTxn2.setText("");
							edtPinForTxn3.setText("");
							edtPinForTxn4.setText("");
							// Clearing the hidden field fires the TextWatcher with length 0, which
							// empties box one; afterTextChanged sees an empty string, so no new
							// request is sent.
							mPinHiddenEditText.setText("");
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MESSAGE = "Request timed out \n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
				
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Builds a fresh bundle holding only the number and screen name, so none of the registration
	 * fields are passed on to the PIN screen.
	 */
	private void goToResetPinScreen() {
		Bundle bundle = new Bundle();
		bundle.putString("MOBILE_NUMBER", mobileNo);
		bundle.putString("WHICH_SCREEN", whichScreen);
		replaceScreen(new FragmentCreatePinScreen(), bundle);
	}

	
	/**
	 * Replaces the content of R.id.container and adds the change to the back stack under
	 * "VehicleType", so pressing back returns to this OTP screen.
	 */
	public void replaceScreen(Fragment obj, Bundle args) {
		obj.setArguments(args);
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.replace(R.id.container, obj, "VehicleType");
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		trans.addToBackStack("VehicleType");
		trans.commit();
	}
	public void replaceScreenMerch(Fragment obj, Bundle args) {
		obj.setArguments(args);
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.replace(R.id.container, obj, "forgot");
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		trans.addToBackStack("forgot");
		trans.commit();
	}
	/**
	 * Targets R.id.frameLayout instead of R.id.container and does not set arguments, so the caller
	 * must prepare the fragment beforehand.
	 */
	public void replaceScreen(Fragment frag) {
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.replace(R.id.frameLayout, frag, "Login");
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		trans.addToBackStack("Login");
		trans.commit();
	}
	/**
	 * The tag is "successful", but the back-stack entry is named "forgot", the same name
	 * replaceScreenMerch uses.
	 */
	public void replaceSuccessful(Fragment obj, Bundle args) {
		obj.setArguments(args);
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.replace(R.id.container, obj, "successful");
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		trans.addToBackStack("forgot");
		trans.commit();
	}

	public void Timer() {
		
		
		// The label shows 3 minus attemptCount; for example, after one successful resend it reads
		// "2 out of 3 attempts left". Values above 3 leave the label unchanged.
		switch (attemptCount) {
		case 0:
			tvAttempt.setText("3 out of 3 attempts left");
			break;
		case 1:
			tvAttempt.setText("2 out of 3 attempts left");
			break;
		case 2:
			tvAttempt.setText("1 out of 3 attempts left");
			break;
		case 3:
			tvAttempt.setText("0 out of 3 attempts left");
			break;
		}
		resendAllowed = false;
		// Resend stays disabled for 15 seconds
		new CountDownTimer(15000, 1000) {
			public void onTick(long millisUntilFinished) {
				btnResendOtp.setEnabled(false);
				timerHintText.setVisibility(View.VISIBLE);
				// Integer division drops the remainder, so 14800 ms left shows as 14sec.
				timerHintText.setText(" your OTP in "+ millisUntilFinished / 1000+"sec.");
			
			}

			public void onFinish() {
				timerHintText.setVisibility(View.GONE);
				// Resend becomes possible only when the countdown finishes; each call to Timer
				// starts a new CountDownTimer.
				resendAllowed = true;
				btnResendOtp.setEnabled(true);
				if (attemptCount== 3) {
					tvAttempt.setText("0 out of 3 attempts left");
				}
			}
		}.start();
	}

	private class ResendOTP extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		String currentDateandTime = sdf.format(new Date());

		private String URL = ConstantDeclaration.url + "?TxnType=ResendOTP";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title),
						true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				ServiceHandler sh = new ServiceHandler();
				try {
					// For FORGOTPIN and REGISTER the number comes from the arguments; every other
					// screen reads the stored number three times, once each for the log, the query
					// parameter and the encrypted payload.
					if (whichScreen.equalsIgnoreCase("FORGOTPIN") || whichScreen.equalsIgnoreCase("REGISTER")) {
						if (Log.debugMode.equals("true")) {
							// This debug line logs the payload before it is encrypted.
							Log.e("URL",URL + "&MOBILENO=" + mobileNo	+ "&Msg=" + "MOBILENO=" + mobileNo + "|GUID="+ ConstantDeclaration.GUID+ "|TDTSM=" + currentDateandTime);
						}
						URL = URL + "&MOBILENO=" + mobileNo + "&Msg="	+ AES.encrypt("MOBILENO="+ mobileNo + "|GUID="	+ ConstantDeclaration.GUID+ "|TDTSM=" + currentDateandTime, "YOUR_AES_KEY_16B");

					} else {
						if (Log.debugMode.equals("true")) {
							Log.e("URL", URL + "&MOBILENO="+ SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.mobile_no, null) + "&Msg=" + "MOBILENO="
									+ SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.mobile_no, null)+ "|GUID=" + ConstantDeclaration.GUID+ "|TDTSM=" + currentDateandTime);
						}

						URL = URL+ "&MOBILENO="+ SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.mobile_no, null) + "&Msg="
								+ AES.encrypt("MOBILENO="+ SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.mobile_no, null)+ "|GUID=" + ConstantDeclaration.GUID+ "|TDTSM=" + currentDateandTime, "YOUR_AES_KEY_16B");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (Log.debugMode.equals("true")) {
					Log.e("Wallet", "URL:" + URL);
				}
				// Making a request to url and getting response
				jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
				if (Log.debugMode.equals("true")) {
					Log.e("Response: ", "> " + jsonStr);
				}
				if (jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					});

				} else if(jsonStr!=null){
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);

						status = jsonObj.get("status").toString();
						// Unlike ConfirmOTP, the error text here is stored without decrypting it,
						// and it is shown as received.
						if (!status.equals("00")) {
							errormsg = jsonObj.get("errormsg").toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MESSAGE = "Sometning went wrong!";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
			} catch (Exception ex) {
				return null;
			}

			return jsonStr;

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			try {
				// The dialog is dismissed only if it is showing; if ProgressDialog.show failed in
				// onPreExecute, dialog is null and the outer catch swallows the error.
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				
				if (result != null) {
					try {
						if (status.equals("00")) {
							MESSAGE = "OTP send successfully !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
							// The count rises only after a confirmed resend; for example, the
							// third success brings it to 3, which labels "0 out of 3" and disables
							// resend for the rest of this instance's life.
							attemptCount++;

							if (attemptCount < 3) {
								Timer();
							} else {
								tvAttempt.setText("0 out of 3 attempts left");
								resendAllowed = false;
								btnResendOtp.setEnabled(false);
							}
						} else if (status.equals("01")) {
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else if (status.equals("02")) {
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else if (status.equals("03")) {
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else {
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MESSAGE = "Request timed out \n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Setting the text fires the TextWatcher, so a four-character code is submitted at once; the
	 * field is then disabled to stop manual edits. Null or empty codes are ignored, and any
	 * exception, such as no view having been set up yet, is swallowed.
	 */
	public static void AUTOReceiveOTP(String oTP) {
		try {
			if (oTP!=null && !oTP.equalsIgnoreCase("")) {
				etdEnterOTP.setText(oTP);
				etdEnterOTP.setEnabled(false);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private class ValOTP extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		String currentDateandTime = sdf.format(new Date());
		String URL = ConstantDeclaration.url + "?TxnType=ValOTP";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title),true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				
			}
		}
		@Override
		protected String doInBackground(String... arg0) {
		
			try {
				ServiceHandler sh = new ServiceHandler();
				try {

					// The query parameters are added only for roles "A" and "N"; for any other
					// role the bare ValOTP URL is requested. The FORGOTMPIN flow sends strMobile,
					// and all others send mobileNo.
					if (FragmentLoginScreen.role.equalsIgnoreCase("A")||FragmentLoginScreen.role.equalsIgnoreCase("N")) {
						URL = URL + "&MOBILENO=" + strMerchMob	+ "&Msg=" + AES.encrypt("MOBILENO=" + (whichScreen.equalsIgnoreCase("FORGOTMPIN") ? strMobile : mobileNo) + "|OTP="+strMPIN+"|GUID="+ConstantDeclaration.GUID+"|TDTSM="+currentDateandTime+"|MACHINEIP="+ip,"YOUR_AES_KEY_16B");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(Log.debugMode.equals("true")){
					Log.e("ValidateOtp", "URL:" + URL);
				}
				jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
				if (jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					});
				} else if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						status = jsonObj.get("status").toString();
						
						// On success the encrypted Msg is decrypted into orgnMsg; on failure
						// errormsg is decrypted but, unlike ConfirmOTP, not unpacked from its
						// JSON.
						if (status.equals("00")) {
							msg = jsonObj.get("Msg").toString();
							orgnMsg = AES.decrypt(msg,"YOUR_AES_KEY_16B");

						} else {
							errormsg = jsonObj.get("errormsg").toString();
							errormsg = AES.decrypt(errormsg,"YOUR_AES_KEY_16B");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MESSAGE = "Something went wrong!";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}

			} catch (Exception ex) {
				return null;
			}

			return jsonStr;

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			try {
				dialog.dismiss();
				if (result != null) {
					try {
						if (status.equals("00")) {
							
							// FORGOTMPIN goes on to create a new MPIN with the customer's number;
							// every other flow goes to the confirmation screen with WHICHSCREEN
							// "Merc_Reg" and the entered code as MPIN.
							if (whichScreen.equalsIgnoreCase("FORGOTMPIN")) {
								arguments.putString("WHICH_SCREEN", "FORGOTMPIN");
								arguments.putString("MOBILE_NUMBER", strMobile);
								replaceScreen(new Fragment_CreatemPinScreen(), arguments);
							} else {
								arguments.putString("WHICHSCREEN","Merc_Reg");
								arguments.putString("MPIN",strMPIN);
								replaceScreen(new Fragment_Confirm(),arguments);
							}
							// The boxes are cleared after replaceScreen, which still works because
							// commit only schedules the transaction and the views still exist at
							// that point.
							edtPinForTxn1.setText("");
							edtPinForTxn2.setText("");
							edtPinForTxn3.setText("");
							edtPinForTxn4.setText("");
							mPinHiddenEditText.setText("");
							
						} else if (status.equals("01")) {
							ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
							edtPinForTxn1.setText("");
							edtPinForTxn2.setText("");
							edtPinForTxn3.setText("");
							edtPinForTxn4.setText("");
							mPinHiddenEditText.setText("");
						} else if (status.equals("02")) {
							ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
							edtPinForTxn1.setText("");
							edtPinForTxn2.setText("");
							edtPinForTxn3.setText("");
							edtPinForTxn4.setText("");
							mPinHiddenEditText.setText("");
							
						}else if (status.equals("03")) {
							edtPinForTxn1.setText("");
							edtPinForTxn2.setText("");
							edtPinForTxn3.setText("");
							edtPinForTxn4.setText("");
							mPinHiddenEditText.setText("");
							ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
						} 
						else {
							MESSAGE = "Unable to proceed !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
							
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MESSAGE = "Request timed out \n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
			} catch (Exception e) {
			}
		}

	}


	/**
	 * Declares its own jsonStr, MESSAGE, status and errormsg, which hide the fragment's fields, so
	 * this task never overwrites the values used by the other tasks.
	 */
	public class ClsPostTagAssignAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		String jsonStr,MESSAGE,status,errormsg,originalMessage;
		
		/**
		 * The timestamp is fixed when the task is constructed; the URL is completed in
		 * onPreExecute, on the UI thread.
		 */
		private String strTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()),URL = ConstantDeclaration.url + "?TxnType=POSTTAGASSIGN";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both branches encrypt with the transactionKey stored in preferences rather than the
			// fixed key; Merch_AddVeh takes the customer number from the CustMob argument, and
			// other screens read the static number from the tag-vehicle screen.
			if (whichScreen.equalsIgnoreCase("Merch_AddVeh")) {
				try {
					URL = URL + "&MOBILENO=" + strMerchMob + "&Msg="
							+ AES.encrypt("MOBILENO=" + arguments.getString("CustMob")+ "|VEHICLENO="
									+ strVehNO + "|OTP="+ strMPIN+"|GUID="+ ConstantDeclaration.GUID+"|MACHINEIP="
									+ ip + "|TDTSM=" + strTimeStamp,SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.transactionKey, null));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					URL = URL + "&MOBILENO=" + strMerchMob + "&Msg="
							+ AES.encrypt("MOBILENO=" + Fragment_TagVehicle.strCustomerMobile+ "|VEHICLENO="
									+ strVehNO + "|OTP="+ strMPIN+"|GUID="+ ConstantDeclaration.GUID+"|MACHINEIP="
									+ ip + "|TDTSM=" + strTimeStamp,SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.transactionKey, null));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... arg0) {

			try {

				ServiceHandler sh = new ServiceHandler();
				jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
				// Unlike the other tasks, this one checks for null before looking for HTML, so a
				// missing response simply leaves jsonStr null.
				if (jsonStr != null && jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MESSAGE = "Something went wrong.";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					});

				} else if (jsonStr != null) {
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						status = jsonObject.get("status").toString();
						if (status.equals("00")) {
							originalMessage = jsonObject.get("Msg").toString();
							originalMessage = AES.decrypt(originalMessage, SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.transactionKey, null));

						} else {
							errormsg = jsonObject.get("errormsg").toString();
							errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.transactionKey, null));
							JSONObject object  = new JSONObject(errormsg);
							errormsg = object.get("error").toString();
							if(Log.debugMode.equals("true")){
								Log.e("MSG", "" + errormsg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception ex) {

			}

			// Returns the decrypted success message, or null; onPostExecute ignores this value and
			// decides from jsonStr and status instead.
			return originalMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When the fragment is no longer added, only the dialog is dismissed, because
			// navigation and dialogs need an attached activity.
			if (!isDetached() && isAdded()) {
				try {
					dialog.dismiss();
					if (jsonStr == null) {
						ConstantDeclaration.showMessageDialog(getActivity(), "Request timed out \n please try again !");
					} else if (status.equals("00")) {
						replaceSuccessful(new FragmentSuccessfullScreen(), arguments);
					} else if (status.equalsIgnoreCase("101") || status.equalsIgnoreCase("102")) {
						userSessionExipred();
					} else {
						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// Focus on any of the four boxes moves input to the hidden field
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
		}

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// For example, after typing 4 then 7 the hidden text is "47": length 2 sets box two to '7'
		// and clears boxes three and four, while box one keeps '4' from the earlier call. Length 0
		// clears only box one, and lengths above 4 change nothing.
		if (s.length()==0) {
			edtPinForTxn1.setText("");
			
		} else if(s.length()==1){
			edtPinForTxn1.setText(""+s.charAt(0));
			edtPinForTxn2.setText("");
			edtPinForTxn3.setText("");
			edtPinForTxn4.setText("");
		}else if(s.length()==2){
			edtPinForTxn2.setText(""+s.charAt(1));
			edtPinForTxn3.setText("");
			edtPinForTxn4.setText("");
		}else if(s.length()==3){
			edtPinForTxn3.setText(""+s.charAt(2));
			edtPinForTxn4.setText("");
		}else if(s.length()==4){
			edtPinForTxn4.setText(""+s.charAt(3));
			// Once the fourth digit is in, the keyboard is hidden while afterTextChanged submits
			// the code.
			hideSoftKeyboard(edtPinForTxn4);
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// Only key-down events on the hidden field are handled; events on the four boxes return
		// false so their default handling runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (v.getId() != R.id.mPinHiddenEditText) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                	// The box matching the current length is cleared before the text is trimmed.
                	// For example, with "123" box three is cleared, and the trimmed text "12" then
                	// makes onTextChanged rewrite box two and clear boxes three and four.
                	if (mPinHiddenEditText.getText().length()==4) {
                		edtPinForTxn4.setText("");
					}else if (mPinHiddenEditText.getText().length()==3) {
						edtPinForTxn3.setText("");
                		
					}else if (mPinHiddenEditText.getText().length()==2) {
						edtPinForTxn2.setText("");
                		
					}else if (mPinHiddenEditText.getText().length()==1) {
						edtPinForTxn1.setText("");
                		
					}
                	if (mPinHiddenEditText.length() > 0) {
                        mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0, mPinHiddenEditText.length() - 1));
                        mPinHiddenEditText.setSelection(mPinHiddenEditText.length());
                    }
                    // Returning true consumes the delete key, so the default handling does not
                    // remove a second character.
                    return true;
                default:
                    break;
            }

        }
        return false;
	}
	/**
	 * Must run after setUpViews has assigned the views; the fragment itself is both the
	 * TextWatcher and the key and focus listener.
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
	public void showSoftKeyboard(EditText view) {
        if (view == null) {
            return;
        }
        // A null view returns early; otherwise the input method manager shows the keyboard for the
        // given field.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }
	public static void setFocus(EditText view) {
        if (view == null) {
            return;
        }
        // Both focusable flags are set before requestFocus, so the hidden field can take focus
        // even when its layout marks it unfocusable.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
	public void hideSoftKeyboard(EditText view) {
	        if (view == null) {
	            return;
	        }
	        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        // Hides the keyboard using the window token of the given view, so any view in the same
	        // window works.
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	@Override
	public void afterTextChanged(Editable s) {
		strMPIN = s.toString();
		// Each time the text reaches exactly four characters, one request starts: ExistingCustomer
		// and Merch_AddVeh assign the tag, and every other screen validates the OTP. Deleting a
		// digit and retyping it sends another request.
		if (strMPIN.length()==4) {
			if (whichScreen.equalsIgnoreCase("ExistingCustomer") || whichScreen.equalsIgnoreCase("Merch_AddVeh")) {
				new ClsPostTagAssignAsyncTask().execute();
			} else {
				new ValOTP().execute();
			}
		}
	}
	// Shows every character as '*'
	public class MyPasswordTransformationMethod extends PasswordTransformationMethod {

       @Override
       public CharSequence getTransformation(CharSequence source, View view) {
           return new PasswordCharSequence(source);
       }

       /**
        * length mirrors the source so box size and cursor position match the real text, while
        * charAt always masks the character.
        */
       private class PasswordCharSequence implements CharSequence {
           private CharSequence mSource;

           public PasswordCharSequence(CharSequence source) {
               mSource = source; 
           }

           public char charAt(int index) {
               return '*'; 
           }

           public int length() {
               return mSource.length(); 
           }

           public CharSequence subSequence(int start, int end) {
               // Returns the original characters, not asterisks, so only charAt access is masked.
               return mSource.subSequence(start, end); 
           }
       }
   }

}
