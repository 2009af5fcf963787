/*
 * Lets a merchant look up an existing customer by mobile number and, on success, open the
 * confirmation screen with that customer's details. setUpWidgets wires the back arrow and the
 * search button, and records the device IP and the stored mobile number. A search click checks the
 * entry and starts ClsGetCustomerDataAsync. That task builds the GETUSERDATA request in
 * onPreExecute, then fetches and decrypts the reply in doInBackground. It leaves status, errormsg
 * and the four customer fields for onPostExecute, which either hands the fields to
 * Fragment_Confirm through replaceScreen or shows an error dialog.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.Fragment_Confirm;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setUpWidgets must run before any search, because onPreExecute reads ip and strMobileNo into the
 * request URL.
 */
public class Frag_Existing_Customer extends Fragment implements View.OnClickListener {
	ImageView back;
	View rootView;
	TextView btnSearch,tvSubHeader;
	EditText etdMobileNumber;
	String strMobileNo ;
	String MESSAGE;
	String ip;
	/**
	 * The background task writes these, and onPostExecute copies them into the next screen's
	 * arguments.
	 */
	String firstName,lastName,mobile_no,email;
	Bundle screenArgs;
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.frag__existing__customer, container, false);

			setUpWidgets();
			return rootView;
			
		}

		private void setUpWidgets() {
// Tinting the status bar needs API 21 or higher, so older devices keep their default bar.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	Window window = getActivity().getWindow();

	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	window.setStatusBarColor(getResources().getColor(R.color.light_blue));

}
			back = (ImageView) rootView.findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConstantDeclaration.hideKeyboard(getActivity(),((AppCompatActivity) getActivity()), rootView);
					// With more than one back stack entry this fragment is popped; with one or
					// none, the activity handles back as it would for a hardware back press.
					if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
						getActivity().getSupportFragmentManager().popBackStack();
					} else {
						getActivity().onBackPressed();
					}
				}
			});

			ConnectivityManager connManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			// Either network type may be absent on the device
			NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean isMobileConn = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
			NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean isWifiConn = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
			// When Wi-Fi and mobile data are both up, the Wi-Fi address is used. The mobile-data
			// helper also runs when neither network is connected.
			if(isWifiConn)
			{
				ip=ConstantDeclaration.GetDeviceipWiFiData(getActivity());
			}

			else
			{
				ip=ConstantDeclaration.GetDeviceipMobileData();
			}
			if (Log.debugMode.equals("true")) {
				Log.e("IP", "" + ip);
			}
			// This is the merchant number saved earlier, or null if none was saved. It is sent as
			// the MOBILENO query parameter, while the number being searched travels inside Msg.
			strMobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

			etdMobileNumber=(EditText)rootView.findViewById(R.id.etdMobileNumber);
			
			btnSearch=(TextView)rootView.findViewById(R.id.btnSearch);
			btnSearch.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btnSearch:
				if(etdMobileNumber.getText().toString().trim() != null && etdMobileNumber.getText().toString().trim().length() > 0){
					// The rule checks only trimmed length and first character. For example,
					// "9876543210" passes, "987654321" fails at nine characters, and "5551234567"
					// fails because it starts with 5.
					if(etdMobileNumber.getText().toString().trim().length() >= 10 && !etdMobileNumber.getText().toString().trim().startsWith("0") && !etdMobileNumber.getText().toString().trim().startsWith("1") && !etdMobileNumber.getText().toString().trim().startsWith("2") && !etdMobileNumber.getText().toString().trim().startsWith("3") && !etdMobileNumber.getText().toString().trim().startsWith("4") && !etdMobileNumber.getText().toString().trim().startsWith("5") && !etdMobileNumber.getText().toString().trim().startsWith("6")){
						new ClsGetCustomerDataAsync().execute();
					}else{
						MESSAGE ="Enter valid mobile number!";
						ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
					}
				}else {
					MESSAGE ="Enter mobile number !";
					ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
				}
				break;
			}
		}

		/**
		 * The new fragment replaces whatever is in R.id.container and is added to the back stack,
		 * so back returns to this search screen.
		 */
		public void replaceScreen(Fragment frag, Bundle screenArgs) {
			frag.setArguments(screenArgs);

			FragmentManager fm = getFragmentManager();
			FragmentTransaction ftFav = fm.beginTransaction();

			ftFav.replace(R.id.container, frag, "VehicleType");
			ftFav.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ftFav.addToBackStack("VehicleType");
			ftFav.commit();
		}

		/**
		 * status, errormsg and the outer customer fields are written in doInBackground and read in
		 * onPostExecute, which AsyncTask runs after the background step finishes.
		 */
		private class ClsGetCustomerDataAsync extends AsyncTask<String, Void, String> {

			String MESSAGE;
			String jsonStr;
			String message,originalMessage="",errormsg;
			String status;
			private ProgressDialog dialog;
			/**
			 * onPreExecute appends to this URL, so each search needs a new task instance, as
			 * AsyncTask also requires.
			 */
			private String URL = ConstantDeclaration.url + "?TxnType=GETUSERDATA";

			/**
			 * The TDTSM timestamp is taken when the task is constructed, that is, at the search
			 * click.
			 */
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String currentDateandTime = sdf.format(new Date());

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					// A failure to show the dialog is ignored. The later dismiss calls sit inside
					// try blocks, so a missing dialog does not stop the flow.
					dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
					dialog.setCancelable(false);
					dialog.show();

				} catch (Exception e) {

				}
				// If building Msg throws, the request is still sent with only the parts already in
				// the URL.
				try {
					// Message format: MOBILENO|TDTSM|GUID|MACHINEIP
					URL = URL + "&MOBILENO=" + strMobileNo
							+ "&Msg="
							+ AES.encrypt("MOBILENO="+etdMobileNumber.getText().toString().trim()+"|TDTSM=" + currentDateandTime
							+ "|GUID=" + ConstantDeclaration.GUID+"|MACHINEIP="+ip,SaveUtils.getStringValue(SaveUtils.preferenceName,
									getActivity(),SaveUtils.transactionKey,null));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			protected String doInBackground(final String... args) {
				try {
					jsonStr = new ServiceHandler().makeServiceCall(getActivity(), URL,
							ServiceHandler.GET);
					Log.e("RESPONSE", "" + jsonStr);

					// A reply holding an HTML page leaves status unset. The dialog goes through
					// runOnUiThread because this method runs off the main thread.
					if (!jsonStr.contains("<!DOCTYPE html>")) {
						if (jsonStr != null) {
							try {
								JSONObject jsonObquery = new JSONObject(jsonStr);
								status = jsonObquery.get("status").toString();
								// Status "00" means success, and Msg is decrypted with the same
								// stored transaction key that encrypted the request.
								if (status.equals("00")) {
									message= jsonObquery.get("Msg").toString();

									originalMessage = AES.decrypt(message,
											SaveUtils.getStringValue(
													SaveUtils.preferenceName,
													getActivity(),
													SaveUtils.transactionKey,
													null));

									if (Log.debugMode.equals("true")) {
										Log.e("ORIGINALMSG",""+originalMessage);
									}

									try {
										// The payload is a JSON array, and each element overwrites
										// the four fields, so only the last element reaches the
										// next screen. An empty array holds no customer, and it fails
										// as a payload that cannot be read does.
										JSONArray jsonArr = new JSONArray(originalMessage);
										if (jsonArr.length() == 0) {
											throw new JSONException("No customer in the reply");
										}
										for (int i = 0; i < jsonArr.length(); i++) {
											JSONObject jsonObject = jsonArr.getJSONObject(i);
											firstName = jsonObject.getString("first_name");
											if (Log.debugMode.equals("true")) {
												Log.e("BenificiaryCust", "" + firstName);
											}
											lastName = jsonObject.getString("last_name");
											if (Log.debugMode.equals("true")) {
												Log.e("BenificiaryCust", "" + lastName);
											}
											email = jsonObject.getString("email");
											if (Log.debugMode.equals("true")) {
												Log.e("BenificiaryCust", "" + email);
											}
											mobile_no = jsonObject.getString("Mobile");
											if (Log.debugMode.equals("true")) {
												Log.e("BenificiaryCust", "" + mobile_no);
											}
										}
									} catch (JSONException jsonError) {
										jsonError.printStackTrace();
										throw jsonError;
									}

								} else {
									// On any other status, errormsg is itself encrypted JSON, and
									// its "error" field holds the text shown to the user.
									errormsg = jsonObquery.get("errormsg").toString();
									errormsg = AES.decrypt(errormsg,
											SaveUtils.getStringValue(
													SaveUtils.preferenceName,
													getActivity(),
													SaveUtils.transactionKey,
													null));
									JSONObject jsonObject = new JSONObject(errormsg);
									errormsg = jsonObject.get("error").toString();
									if (Log.debugMode.equals("true")) {
										Log.e("MSG", "" + errormsg);
									}

								}

							} catch (Exception ex) {
								ex.printStackTrace();
								// Decrypt or parse failures fall back to a generic message, and
								// a cleared status keeps the next screen from opening.
								status = "";
								errormsg = "Something went wrong";
							}
						}
					} else {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								MESSAGE = "Something went wrong.";
								ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
							}
						});
					}

					// The decrypted payload is returned, or "" when nothing was decrypted. Any
					// exception escaping the inner try returns null instead, which onPostExecute
					// reports as a timeout.
					return originalMessage;
				} catch (Exception ex) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);

				// The UI is touched only while the fragment is still attached. Otherwise the
				// progress dialog is just dismissed.
				if (!isDetached() && isAdded()) {
					try {
						dialog.dismiss();
						if (s != null) {
							try {
								// Only "00" moves on. Every other status, including the "" set
								// after a parse failure, shows errormsg in a dialog.
								if (status.equals("00")) {

									screenArgs = new Bundle();

									screenArgs.putString("WHICHSCREEN", "ExistingCustomer");
									screenArgs.putString("FIRSTNAME", firstName);
									screenArgs.putString("LASTNAME", lastName);
									screenArgs.putString("MOBILE_NUMBER", mobile_no);
									screenArgs.putString("EMAIL", email);

									// The WHICHSCREEN value "ExistingCustomer" tells the arguments
									// apart from other callers of Fragment_Confirm.
									replaceScreen(new Fragment_Confirm(), screenArgs);

								} else if (status.equals("01")) {
									ConstantDeclaration.showMessageDialog(getActivity(),errormsg);

								} else if (status.equals("03")) {
									ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
								} else if (status.equals("04")) {
									ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
								} else {
									ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								MESSAGE = "Something went wrong.";
								ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
							}
						} else {
							// A null result from doInBackground reaches this branch.
							MESSAGE = "Request timed out \n please try again.";
							ConstantDeclaration
									.showMessageDialog(getActivity(), MESSAGE);
						}

					} catch (Exception e) {

					}
				} else {
					try {
						dialog.dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
}
