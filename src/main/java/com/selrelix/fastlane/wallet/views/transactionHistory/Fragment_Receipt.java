/*
 * Shows a receipt for one transaction from the arguments Bundle, and lets the user email the
 * invoice or open a dispute screen for it. onCreateView inflates the layout, then setUpWidgets
 * finds the views and works out the device IP, then makeReceipt fills the views and keeps the
 * transaction id and the Bundle. Tapping the email item runs SendReceipt, which makes a GET
 * request and shows the server's reply in a dialog. Tapping the query item hands the same Bundle
 * to a dispute fragment, which is placed on the back stack.
 */
package com.selrelix.fastlane.wallet.views.transactionHistory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.fastlane.wallet.Merchant.Fragment_Merchant;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;
import com.selrelix.fastlane.wallet.views.dispute.Fragment_Raise_dispute;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Fragment_Receipt extends Fragment implements OnClickListener {

	/**
	 * Filled once in setUpWidgets; makeReceipt writes to all of these except tvEmailInvoice and
	 * tvRaiseQuery, so it must run after setUpWidgets.
	 */
	TextView tvTxnId,tvVehNo,tvMake,tvPumpName,tvAddress,tvVat,tvTotSale,tvReceiptId,tvDate,tvTime,tvTrxType,tvPump,tvNozzle,tvProduct,tvPrice,tvQuantity,tvEmailInvoice,tvRaiseQuery,tvApprovalCode,tvFCCID,tvVISID;

	ImageView back,ivHome;
	/**
	 * Holds the fragment's own arguments after makeReceipt, and is passed unchanged to the dispute
	 * screen.
	 */
	Bundle receiptArgs;
	/**
	 * All three are set in setUpWidgets or makeReceipt and later read by SendReceipt to build the
	 * request.
	 */
	String strTxnID,userMobileNumber,ip;

	Intent intent;

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment__receipt, container, false);
		// The order matters: setUpWidgets needs rootView to find views, and makeReceipt writes
		// into the views it finds.
		setUpWidgets();
		makeReceipt();
		
		back = (ImageView) rootView.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With more than one back-stack entry, popping returns to the previous fragment in
				// this activity; otherwise the activity's own back handling runs.
				if(getFragmentManager().getBackStackEntryCount() > 1){
					getFragmentManager().popBackStack();
				} else {
					getActivity().onBackPressed();
				}
			}
		});
		
		ivHome=(ImageView)rootView.findViewById(R.id.ivHome);
		
		ivHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Role "A" goes to the merchant home and any other role to the regular home; both
				// replace the container without adding to the back stack.
				if(FragmentLoginScreen.role.equalsIgnoreCase("A")) {
					Fragment_Merchant fragmentMerchant = new Fragment_Merchant();
					getFragmentManager().beginTransaction().replace(R.id.container, fragmentMerchant).commit();
				} else {
					Fragment_Home fragmentHome = new Fragment_Home();
					getFragmentManager().beginTransaction().replace(R.id.container, fragmentHome).commit();
				}		
			}
		});
		
		return rootView;
	}

	private void setUpWidgets() {

		try {
			AppCompatActivity activity=(AppCompatActivity) getActivity();
			if (activity!=null)
			{
				FirebaseAnalytics mFirebaseAnalytics=FirebaseAnalytics.getInstance(activity);
				mFirebaseAnalytics.setCurrentScreen(activity, "RECEIPT SCREEN", null);
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}	
		// The stored mobile number is sent both in plain text and inside the encoded Msg parameter
		// of the email request.
		userMobileNumber= SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);

		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data is checked for a null NetworkInfo before use; isMobileConnected is computed
		// but only the Wi-Fi flag picks the IP lookup.
		boolean isMobileConnected = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		boolean isWifiConnected = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		// When Wi-Fi is connected or connecting, the IP comes from the Wi-Fi helper, which needs
		// the activity; in every other case the mobile-data helper is used.
		if(isWifiConnected)
		{
			ip=ConstantDeclaration.GetDeviceipWiFiData(getActivity());
		}
		else
		{
			ip=ConstantDeclaration.GetDeviceipMobileData();
		}

		tvPumpName=(TextView) rootView.findViewById(R.id.tvPumpName);
		tvMake=(TextView) rootView.findViewById(R.id.tvMake);
		tvVehNo=(TextView) rootView.findViewById(R.id.tvVehNo);
		tvAddress=(TextView) rootView.findViewById(R.id.tvAddress);
		tvVat=(TextView) rootView.findViewById(R.id.tvVat);
		tvTotSale=(TextView) rootView.findViewById(R.id.tvTotSale);
		tvReceiptId=(TextView) rootView.findViewById(R.id.tvReceiptId);
		tvDate=(TextView) rootView.findViewById(R.id.tvDate);
		tvTime=(TextView) rootView.findViewById(R.id.tvTime);
		tvTxnId=(TextView) rootView.findViewById(R.id.tvTxnId);
		tvTrxType=(TextView) rootView.findViewById(R.id.tvTrxType);
		tvPump=(TextView) rootView.findViewById(R.id.tvPump);
		tvNozzle=(TextView) rootView.findViewById(R.id.tvNozzle);
		tvProduct=(TextView) rootView.findViewById(R.id.tvProduct);
		tvPrice=(TextView) rootView.findViewById(R.id.tvPrice);
		tvQuantity=(TextView) rootView.findViewById(R.id.tvQuantity);
		tvRaiseQuery=(TextView) rootView.findViewById(R.id.tvRaiseQuery);
		tvApprovalCode=(TextView) rootView.findViewById(R.id.tvApprovalCode);
		tvFCCID=(TextView) rootView.findViewById(R.id.tvFCCID);
		tvVISID=(TextView) rootView.findViewById(R.id.tvVISID);

		tvEmailInvoice=(TextView) rootView.findViewById(R.id.tvEmailInvoice);
		tvEmailInvoice.setOnClickListener(this);
		tvRaiseQuery.setOnClickListener(this);
	}

	private void makeReceipt() {

		receiptArgs=new Bundle();
		// The new Bundle is replaced at once by getArguments(), so the fragment must be created
		// with arguments for the getString calls below to work.
		receiptArgs = getArguments();

		strTxnID=receiptArgs.getString("TxnId");
		tvMake.setText(receiptArgs.getString("make"));
		tvVehNo.setText(receiptArgs.getString("vehicleNo"));
		tvPumpName.setText(receiptArgs.getString("PumpName"));
		tvAddress.setText(receiptArgs.getString("Address"));
		tvVat.setText(receiptArgs.getString("VAT"));
		// The currency symbol from resources is put in front of the raw amount string, so "250"
		// shows as that symbol plus "250"; the price below is built the same way.
		tvTotSale.setText(getResources().getString(R.string.rup_sym)+receiptArgs.getString("amount"));
		tvReceiptId.setText(receiptArgs.getString("code"));
		tvDate.setText(receiptArgs.getString("date"));
		tvTime.setText(receiptArgs.getString("time"));
		tvTxnId.setText(receiptArgs.getString("TxnId"));
		tvTrxType.setText(receiptArgs.getString("TxnType"));
		tvPump.setText(receiptArgs.getString("PumpNo"));
		tvNozzle.setText(receiptArgs.getString("Nozzle"));
		tvProduct.setText(receiptArgs.getString("Product"));
		tvPrice.setText(getResources().getString(R.string.rup_sym)+receiptArgs.getString("Price"));
		tvQuantity.setText(receiptArgs.getString("Quantity"));
		// The approval code, FCCID and VISID each have their own try block, so an exception on one
		// still lets the others be set.
		try
		{
			tvApprovalCode.setText(receiptArgs.getString("APPRCODE"));
		}
		catch (Exception ex)
		{

		}
		try
		{
			tvFCCID.setText(receiptArgs.getString("FCCID"));
		}
		catch (Exception ex)
		{

		}

		try
		{
			tvVISID.setText(receiptArgs.getString("VISID"));
		}
		catch (Exception ex)
		{

		}
	}

	@Override
	public void onClick(View v) {

		// Only tvRaiseQuery and tvEmailInvoice register this fragment as their listener; any other
		// id does nothing.
		switch (v.getId()) {
			case R.id.tvRaiseQuery:
				replaceScreen(new Fragment_Raise_dispute(),receiptArgs);
				break;

			case R.id.tvEmailInvoice:
				// A new task is created on every tap, so each request gets a fresh URL field and a
				// fresh timestamp.
				new SendReceipt().execute();
				break;
		}
	}
	//Email Receipt
	private class SendReceipt extends AsyncTask<String, Void, String> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute; status, originalMessage and
		 * errormsg are written in doInBackground and read in onPostExecute.
		 */
		private ProgressDialog dialog;
		String status,message,originalMessage,jsonStr,errormsg,MESSAGE;
		private String URL=ConstantDeclaration.url+"?TxnType=MAILINVOICE";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		/**
		 * Captured when the task object is built, that is at the tap, not when the background work
		 * starts; it is sent as TDTSM.
		 */
		String currentDateandTime = sdf.format(new Date());

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			try {

				// Failures while showing the dialog are swallowed, so the request still runs
				// without a progress indicator.
				dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			}
			catch (Exception ex)
			{

			}
		}

		@Override
		protected String doInBackground(String... arg0) {

			try {

				ServiceHandler sh = new ServiceHandler();

				if (Log.debugMode.equals("true")) {
					Log.e("URL",""
							+URL+"&MOBILENO=" + userMobileNumber +
							"&Msg=MOBILENO="+userMobileNumber+"|TRANSID="+strTxnID+"|MACHINEIP="+ip+"|TDTSM="+currentDateandTime+"|GUID="+ConstantDeclaration.GUID);
				}

				// MOBILENO is sent in plain text, while the pipe-separated key=value string goes
				// through AES.encrypt with the key stored under SaveUtils.transactionKey before it
				// is added as Msg.
				URL+="&MOBILENO=" + userMobileNumber +
						"&Msg=" + AES.encrypt("MOBILENO="+userMobileNumber+"|TRANSID="+strTxnID+"|MACHINEIP="+ip+"|TDTSM="+currentDateandTime+"|GUID="+ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

				if (Log.debugMode.equals("true")) {
					Log.e("SEND URL",""
							+URL);
				}

				// A null reply skips all parsing; doInBackground then returns null, which
				// onPostExecute shows as a timeout.
				jsonStr=sh.makeServiceCall(getActivity(),URL,ServiceHandler.GET);

				if (Log.debugMode.equals("true")) {
					Log.e("Response: ", "> " + jsonStr);
				}

				if (jsonStr != null) {

					// A reply holding an HTML doctype is treated as a failure page; the dialog is
					// posted through runOnUiThread because this code runs off the main thread.
					if (jsonStr.contains("<!DOCTYPE html>"))
					{
						if (Log.debugMode.equals("true")) {
							Log.e("here", "here");
						}

						getActivity().runOnUiThread(new Runnable() {
							public void run() {

								MESSAGE = "Something went wrong.";
								ConstantDeclaration.showMessageDialog
										(getActivity(), MESSAGE);
							}
						});
					}
					else
					{

				try {

					JSONObject jObj = new JSONObject(jsonStr);

					status = jObj.get("status").toString();

					// "00" marks success: Msg is decoded with the same stored key into
					// originalMessage. Any other status means errormsg is decoded, parsed as JSON,
					// and its "error" field is kept.
					if (status.equals("00")) {

						message = jObj.get("Msg").toString();

						originalMessage = AES.decrypt(message,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

						if (Log.debugMode.equals("true")) {
							Log.e(
									"originalMessage", originalMessage);
						}
					} else {

						errormsg = jObj.get("errormsg").toString();

						errormsg=AES.decrypt(errormsg,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

						JSONObject jObj2 = new JSONObject(errormsg);

						errormsg = jObj2.get("error").toString();

						if (Log.debugMode.equals("true")) {
							Log.e("MSG",
									""
											+ errormsg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Setting status to empty and giving a generic errormsg sends onPostExecute to
					// its error branch whenever parsing or decoding fails.
					status = "";
					errormsg = "Something went wrong.";
				}
				}

				} else {
					if (Log.debugMode.equals("true")) {
						Log.e("ServiceHandler",
								"Couldn't get any data from the url");
					}
				}

			} catch (Exception ex) {
				// Returning null here makes onPostExecute show the timeout message, the same as
				// when there is no reply at all.
				return null;
			}
			return jsonStr;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			dialog.dismiss();

			try {
				if (result != null) {

					if (status.equals("00")) {
						// The dialog shows the value of the first pipe-separated field; for
						// example "MSG=Invoice sent|REF=7" is split to "MSG=Invoice sent" and then
						// to "Invoice sent".
						ConstantDeclaration.showMessageDialog(getActivity(),
								originalMessage.split("\\|")[0].split("\\=")[1]);
					}
					else {
						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
					}
				}
				else
				{
					// Reached when doInBackground returned null, either because there was no reply
					// or because of an exception before parsing.
					MESSAGE = "Request timed out \n please try again.";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
				}
			} catch (Exception ex) {

			}
		}

	}

	/**
	 * The tag and the back-stack name are both "RaiseDispute", so pressing back in the dispute
	 * screen pops back to this receipt.
	 */
	public void replaceScreen(Fragment fragment,Bundle receiptArgs) {

		// The receipt's own Bundle is passed on, so the dispute screen gets the same keys, such as
		// TxnId and amount.
		fragment.setArguments(receiptArgs);
		final FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment,"RaiseDispute");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("RaiseDispute");
		transaction.commit();
	}

}
