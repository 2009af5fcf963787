/*
 * Loads a list of place names from the remote service and lets the user pick one, passing the
 * chosen place's id on to the request screen. onCreateView inflates the layout and tints the
 * status bar, then calls setUpWidgets, which wires the back button, reads the stored mobile
 * number, picks the device IP and starts getVehicleService. That task sends an AES-encrypted,
 * pipe-separated payload as a GET query and decrypts the reply into two lists that share one
 * index: names in alPlace, ids in alPlaceId. onPostExecute binds the names to the ListView through
 * PlaceList, and the item click looks up the id at the tapped position.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Place extends Fragment {

	Bundle bundle;
	View rootView;
	ImageView back;
	ListView lstPlace;
	String strMobileNo,ip;
	/**
	 * Shared by every row: PlaceList.getView reassigns it for each row it binds, so it only holds
	 * the most recently bound row's holder.
	 */
	Fragment_Place.ViewHolder holder;
	/**
	 * alPlace and alPlaceId are filled in the same loop in doInBackground, so index i in both
	 * lists refers to the same place; the click handler relies on this pairing.
	 */
	ArrayList<String> alPlace = new ArrayList<>();
	ArrayList<String> alPlaceId = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment__place, container, false);


		// setStatusBarColor exists only from API 21 (LOLLIPOP), hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.light_blue));
		}

		// Must run before the listener is attached, because setUpWidgets is what assigns lstPlace.
		setUpWidgets();

		// The list only gets an adapter after a "00" reply fills both lists, so any tapped
		// position has a matching id in alPlaceId.
		lstPlace.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				bundle=new Bundle();
				bundle.putString("id", alPlaceId.get(position));
				replaceScreen(new Fragment_Request_to(), bundle);

			}
		});

		return rootView;
	}

	private void setUpWidgets() {


		back=(ImageView)rootView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity)getActivity(), rootView);
				// With more than one back stack entry the top fragment is popped; otherwise the
				// activity's own back handling runs.
				if ((getActivity().getSupportFragmentManager()
						.getBackStackEntryCount()) > 1) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					getActivity().onBackPressed();
				}
			}
		});

		// Read with a null default; the value goes into both the plain query string and the
		// encrypted payload.
		strMobileNo= SaveUtils.getStringValue(SaveUtils.preferenceName,
				getActivity(), SaveUtils.mobile_no, null);
		lstPlace=(ListView)rootView.findViewById(R.id.lstPlace);


		ConnectivityManager cm =(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null) mobile.isConnectedOrConnecting();
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The IP source depends only on whether Wi-Fi is connected or connecting; the mobile
		// NetworkInfo lookup above does not affect the choice.
		if(wifi.isConnectedOrConnecting ()){
			ip= ConstantDeclaration.GetDeviceipWiFiData(getActivity());
		} else {
			ip= ConstantDeclaration.GetDeviceipMobileData();
		}
		if(Log.debugMode.equals("true")) {
			Log.e("IP",""+ip);
		}

		// Started last, because doInBackground reads strMobileNo and ip, which are set above.
		try {
			new getVehicleService().execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the container with the given fragment under the tag "MyStock2" and adds it to the
	 * back stack, so back returns to this list; any exception is swallowed.
	 */
	public void replaceScreen(Fragment fragment, Bundle bundle) {
		try {
			fragment.setArguments(bundle);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.container, fragment,"MyStock2");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("MyStock2");
			ft.commit();
		} catch (Exception e) {
		}

	}

	private class ViewHolder {

		public TextView tvInput;

	}

	/**
	 * Shows one TextView row per string and keeps a reference to the list passed to the
	 * constructor.
	 */
	class PlaceList extends BaseAdapter {

		ArrayList<String> alPlace = new ArrayList<>();
		private static final int OTHER_INDEX = 1;
		Context mContext;
		public PlaceList(Context mContext, ArrayList<String> alPlace){

			this.mContext=mContext;
			this.alPlace=alPlace;
		}

		@Override
		public int getCount() {
			return alPlace.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroupParent) {

			// A recycled row already carries its ViewHolder as a tag; a new row is inflated and
			// tagged so that later reuse can skip findViewById.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.view_tag_item, null);
				holder = new Fragment_Place.ViewHolder();
				holder.tvInput = (TextView) convertView.findViewById(R.id.tvInput);
				convertView.setTag(holder);
			}
			else {
				holder = (Fragment_Place.ViewHolder) convertView.getTag();
			}
			holder.tvInput.setText(alPlace.get(position));
			return convertView;
		}
	}

	private class getVehicleService extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;
		String jsonStr,message,originalMessage,MESSAGE,errormsg,status;
		/**
		 * doInBackground appends the query parameters to this base URL.
		 */
		private String URL = ConstantDeclaration.url+"?TxnType=TAGPLACE";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		/**
		 * The timestamp is taken when the task object is created, which is just before execute()
		 * in setUpWidgets.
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
					Log.e("URL", URL+"&MOBILENO="+strMobileNo+"&Msg="+"MOBILENO="+strMobileNo+"|MACHINEIP="+ip+"|TDTSM="+currentDateandTime+"|GUID="+ConstantDeclaration.GUID);}

				// The payload has the form
				// "MOBILENO=<no>|MACHINEIP=<ip>|TDTSM=<time>|GUID=<guid>". It is encrypted with
				// the transaction key from preferences, while the mobile number is also sent
				// unencrypted as MOBILENO.
				URL = URL+"&MOBILENO="+strMobileNo+"&Msg="+AES.encrypt("MOBILENO="+strMobileNo+"|MACHINEIP="+ip+"|TDTSM="+currentDateandTime+"|GUID="+ConstantDeclaration.GUID, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
				if(Log.debugMode.equals("true")){
					Log.e("SEND URL",""+URL);}
				jsonStr = sh.makeServiceCall(getActivity(),URL, ServiceHandler.GET);
				if(Log.debugMode.equals("true")){
					Log.e("Response: ", "> " + jsonStr);}
				if (jsonStr != null) {


					// An HTML page is treated as a failed call: the dialog is posted to the UI
					// thread because this method runs off it, and status stays unset.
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
							// A reply of "00" carries the Msg field; any other status carries an
							// encrypted errormsg whose decrypted JSON holds the text under
							// "error".
							status=json1.get("status").toString();
							if(status.equals("00"))
							{
								message=json1.get("Msg").toString();
								originalMessage = AES.decrypt(message, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
								if(Log.debugMode.equals("true")){
									Log.e("originalMessage",originalMessage);}

								// Both lists are cleared together, so a repeated load replaces the
								// old entries instead of appending duplicates.
								alPlace.clear();
								alPlaceId.clear();

								try {
									// The decrypted Msg is expected to be a JSON array of objects
									// with "name" and "id", for example [{"name":"A","id":"7"}],
									// which gives alPlace=["A"] and alPlaceId=["7"].
									JSONArray jOBR= new JSONArray(originalMessage);

									for(int i=0;i<jOBR.length();i++){
										JSONObject response_data = jOBR.getJSONObject(i);
										String placeName = response_data.getString("name");
										String placeId = response_data.getString("id");
										alPlace.add(placeName);
										alPlaceId.add(placeId);

										if(Log.debugMode.equals("true")){Log.e("alName", ""+alPlace.get(i));}
									}} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							else  {
								errormsg=json1.get("errormsg").toString();
								errormsg = AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));

								JSONObject json = new JSONObject(errormsg);
								errormsg=json.get("error").toString();
								if(Log.debugMode.equals("true")){Log.e("MSG",""+errormsg);}

							}} catch (Exception e) {
							e.printStackTrace();
							// If parsing fails before status is read, status becomes "", so
							// onPostExecute falls through to its final else and shows this generic
							// errormsg.
							if (status == null) status = "";
							errormsg = "Something went wrong !";
						}

					}
				} else {
					if(Log.debugMode.equals("true")){
						Log.e("ServiceHandler", "Couldn't get any data from the url");}
				}

			} catch (Exception e1) {
				// Returning null makes onPostExecute show the timeout message; a null jsonStr from
				// the service call ends up the same way through the final return.
				return null;
			}

			return jsonStr;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Dismiss the progress dialog
			try {
				if (dialog != null) dialog.dismiss();
				// result is null when no response arrived or when the outer try failed.
				if(result!=null){
					if(status.equals("00"))
					{

						// The adapter wraps the fragment's own alPlace, the list the background
						// loop filled.
						PlaceList PlaceList = new PlaceList(getActivity(),alPlace);
						lstPlace.setAdapter(PlaceList);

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
}
