/*
 * Shows the confirmation screen after a wallet flow finishes, with the caller's WHICH_SCREEN extra
 * choosing the title, the texts and where leaving goes. onCreate reads the extras, the stored
 * mobile number and the device IP before setUpViews fills the views. For BUYTAG a button starts
 * SendGSTInvoice, which asks the server to send the tag purchase invoice. It builds an encrypted
 * GET request from the fields onCreate set, decrypts the JSON reply off the UI thread, and then
 * shows the server's message in a dialog. Leaving, by the back arrow or by confirming the back
 * dialog, opens the home screen and finishes this one for most flows.
 */
package com.selrelix.fastlane.wallet.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ActivitySuccessfullScreen extends FragmentActivity implements View.OnClickListener
{
  /**
   * whichScreen comes from the WHICH_SCREEN extra and is read again by setUpViews, leaveScreen and
   * the back dialog.
   */
  String whichScreen,jsonStr,status;
  TextView btnADD,btnGo,screenTitle,createdText,txtShowText;
  ImageView backArraow,imgBack,ivHome;
  Intent intent;
  ConnectionDetector cd;
  Boolean isInternetPresent = false;
  /**
   * ip is captured once in onCreate and sent as MACHINEIP in the invoice request.
   */
  String userMobileNumber,ip;
  ImageView bigViewCancel,userProfile,userProfileBig;
  FrameLayout profilepicView;
  RelativeLayout transactionInfolayout;
  TextView txtUserName;
  LinearLayout layoutBillInfo,layoutRemarkIfo;
  /**
   * Values passed by the caller: bal is shown and stored for ADDMONEY, and datetime is shown for
   * BUYTAG.
   */
  String stan,bal,datetime;
	
  TextView tv1,tv2,tv3,tv4,btnSendGstInvoice;
  /**
   * tagRequestId is set only in the BUYTAG branch, the same branch that makes the invoice button
   * visible, so the request built from the button carries it.
   */
  String tagRequestId,MESSAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sucessfull_screen);
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.light_blue));
		}
		
		intent = getIntent();
		whichScreen=intent.getStringExtra("WHICH_SCREEN");
		userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName, ActivitySuccessfullScreen.this, SaveUtils.mobile_no, null);
		btnADD = (TextView)findViewById(R.id.btnADD);
		btnADD.setVisibility(View.GONE);
		
		btnSendGstInvoice = (TextView)findViewById(R.id.btnSendGstInvoice);
		btnSendGstInvoice.setOnClickListener(this);
 
		ConnectivityManager connectivityManager1 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean datamobile = connectivityManager1.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
	    		&& connectivityManager1.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
	    boolean wifi = connectivityManager1.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	    // If Wi-Fi is connected or connecting, the Wi-Fi address is used; otherwise the
	    // mobile-data address is used.
	    if (wifi)
		{
	    	 ip=ConstantDeclaration.GetDeviceipWiFiData(ActivitySuccessfullScreen.this);
		}
	    else
		{
	    	  ip=ConstantDeclaration.GetDeviceipMobileData();
		}

		try {
			stan=intent.getStringExtra("STAN");
			bal=intent.getStringExtra("BAL");
			datetime=intent.getStringExtra("DATETIME");
		} catch(Exception  e) {
			e.printStackTrace();
			stan="";
			bal="";
			datetime="";
		}

		// WHICH_SCREEN must be present, because this check, setUpViews, leaveScreen and the back dialog
		// all call equalsIgnoreCase on it.
		if(whichScreen.equalsIgnoreCase("ADDMONEY"))
		{
			// The BAL extra is written to preferences as the balance, so the stored balance
			// matches the total shown on this screen.
			SaveUtils.saveStringValue(SaveUtils.preferenceName, ActivitySuccessfullScreen.this, SaveUtils.balance, bal);
		}else if(whichScreen.equalsIgnoreCase("BUYTAG"))
		{
			tagRequestId=intent.getStringExtra("TagRequestID");
			btnSendGstInvoice.setVisibility(View.VISIBLE);
		}
	 
		cd = new ConnectionDetector(ActivitySuccessfullScreen.this);
		isInternetPresent = cd.isConnectingToInternet();
		setUpViews();
		
	}
	private void setUpViews()
	{
		backArraow=(ImageView)findViewById(R.id.back);
		backArraow.setOnClickListener(this);
		ivHome=(ImageView)findViewById(R.id.ivHome);
		ivHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				intent = new Intent(ActivitySuccessfullScreen.this, ActivityHomeScreen.class);
				startActivity(intent);
				finish();
			}
		});

		tv1= (TextView) findViewById(R.id.tv1);
		tv2= (TextView) findViewById(R.id.tv2);
		tv3= (TextView) findViewById(R.id.tv3);
		tv4= (TextView) findViewById(R.id.tv4);


		screenTitle=(TextView)findViewById(R.id.screenTitle);
		// Only ADDMONEY and BUYTAG rewrite the tv lines; the other values change just the title
		// and keep the layout's own texts.
		if(whichScreen.equalsIgnoreCase("CREATE_PIN"))
		{
			screenTitle.setText("Create Password");
		}else if(whichScreen.equalsIgnoreCase("REGISTER"))
		{
			screenTitle.setText("Registration");
		}
		else if(whichScreen.equalsIgnoreCase("SENDMONEY"))
		{
			screenTitle.setText("send money");
		}
		else if(whichScreen.equalsIgnoreCase("TOPUP"))
		{
			screenTitle.setText("top Up");
		}
		else if(whichScreen.equalsIgnoreCase("ADDMONEY"))
		{
			screenTitle.setText("ADD MONEY");
			tv1.setText("You Have Successfully Added Money");
			tv2.setText("to your Wallet");
			tv4.setVisibility(View.VISIBLE);
			// bal goes through the comma helper and gets the rupee sign in front.
			tv4.setText("Total Balance: ₹ "+ConstantDeclaration.addCommasToNumericString(bal));

		}
		else if(whichScreen.equalsIgnoreCase("BUYTAG"))
		{
			screenTitle.setText("BUY TAG");
			tv1.setText("You have successfully purchased TAG");
			tv2.setVisibility(View.GONE);
			tv3.setVisibility(View.VISIBLE);
			tv3.setText("Date/Time:  "+datetime);

		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.back:    leaveScreen();				break;
			// A new task is created on each click, because an AsyncTask instance can run only once
			// and each one builds its own URL.
			case R.id.btnSendGstInvoice:    new SendGSTInvoice().execute();				break;

			default:
		}
	}

	/**
	 * LOGIN, SENDMONEY, TOPUP, ADDMONEY and BUYTAG open the home screen and finish this one, so
	 * Back from home does not return here. CREATE_PIN, REGISTER and any other value leave the user
	 * on this screen.
	 */
	private void leaveScreen() {
		if(whichScreen.equalsIgnoreCase("CREATE_PIN"))
		{
			// stays on this screen
		}
		else if(whichScreen.equalsIgnoreCase("REGISTER"))
		{
			// stays on this screen
		}
		else if(whichScreen.equalsIgnoreCase("LOGIN"))
		{
			intent = new Intent(getBaseContext(), ActivityHomeScreen.class);
			startActivity(intent);
			finish();
		} else if(whichScreen.equalsIgnoreCase("SENDMONEY"))
		{
			intent = new Intent(getBaseContext(), ActivityHomeScreen.class);
			startActivity(intent);
			finish();
		}
		else if(whichScreen.equalsIgnoreCase("TOPUP"))
		{
			intent = new Intent(getBaseContext(), ActivityHomeScreen.class);
			startActivity(intent);
			finish();
		}
		else if(whichScreen.equalsIgnoreCase("ADDMONEY"))
		{
			intent = new Intent(getBaseContext(), ActivityHomeScreen.class);
			startActivity(intent);
			finish();
		}

		else if(whichScreen.equalsIgnoreCase("BUYTAG"))
		{
			intent = new Intent(getBaseContext(), ActivityHomeScreen.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
    public void onBackPressed() {
         // Back never leaves the screen directly. It always asks first, and "Yes" runs the same
         // leaveScreen as the back arrow.
         showCancelRegistrationDialog();
    }
	private void showCancelRegistrationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by tapping outside, so the user must answer Yes or No.
		builder.setCancelable(false);
		TextView tvalertMessage = new TextView(this);
		if (whichScreen.equalsIgnoreCase("REGISTER") || whichScreen.equalsIgnoreCase("CREATE_PIN")) {
			tvalertMessage.setText("Do you want to login ?");
		} else {
			tvalertMessage.setText("Do you want to go back ?");
		}
		tvalertMessage.setPadding(10, 35, 10, 10);
		tvalertMessage.setGravity(Gravity.CENTER);
		tvalertMessage.setTextSize(15);
		builder.setView(tvalertMessage);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				leaveScreen();
			}

		});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}

				});
		AlertDialog alert = builder.create();
		alert.show();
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
	public void onResume() {
		super.onResume();
	}
	@Override
    public void onPause() {
        super.onPause();
     }
	/**
	 * Adds a 4 percent charge to the amount, for example 250 gives 10 and returns 260. The result
	 * is printed to standard output, not to the app log.
	 */
	public double getIncludeServiceTax(double sendMoneyAmount) {
		
		double receiverGetSendMoneyAmount = sendMoneyAmount;
		double serviceTaxPrice = (receiverGetSendMoneyAmount * 4) / 100.0f;
		double finalAmount = receiverGetSendMoneyAmount + serviceTaxPrice;
		System.out.print("Local Calculated Amount is" + finalAmount);
		return finalAmount;

	}
	/**
	 * Success dialog for the invoice request; its OK button dismisses it, opens the home screen
	 * and finishes this activity.
	 */
	public void showMessageDialog(Context context, String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView tvMessage = new TextView(context);
		tvMessage.setTextSize(15);
		tvMessage.setText(msg);
		tvMessage.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textViewParams.setMargins(0, 20, 0, 0);
		tvMessage.setPadding(0, 55, 0, 35);
		tvMessage.setLayoutParams(textViewParams);
		// The later setView(layout) replaces this one, so what shows is the vertical layout
		// holding the message and a one-pixel divider.
		builder.setView(tvMessage);
		layout.addView(tvMessage);
		View v = new View(context);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		v.setBackgroundColor(context.getResources().getColor(R.color.grey_bg1));
		v.setLayoutParams(linearParams);
		v.setPadding(0, 0, 0, 0);
		layout.addView(v);

		builder.setView(layout);

		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				intent = new Intent(getBaseContext(),ActivityHomeScreen.class);
				startActivity(intent);
				finish();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		// Dialog buttons only exist after show(), so the OK button can be stretched to full width
		// only at this point.
		Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		btnPositive.setLayoutParams(layoutParams);
	}
	/**
	 * Sends the invoice request for tagRequestId and keeps the outcome in the fields status,
	 * originalMessage and errormsg, which onPostExecute reads. These MESSAGE, jsonStr and status
	 * fields hide the activity's fields of the same names.
	 */
	private class SendGSTInvoice extends AsyncTask<String, Void, String>
	{
		String MESSAGE,jsonStr,status;
		private ProgressDialog dialog;
		/**
		 * Each instance starts from the base URL and doInBackground appends the query once.
		 */
		private String URL =ConstantDeclaration.url+"?TxnType=SEND_TAG_PURCHASE_INVOICE";


		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		/**
		 * The timestamp is taken when the task is created on click and is sent as TDTSM.
		 */
		String currentDateandTime = sdf.format(new Date());
		String message,originalMessage,errormsg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try
			{
				dialog = ProgressDialog.show(ActivitySuccessfullScreen.this, "" , getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			}
			catch (Exception e)
			{
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				ServiceHandler sh = new ServiceHandler();
				if (Log.debugMode.equals("true"))
					Log.e("URL", URL + "&MOBILENO=" + ""+ userMobileNumber + "&Msg=MOBILENO=" + ""+ userMobileNumber + "" + "|TAGREQUESTID="+tagRequestId+"|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "");

				// MOBILENO is sent in the clear, and the whole pipe-separated message is also
				// encrypted with the transaction key stored in preferences and sent as Msg.
				URL += "&MOBILENO=" + ""+ userMobileNumber +"&Msg="+ AES.encrypt("MOBILENO=" + ""+ userMobileNumber +"" + "|TAGREQUESTID="+tagRequestId+"|MACHINEIP=" + ip + "|TDTSM=" + currentDateandTime + "|GUID=" + ConstantDeclaration.GUID + "", SaveUtils.getStringValue(SaveUtils.preferenceName,ActivitySuccessfullScreen.this,SaveUtils.transactionKey, null));
				if (Log.debugMode.equals("true"))
					Log.e("SEND URL", "" + URL);
				jsonStr = sh.makeServiceCall(ActivitySuccessfullScreen.this,URL, ServiceHandler.GET);
				if (Log.debugMode.equals("true"))
					Log.e("Response: ", "> " + jsonStr);

				if (jsonStr != null) {
					// An HTML page instead of JSON counts as a failure; the dialog is posted to
					// the UI thread because this code runs in the background.
					if (jsonStr.contains("<!DOCTYPE html>"))
					{
						if (Log.debugMode.equals("true"))
							Log.e("here", "here");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MESSAGE = "Something went wrong.";
								ConstantDeclaration.showMessageDialog(ActivitySuccessfullScreen.this,MESSAGE);
							}
						});

						return jsonStr;
					} else
					{
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							status = jsonObj.get("status").toString();
							// Status "00" means success: Msg is decrypted, parsed as JSON, and its
							// inner Msg becomes the text to show. Any other status takes errormsg,
							// decrypts it and shows its inner "error" field.
							if (status.equals("00"))
							{
								message = jsonObj.get("Msg").toString();
								originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, ActivitySuccessfullScreen.this,SaveUtils.transactionKey, null));
								if (Log.debugMode.equals("true"))
									Log.e("originalMessage", originalMessage);
								JSONObject jObject = new JSONObject(originalMessage);
								originalMessage = jObject.get("Msg").toString();
								if (Log.debugMode.equals("true"))
									Log.e("MSG", "" + originalMessage);
								return jsonStr;
							} else {
								errormsg = jsonObj.get("errormsg").toString();
								errormsg = AES.decrypt(errormsg,SaveUtils.getStringValue(SaveUtils.preferenceName,ActivitySuccessfullScreen.this, SaveUtils.transactionKey, null));
								JSONObject Object = new JSONObject(errormsg);
								errormsg = Object.get("error").toString();
								if (Log.debugMode.equals("true"))
									Log.e("MSG", "" + errormsg);
								return jsonStr;
							}

						} catch (Exception e) {
							e.printStackTrace();
							status = "";
							errormsg = "Something went wrong.";
							return jsonStr;
						}

					}
				} else {
					if (Log.debugMode.equals("true"))
						Log.e("ServiceHandler", "Couldn't get any data from the url");
					return jsonStr;
				}
			}
			catch (Exception e)
			{}
			// A null result is what onPostExecute reports as a timeout.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// The progress dialog is dismissed before any result dialog so the two are never shown
			// together.
			dialog.dismiss();
			try {

				if (result != null)
				{
					// Only success uses this class's dialog, whose OK goes home; errors use the
					// shared dialog and leave the user on this screen.
					if (status.equals("00")) {
						showMessageDialog(ActivitySuccessfullScreen.this,originalMessage);
					} else {
						ConstantDeclaration.showMessageDialog(ActivitySuccessfullScreen.this,errormsg);
					}
				}
				else
				{
					MESSAGE="Request timed out \n please try again.";
					ConstantDeclaration.showMessageDialog(ActivitySuccessfullScreen.this,MESSAGE);
				}

			} catch (Exception e) {

			}
		}
	}

}
