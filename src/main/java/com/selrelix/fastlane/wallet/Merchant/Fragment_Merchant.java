/*
 * Runs the merchant home screen: it shows the saved user name, balance and stock count, offers
 * tiles for add money, top up, cash and stock, and has a navigation drawer built as an
 * ExpandableListView. Every navigation goes through replaceScreen, which swaps the fragment in
 * R.id.container and pushes it onto the back stack. Three AsyncTasks call the server at
 * ConstantDeclaration.url with a TxnType parameter and an AES-encrypted Msg built with the stored
 * transaction key: a notification count on creation, a balance refresh on tap, and logout from the
 * drawer. onCreateView must load preferences before building widgets, and build widgets before the
 * drawer, because each step reads fields the earlier one fills.
 */
package com.selrelix.fastlane.wallet.Merchant;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.Device_Bundle.LoyaltyMainActivity;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.adapters.NavigationDrawerAdapter;
import com.selrelix.fastlane.wallet.feedback.Fragment_near_pump_list;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.map.GPSTracker;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.Fragment_AboutUsScreen;
import com.selrelix.fastlane.wallet.views.Fragment_help;
import com.selrelix.fastlane.wallet.views.addMoney.FragmentAddMoneyFirstScreen;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Notification_List;
import com.selrelix.fastlane.wallet.views.dispute.Fragment_Dispute_Transaction;
import com.selrelix.fastlane.wallet.views.dispute.Fragment_Raise_Query;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;
import com.selrelix.fastlane.wallet.views.profile.Fragment_AccountDetailsScreen;
import com.selrelix.fastlane.wallet.views.profile.Fragment_ChangePwd;
import com.selrelix.fastlane.wallet.views.registerFlow.Fragment_CreatemPinScreen;
import com.selrelix.fastlane.wallet.views.transactionHistory.Fragment_Trans_history;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Fragment_Merchant extends Fragment implements View.OnClickListener
{
	DrawerLayout drawer_layout;
	/**
	 * Flipped only by the home button branch of onClick, so it records the last toggle of that
	 * button rather than whether the drawer is actually open.
	 */
	boolean isOpen = false;
	View rootView;
	ExpandableListView dList;
	/**
	 * Maps each drawer header's text to its child labels, so header titles act as keys and must
	 * stay distinct.
	 */
	HashMap<String, List<String>> listDrawerChild;
	List<String> listDrawerHeader;	
	/**
	 * One flag per drawer group, handed to NavigationDrawerAdapter; group clicks on 1, 3 and 8 set
	 * their flag to true and refresh the adapter.
	 */
	ArrayList<Boolean> headerArrow =new ArrayList<Boolean>();
	private NavigationDrawerAdapter adapter;
	
	ImageView ivAddMoney, ivEnrolment,ivManageTag,ivTopUP,ivCash,ivNotify;
	TextView tvAddMoney, tvENrolment,tvManageTag,tvTopUp,tvCash,txtUserName,txtBalanceRs,tvMyStock,txtNotCount;
	ImageView homeButton,ivRefresh;
	
	/**
	 * ip is sent as MACHINEIP in the logout and notification messages; strNotificationCount is
	 * filled by NotificationCountService before its onPostExecute reads it.
	 */
	String ip, userFirstName, userMobileNumber, userBalance,strNotificationCount;
	GPSTracker gps;

	LocationManager lm;
	/**
	 * Indexed in parallel with listDrawerHeader, so the n-th icon belongs to the n-th header added
	 * in setUpDrawer.
	 */
	int[] headerIcon ={R.drawable.about, R.drawable.managetag,R.drawable.transaction_history,R.drawable.profilexhdpi,R.drawable.managequery,R.drawable.feedback,R.drawable.rfid_chip,R.drawable.rfid_chip,R.drawable.help_faq,R.drawable.logout};
	
	Button btnMyStock;
	LinearLayout llAddMoney, llEnrolment,llManageTag,llTopUp,llFastlaneCash;
	
	/**
	 * Filled by getCurrentAddress with a "You're in ..." line built from the reverse-geocoded
	 * address.
	 */
	TextView location;
	Geocoder geocoder;
	Location location1;
	String current_locality,currentLocation;
	double latitude,longitude;
@SuppressWarnings("deprecation")
@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment__merchant, container, false);
		// Status bar colouring needs API 21 or later, so older devices keep the default bar.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			  Window window = getActivity().getWindow(); 
	          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 
	          window.setStatusBarColor(getResources().getColor(android.R.color.white));
		} 
		
		ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile check tests for null before calling isConnectedOrConnecting, because
		// getNetworkInfo can return null for a type the device lacks.
		boolean isMobileConn = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		boolean isWifiConn = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		
		// The Wi-Fi address source is chosen when Wi-Fi is up; otherwise the mobile-data address
		// is used, even if no network is connected.
		if(isWifiConn)
			ip = ConstantDeclaration.GetDeviceipWiFiData(getActivity());
		else
			ip = ConstantDeclaration.GetDeviceipMobileData();
		
		
		if (Log.debugMode.equals("true")) 
			Log.e("IP",""+ip);
		
		// Used by drawer group 5 to check whether the GPS or network location provider is enabled.
		lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		
		// Must come before setUpWidgets, which puts userFirstName and userBalance into the header
		// text views.
		getDataFromDataBase();
		
		setUpWidgets();
		// Must come after setUpWidgets, because it sets the adapter on dList, which setUpWidgets
		// looks up.
		setUpDrawer();
		// The thread pool executor lets the count request run alongside CheckBalance or
		// LogoutService instead of queuing behind them on the default serial executor.
		new NotificationCountService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		dList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id)
			{
				// Group positions follow the order headers are added in setUpDrawer. Reordering or
				// inserting a header means renumbering these cases and headerIcon. Groups 1, 3 and 8
				// have children, so they leave the drawer open for the child click.
				switch (groupPosition)
				{
				case 0:
						replaceScreen(new Fragment_Enrollment()); 
						drawer_layout.closeDrawers();
					
					break;
				case 1:
					
					headerArrow.set(1,true);adapter.notifyDataSetChanged();
					
                    break;
				case 2:
					replaceScreen(new Fragment_Trans_history()); 
					drawer_layout.closeDrawers();
				
					break;
				case 3:
					headerArrow.set(3,true);adapter.notifyDataSetChanged();
					break;
				case 4:
					replaceScreen(new Fragment_Dispute_Transaction()); 
					drawer_layout.closeDrawers();
					
					break;
				case 5: 
					drawer_layout.closeDrawers();
					// Each provider check is wrapped on its own, so an exception from one leaves
					// that flag false and the other check still runs.
					boolean gps_enabled = false;
				       boolean network_enabled = false;
				 try {
				  gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				 } catch(Exception ex) {ex.printStackTrace();}
				 try {
				  network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				 } catch(Exception ex) {ex.printStackTrace();}
				   // Only when both providers are off does the dialog appear; with either one on,
				   // the nearby pump list opens directly.
				   if(!gps_enabled && !network_enabled)
				   {
					   AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				        builder.setMessage("GPS Not Enabled");
				            builder.setPositiveButton("Turn On", new DialogInterface.OnClickListener() 
				            {
				                @Override
				                public void onClick(DialogInterface dialog, int which) 
				                {
				                	// Opens the system location settings; the user has to return
				                	// and tap Feedback again afterwards.
				                	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				                	getActivity().startActivity(intent);
				                }
				            });

				            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
				            {
				                @Override
				                public void onClick(DialogInterface dialog, int which) 
				                {
				                }
				            });
				            builder.show();

				            }else 
				            {
				            	replaceScreen(new Fragment_near_pump_list());
				            	
				            }
					
					break;
				case 6:
					drawer_layout.closeDrawers();	
					// The stored BT_ADDRESS is blanked before LoyaltyMainActivity starts in
					// ConnectBluetooth mode. It uses request code 1, the same as Top Up, so its
					// result also reaches onActivityResult.
					SaveUtils.saveBluetoothAddress("PREF", getActivity(), "BT_ADDRESS","");
					Intent intent2=new Intent(getActivity(),LoyaltyMainActivity.class);
					intent2.putExtra("callFrom", "ConnectBluetooth");
					startActivityForResult(intent2,1);
					break;
				case 7:
					drawer_layout.closeDrawers();
					replaceScreen(new Fragment_Setting());
					break;
				case 8:
					headerArrow.set(8,true);adapter.notifyDataSetChanged();
					break;
				case 9:
					drawer_layout.closeDrawers();
					new LogoutService().execute();
					break;
				}
				// Returning false lets ExpandableListView do its default expand and collapse,
				// which groups 1, 3 and 8 need to show their children.
				return false;
			}
		});
		
		// Child clicks arrive only for groups that have children, which are groups 1, 3 and 8.
		dList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id)
			{

        		// Child positions follow the order of the manageTag, profile and helpFaq lists built
        		// in setUpDrawer.
        		switch(groupPosition)
        		{
				case 1:
					switch (childPosition) 
                    {
                    case 0:
                            replaceScreen(new Fragment_Place());
                            drawer_layout.closeDrawers();
                            break;
                    case 1:
                            replaceScreen(new Frag_Accept_Tag_Screen1());
                            drawer_layout.closeDrawers();
                            break;
                    case 2:
                            replaceScreen(new Fragment_MyStock_FirstPage());
                            drawer_layout.closeDrawers();
                            break;
                    }
					break;
				case 3:
					switch (childPosition) 
					{
					case 0:
						drawer_layout.closeDrawers();
						replaceScreen(new Fragment_ChangePwd());
						break;
					case 1:
						drawer_layout.closeDrawers();
	                     
						Bundle args = new Bundle(); //To pass data to the M-PIN screen.
						
						// The M-PIN screen reads WHICH_SCREEN to run its forgot-M-PIN path;
						// ForgotMpin adds it under its own tag instead of "first".
						args.putString("WHICH_SCREEN", "FORGOTMPIN");
						ForgotMpin(new Fragment_CreatemPinScreen(), args);	
						break;
					case 2:
						drawer_layout.closeDrawers();
						replaceScreen(new Fragment_AccountDetailsScreen());
						break;
					}
					break;
				case 8:
					switch (childPosition) 
					{
					case 0:
						drawer_layout.closeDrawers();
						replaceScreen(new Fragment_Raise_Query());
						break;
					case 1:
						drawer_layout.closeDrawers();
						replaceScreen(new Fragment_AboutUsScreen());
						break;
					case 2:
						drawer_layout.closeDrawers();
						// Fragment_help receives a view type and the page URL it should show
						// through its arguments.
						Bundle bundle = new Bundle();
						bundle.putString("viewType", "Help");
						bundle.putString("URL", "https://help.wallet-app.example/link/Faq.html");
						replaceScreen(new Fragment_help(), bundle);
						break;
					}
					break;
				}
				// Returning false leaves the click unconsumed, so the list's default child
				// handling still runs.
				return false;
			}
		});
		return rootView;
	}
	
	@Override
	public void onResume() {
		// When the user comes back through the back stack, the drawer is closed 200 ms after
		// resume. The Handler is created on the main thread, so the close runs on the UI thread.
		super.onResume();

		try {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					drawer_layout.closeDrawers();
				}
			}, 200);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Looks up every view and sets this fragment as the click listener. Each tile's layout, icon
	 * and label are all wired, so a tap anywhere on a tile reaches the same case in onClick.
	 */
	private void setUpWidgets()
	{
		userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.mobile_no,null);
		dList = (ExpandableListView) rootView.findViewById(R.id.left_drawer);
		homeButton = (ImageView) rootView.findViewById(R.id.homeButton);
		location = (TextView) rootView.findViewById(R.id.location);
		homeButton.setOnClickListener(this);
		drawer_layout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
		txtUserName = (TextView) rootView.findViewById(R.id.txtUserName);
		txtUserName.setText("Hello "+userFirstName);	
		txtBalanceRs = (TextView) rootView.findViewById(R.id.tvBalance);
		// The balance comes from preferences, not from the server, so it can be stale until the
		// refresh icon runs CheckBalance.
		txtBalanceRs.setText(getResources().getString(R.string.rup_sym)+" "+ConstantDeclaration.addCommasToNumericString(userBalance));
		ivRefresh = (ImageView) rootView.findViewById(R.id.ivRefresh);
		ivRefresh.setOnClickListener(this);
		
		//////////////////// Home ////////////////////
		llAddMoney = (LinearLayout) rootView.findViewById(R.id.llAddMoney);
		llAddMoney.setOnClickListener(this);
		ivAddMoney = (ImageView) rootView.findViewById(R.id.ivAddMoney);
		ivAddMoney.setOnClickListener(this);
		tvAddMoney = (TextView) rootView.findViewById(R.id.tvAddMoney);
		tvAddMoney.setOnClickListener(this);
		
		llEnrolment = (LinearLayout) rootView.findViewById(R.id.llEnrolment);
		llEnrolment.setOnClickListener(this);
		ivEnrolment = (ImageView) rootView.findViewById(R.id.ivEnrolment);
		ivEnrolment.setOnClickListener(this);
		tvENrolment = (TextView) rootView.findViewById(R.id.tvENrolment);
		tvENrolment.setOnClickListener(this);
		
		llManageTag = (LinearLayout) rootView.findViewById(R.id.llManageTag);
		llManageTag.setOnClickListener(this);
		ivManageTag = (ImageView) rootView.findViewById(R.id.ivManageTag);
		ivManageTag.setOnClickListener(this);
		tvManageTag = (TextView) rootView.findViewById(R.id.tvManageTag);
		tvManageTag.setOnClickListener(this);
		
		llTopUp = (LinearLayout) rootView.findViewById(R.id.llTopUp);
		llTopUp.setOnClickListener(this);
		ivTopUP = (ImageView) rootView.findViewById(R.id.ivTopUP);
		ivTopUP.setOnClickListener(this);
		tvTopUp = (TextView) rootView.findViewById(R.id.tvTopUp);
		tvTopUp.setOnClickListener(this);
		
		tvMyStock = (TextView) rootView.findViewById(R.id.tvMyStock);
		tvMyStock.setOnClickListener(this);
		// The stock count is taken from a static field on FragmentLoginScreen, so this label
		// reflects whatever value that field held when the view was built.
		tvMyStock.setText(FragmentLoginScreen.strMerchentStockCount);
		
		llFastlaneCash = (LinearLayout) rootView.findViewById(R.id.llFastlaneCash);
		llFastlaneCash.setOnClickListener(this);
		ivCash = (ImageView) rootView.findViewById(R.id.ivCash);
		ivCash.setOnClickListener(this);
		tvCash = (TextView) rootView.findViewById(R.id.tvCash);
		tvCash.setOnClickListener(this);
		btnMyStock = (Button) rootView.findViewById(R.id.btnMyStock);
		btnMyStock.setOnClickListener(this);
		
		
		// Hidden or filled in later by NotificationCountService.onPostExecute once the count
		// request returns.
		txtNotCount = (TextView) rootView.findViewById(R.id.txtNotCount);
		ivNotify = (ImageView) rootView.findViewById(R.id.ivNotify);
		ivNotify.setOnClickListener(this);
	}
	
	/**
	 * Reads the cached profile values through SaveUtils. It also writes the saved role into the
	 * static FragmentLoginScreen.role, which other screens can read.
	 */
	private void getDataFromDataBase() 
	{
		userFirstName 	= SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.first_name, null);
		userMobileNumber = SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.mobile_no, null);
		userBalance = SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.balance, null);
		FragmentLoginScreen.role = SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(), SaveUtils.user_role, null);
	}
	
	@Override
	public void onClick(View v)
	{
		// The three views of a tile repeat the same action; for example tvTopUp, ivTopUP and
		// llTopUp all start a tag read with request code 1.
		switch (v.getId()) 
		{
		case R.id.homeButton:
			// A tap toggles based on isOpen, so if the drawer was closed another way, the first
			// tap may call closeDrawers on a drawer that is already closed.
			if (isOpen) 
			{
				drawer_layout.closeDrawers();
				isOpen = false;
			} else 
			{
				drawer_layout.openDrawer(Gravity.LEFT);
				isOpen = true;
			}
			break;
		case R.id.tvAddMoney:
			replaceScreen(new FragmentAddMoneyFirstScreen());
			break;
		case R.id.tvENrolment:
			ConstantDeclaration.showMessageDialog(getActivity(),"Coming Sonn !");
			break;
		case R.id.tvManageTag:
			ConstantDeclaration.showMessageDialog(getActivity(),"Coming Sonn !");
			break;
		// Top Up reads a tag through LoyaltyMainActivity in "Read" mode. The tag comes back in
		// onActivityResult under request code 1.
		case R.id.tvTopUp:
			
			Intent intent=new Intent(getActivity(),LoyaltyMainActivity.class);
			intent.putExtra("callFrom", "Read");
			startActivityForResult(intent, 1);
			break;
			
		// Cash skips the tag read. FragmentRead gets TYPE "CASH" and vehicleTag "BYPASS" directly,
		// with no LoyaltyMainActivity round trip.
		case R.id.tvCash:
			Bundle args = new Bundle();
			args.putString("TYPE", "CASH");
			args.putString("vehicleTag", "BYPASS");
			replaceScreen(new FragmentRead(), args);
			break;
			
		case R.id.ivAddMoney:
			replaceScreen(new FragmentAddMoneyFirstScreen());
			break;
			
		case R.id.ivEnrolment:
			ConstantDeclaration.showMessageDialog(getActivity(),"Coming Sonn !");
			break;
			
		case R.id.ivManageTag:
			ConstantDeclaration.showMessageDialog(getActivity(),"Coming Sonn !");
			break;
			
		case R.id.ivTopUP:
			Intent intent1=new Intent(getActivity(),LoyaltyMainActivity.class);
			intent1.putExtra("callFrom", "Read");
			startActivityForResult(intent1, 1);
			break;
			
		case R.id.ivCash:
			Bundle args1 = new Bundle();
			args1.putString("TYPE", "CASH");
			args1.putString("vehicleTag", "BYPASS");
			replaceScreen(new FragmentRead(), args1);
			break;	
		case R.id.llAddMoney:
			replaceScreen(new FragmentAddMoneyFirstScreen());
			break;
		case R.id.llEnrolment:
			ConstantDeclaration.showMessageDialog(getActivity(),"Coming Sonn !");
			break;
		case R.id.llManageTag:
			ConstantDeclaration.showMessageDialog(getActivity(),"Coming Sonn !");
			break;
		case R.id.llTopUp:
			Intent intent11=new Intent(getActivity(),LoyaltyMainActivity.class);
			intent11.putExtra("callFrom", "Read");
			startActivityForResult(intent11, 1);
			break;
		case R.id.llFastlaneCash:
			Bundle args11 = new Bundle();
			args11.putString("TYPE", "CASH");
			args11.putString("vehicleTag", "BYPASS");
			replaceScreen(new FragmentRead(), args11);
			break;	
		case R.id.ivRefresh:
			// A new task instance is needed on each tap, because an AsyncTask can run only once.
			new CheckBalance().execute();
			break;
		case R.id.ivNotify:
			replaceScreen(new Fragment_Notification_List());
			break;	
		case R.id.btnMyStock:
			replaceScreen(new Fragment_MyStock_FirstPage());
			break;	
		}

	}
	
	
	/**
	 * Builds the drawer model. Headers are added in the order the group switch in onCreateView
	 * expects, and children are looked up by header text. Groups without children all share the
	 * single empty Blank list.
	 */
	private void setUpDrawer() 
	{
		listDrawerHeader = new ArrayList<String>();
		listDrawerChild = new HashMap<String, List<String>>();
		listDrawerHeader.add("ENROLLMENT");
		listDrawerHeader.add("MANAGE TAG");
		listDrawerHeader.add("TRANSACTION REPORTS");
		listDrawerHeader.add("PROFILE");
		listDrawerHeader.add("MANAGE QUERY");	
		listDrawerHeader.add("FEEDBACK");
		listDrawerHeader.add("SET TAG WRITER");
		listDrawerHeader.add("FCC SETTINGS");
		listDrawerHeader.add("HELP & FAQ");
		listDrawerHeader.add("LOGOUT");	
		// The flags are added in header order, and the adapter reads them by group position.
		headerArrow.add(false);/////// Enrollment
		headerArrow.add(false);/////// Manage Tag
		headerArrow.add(false);/////// Trans Report
		headerArrow.add(false);/////// Profile
		headerArrow.add(false);/////// Manage Query
		headerArrow.add(false);/////// Feedback
		headerArrow.add(false);/////// Set Tag Writer
		headerArrow.add(false); //---FCC Settings
		headerArrow.add(false);/////// Help Faq
		
		List<String> managePayment = new ArrayList<String>();
		managePayment.add("Add Money");
		managePayment.add("Top Up");

		List<String> manageTag = new ArrayList<String>();
		manageTag.add("Request Tag");
		manageTag.add("Accept Tags");
		manageTag.add("My Stock");
		
		List<String> profile = new ArrayList<String>();
		profile.add("Change Password");
		profile.add("Re-set M-PIN");
		profile.add("Edit Profile");
		
		List<String> helpFaq = new ArrayList<String>();
		helpFaq.add("Raise Query");
		helpFaq.add("About us");
		// Only this child label comes from string resources; every other label is a fixed English
		// string.
		helpFaq.add(getResources().getString(R.string.help));
		
		List<String> Blank = new ArrayList<String>();
		
		listDrawerChild.put(listDrawerHeader.get(0), Blank); 
		listDrawerChild.put(listDrawerHeader.get(1), manageTag);
		listDrawerChild.put(listDrawerHeader.get(2), Blank);
		listDrawerChild.put(listDrawerHeader.get(3), profile);
		listDrawerChild.put(listDrawerHeader.get(4), Blank);
		listDrawerChild.put(listDrawerHeader.get(5), Blank);
		listDrawerChild.put(listDrawerHeader.get(6), Blank);
		listDrawerChild.put(listDrawerHeader.get(7), Blank);
		listDrawerChild.put(listDrawerHeader.get(8), helpFaq);
		listDrawerChild.put(listDrawerHeader.get(9), Blank);
		
		// The adapter keeps references to these lists, so later headerArrow.set calls followed by
		// notifyDataSetChanged are enough to redraw the arrows.
		adapter = new NavigationDrawerAdapter(getActivity(),listDrawerHeader, listDrawerChild, headerIcon, headerArrow);
		dList.setAdapter(adapter);
	}
	
	/**
	 * Logs the user out. It shows a blocking progress dialog and sends a LOGOUT GET request. On
	 * status "00" it opens LoginActivity, finishes the host activity and clears the saved user
	 * data; other statuses show a dialog.
	 */
	private class LogoutService extends AsyncTask<String, Void, String> 
	{
		String MESSAGE;
		private ProgressDialog dialog;
		/**
		 * The task appends to this field in doInBackground, so the URL is built once per task
		 * instance.
		 */
		private String URL = ConstantDeclaration.url + "?TxnType=LOGOUT";
		String jsonStr, status,strRefNo,MSG, errormsg;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		/**
		 * The timestamp is taken when the task object is constructed, just before execute, and is
		 * sent as TDTSM with millisecond precision.
		 */
		String currentDateandTime = sdf.format(new Date());
		
		
		/**
		 * The dialog cannot be cancelled, so the user cannot leave the screen mid-logout; any
		 * failure showing it is silently ignored.
		 */
		protected void onPreExecute() 
		{
			super.onPreExecute();		
			try {
				dialog = ProgressDialog.show(getActivity(), "",getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} 
			catch (Exception e)
			{
			}
		}

		protected String doInBackground(String... params) 
		{
			try 
			{		
				ServiceHandler sh = new ServiceHandler();
				try 
				{
				// The plain message is "|"-separated KEY=value pairs (MOBILENO, TDTSM, MACHINEIP),
				// encrypted with the saved transactionKey. If encryption throws, URL stays the
				// bare LOGOUT URL and the call is still made.
				URL = URL + "&MOBILENO=" +userMobileNumber+
					"&Msg=" +AES.encrypt(("MOBILENO=" +userMobileNumber+"|TDTSM="+currentDateandTime+"|MACHINEIP="+ip),SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
				if (Log.debugMode.equals("true"))
					Log.e("URL",URL+"&MOBILENO=" +userMobileNumber+"&Msg="+("MOBILENO=" +userMobileNumber+"|TDTSM="+currentDateandTime+"|MACHINEIP="+ip));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				if (Log.debugMode.equals("true"))
					Log.e("Wallet", "URL:" + URL);
				jsonStr = sh.makeServiceCall(getActivity(), URL,ServiceHandler.GET);
				if (Log.debugMode.equals("true"))
					Log.e("Response: ", "> " + jsonStr);

				// An HTML page in place of JSON is treated as a server error, and the dialog is
				// posted to the UI thread because doInBackground runs on a worker thread.
				if (jsonStr.contains("<!DOCTYPE html>")) 
				{
					getActivity().runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					});
				}
				else if (jsonStr != null) 
				{
					try 
					{
						// Only status is read on success. On any other status the errormsg field
						// is decrypted with the same key, and onPostExecute then shows it.
						JSONObject jsonObj = new JSONObject(jsonStr);
						//////////// Get JSON DETAILS ///////////////
						status = jsonObj.get("status").toString();
						if (!status.equals("00")) 
						{
							errormsg = jsonObj.get("errormsg").toString();
							errormsg = AES.decrypt(errormsg,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// Returns the raw response; onPostExecute branches on the parsed status field
				// rather than on this string's content.
				return jsonStr;
			} catch (Exception e)
			{
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			try 
			{
				dialog.dismiss();
				// A null result comes from an exception anywhere in doInBackground, or from the
				// service call returning null.
				if (result == null) 
				{
					MESSAGE = "Request timed out \n please try again !";
					ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
				} 
				else
				{
					try
					{
						// LoginActivity is started, then the host activity is finished, and then
						// the saved user data is cleared while getActivity still refers to the
						// finishing activity.
						if (status.equals("00"))					
						{
							Intent intent=new Intent(getActivity(),LoginActivity.class);
							startActivity(intent);
							
						
									
							getActivity().finish();
							ConstantDeclaration.ClearUserSavedData(getActivity());
							
						} else if (status.equals("01"))				
						{
							MESSAGE = "Failed to set password !";
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else if (status.equals("02")) {
							MESSAGE = "Failed to set password !";
							ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
						} else {
							MESSAGE = "Something went wrong !";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						}
					} catch (Exception e) 
					{	
						e.printStackTrace();
					}
				}
			} catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Replaces the content of R.id.container with a fade and records the change under the back
	 * stack name "first", so Back returns to this screen. Every screen opened this way uses the
	 * tag "first".
	 */
	public void replaceScreen(Fragment newFragment) 
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
	
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.container, newFragment,"first");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("first");


		// Commit the transaction
		transaction.commit();	
	}
	
	public void replaceScreen(Fragment newFragment,Bundle bundles) 
	{
		// Arguments are attached before the transaction is built, so the new fragment can read
		// them as soon as it is created.
		newFragment.setArguments(bundles);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.container, newFragment,"first");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("first");
		
		// Commit the transaction
		transaction.commit();
	}
	
	/**
	 * The same as replaceScreen with a bundle, except the fragment is tagged "forgotMpin" so it
	 * can be found by that tag; the back stack name stays "first".
	 */
	public void ForgotMpin(Fragment newFragment,Bundle bundles) 
	{
		newFragment.setArguments(bundles);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.container, newFragment,"forgotMpin");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("first");
		// Commit the transaction
		transaction.commit();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used both by the Top Up tiles and by drawer item 6, so results from
		// either launch of LoyaltyMainActivity are handled here.
		if (requestCode == 1) 
		{
			if (resultCode == getActivity().RESULT_OK)
			{
				try
				{
					Bundle args1 = new Bundle();
					args1.putString("TYPE", "Normal");
					// All whitespace is stripped from the read tag, for example "AB 12 CD" becomes
					// "AB12CD". A missing vehicleTag extra throws inside the try and nothing
					// opens.
					args1.putString("vehicleTag", data.getStringExtra("vehicleTag").replaceAll("\\s", ""));
					replaceScreen(new FragmentRead(),args1);
				}catch(Exception e){
						
				}
			}
		}
	}
	
	/**
	 * Fills the location label from the last known network location. It stores the LocationManager
	 * in the static GPSTracker.locationManager and, on API 23 or later, returns early unless fine
	 * or coarse location is granted. It then reverse-geocodes the position into one address.
	 */
	public void getCurrentAddress() 
	{
		GPSTracker.locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		if (GPSTracker.locationManager != null)
		{
			try 
			{
				if (android.os.Build.VERSION.SDK_INT >= 23) 
				{
			        if (getActivity().checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
			        	&& getActivity().checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
			        {
			        	return;
			        }
			    }
			}
				catch(Exception e)
				{
					if (Log.debugMode.equals("true"))
						Log.i("msg", "fail to request location update, ignore"+e);
				}
			if (GPSTracker.locationManager != null) 
			{
				// Only the network provider's cached fix is used. If there is none, location1
				// stays null and the geocoder call below throws into the catch, leaving the label
				// unchanged.
				location1 = GPSTracker.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			
			Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
		

		
			try {
				// Asks for at most one address; an empty list skips the label update.
				List<Address> addresses = geocoder.getFromLocation(location1.getLatitude(), location1.getLongitude(), 1);

				if (addresses.size() > 0)
				{
					String address = addresses.get(0).getAddressLine(0);
					String city = addresses.get(0).getLocality();
					String state = addresses.get(0).getSubLocality();
					String subState = addresses.get(0).getAdminArea();
					String country = addresses.get(0).getCountryName();
					String postalCode = addresses.get(0).getPostalCode();
					String knownName = addresses.get(0).getFeatureName(); // Only if available, else null

					if (state != null) 
					{
						// With locality "Springfield" and sub-locality "Downtown", the label reads
						// "You're in Springfield,Downtown"; with no sub-locality it is just
						// "Springfield".
						currentLocation = city + "," + state;
					} 
					else 
					{
						currentLocation = city;
					}
					location.setText("You're in " + currentLocation);

					current_locality = city;
				
				}

			} catch (Exception e)
			{
				e.printStackTrace(); // getFromLocation() may sometimes fail
				
			}

		}
	}

	
	/**
	 * Fetches the unread notification count without a progress dialog when the screen is created.
	 * A "00" response carries an encrypted Msg that decrypts to JSON with NotificationCount, which
	 * onPostExecute shows on the badge.
	 */
	private class NotificationCountService extends AsyncTask<String, Void, String> 
	{
		String MESSAGE;
		private ProgressDialog dialog;
		private String URL = ConstantDeclaration.url + "?TxnType=NOTIFICATION";
		String jsonStr, status, message, errormsg,originalMessage;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String currentDateandTime = sdf.format(new Date());
		
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		protected String doInBackground(String... params) 
		{
			try
			{
				ServiceHandler sh = new ServiceHandler();
				
				if (Log.debugMode.equals("true"))
					Log.e("URL",URL + "&MOBILENO=" + userMobileNumber+"&Msg="+("MOBILENO=" + userMobileNumber + "|FLAG=1|NOTIFICATIONID=0|MSGVIEW=0|MSGCLEAR=0|MACHINEIP="+ ip+ "|TDTSM=" + currentDateandTime+"|GUID="+ConstantDeclaration.GUID));
				
				// The message asks for a count with FLAG=1 and zero NOTIFICATIONID, MSGVIEW and
				// MSGCLEAR, plus the IP, timestamp and ConstantDeclaration.GUID, all encrypted
				// with the transaction key.
				URL = URL + "&MOBILENO=" + userMobileNumber+"&Msg="+AES.encrypt(("MOBILENO=" + userMobileNumber + "|FLAG=1|NOTIFICATIONID=0|MSGVIEW=0|MSGCLEAR=0|MACHINEIP="+ ip+ "|TDTSM=" + currentDateandTime+"|GUID="+ConstantDeclaration.GUID),SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
				
				if (Log.debugMode.equals("true"))
					Log.e("SEND URL","" + URL);
				jsonStr = sh.makeServiceCall(getActivity(), URL,ServiceHandler.GET);
				if (Log.debugMode.equals("true"))
					Log.e("Response: ", "> " + jsonStr);

				if (jsonStr != null)
				{
					// An HTML response is treated as a server error page, and the dialog is shown
					// on the UI thread.
					if (jsonStr.contains("<!DOCTYPE html>")) 
					{
						if (Log.debugMode.equals("true"))
							Log.e("here", "here");
						getActivity().runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								MESSAGE = "Something went wrong ";
								ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
		
							}
						});
					}
					else 
					{
						try
						{
							JSONObject jsonObj = new JSONObject(jsonStr);
							status = jsonObj.get("status").toString();
							if(status.equals("00"))
							{
								message = jsonObj.get("Msg").toString();
								originalMessage = AES.decrypt(message,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
								if (Log.debugMode.equals("true"))
									Log.e("originalMessage", originalMessage);
								
								// The decrypted Msg is itself JSON, so the count is read from a
								// second parse.
								jsonObj = new JSONObject(originalMessage);
								strNotificationCount = jsonObj.get("NotificationCount").toString();
								if (Log.debugMode.equals("true"))
									Log.e("strNotificationCount",strNotificationCount);
							}
							else
							{
								errormsg = jsonObj.get("errormsg").toString();
								errormsg = AES.decrypt(errormsg,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
								// On failure the decrypted errormsg is also JSON, and its "error"
								// field holds the text, which is only logged here.
								jsonObj = new JSONObject(errormsg);
								errormsg = jsonObj.get("error").toString();
								if (Log.debugMode.equals("true"))
									Log.e("MSG", ""+errormsg);
							}
						} 
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				} 
				else
				{
					if (Log.debugMode.equals("true"))
						Log.e("ServiceHandler", "Couldn't get any data from the url");
				}

				return jsonStr;
			}
			catch (Exception e)
			{
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try 
			{
				// A null result shows the timeout dialog even though this task runs without user
				// action.
				if (result == null) 
				{
					MESSAGE = "Request timed out \n please try again ";
					ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
				} 
				else
				{
					if (status.equals("00"))
					{
						// A count of "0" hides the badge; any other value is shown as the server
						// sent it.
						if(strNotificationCount.equalsIgnoreCase("0"))
						{
							txtNotCount.setVisibility(View.GONE);
						}else
						{
							txtNotCount.setVisibility(View.VISIBLE);
							txtNotCount.setText(strNotificationCount);
						}
					} 
					else if (status.equals("01"))
					{	
						txtNotCount.setVisibility(View.GONE);
					}
					else if (status.equals("03"))
					{	
						txtNotCount.setVisibility(View.GONE);
					}
					else if (status.equals("04"))
					{
						txtNotCount.setVisibility(View.GONE);
					}
					else if (!status.equalsIgnoreCase("101") && !status.equalsIgnoreCase("102"))
					{	
						txtNotCount.setVisibility(View.GONE);
						
					}
				}
			} 
			catch (Exception e)
			{
			
			}
		}
	}
	
	/**
	 * Refreshes the balance through a CHKBALM request. The decrypted Msg is "|"-separated
	 * KEY=value pairs, and the value of the first pair is saved as the balance. onPostExecute then
	 * reads it back from preferences into the header.
	 */
	private class CheckBalance extends AsyncTask<Void, Void, Void> 
	{
		private ProgressDialog dialog;
		private String URL = ConstantDeclaration.url + "?TxnType=CHKBALM";
		String jsonStr, status,message, originalMessage;
		String[] bal;
		
		protected void onPreExecute() 
		{
			super.onPreExecute();
			try 
			{
				dialog = ProgressDialog.show(getActivity(), "","Updating balance...", true);
				dialog.setCancelable(false);
				dialog.show();
			} 
			catch (Exception e)
			{
			}
		}

		protected Void doInBackground(Void... params) 
		{
			try 
			{
				ServiceHandler sh = new ServiceHandler();
				try
				{
					// Only MOBILENO and GUID are encrypted into Msg for this request; unlike the
					// other tasks, no timestamp or IP is sent.
					URL = URL + "&MOBILENO=" + userMobileNumber+
							"&Msg=" +AES.encrypt(("MOBILENO=" + userMobileNumber+"|GUID="+ConstantDeclaration.GUID),SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			
				jsonStr = sh.makeServiceCall(getActivity(), URL,ServiceHandler.GET);
				if (jsonStr != null) 
				{
					try
					{
						JSONObject jsonObj = new JSONObject(jsonStr);
						status = jsonObj.get("status").toString();
						if(status.equals("00"))
						{
							message = jsonObj.get("Msg").toString();
							originalMessage = AES.decrypt(message,SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.transactionKey, null));
							if (Log.debugMode.equals("true"))
								Log.e("originalMessage", originalMessage);
							// For a decrypted message like "A=1500.00|B=7", the first split gives
							// "A=1500.00" and the second gives ["A", "1500.00"], so "1500.00" is
							// saved. A first field without "=" makes bal[1] throw, and nothing is
							// saved.
							String balancePart=originalMessage.split("\\|")[0];
							bal = balancePart.split("\\=");
							
							SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.balance, bal[1]);
							
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				return null;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			try 
			{
				dialog.dismiss();
				// status is null when no response was parsed, which throws into the empty catch
				// after the dialog is already dismissed, so the old balance stays on screen.
				if (status.equals("00"))					
				{
					// The shown value is read back from preferences rather than taken from bal, so
					// the label and the cached balance always agree.
					txtBalanceRs.setText(getResources().getString(R.string.rup_sym)+" "+SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.balance, null));
					if (Log.debugMode.equals("true"))
						Log.e("...", "Balance!"+bal[1]);
				}
			} 
			catch (Exception e)
			{
			}
		}
	}
}
