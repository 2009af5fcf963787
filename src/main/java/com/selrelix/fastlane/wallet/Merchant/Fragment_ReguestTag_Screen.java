/*
 * Collects a tag count and a description and submits a tag request to the remote service. The
 * place id, "BranchId" and "TypeId" come from the fragment arguments, and the IP is chosen the
 * same way as in Fragment_Place. onClick checks that both fields are non-empty, then starts
 * RequestTagService, which sends an AES-encrypted payload as a GET query. A "00" reply adds
 * WHICHSCREEN=TagRequest to the same arguments and moves to Fragment_Merchant_Successful. The
 * running task is kept in requestTask so onDestroyView can close its progress dialog.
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
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ReguestTag_Screen extends Fragment implements View.OnClickListener{
	View rootView;
	ImageView back;
	EditText etNoOfTags,etDescription;
	TextView  btnSubmit;
	Bundle arguments;
	String ip,strMobileNo,strPlaceId,strRequestId,strTypeId;
	/**
	 * Kept so that onDestroyView can reach the progress dialog of the task that is running.
	 */
	RequestTagService requestTask;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment__reguest_tag__screen, container, false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.light_blue));
		}

		setUpWidgets();

		return rootView;
	}
	@Override
	public void onDestroyView() {
		// Closes a dialog that is still showing when the view is torn down mid-request, so it does
		// not remain on screen after the fragment's view is gone.
		if (requestTask != null && requestTask.dialog != null && requestTask.dialog.isShowing()) {
			requestTask.dialog.dismiss();
		}
		super.onDestroyView();
	}
	private void setUpWidgets() {

		arguments=new Bundle();
		// The new Bundle is replaced at once by getArguments(), so arguments must have been
		// supplied; the getString calls below return null for any missing key.
		arguments=getArguments();
		
		strPlaceId=arguments.getString("id");
		// "BranchId" is sent as REQUESTTO and "TypeId" as TAGTYPEID in the request payload.
		strRequestId=arguments.getString("BranchId");
		strTypeId=arguments.getString("TypeId");

		strMobileNo= SaveUtils.getStringValue(SaveUtils.preferenceName,
				getActivity(), SaveUtils.mobile_no, null);

		back=(ImageView)rootView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity)getActivity(), rootView);
				if ((getActivity().getSupportFragmentManager()
						.getBackStackEntryCount()) > 1) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					getActivity().onBackPressed();
				}
			}
		});

		ConnectivityManager cm =(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null) mobile.isConnectedOrConnecting();
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifi.isConnectedOrConnecting ()){
			ip= ConstantDeclaration.GetDeviceipWiFiData(getActivity());
		} else {
			ip= ConstantDeclaration.GetDeviceipMobileData();
		}
		if(Log.debugMode.equals("true")) {
			Log.e("IP",""+ip);
		}

		etNoOfTags=(EditText)rootView.findViewById(R.id.etNoOfTags);
		etDescription = (EditText)rootView.findViewById(R.id.etDescription);
		btnSubmit = (TextView)rootView.findViewById(R.id.btnSubmit);

		// The fragment itself is the click listener; onClick tells buttons apart by view id.
		btnSubmit.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {

		if(v.getId()==R.id.btnSubmit)
		{

			// Input is trimmed before the check, so a field holding only "   " counts as empty and
			// triggers the prompt.
			if (etNoOfTags.getText().toString().trim().isEmpty())
			{
				ConstantDeclaration.showMessageDialog(getActivity(), "Please enter No. of Tags !");

			}

			else if (etDescription.getText().toString().trim().isEmpty())
			{
				ConstantDeclaration.showMessageDialog(getActivity(), "Please enter Description !");

			}

			else
			{
				// A fresh task is created on every valid submit, because an AsyncTask instance can
				// be executed only once.
				requestTask = new RequestTagService();
				requestTask.execute();
			}

		}

	}

	private class RequestTagService extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;
		String jsonStr,message,originalMessage,MESSAGE,errormsg,status;
		private String URL = ConstantDeclaration.url+"?TxnType=TAGREQUEST";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		/**
		 * The timestamp is fixed when the task is constructed, which happens on submit.
		 */
		String currentDateandTime = sdf.format(new Date());
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
			}	}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				ServiceHandler sh = new ServiceHandler();
				// Making a request to url and getting response
				if(Log.debugMode.equals("true")){
					Log.e("URL", URL+"&MOBILENO="+strMobileNo+"&Msg="+"MOBILENO="+strMobileNo+"|REQUESTTO="+strRequestId+"|TAGPLACEID="+strPlaceId+"|TAGTYPEID="+strTypeId+"|NOOFTAG="+etNoOfTags.getText().toString().trim()+"|DESC="+etDescription.getText().toString().trim()+"|MACHINEIP="+ip+"|TDTSM="+currentDateandTime+"|GUID="+ConstantDeclaration.GUID);}

				// The payload has the form
				// "MOBILENO=..|REQUESTTO=..|TAGPLACEID=..|TAGTYPEID=..|NOOFTAG=..|DESC=..|MACHINEIP=..|TDTSM=..|GUID=..".
				// It is encrypted with the stored transaction key, and the field values are read
				// here on the background thread.
				URL = URL+"&MOBILENO="+strMobileNo+"&Msg="+AES.encrypt("MOBILENO="+strMobileNo+"|REQUESTTO="+strRequestId+"|TAGPLACEID="+strPlaceId+"|TAGTYPEID="+strTypeId+"|NOOFTAG="+etNoOfTags.getText().toString().trim()+"|DESC="+etDescription.getText().toString().trim()+"|MACHINEIP="+ip+"|TDTSM="+currentDateandTime+"|GUID="+ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
				if(Log.debugMode.equals("true")){
					Log.e("SEND URL",""+URL);}
				jsonStr = sh.makeServiceCall(getActivity(),URL, ServiceHandler.GET);
				if(Log.debugMode.equals("true")){
					Log.e("Response: ", "> " + jsonStr);}
				if (jsonStr != null) {


					// An HTML page is treated as failure: the dialog is posted to the UI thread
					// and status stays unset.
					if(jsonStr.contains("<!DOCTYPE html>"))
					{
						if(Log.debugMode.equals("true")){
							Log.e("here","here");}
						getActivity().runOnUiThread( new Runnable() {
							@Override

							public void run() {

								MESSAGE ="Something went wrong !";
								ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);


							}
						});
					}
					else {
						try {
							JSONObject json1 = new JSONObject(jsonStr);
							status=json1.get("status").toString();
							if(status.equals("00"))
							{
								message=json1.get("Msg").toString();
								originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
								if(Log.debugMode.equals("true")){
									Log.e("originalMessage",originalMessage);}

								try {
									// The decrypted Msg is parsed as a JSON array, but no entries
									// are read. A JSONException is only printed and status stays
									// "00", so the success screen is still shown.
									JSONArray jOBR= new JSONArray(originalMessage);

									for(int i=0;i<jOBR.length();i++){
									}} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							else  {
								// For a status other than "00", errormsg is decrypted and replaced
								// with the "error" field of the resulting JSON object.
								errormsg=json1.get("errormsg").toString();
								errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

								JSONObject json = new JSONObject(errormsg);
								errormsg=json.get("error").toString();
								if(Log.debugMode.equals("true")){Log.e("MSG",""+errormsg);}

							}} catch (Exception e) {
							e.printStackTrace();
							// A parse failure leaves status as "" if it was unset, so
							// onPostExecute's final else shows "Something went wrong !".
							if (status == null) status = "";
							errormsg = "Something went wrong !";
						}

					}
				} else {
					if(Log.debugMode.equals("true")){
						Log.e("ServiceHandler", "Couldn't get any data from the url");}
				}

			} catch (Exception e1) {
				// A null return leads onPostExecute to show the timeout message.
				return null;
			}

			return jsonStr;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Dismiss the progress dialog
			try {
				dialog.dismiss();
				if(result!=null){
					if(status.equals("00"))
					{

						// The incoming arguments bundle is reused, so the success screen receives
						// "id", "BranchId" and "TypeId" along with WHICHSCREEN.
						arguments.putString("WHICHSCREEN","TagRequest");
						replaceScreen(new Fragment_Merchant_Successful(), arguments);

					}
					else if(status.equals("01"))
					{

						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

					}
					else if(status.equals("03"))
					{

						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

					}
					else if(status.equals("04"))
					{

						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

					}
					else if(status.equals("98"))
					{
						// status 98: no message is shown
					}

					else
					{

						ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

					}
				}
				else
				{

					MESSAGE ="Request timed out \n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);

				}
			} catch (Exception e) {
			}

		}

	}
	/**
	 * Replaces the container under the tag "Merc_Success" and adds the change to the back stack.
	 * Unlike Fragment_Place.replaceScreen, it has no try/catch, so an exception propagates to the
	 * caller; when called from onPostExecute it is caught by that method's catch.
	 */
	public void replaceScreen(Fragment fragment, Bundle bundle) {

		fragment.setArguments(bundle);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment,"Merc_Success");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack("Merc_Success");
		ft.commit();

	}

}
