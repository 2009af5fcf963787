/*
 * Shows the closing message of a flow chosen by the WHICH_SCREEN argument: MPINSUCCESS, DeLink, or
 * registration by default. It routes the Done button using that argument and the saved Stage
 * preference. setUpWidgets clears the stored received referral code and sets the texts and button
 * label. onClick then opens LoginActivity, Fragment_CreatemPinScreen, FragmentLoginScreen or
 * ActivityHomeScreen. Both methods read Stage with the same default "2601", so the button label
 * and its target agree.
 */
package com.selrelix.fastlane.wallet.views.registerFlow;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.login.FragmentLoginScreen;

public class Fragment_RegistrationSuccessfulScreen extends Fragment implements OnClickListener {
	View rootView;
	ImageView back,ivHome;
	TextView screenTitle,tv1,tv2;
	TextView btnDone;
	Bundle screenArguments;
	String strWhichScreen,userMobileNnumber;
	String balance;

	/**
	 * Set to true just before this screen opens FragmentLoginScreen; it is static so other classes
	 * can read it.
	 */
	public static  boolean formRegistrationflow = false ; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.registration_sccessful_screen, null, false);
		
		
		setUpWidgets();
		return rootView;
	}

	
	private void setUpWidgets() {
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.light_blue));
		}
		SaveUtils.saveStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Received_referral_code, "");
		// The new Bundle is at once replaced by getArguments(). If no arguments were set,
		// getString throws, the catch sets strWhichScreen to "", and the later equalsIgnoreCase
		// calls still work; balance then stays null.
		screenArguments = new Bundle();
		screenArguments = getArguments();
		try {
			strWhichScreen = screenArguments.getString("WHICH_SCREEN");
			balance = screenArguments.getString("BALANCE");
		} catch (Exception e) {
			e.printStackTrace();
			strWhichScreen = "";
		}
		back = (ImageView) rootView.findViewById(R.id.back);
		back.setOnClickListener(this);
		
		ivHome = (ImageView) rootView.findViewById(R.id.ivHome);
		ivHome.setOnClickListener(this);
		
		screenTitle = (TextView) rootView.findViewById(R.id.screenTitle);
		
		tv1 = (TextView) rootView.findViewById(R.id.tv1);
		
		tv2 = (TextView) rootView.findViewById(R.id.tv2);
		
		btnDone = (TextView) rootView.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);

		if(strWhichScreen.equalsIgnoreCase("MPINSUCCESS")){
			ivHome.setVisibility(View.VISIBLE);
			screenTitle.setText("M-PIN");
			tv1.setText("You have successfully set your M-PIN for ease and secure access to your Fastlane account.");
			tv2.setVisibility(View.GONE);
		}
		else if(strWhichScreen.equalsIgnoreCase("DeLink")){
			ivHome.setVisibility(View.VISIBLE);
			screenTitle.setText("LINK DEVICE");
			tv1.setText("You have successfully Linked your device with your account.");
			tv2.setVisibility(View.GONE);
			// For DeLink the button becomes Login and the home icon, made visible a line earlier,
			// ends up hidden.
			btnDone.setText("Login");
			ivHome.setVisibility(View.GONE);
		}else{
			try {
				// A null balance or "0" gives the plain success text. Any other value, for example
				// "50", is shown after a rupee sign as the amount earned.
				if (balance != null) {
					if (balance.equalsIgnoreCase("0")) {
						tv1.setText("You have successfully registered with Fastlane.");
					} else {
						tv1.setText("You have registered with Fastlane and have earned \u20B9"  + " " + balance + " worth of free fuel.");
					}
				} else
					tv1.setText("You have successfully registered with Fastlane.");
			} catch (Exception e) {
				tv1.setText("You have successfully registered with Fastlane.");
			}
			tv2.setVisibility(View.GONE);
		}
// The stage-based button label is skipped for DeLink, which keeps its "Login" label.
if(!strWhichScreen.equalsIgnoreCase("DeLink")){
		// Stage defaults to "2601" when it is unset. Under "2601" the label changes to SET MPIN
		// only for LoginCreatMpin, under "2602" it becomes ADD VEHICLE, and any other stage keeps
		// the layout's label.
		switch (SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, "2601")) {
		case "2601":
			try{
			if(strWhichScreen.equalsIgnoreCase("LoginCreatMpin")){
				btnDone.setText("SET MPIN");
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case "2602":
			btnDone.setText("ADD VEHICLE");
			break;
		}
}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			// DeLink opens LoginActivity with CLEAR_TOP and the extra key "customer".
			if(strWhichScreen.equalsIgnoreCase("DeLink")){
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("key", "customer");
				startActivity(intent);
			}else{
			switch (SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.Stage, "2601")) {
			case "2601":
				try
				{	if(strWhichScreen != null){
						if(strWhichScreen.equalsIgnoreCase("LoginCreatMpin")){
							try {
								replaceScreen(new Fragment_CreatemPinScreen(), screenArguments);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							try {
								 formRegistrationflow = true;
								 replaceScreen(new FragmentLoginScreen());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					try {
						 formRegistrationflow = true;
						 replaceScreen(new FragmentLoginScreen());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			case "2602":
				migrate();
				break;
			}
			}
			break;
		case R.id.back:
			replaceScreen(new FragmentLoginScreen());
			break;
		case R.id.ivHome:
			// Opens the home activity, then marks the first login as done in preferences.
			migrate();
			SaveUtils.saveBooleanValue(SaveUtils.preferenceName, getActivity(), SaveUtils.isFirstLogin, false);
			break;
		default:
			break;
		}	
	}
	/**
	 * Finishing the current activity keeps Back from returning to this screen after the home
	 * screen opens.
	 */
	private void migrate(){
		Intent intent = new Intent(getActivity(), ActivityHomeScreen.class);
		startActivity(intent);
		getActivity().finish();
	}
	/**
	 * Replaces R.id.frameLayout with the fragment, tags it and its back-stack entry "Login", and
	 * commits with a fade.
	 */
	public void replaceScreen(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(
				R.id.frameLayout, fragment,"Login");
     	fragmentTransaction
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("Login");
		fragmentTransaction.commit();
	}
	
	// Pass bundle storedata toward next screen
		public void replaceScreen(Fragment fragment, Bundle bundle) {
			// Attaches the bundle as the fragment's arguments and uses the tag and back-stack name
			// "successful".
			fragment.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(
					R.id.frameLayout, fragment,"successful");
	     	fragmentTransaction
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.addToBackStack("successful");
			fragmentTransaction.commit();
		}
}
