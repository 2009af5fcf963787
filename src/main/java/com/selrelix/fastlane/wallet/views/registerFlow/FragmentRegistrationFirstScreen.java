/*
 * Collects an email ID and mobile number as the first registration step, checks them on the UI
 * thread, and asks the server through the CheckUser task whether registration may go on before
 * opening FragmentRegistrationNextScreen. onCreateView stores the device IP, taken from Wi‑Fi or
 * from the network interfaces, and the telephony device ID in fields, then setUpViews wires the
 * Next button to onClick. onClick runs its checks in a fixed order and starts CheckUser only when
 * all pass. CheckUser's doInBackground fills jsonStr, status, message and errormsg, and
 * onPostExecute reads them to either migrate on status "00" or show a dialog.
 */
package com.selrelix.fastlane.wallet.views.registerFlow;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.json.JSONObject;

public class FragmentRegistrationFirstScreen extends Fragment implements OnClickListener {
	ImageView back;
	TextView btnNext, btnBack;
	EditText etdMobileNumber, etdEmail;
	Typeface face;
	/**
	 * Set from the trimmed input on each Next click; being static, it outlives this fragment
	 * instance and other classes can read it.
	 */
	public static String strMobileNumber;
	View rootView;
	// connection detector class
	ConnectionDetector connectionDetector;
	Boolean isInternetPresent = false;
	/**
	 * Shared holder for the text of the next message dialog; it is overwritten before each use.
	 */
	String MESSAGE;
	LinearLayout mainLayout;
	/**
	 * ip is resolved once in onCreateView and sent as MACHINEIP; strMerchMob is read from
	 * preferences in setUpViews and sent as the plain MOBILENO when the role is "A".
	 */
	String ip,strMerchMob;
	Intent intent;
	String deviceID;
	TextView tvTitle;
	/**
	 * These four fields are written by CheckUser on its background thread and read afterwards in
	 * onPostExecute.
	 */
	String jsonStr;
	String status;
	String message;
	String originalMessage,errormsg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_registration_first_screen, null, false);
		face = Typeface.createFromAsset(getActivity().getAssets(),
				"opensans_regular.ttf");
		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.light_blue));
		}
		back = (ImageView) rootView.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
				// With more than one back-stack entry, only the top fragment is popped; otherwise
				// the activity's own back handling runs.
				if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1){
					getActivity().getSupportFragmentManager().popBackStack();
				}else{
					getActivity().onBackPressed();
				}
				
			}
		});
		// Connection Detector init
		connectionDetector = new ConnectionDetector(getActivity());
		isInternetPresent = connectionDetector.isConnectingToInternet();
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mWifi != null) {
			mWifi.isConnectedOrConnecting();
		}
		NetworkInfo mWifi1 = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A connected Wi‑Fi network gives the address from WifiManager; any other case falls back
		// to scanning the network interfaces.
		if(mWifi1 != null && mWifi1.isConnectedOrConnecting()){
			ip = GetDeviceipWiFiData();
		}else{
			ip = GetDeviceipMobileData();
		}
		setUpViews();
		// getDeviceId can throw, for example without the phone-state permission; the empty catch
		// then leaves deviceID null.
		try{
			TelephonyManager tManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			if (Log.debugMode.equals("true")){
				Log.e("Emi::", "" + tManager.getDeviceId());	
			}
    	    deviceID = tManager.getDeviceId();		
		}catch(Exception e){}
		return rootView;
	}
	
	/**
	 * Requests fine location with request code 100 when it is not granted; the answer is matched
	 * by that code in onRequestPermissionsResult.
	 */
	private void  doAllowPermission(){
		try {
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				getActivity().requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
			}
	} catch (Exception e) {	}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 100){
			// Only one permission is requested under code 100, so only the first grant result is
			// checked.
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				MESSAGE = "Unable to proceed further..\n need to allow permission.";
				showMessageDialog(getActivity(), MESSAGE);
			}
	
		}
	}
	/**
	 * Builds a non-cancelable dialog whose body is a centred 15sp TextView, so it closes only
	 * through its "ok" button.
	 */
	public void showMessageDialog(Context context, String msg) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setCancelable(false);

		Typeface.createFromAsset(context.getAssets(),
				"fonts/Hero.otf");

		TextView messageView = new TextView(context);
		messageView.setText(msg);
		messageView.setPadding(10, 28, 10, 10);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(15);

		build.setView(messageView);
		build.setPositiveButton("ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = build.create();
		alert.show();
	}
	private void setUpViews() {
		// Defaults to null when no mobile number has been saved.
		strMerchMob = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
		etdMobileNumber = (EditText) rootView.findViewById(R.id.etdMobileNumber);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		// role is static and may be null; the resulting exception is swallowed and the title keeps
		// its layout text.
		try{
		if(FragmentLoginScreen.role.equalsIgnoreCase("A")){
			tvTitle.setText("ENROLLMENT");
		}
	}catch(Exception e){}
		etdMobileNumber.setTypeface(face);
		
		etdEmail = (EditText) rootView.findViewById(R.id.etdEmail);
		btnNext = (TextView) rootView.findViewById(R.id.btnNext);
		btnNext.setTypeface(face);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: email present, email valid, number present, length of at least 10,
		// then a first digit other than 0–6. For example "9876543210" passes, "5123456789" fails
		// on its first digit and "98765" fails on length. Only when every check passes is the
		// network checked and the request sent.
		switch (v.getId()) {
		case R.id.btnNext:
			ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
			strMobileNumber = etdMobileNumber.getText().toString().trim();
			if (etdEmail.getText().toString().trim() != null
					&& etdEmail.getText().toString().trim().length() > 0) {
				if (ConstantDeclaration.isValid(etdEmail.getText().toString().trim())) {
					if (etdMobileNumber.getText().toString().trim() != null &&
							etdMobileNumber.getText().toString().trim().length() > 0) {
						if(etdMobileNumber.getText().toString().trim().length() >= 10){
							if (etdMobileNumber.getText().toString().trim().startsWith("0") ||
									etdMobileNumber.getText().toString().trim().startsWith("1") ||
									etdMobileNumber.getText().toString().trim().startsWith("2") ||
									etdMobileNumber.getText().toString().trim().startsWith("3") ||
									etdMobileNumber.getText().toString().trim().startsWith("4") ||
									etdMobileNumber.getText().toString().trim().startsWith("5") ||
									etdMobileNumber.getText().toString().trim().startsWith("6")) {
								MESSAGE = "Enter valid mobile number.";
								ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
							}else{
								// Check for internet connection
								connectionDetector = new ConnectionDetector(getActivity());
								isInternetPresent = connectionDetector
										.isConnectingToInternet();
								try {
									if (isInternetPresent) {
										// A new task is created on each click because an AsyncTask
										// instance can execute only once.
										new CheckUser().execute();
									} else {
										MESSAGE = "No internet connection.";
										ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}else{
							MESSAGE = "Enter valid mobile number.";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					}else{
						MESSAGE = "Enter mobile number.";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					}
				}else{
					MESSAGE = "Enter valid email ID.";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
			}else{
				MESSAGE = "Enter email ID.";
				ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
			}
		}
	}
	/**
	 * Puts the fragment into R.id.frameLayout with its arguments and adds the transaction to the
	 * back stack, so Back returns to this screen.
	 */
	public void replaceScreen(Fragment fragment, Bundle bundle) {
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(
				R.id.frameLayout, fragment,"registerSecondScreen");
     	fragmentTransaction
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("forgot");
		fragmentTransaction.commit();
	}
	/**
	 * Same as replaceScreen but targets R.id.container.
	 */
	public void replaceScreenMerch(Fragment fragment, Bundle bundle) {
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(
				R.id.container, fragment,"registerSecondScreen");
     	fragmentTransaction
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("forgot");
		fragmentTransaction.commit();
	}
	// migrate to Second register screen
	private void migrate() {
		// The next screen receives the trimmed inputs under the keys MOBILE_NUMBER and EMAIL_ID.
		Bundle bundle = new Bundle();
		bundle.putString("MOBILE_NUMBER", etdMobileNumber
				.getText().toString().trim());
		bundle.putString("EMAIL_ID", etdEmail.getText().toString().trim());
		replaceScreen(new FragmentRegistrationNextScreen(), bundle);
	}
	/**
	 * Async task class that asks the server whether the user is already registered.
	 * */
	private class CheckUser extends AsyncTask<String, Void, String> {
		/**
		 * Each task starts from the base URL with TxnType ISUSERPRESENT; doInBackground appends
		 * MOBILENO and the encrypted Msg to it.
		 */
		private String URL = ConstantDeclaration.url + "?TxnType=" + "ISUSERPRESENT";
		/**
		 * The timestamp is fixed when the task object is created, on the click, and is sent as
		 * TDTSM in the pattern yyyy-MM-dd HH:mm:ss.SSS.
		 */
		SimpleDateFormat	sdf	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String		currentDateandTime	= sdf.format(new Date());
		private ProgressDialog dialog;

		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// If the dialog cannot be shown, the exception is ignored and dialog stays null.
				// The dismiss call in onPostExecute then throws and is caught there.
				dialog = ProgressDialog.show(getActivity(), "", getResources()
						.getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				
			}
		}

		/**
		 * Builds the request, calls the server with GET and parses the reply into the shared
		 * fields. It returns the raw response, or null when an uncaught exception occurs, and a
		 * null result is reported as a timeout.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				ServiceHandler serviceHandler = new ServiceHandler();
				try{
					// For role "A" the plain MOBILENO is the stored strMerchMob while the
					// encrypted message carries the entered number. Otherwise both carry the
					// entered number. The encrypted payload has the form
					// MOBILENO=…|EMAIL=…|GUID=…|TDTSM=…|MACHINEIP=….
					if (FragmentLoginScreen.role.equals("A")) {
						URL = URL + "&MOBILENO=" + strMerchMob + "&Msg=" + AES.encrypt("MOBILENO=" + etdMobileNumber.getText().toString().trim()
								+ "|" + "EMAIL=" + etdEmail.getText().toString().trim() + "|GUID=" + ConstantDeclaration.GUID + "|TDTSM="+ currentDateandTime + "|MACHINEIP="+ ip, "YOUR_AES_KEY_16B");
					} else {
						URL = URL + "&MOBILENO=" + etdMobileNumber.getText().toString().trim() + "&Msg=" + AES.encrypt("MOBILENO=" + etdMobileNumber.getText().toString().trim()
								+ "|" + "EMAIL=" +etdEmail.getText().toString().trim() + "|GUID=" + ConstantDeclaration.GUID +"|TDTSM=" + currentDateandTime + "|MACHINEIP="+ ip, "YOUR_AES_KEY_16B");
					}
					if (Log.debugMode.equals("true")) {
						Log.e("SEND URL", "" + URL);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				jsonStr = serviceHandler.makeServiceCall(getActivity(), URL,
						ServiceHandler.GET);

				if (Log.debugMode.equals("true")) {
					Log.e("Response: ", "> " + jsonStr);
				}
				// An HTML page in place of JSON clears status and posts a generic error dialog to
				// the UI thread, since dialogs cannot be shown from the background thread.
				if(jsonStr.contains("<!DOCTYPE html>")){
						status = null;
						getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MESSAGE = "Something went wrong ";
							ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
							
						}
					});
				}
				else if (jsonStr != null) {
					try {
						// For status "00" the Msg field is decrypted into originalMessage. Any
						// other status carries an encrypted JSON errormsg whose "error" field
						// becomes the text to show. Any parse or decrypt failure sets status to ""
						// and a generic errormsg, which onPostExecute then displays.
						JSONObject jsonObj = new JSONObject(jsonStr);
						status = jsonObj.get("status").toString();
						if(status.equals("00")){
							message = jsonObj.get("Msg").toString();
							originalMessage = AES.decrypt(message, "YOUR_AES_KEY_16B");
						}
						else{
							errormsg = jsonObj.get("errormsg").toString();
							errormsg = AES.decrypt(errormsg, "YOUR_AES_KEY_16B");
							jsonObj = new JSONObject(errormsg);
							errormsg = jsonObj.get("error").toString();
							if (Log.debugMode.equals("true")) {
								Log.e("MSG", errormsg + "");
							}
							
						}
						} catch (Exception e) {
						e.printStackTrace();
						status = "";
						errormsg = "Something went wrong ";
					}
					
				} 
				return jsonStr;
			}
			catch (Exception e) {
			}
			return null;
			 
		}

		/**
		 * Dismisses the progress dialog, then moves on for status "00" or shows errormsg for any
		 * other status. A null result shows the timeout message. If status is null after an HTML
		 * reply, the equals call throws and the catch swallows it, so only the dialog already
		 * posted from the background appears.
		 */
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			try {
				/**
				 * Dismiss the progress dialog
				 * */
				dialog.dismiss();
				if (result != null) {
					if(status.equals("00")){
						migrate();
					}
					else if(status.equals("01")){
						MESSAGE = "Mobile number you entered is already registered ";
						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
					}
					else{
						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
					}
				} else {
					MESSAGE = "Request timed out \n please try again ";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns the first non-loopback address found, in interface enumeration order, which may be
	 * an IPv6 address. It returns null when there is none or when the lookup throws.
	 */
	public String GetDeviceipMobileData() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkinterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkinterface
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}

				}
			}
		} catch (Exception ex) {
			if (Log.debugMode.equals("true")) {
				Log.e("Current IP", ex.toString());
			}
		}
		return null;
	}
	
	public String GetDeviceipWiFiData() {
		WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
	}
}
