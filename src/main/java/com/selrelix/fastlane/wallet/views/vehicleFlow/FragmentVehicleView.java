/*
 * Shows the signed-in user's vehicles in a pull-to-refresh list and opens a detail dialog for any
 * one of them. onCreateView inflates the layout, reads the stored mobile number and starts
 * GetVehicleListService, and each swipe starts a fresh one. The task builds a VEHICLELIST request
 * whose Msg part is passed through AES.encrypt with the stored transaction key, and calls the
 * service off the UI thread. It keeps the status and error text in its own fields. onPostExecute
 * decrypts the returned Msg array, refills ten parallel lists index by index and hands them to
 * VehicleListAdapter, which shows the vehicle number per row and the other fields in a dialog on
 * tap.
 */
package com.selrelix.fastlane.wallet.views.vehicleFlow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentVehicleView extends Fragment{

	View rootView;
	ListView lvVehicleList;
	SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Ten parallel lists in which entry i of each describes the same vehicle. They are filled in
	 * one pass per JSON element in onPostExecute and cleared and reused on every successful load.
	 * The adapter receives these same list objects, so they must stay the same length.
	 */
	ArrayList<String> alVehicleList = new ArrayList<String>();
	ArrayList<String> alMobileNo = new ArrayList<String>();
	ArrayList<String> alVehicleno = new ArrayList<String>();
	ArrayList<String> alFuelType = new ArrayList<String>();
	ArrayList<String> alTankCapacity = new ArrayList<String>();
	ArrayList<String> alModelName = new ArrayList<String>();
	ArrayList<String> alVehicleType = new ArrayList<String>();
	ArrayList<String> alMake = new ArrayList<String>();
	ArrayList<String> alRegDate = new ArrayList<String>();
	ArrayList<String> alIsTagAssign = new ArrayList<String>();
	/**
	 * Read from preferences in setUpWidgets. It goes both into the plain MOBILENO query parameter
	 * and into the encrypted Msg payload.
	 */
	String userMobileNumber;
	/**
	 * Holds the most recently opened detail dialog. The dismiss listeners read this field rather
	 * than a local, so they close whichever dialog was opened last.
	 */
	Dialog chooserDialog;
	/**
	 * The latest list request, kept so onDestroyView can cancel it and close its progress dialog.
	 */
	GetVehicleListService vehicleListTask;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

		// The layout must be inflated before setUpWidgets runs, because that method looks up its
		// views on rootView.
		rootView = inflater.inflate(R.layout.fragment_vehicle_view, container,
				false);
		setUpWidgets();
		// Records in the host activity's static field that the vehicle screen is the current one.
		ActivityHomeScreen.whichFragment = "Vehicle";
		vehicleListTask = new GetVehicleListService();
		vehicleListTask.execute();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// cancel(false) lets a running doInBackground finish, but AsyncTask then skips
		// onPostExecute, so the task would never dismiss its own progress dialog. It is closed
		// here instead.
		super.onDestroyView();
		if (vehicleListTask != null) {
			vehicleListTask.cancel(false);
			if (vehicleListTask.dialog != null && vehicleListTask.dialog.isShowing()) {
				vehicleListTask.dialog.dismiss();
			}
		}
	}
	
	private void setUpWidgets() {

		// The null default is kept when no mobile number has been saved.
		userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName,
				getActivity(), SaveUtils.mobile_no, null);
		
		lvVehicleList = (ListView) rootView.findViewById(R.id.lvVehicleList);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefresh);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Each refresh creates a new task because an AsyncTask instance can run only once.
            	// Since the field is overwritten, onDestroyView cancels only the latest task.
            	vehicleListTask = new GetVehicleListService();
            	vehicleListTask.execute();
            	// The swipe spinner stops at once, and the task's own progress dialog shows the
            	// wait instead.
            	mSwipeRefreshLayout.setRefreshing(false);
            }
        });
	}
	
	/**
	 * Swaps this screen for newFragment in R.id.container with a fade. It tags and back-stacks the
	 * change under "forgot", so Back returns here.
	 */
	public void replaceScreen(Fragment newFragment){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.container, newFragment, "forgot");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("forgot");
		transaction.commit();
	}
	
	/**
	 * 
	 * This Class is used to GetVehicleList
	 *
	 */
	private class GetVehicleListService extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		/**
		 * Each task starts from this base, and doInBackground appends the query parameters to it.
		 */
		private String URL = ConstantDeclaration.url+"?TxnType=VEHICLELIST";
		String currentDateandTime;
		String jsonStr,status,errormsg,MESSAGE,MSG;
		SimpleDateFormat sdf;

		/**
		 * The timestamp is fixed when the task is created, not when it runs, and it travels as
		 * TDTSM inside the encrypted message.
		 */
		public GetVehicleListService() {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			currentDateandTime = sdf.format(new Date());
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				Log.e("VEHICLEVIEW", "GetVehicleListService");
				// A non-cancelable spinner blocks the screen until onPostExecute dismisses it. Any
				// exception while showing it is swallowed, leaving dialog null.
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
					if (Log.debugMode.equals("true")) {
						Log.e("URLLL", URL+ "&MOBILENO="+ userMobileNumber+
								"&Msg=MOBILENO=" + userMobileNumber +"|TDTSM="+currentDateandTime);
					}

					// The query carries the plain mobile number plus Msg, which is
					// "MOBILENO=<number>|TDTSM=<timestamp>" encrypted with the transaction key
					// saved in preferences. If encryption throws, URL stays as the bare base and
					// the call still goes out.
					URL = URL + "&MOBILENO="+ userMobileNumber+
							"&Msg="+ AES.encrypt("MOBILENO=" + userMobileNumber+"|TDTSM="+currentDateandTime,
							SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.transactionKey,null));
					
		
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				if (Log.debugMode.equals("true")) {
					Log.e("Wallet", "URL:" + URL);
				}

				// Runs on the background thread, so this blocking GET does not stall the UI.
				jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
				if (Log.debugMode.equals("true")) {
					Log.e("Response: ", "> " + jsonStr);
				}

				// An HTML page instead of JSON is treated as a server error. The dialog is posted
				// to the UI thread because this code runs in the background, and status is left
				// unset in this branch.
				if (jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(getActivity(),
									MESSAGE);
						}
					});
				} else {
					if (jsonStr != null) {
						try {
							JSONObject response = new JSONObject(jsonStr);
							// "00" means success. For any other code, the errormsg field is itself
							// an encrypted JSON object whose "error" member holds the text shown
							// later.
							status = response.get("status").toString();
							if (!status.equals("00")) {
								errormsg = response.get("errormsg").toString();
								errormsg = new JSONObject(AES.decrypt(errormsg, SaveUtils.getStringValue(SaveUtils.preferenceName,
										getActivity(), SaveUtils.transactionKey, null))).get("error").toString();
							}

						} catch (Exception e) {
							e.printStackTrace();
							// If parsing fails before status is read, status is set to empty.
							// onPostExecute then falls through to the generic "Something went
							// wrong" message.
							if (status == null) {
								status = "";
							}
						}
					}
				}
				// The raw body is returned. onPostExecute uses it only to test for null and
				// otherwise reads the status and jsonStr fields set above.
				return jsonStr;
			} catch (Exception e) {
			}
			return null;

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				dialog.dismiss();

				// A null result comes from the outer catch in doInBackground and is reported as a
				// timeout.
				if (response == null) {
					MESSAGE = "Request timed out \n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				} else {

					try {
						if (status.equals("00")) {

							// All ten lists are cleared together before refilling so their indexes
							// stay aligned. Any adapter already attached holds these same lists,
							// so it reads the new contents too.
							alVehicleList.clear();
							alMobileNo.clear();
							alVehicleno.clear();
							alFuelType.clear();
							alModelName.clear();
							alTankCapacity.clear();
							alMake.clear();
							alVehicleType.clear();
							alRegDate.clear();
							alIsTagAssign.clear();
							// Parses jsonStr, the same text as response, and decrypts its Msg with
							// the transaction key into a JSON array of vehicle objects.
							JSONObject objRes = new JSONObject(jsonStr);
							MSG = objRes.get("Msg").toString();
							
							MSG = AES.decrypt(MSG,SaveUtils.getStringValue(SaveUtils.preferenceName,
									getActivity(), SaveUtils.transactionKey,null));


							
							if (Log.debugMode.equals("true")) {
								Log.e("MSG", ""+MSG);
							}
							
							JSONArray responseArray = new JSONArray(MSG);
							// Each element adds exactly one entry to every list in the same order,
							// so for a two-element array, index 1 of every list describes the
							// second vehicle. A missing key throws and skips the adapter step
							// below.
							for (int i = 0; i < responseArray.length(); i++) {
								JSONObject methodObj = responseArray.getJSONObject(i);
								alVehicleList.add(methodObj.get("Make_Name").toString());
								alMobileNo.add(methodObj.get("vcrMobileNo").toString());
								alVehicleno.add(methodObj.get("vcrVehicleno").toString());
								alFuelType.add(methodObj.get("vcrFuelType").toString());
								alModelName.add(methodObj.get("ModelName").toString());
								alTankCapacity.add(methodObj.get("vcrTankCapacity").toString());
								alMake.add(methodObj.get("make").toString());
								alVehicleType.add(methodObj.get("VehicleType").toString());
								alRegDate.add(methodObj.get("RegDate").toString());
								alIsTagAssign.add(methodObj.get("IsTagIssued").toString());
									
									if (Log.debugMode.equals("true")) {
										Log.e("TransID", ""+methodObj.get("Make_Name"));
									}
							}
								// A new adapter is built on every successful load and replaces the
								// previous one.
								VehicleListAdapter mAdapter = new VehicleListAdapter(
										getActivity(), alVehicleList, 
										alMobileNo, alVehicleno, 
										alFuelType, alTankCapacity, 
										alModelName, alMake, 
										alVehicleType, alRegDate,
										alIsTagAssign);

								lvVehicleList.setAdapter(mAdapter);
						} else {
							// Codes 01 and 02 show the errormsg decoded in doInBackground, and any
							// other code shows a fixed text.
							if (status.equals("01")) {
								MESSAGE = "Failed to set password !";
								ConstantDeclaration.showMessageDialog(getActivity(),
										errormsg);
							} else if (status.equals("02")) {
								MESSAGE = "Failed to set password !";
								ConstantDeclaration.showMessageDialog(getActivity(),
										errormsg);
							} else {
								MESSAGE = "Something went wrong !";
								ConstantDeclaration.showMessageDialog(getActivity(),
										MESSAGE);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * Binds the parallel lists it is given by reference. getCount uses vehicleList, which holds
	 * the make names, while each row displays the vehicle number at the same index.
	 */
	public class VehicleListAdapter extends BaseAdapter {

		Context mContext;
		ArrayList<String> vehicleList = new ArrayList<String>();
		ArrayList<String> alMobileNo = new ArrayList<String>();
		ArrayList<String> alVehicleno = new ArrayList<String>();
		ArrayList<String> alFuelType = new ArrayList<String>();
		ArrayList<String> alTankCapacity = new ArrayList<String>();
		ArrayList<String> alModelName = new ArrayList<String>();
		ArrayList<String> alVehicleType = new ArrayList<String>();
		ArrayList<String> alMake = new ArrayList<String>();
		ArrayList<String> alRegDate = new ArrayList<String>();
		ArrayList<String> alIsTagAssign = new ArrayList<String>();

		public VehicleListAdapter(Context mContext,
				ArrayList<String> vehicleList,
				ArrayList<String> alMobileNo,
				ArrayList<String> alVehicleno,
				ArrayList<String> alFuelType,
				ArrayList<String> alTankCapacity,
				ArrayList<String> alModelName,
				ArrayList<String> alMake,
				ArrayList<String> alVehicleType,
				ArrayList<String> alRegDate,
				ArrayList<String> alIsTagAssign) {
			this.mContext = mContext;
			this.vehicleList = vehicleList;
			this.alMobileNo = alMobileNo;
			this.alVehicleno = alVehicleno;
			this.alFuelType = alFuelType;
			this.alTankCapacity = alTankCapacity;
			this.alModelName =  alModelName;
			this.alMake = alMake;
			this.alVehicleType = alVehicleType;
			this.alRegDate = alRegDate;
			this.alIsTagAssign = alIsTagAssign;
		}

		@Override
		public int getCount() {
			return vehicleList.size();
		}

		@Override
		public Object getItem(int position) {
			return vehicleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, since entries carry no stable key of their own.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

			ViewHolder viewHolder = null;
			// Row views are recycled. A new row is inflated and its child views cached in a
			// ViewHolder tag only when convertView is null, and otherwise the cached holder is
			// reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_vehicle_item,
						null);
				viewHolder = new ViewHolder();
				
				viewHolder.tvVehicleName = (TextView) convertView
						.findViewById(R.id.tvVehicleName);
				viewHolder.btnViewDetailk = (TextView) convertView
						.findViewById(R.id.btnViewDetailk);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvVehicleName.setText(alVehicleno.get(position));
			// The listener is reset on every bind, so a recycled row opens the details for its
			// current position rather than the one it was first built for.
			viewHolder.btnViewDetailk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Builds a fresh untitled, non-cancelable dialog on each tap, so it closes
					// only through btnYes or ivCancel.
					chooserDialog = new Dialog(getActivity());
		        	chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        	chooserDialog.setContentView(R.layout.dialogvehicledetail);
		        	chooserDialog.setCancelable(false);
		        	if (Log.debugMode.equals("true")) {
						Log.e("alVehicleType", ""+alVehicleType.get(position));
					}
		        	if (Log.debugMode.equals("true")) {
						Log.e("alVehicleno", ""+alVehicleno.get(position));
					}
		        	if (Log.debugMode.equals("true")) {
						Log.e("alFuelType", ""+alFuelType.get(position));
					}
		        	if (Log.debugMode.equals("true")) {
						Log.e("alTankCapacity", ""+alTankCapacity.get(position));
					}
		        	if (Log.debugMode.equals("true")) {
						Log.e("alRegDate", ""+alRegDate.get(position));
					}
		        	if (Log.debugMode.equals("true")) {
						Log.e("alIsTagAssign", ""+alIsTagAssign.get(position));
					}
		        	TextView tvTitle = (TextView) chooserDialog.findViewById(R.id.tvTitle);
		        	tvTitle.setVisibility(View.INVISIBLE);
		    		// The values fill the slots in a fixed order: vehicle type, vehicle number,
		    		// fuel type, tank capacity and registration date. Tag status goes to tvValue6
		    		// below.
		    		TextView tvValue1 = (TextView) chooserDialog.findViewById(R.id.tvValue1);
		    		tvValue1.setText(alVehicleType.get(position));
		    		TextView tvValue2 = (TextView) chooserDialog.findViewById(R.id.tvValue2);
		    		tvValue2.setText(alVehicleno.get(position));
		    		TextView tvValue3 = (TextView) chooserDialog.findViewById(R.id.tvValue3);
		    		tvValue3.setText(alFuelType.get(position));
		    		TextView tvValue4 = (TextView) chooserDialog.findViewById(R.id.tvValue4);
		    		tvValue4.setText(alTankCapacity.get(position));
		    		TextView tvValue5 = (TextView) chooserDialog.findViewById(R.id.tvValue5);
		    		tvValue5.setText(alRegDate.get(position));
		    		// tvValue6 is guarded separately, so if that view or its value is missing, the
		    		// dialog still opens without it.
		    		try{
		    			TextView tvValue6 = (TextView) chooserDialog.findViewById(R.id.tvValue6);
		        		tvValue6.setText(alIsTagAssign.get(position));
		    		}catch(Exception e){
		    			
		    		}
		    		TextView btnYes = (TextView) chooserDialog.findViewById(R.id.btnYes);
		    		btnYes.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							chooserDialog.dismiss();
						}
					});
		    		ImageView ivCancel = (ImageView) chooserDialog.findViewById(R.id.ivCancel);
		    		ivCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							chooserDialog.dismiss();
						}
					});
	    			chooserDialog.show();
				}
			});
			return convertView;
		}


		/**
		 * Caches the two child views of a row, so findViewById runs only when the row is first
		 * inflated.
		 */
		private class ViewHolder {
			TextView tvVehicleName,btnViewDetailk;

		}

	}

}
