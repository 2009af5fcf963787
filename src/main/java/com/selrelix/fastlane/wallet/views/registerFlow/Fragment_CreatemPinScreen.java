/*
 * Runs a multi-step M-PIN entry screen. A hidden EditText receives every keystroke, its text is
 * copied into four masked display boxes, and afterTextChanged keeps the latest value in strMPIN.
 * Each tap on the submit button advances the static step counter i, and the WHICH_SCREEN argument
 * decides which prompts follow in sequence. When the last entry matches the saved one, SetPIN or
 * ReSetPIN sends AES-encrypted PIN data on a background thread and leaves status, errormsg and
 * jsonStr in shared fields. onPostExecute then opens a success fragment, prompts a retry or ends
 * the session, and the dialog helpers decide where OK leads.
 */
package com.selrelix.fastlane.wallet.views.registerFlow;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.main.ActivityHomeScreen;
import com.selrelix.fastlane.wallet.main.LoginActivity;
import com.selrelix.fastlane.wallet.utils.AES;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.utils.ServiceHandler;
import com.selrelix.fastlane.wallet.views.FragmentSuccessfullScreen;
import com.selrelix.fastlane.wallet.views.daashboard.Fragment_Home;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Fragment_CreatemPinScreen extends Fragment implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {
	/**
	 * Inflated in onCreateView; setUpViews looks up its children and the back handler passes it
	 * when hiding the keyboard.
	 */
	View rootView;
	ImageView back;
	/**
	 * Step counter for the submit flow. Because it is static, every instance shares it, so
	 * onCreateView resets it to 0 and showMessageDialogBack resets it before opening a new
	 * instance.
	 */
	public static int i = 0;
	EditText edtPinForTxn1, edtPinForTxn2, edtPinForTxn3, edtPinForTxn4, etdOldPin, etdNewPin, etdReNewPin;
	/**
	 * Receives the real keystrokes; the four et boxes only show its characters one per box.
	 */
	EditText mPinHiddenEditText;
	/**
	 * strMPIN tracks the hidden field after every edit, and strOldmPin and strVerify hold earlier
	 * entries of the flow. status, errormsg and jsonStr are written by the background tasks and
	 * read back on the UI thread in onPostExecute.
	 */
	String strOldmPin, strMPIN, jsonStr = null, status, errormsg, strVerify, mobileNo;
	Bundle screenArgs;
	TextView btnSubmit, tvTitle;
	RelativeLayout OldPinView;
	LinearLayout mainLayout;
	/**
	 * whichScreen is compared ignoring case against "create", "FORGOTMPIN", "LoginCreatMpin" and
	 * "change" to pick the flow; MESSAGE is scratch text for dialogs.
	 */
	String whichScreen, MESSAGE;
	ConnectionDetector connectionDetector;
	/**
	 * Set once in setUpViews; only the change branch of onClick reads connectivity again before
	 * sending.
	 */
	Boolean isInternetPresent = false;
	Intent intent;
	StringBuilder textBuilder;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent and not attached; the fragment manager attaches the returned
		// view itself.
		rootView = inflater.inflate(R.layout.activity_mpin, null, false);
		// setStatusBarColor exists only from API 21, and the draws-system-bar-backgrounds flag
		// must be set for the colour to be painted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();

			// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(getResources().getColor(R.color.light_blue));
		}

		back = rootView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConstantDeclaration.hideKeyboard(getActivity(),
						(AppCompatActivity) getActivity(),
						rootView);
				// With more than one back stack entry, popping returns to the previous fragment in
				// this activity. With one or none, the activity's own back handling runs instead.
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount()>1) {
					getActivity().getSupportFragmentManager().popBackStack();

				}
				else {
					getActivity().onBackPressed();
				}
				// Every exit through this back button clears the static startService flag on
				// Fragment_Home.
				Fragment_Home.startService = false;

			}
		});
		// Reset before the views are set up, because the static value may remain from an earlier
		// instance. For example, a leftover 1 would skip the first prompt.
		i = 0;
		setUpViews();
		setPINListeners();
		// Focuses the hidden field and forces the keyboard open so typing can start without
		// tapping a box.
		setFocus(mPinHiddenEditText);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		return rootView;
	}

	private void setUpViews() {
		// The empty Bundle is replaced at once by the fragment's arguments, so the arguments must
		// be set and contain WHICH_SCREEN. SetPIN.onPostExecute later writes into this same
		// bundle.
		screenArgs = new Bundle();
		screenArgs = getArguments();
		whichScreen = screenArgs.getString("WHICH_SCREEN");
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		// A failed read is ignored and leaves mobileNo null.
		try {
			mobileNo = SaveUtils.getStringValue(SaveUtils.preferenceName, getActivity(), SaveUtils.mobile_no, null);
		} catch (Exception e) {

		}
		connectionDetector = new ConnectionDetector(getActivity());
		// Connectivity is read once when the screen is built and is not rechecked by the create or
		// LoginCreatMpin branches.
		isInternetPresent = connectionDetector.isConnectingToInternet();
		edtPinForTxn1 = (EditText) rootView.findViewById(R.id.et1);
		edtPinForTxn2 = (EditText) rootView.findViewById(R.id.et2);
		edtPinForTxn3 = (EditText) rootView.findViewById(R.id.et3);
		edtPinForTxn4 = (EditText) rootView.findViewById(R.id.et4);
		// Each box gets its own masking instance, so typed digits appear as asterisks.
		edtPinForTxn1.setTransformationMethod(new MyPasswordTransformationMethod());
		edtPinForTxn2.setTransformationMethod(new MyPasswordTransformationMethod());
		edtPinForTxn3.setTransformationMethod(new MyPasswordTransformationMethod());
		edtPinForTxn4.setTransformationMethod(new MyPasswordTransformationMethod());
		mPinHiddenEditText = (EditText) rootView.findViewById(R.id.mPinHiddenEditText);


		btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);


		// Only the change and LoginCreatMpin flows retitle the screen; create and FORGOTMPIN keep
		// the title from the layout.
		if (whichScreen.equalsIgnoreCase("change")) {
			tvTitle.setText("Change MPIN");
			btnSubmit.setText("SUBMIT");
		} else if (whichScreen.equalsIgnoreCase("LoginCreatMpin")) {
			tvTitle.setText("Choose your M-PIN");
		}
	}

	/**
	 * Masks a box by giving the view a wrapper sequence whose charAt always returns '*' and whose
	 * length matches the source, so one typed digit shows as one star.
	 */
	public class MyPasswordTransformationMethod extends PasswordTransformationMethod {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new PasswordCharSequence(source);
		}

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

			/**
			 * Delegates to the source, so a subsequence holds the real characters rather than
			 * stars.
			 */
			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmit:
				// Create and forgot-PIN take three entries. At i 0 the current PIN goes to
				// strOldmPin, at i 1 the new PIN goes to strVerify, and at i 2 the confirmation is
				// checked. Entries 1234, 5678, 5678 send OLDMPIN=1234 and NEWMPIN=5678 through
				// ReSetPIN.
				if (whichScreen.equalsIgnoreCase("create") || whichScreen.equalsIgnoreCase("FORGOTMPIN")) {
					try {
						// strMPIN is null only before the first edit. Clearing the hidden field
						// later sets it to an empty string through afterTextChanged, so empty
						// submits reach the length checks.
						if (strMPIN != null) {
							if (i == 0) {
								if (strMPIN.length() < 4) {
									ConstantDeclaration.showMessageDialog(getActivity(), "Please enter M-PIN.");
								} else {
									strOldmPin = strMPIN;

									tvTitle.setText("Choose your M-PIN");
									i++;
									edtPinForTxn1.setText("");
									edtPinForTxn2.setText("");
									edtPinForTxn3.setText("");
									edtPinForTxn4.setText("");
									// Emptying the hidden field runs the TextWatcher and resets
									// strMPIN for the next entry. The four boxes are cleared just
									// above because onTextChanged with empty text clears only the
									// first box.
									mPinHiddenEditText.setText("");
									setFocus(mPinHiddenEditText);
									InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
								}
							} else if (i == 1) {
								if (strMPIN != null) {
									if (strMPIN.length() < 4) {
										ConstantDeclaration.showMessageDialog(getActivity(), "Please re-enter M-PIN.");
									} else {
										strVerify = strMPIN;
										i++;
										tvTitle.setText("Re-enter your M-PIN");
										btnSubmit.setText("SUBMIT");
										edtPinForTxn1.setText("");
										edtPinForTxn2.setText("");
										edtPinForTxn3.setText("");
										edtPinForTxn4.setText("");
										mPinHiddenEditText.setText("");
										setFocus(mPinHiddenEditText);
										InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
									}
								} else {
									ConstantDeclaration.showMessageDialog(getActivity(), "Please enter M-PIN.");
								}


							} else if (i == 2) {
								if (strMPIN != null) {
									if (strMPIN.length() < 3) {
										ConstantDeclaration.showMessageDialog(getActivity(), "Please re-enter M-PIN.");
									} else {
										if (strMPIN.equals(strVerify)) {
											// i drops back to 1 as soon as the task starts. A
											// retry after a failed request therefore asks only for
											// the new PIN again and keeps strOldmPin.
											new ReSetPIN().execute();
											i--;
										} else {
											ConstantDeclaration.showMessageDialog(getActivity(), "Re- Entered M-PIN mismatched.");
											// A mismatch also returns to step 1: the new PIN and
											// its confirmation are entered again while the old PIN
											// is kept.
											i--;
											setFocus(mPinHiddenEditText);
											InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
											tvTitle.setText("Choose your M-PIN");
											btnSubmit.setText("CONTINUE");
											edtPinForTxn1.setText("");
											edtPinForTxn2.setText("");
											edtPinForTxn3.setText("");
											edtPinForTxn4.setText("");
											mPinHiddenEditText.setText("");
										}
									}
								} else {
									ConstantDeclaration.showMessageDialog(getActivity(), "Please enter M-PIN.");
								}
							}
						} else {
							ConstantDeclaration.showMessageDialog(getActivity(), "Please enter M-PIN");
						}

					} catch (Exception e) {
					}
				} else if (whichScreen.equalsIgnoreCase("LoginCreatMpin")) {

					// The first-login flow takes two entries: at i 0 the new PIN goes to
					// strVerify, and at i 1 the confirmation is compared. Entering 4321 twice
					// sends MPIN=4321 through SetPIN, and i returns to 0 so the next attempt
					// starts with choosing the PIN.
					try {
						if (strMPIN != null) {
							if (i == 0) {
								if (strMPIN != null) {
									if (strMPIN.length() < 4) {
										ConstantDeclaration.showMessageDialog(getActivity(), "Please re-enter M-PIN.");
									} else {
										strVerify = strMPIN;
										i++;
										tvTitle.setText("Re-enter your M-PIN");
										btnSubmit.setText("SUBMIT");
										edtPinForTxn1.setText("");
										edtPinForTxn2.setText("");
										edtPinForTxn3.setText("");
										edtPinForTxn4.setText("");
										mPinHiddenEditText.setText("");
										setFocus(mPinHiddenEditText);
										InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
									}
								} else {
									ConstantDeclaration.showMessageDialog(getActivity(), "Please enter M-PIN.");
								}


							} else if (i == 1) {
								if (strMPIN == null && !strMPIN.isEmpty()) {
									ConstantDeclaration.showMessageDialog(getActivity(), "Please enter M-PIN.");
								} else {
									if (strMPIN.length() < 3) {
										ConstantDeclaration.showMessageDialog(getActivity(), "Please re-enter M-PIN.");
									} else {
										if (strMPIN.equals(strVerify)) {
											new SetPIN().execute();
											i--;
										} else {
											ConstantDeclaration.showMessageDialog(getActivity(), "Re- Entered M-PIN Mismatched.");
											// On a mismatch, the title and button text go back to
											// the first prompt to match the step counter returning
											// to 0.
											i--;
											tvTitle.setText("Choose your M-PIN");
											btnSubmit.setText("CONTINUE");
											edtPinForTxn1.setText("");
											edtPinForTxn2.setText("");
											edtPinForTxn3.setText("");
											edtPinForTxn4.setText("");
											mPinHiddenEditText.setText("");
											setFocus(mPinHiddenEditText);
											InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
										}

									}
								}

							}
						} else {
							ConstantDeclaration.showMessageDialog(getActivity(), "Please enter M-PIN.");
						}
					} catch (Exception e) {
					}
				} else if (whichScreen.equalsIgnoreCase("change")) {
					// Validation runs in a fixed order. The old PIN must be present and at least 4
					// characters, the new and confirm PINs must be present, both must be at least
					// 4 characters, and they must be equal ignoring case. Only then is
					// connectivity checked and ReSetPIN started.
					if (etdOldPin.getText().toString().trim().isEmpty()) {
						MESSAGE = "Enter old mPIN.";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					} else if (etdOldPin.getText().toString().trim().length() < 4) {
						MESSAGE = "Old mPIN length should be 4 characters.";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					} else {
						if (etdNewPin.getText().toString().trim().length() <= 0) {
							MESSAGE = "Enter new mPIN.";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						} else if (etdReNewPin.getText().toString().trim().length() <= 0) {
							MESSAGE = "Enter confirm mPIN.";
							ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
						} else {
							if ((etdNewPin.getText().toString().trim().length() >= 4) && (etdReNewPin.getText().toString().trim().length() >= 4)) {
								if (!etdNewPin.getText().toString().trim().equalsIgnoreCase(etdReNewPin.getText().toString().trim())) {
									MESSAGE = "Re-enterd mPIN mis-matched.";
									ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
								} else {
									// Connectivity is read again at submit time, so the value
									// taken in setUpViews does not decide this request.
									connectionDetector = new ConnectionDetector(
											getActivity());
									isInternetPresent = connectionDetector
											.isConnectingToInternet();
									try {
										if (isInternetPresent) {
											new ReSetPIN().execute();

										} else {
											MESSAGE = "No internet connection.";
											ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								MESSAGE = "mPIN length should be 4 characters.";
								ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
							}
						}
					}

				}

				break;
		}
	}

	/**
	 * Forgot-PIN and change flows go to LoginActivity and all others go to ActivityHomeScreen.
	 * Both callers finish the current activity right after, so this screen is not kept behind the
	 * new one.
	 */
	private void migrate() {
		if ((whichScreen.equalsIgnoreCase("FORGOTMPIN")) || (whichScreen.equalsIgnoreCase("change"))) {
			Intent i = new Intent(getActivity(), LoginActivity.class);
			startActivity(i);
		} else {
			Intent i = new Intent(getActivity(), ActivityHomeScreen.class);
			startActivity(i);
		}
	}

	//Show Simple Dialog
	public void showMessageDialog(Context ctx, String msg) {
		// Builds an OK dialog from a centred message above a grey divider line; pressing OK leaves
		// the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MyDialogTheme);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView tvMsg = new TextView(ctx);
		tvMsg.setTextSize(15f);
		tvMsg.setText(msg);
		tvMsg.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		tvMsg.setPadding(0, 55, 0, 35);
		tvMsg.setLayoutParams(params);

		// The builder shows only the last view set on it, so this call is superseded by
		// setView(layout) below.
		builder.setView(tvMsg);
		layout.addView(tvMsg);

		View v1 = new View(ctx);
		// The divider is one pixel high and wraps its width.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		v1.setBackgroundColor(ctx.getResources().getColor(R.color.grey_bg1));
		v1.setLayoutParams(params1);
		v1.setPadding(0, 0, 0, 0);

		layout.addView(v1);
		builder.setView(layout);

		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Dismisses, opens the next activity through migrate, then finishes the host
				// activity.
				migrate();
				getActivity().finish();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
		// The button is read after show() because AlertDialog creates its buttons when shown. The
		// cast assumes the button sits in a LinearLayout, and MATCH_PARENT stretches OK across the
		// dialog.
		final Button ok = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ok.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		ok.setLayoutParams(layoutParams);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	private void setPINListeners() {
		// Boxes get focus and key listeners so they can hand input to the hidden field. The hidden
		// field gets both the TextWatcher and the delete-key handler.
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

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus on any box is moved straight back to the hidden field and the keyboard is opened,
		// so the boxes never take typing themselves.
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

			default:
				break;
		}
	}

	/**
	 * A null field is ignored. Flag 0 asks for the keyboard without forcing it, unlike the
	 * SHOW_FORCED toggles used elsewhere.
	 */
	public void showSoftKeyboard(EditText editText) {
		if (editText == null)
			return;

		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, 0);
	}

	/**
	 * The field is made focusable, including in touch mode, before requestFocus. Otherwise the
	 * request can fail while the device is in touch mode.
	 */
	public static void setFocus(EditText editText) {
		if (editText == null)
			return;

		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down events are handled, so each press is processed once instead of on both
		// down and up.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (v.getId()) {
				case R.id.mPinHiddenEditText:
					// Delete on text "123" clears et3, shortens the hidden text to "12" and
					// returns true, so the EditText does not delete a second character. The
					// setText call also fires onTextChanged for length 2, which rewrites et2 and
					// clears et3 and et4.
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						if (mPinHiddenEditText.getText().length() == 4)
							edtPinForTxn4.setText("");
						else if (mPinHiddenEditText.getText().length() == 3)
							edtPinForTxn3.setText("");
						else if (mPinHiddenEditText.getText().length() == 2)
							edtPinForTxn2.setText("");
						else if (mPinHiddenEditText.getText().length() == 1)
							edtPinForTxn1.setText("");

						if (mPinHiddenEditText.length() > 0)
							mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0, mPinHiddenEditText.length() - 1));
						// setText resets the cursor, so it is moved back to the end for the next
						// digit to append.
						mPinHiddenEditText.setSelection(mPinHiddenEditText.length());

						return true;
					}
					break;

				// Events on the display boxes are not consumed and keep their normal handling. A
				// non-delete key on the hidden field also ends up returning false through the
				// break.
				default:
					return false;
			}
		}

		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the newest character is written into its box, and the boxes after it are cleared.
		// This relies on the text changing one character at a time so that earlier boxes are
		// already filled; going from "12" to "123" sets et3 to '3' and clears et4.
		if (s.length() == 0)
			edtPinForTxn1.setText("");
		else if (s.length() == 1) {
			edtPinForTxn1.setText(s.charAt(0) + "");
			edtPinForTxn2.setText("");
			edtPinForTxn3.setText("");
			edtPinForTxn4.setText("");
		} else if (s.length() == 2) {
			edtPinForTxn2.setText(s.charAt(1) + "");
			edtPinForTxn3.setText("");
			edtPinForTxn4.setText("");
		} else if (s.length() == 3) {
			edtPinForTxn3.setText(s.charAt(2) + "");
			edtPinForTxn4.setText("");
		} else if (s.length() == 4) {
			// The fourth digit completes the entry, so the keyboard is hidden and the user can
			// press submit.
			edtPinForTxn4.setText(s.charAt(3) + "");
			hideSoftKeyboard(edtPinForTxn4);

		}
	}

	/**
	 * Any view in the same window can supply the token; callers pass a display box.
	 */
	public void hideSoftKeyboard(EditText editText) {
		if (editText == null)
			return;

		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit, including programmatic clears, so strMPIN always equals the
		// hidden text once any edit has happened.
		strMPIN = s.toString();
		int length = strMPIN.length();
	}

	/**
	 * Swaps the given fragment into R.id.frameLayout with a fade and a back stack entry named
	 * "forgot". The overload below first attaches the bundle as the new fragment's arguments.
	 */
	public void replaceScreen(Fragment newFragment) {

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frameLayout, newFragment, "forgot");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("forgot");
		transaction.commit();
	}

	public void replaceScreen(Fragment newFragment, Bundle bundle) {
		newFragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frameLayout, newFragment, "successful");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("forgot");
		transaction.commit();
	}

	/**
	 * Uses R.id.container rather than R.id.frameLayout and a back stack entry named "first". The
	 * hosting activity's layout must contain that view for the commit to succeed.
	 */
	public void replaceSuccess(Fragment newFragment, Bundle bundle) {
		newFragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container, newFragment, "Forgotsuccessful");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("first");
		transaction.commit();
	}

	/**
	 * Same look as showMessageDialog. OK pops this fragment, resets i and opens a fresh instance
	 * in FORGOTMPIN mode, so a failed PIN change restarts the forgot-PIN flow.
	 */
	public void showMessageDialogBack(Context ctx, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx,
				R.style.MyDialogTheme);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView tvMsg = new TextView(ctx);
		tvMsg.setTextSize(15f);
		tvMsg.setText(msg);
		tvMsg.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		tvMsg.setPadding(0, 55, 0, 35);
		tvMsg.setLayoutParams(params);

		builder.setView(tvMsg);
		layout.addView(tvMsg);

		View v1 = new View(ctx);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		v1.setBackgroundColor(ctx.getResources().getColor(R.color.grey_bg1));
		v1.setLayoutParams(params1);
		v1.setPadding(0, 0, 0, 0);

		layout.addView(v1);
		builder.setView(layout);

		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				getFragmentManager().popBackStack();

				i = 0;
				// A new Bundle, so the replacement instance does not share this fragment's
				// arguments.
				screenArgs = new Bundle();
				screenArgs.putString("WHICH_SCREEN","FORGOTMPIN");
				ForgotMpin(new Fragment_CreatemPinScreen(), screenArgs);
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
		final Button ok = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ok
				.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		ok.setLayoutParams(layoutParams);
	}

	/**
	 * Not cancelable, so only OK closes it. OK returns focus to the hidden field and reopens the
	 * keyboard for another try without leaving the screen.
	 */
	public void showMessageDialogError(Context ctx, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx,
				R.style.MyDialogTheme);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView tvMsg = new TextView(ctx);
		tvMsg.setTextSize(15f);
		tvMsg.setText(msg);
		tvMsg.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		tvMsg.setPadding(0, 55, 0, 35);
		tvMsg.setLayoutParams(params);

		builder.setView(tvMsg);
		layout.addView(tvMsg);

		View v1 = new View(ctx);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		v1.setBackgroundColor(ctx.getResources().getColor(R.color.grey_bg1));
		v1.setLayoutParams(params1);
		v1.setPadding(0, 0, 0, 0);

		layout.addView(v1);
		builder.setView(layout);

		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				setFocus(mPinHiddenEditText);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});

		final AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
		final Button ok = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ok
				.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		ok.setLayoutParams(layoutParams);
	}

	/**
	 * Attaches the bundle as arguments and replaces the content of R.id.container, tagged
	 * "forgotMpin", adding a back stack entry named "first".
	 */
	public void ForgotMpin(Fragment newFragment, Bundle bundle) {
		newFragment.setArguments(bundle);

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container, newFragment, "forgotMpin");

		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack("first");
		transaction.commit();
	}

	/**
	 * Cannot be dismissed without OK. OK clears the saved user data, opens LoginActivity and
	 * finishes this activity, so back does not return here.
	 */
	public void userSessionExipred() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		TextView myMsg = new TextView(getActivity());
		myMsg.setText("Session expired\nYou will need to login again.");
		myMsg.setPadding(10, 35, 10, 10);
		myMsg.setGravity(Gravity.CENTER);
		myMsg.setTextSize(15);
		builder.setView(myMsg);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				ConstantDeclaration.ClearUserSavedData(getActivity());
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Sends the chosen PIN with transaction type SETMPIN. The URL grows inside this instance, and
	 * an AsyncTask runs only once, so every submit creates a new SetPIN. currentDateandTime is
	 * fixed when the task is constructed on the UI thread.
	 */
	private class SetPIN extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private String URL = ConstantDeclaration.url + "?TxnType=SETMPIN";
		SimpleDateFormat sdf;
		/**
		 * Millisecond timestamp with no zone; it is placed inside the encrypted message as TDTSM.
		 */
		String currentDateandTime = (sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS")).format(new Date());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// ProgressDialog.show already displays the dialog. Turning off cancel keeps the
				// user from leaving until onPostExecute dismisses it, and failures here, such as a
				// detached fragment, are ignored.
				dialog = ProgressDialog.show(getActivity(), "", getResources()
						.getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception ex) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				ServiceHandler sh = new ServiceHandler();
				try {

					// This debug log masks the PIN as ****; the next log prints the real URL,
					// whose Msg part is the encrypted text.
					if (Log.debugMode.equals("true"))
						Log.e("URLL", URL + "&MOBILENO=" + mobileNo + "&Msg="
								+ "MOBILENO=" + mobileNo + "|MPIN=" + "****"
								+ "|TDTSM=" + currentDateandTime);

					// The plain message MOBILENO=<mobile>|MPIN=<pin>|TDTSM=<time> is encrypted and
					// appended as Msg, and the mobile number is also sent unencrypted as MOBILENO.
					// If encryption throws, URL keeps only the transaction type.
					URL = URL
							+ "&MOBILENO="
							+ mobileNo
							+ "&Msg="
							+ AES.encrypt("MOBILENO=" + mobileNo + "|MPIN="
									+ strMPIN + "|TDTSM=" + currentDateandTime,
									"REPLACE_WITH_KEY");
					if (Log.debugMode.equals("true"))
						Log.e("URL", "" + URL);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);
				if (Log.debugMode.equals("true"))
					Log.e("Response: ", "> " + jsonStr);

				// contains runs before the null check, so a null response throws here; the outer
				// catch then returns null, which onPostExecute reports as a timeout. An HTML page
				// is reported as a generic error, through runOnUiThread because dialogs cannot be
				// shown from this worker thread.
				if (jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MESSAGE = "Something went wrong ";
							ConstantDeclaration.showMessageDialog(
									getActivity(), MESSAGE);
						}
					});

				}

				else {
					if (jsonStr != null) {

						try {
							JSONObject jsonObjmain = new JSONObject(jsonStr);
							// "00" is handled as success; any other code is followed by an
							// encrypted errormsg.
							status = jsonObjmain.get("status").toString();

							if (status.equals("00")) {
								// Msg1 decrypts to JSON whose NextStageID and LastStageID are
								// stored under SaveUtils.Stage and SaveUtils.lastStage.
								String jdata = jsonObjmain.get("Msg1")
										.toString();

								jdata = AES.decrypt(jdata, "REPLACE_WITH_KEY");
								if (Log.debugMode.equals("true"))
									Log.e("InputDataActivity", jdata);

								try {

									JSONObject jsonObj = new JSONObject(jdata);
									SaveUtils.saveStringValue(
											SaveUtils.preferenceName,
											getActivity(), SaveUtils.Stage,
											jsonObj.getString("NextStageID"));
									SaveUtils.saveStringValue(
											SaveUtils.preferenceName,
											getActivity(), SaveUtils.lastStage,
											jsonObj.getString("LastStageID"));

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							else {

								// errormsg decrypts to JSON, and its "error" text replaces it for
								// display in onPostExecute.
								errormsg = jsonObjmain.get("errormsg")
										.toString();
								errormsg = AES.decrypt(errormsg,
										"REPLACE_WITH_KEY");
								JSONObject jsonObj = new JSONObject(errormsg);
								errormsg = jsonObj.get("error").toString();

								if (Log.debugMode.equals("true"))
									Log.e("MSG", "" + errormsg);

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The raw response is returned even when parsing failed; onPostExecute decides by
				// the shared status field.
				return jsonStr;
			} catch (Exception ex) {

				return null;
			}
		}

		@Override
		protected void onPostExecute(String jStr) {
			super.onPostExecute(jStr);
			try {
				// The progress dialog is closed first; the outer catch swallows any failure, such
				// as the fragment no longer being attached.
				dialog.dismiss();
				if (jStr != null) {
					try {

						// "00" opens the success screen; "01", "02" and unknown codes show the
						// server text and reset to the first prompt, which matches i already set
						// to 0 in onClick; "101" and "102" end the session.
						if (status.equals("00")) {
							SaveUtils.saveStringValue(SaveUtils.preferenceName,
									getActivity(), SaveUtils.isMpinSet, "set");
							// screenArgs is this fragment's own arguments bundle from setUpViews,
							// so WHICH_SCREEN is overwritten to MPINSUCCESS in it before it is
							// handed to the success fragment.
							screenArgs.putString("WHICH_SCREEN", "MPINSUCCESS");
							replaceScreen(
										new Fragment_RegistrationSuccessfulScreen(),
										screenArgs);

						}
						else if (status.equals("01")) {
							ConstantDeclaration.showMessageDialog(
									getActivity(), errormsg);
							tvTitle.setText("Choose your M-PIN");
							btnSubmit.setText("CONTINUE");
							edtPinForTxn1.setText("");
							edtPinForTxn2.setText("");
							edtPinForTxn3.setText("");
							edtPinForTxn4.setText("");
							mPinHiddenEditText.setText("");
						} else if (status.equals("02")) {
							MESSAGE = "Failed to set password ";
							ConstantDeclaration.showMessageDialog(
									getActivity(), errormsg);
							tvTitle.setText("Choose your M-PIN");
							btnSubmit.setText("CONTINUE");
							edtPinForTxn1.setText("");
							edtPinForTxn2.setText("");
							edtPinForTxn3.setText("");
							edtPinForTxn4.setText("");
							mPinHiddenEditText.setText("");
						} else if (status.equalsIgnoreCase("101")
								|| status.equalsIgnoreCase("102")) {
							userSessionExipred();
						} else {
							MESSAGE = "Something went wrong ";
							ConstantDeclaration.showMessageDialog(
									getActivity(), errormsg);
							tvTitle.setText("Choose your M-PIN");
							btnSubmit.setText("CONTINUE");
							edtPinForTxn1.setText("");
							edtPinForTxn2.setText("");
							edtPinForTxn3.setText("");
							edtPinForTxn4.setText("");
							mPinHiddenEditText.setText("");
						}

					} catch (Exception e) {
						e.printStackTrace();
						// A parsing or field failure here falls back to the generic message
						// instead of the server text.
						MESSAGE = "Something went wrong ";
						ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
					}
				} else {
					// A null result, from a failed or thrown request, is shown as a timeout.
					MESSAGE = "Request timed out \n please try again ";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Sends the old and new PIN with transaction type CHANGEMPIN. Unlike SetPIN, the key comes
	 * from the transactionKey preference, and only failure replies are decrypted because success
	 * needs no payload.
	 */
	private class ReSetPIN extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private String URL = ConstantDeclaration.url + "?TxnType=CHANGEMPIN";
		SimpleDateFormat sdf;
		String currentDateandTime = (sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS")).format(new Date());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(getActivity(), "", getResources()
						.getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception ex) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				ServiceHandler sh = new ServiceHandler();
				try {

					// The plain message MOBILENO=<mobile>|OLDMPIN=<old>|NEWMPIN=<new>|TDTSM=<time>
					// is encrypted with the stored transaction key; if encryption throws, URL
					// keeps only the transaction type.
					URL = URL
							+ "&MOBILENO="
							+ mobileNo
							+ "&Msg="
							+ AES.encrypt("MOBILENO=" + mobileNo + "|OLDMPIN="
									+ strOldmPin + "|NEWMPIN=" + strMPIN
									+ "|TDTSM=" + currentDateandTime, SaveUtils
									.getStringValue(SaveUtils.preferenceName,
											getActivity(),
											SaveUtils.transactionKey, null));

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (Log.debugMode.equals("true"))
					Log.e("Wallet", "URL:" + URL);

				// Making a request to url and getting response
				jsonStr = sh.makeServiceCall(getActivity(), URL, ServiceHandler.GET);

				if (Log.debugMode.equals("true"))
					Log.e("Response: ", "> " + jsonStr);

				// Same handling as SetPIN: a null response throws into the outer catch, and an
				// HTML page shows a generic error on the UI thread.
				if (jsonStr.contains("<!DOCTYPE html>")) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MESSAGE = "Something went wrong ";
							ConstantDeclaration.showMessageDialog(
									getActivity(), MESSAGE);
						}
					});

				} else {
					if (jsonStr != null) {

						try {
							JSONObject jsonObjmain = new JSONObject(jsonStr);
							status = jsonObjmain.get("status").toString();

							// Only non-success replies are parsed further, to extract the
							// decrypted "error" text.
							if (!status.equals("00")) {

								errormsg = jsonObjmain.get("errormsg")
										.toString();
								errormsg = AES.decrypt(errormsg, SaveUtils
										.getStringValue(
												SaveUtils.preferenceName,
												getActivity(),
												SaveUtils.transactionKey, null));
								JSONObject jsonObj = new JSONObject(errormsg);
								errormsg = jsonObj.get("error").toString();

								if (Log.debugMode.equals("true"))
									Log.e("MSG", "" + errormsg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				return jsonStr;
			} catch (Exception ex) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String jStr) {
			super.onPostExecute(jStr);
			try {
				dialog.dismiss();

				if (jStr != null) {
					try {

						// Success uses a fresh Bundle marked RESETMPIN, shows
						// FragmentSuccessfullScreen in R.id.container and resets the step counter.
						if (status.equals("00")) {

							// show the success screen
							screenArgs = new Bundle();
							screenArgs.putString("WHICH_SCREEN", "RESETMPIN");
							replaceSuccess(new FragmentSuccessfullScreen(), screenArgs);

							i = 0;
						} else if (status.equalsIgnoreCase("101")
								|| status.equalsIgnoreCase("102")) {
							userSessionExipred();
						} else {
							// Any other failure shows the server text, and its OK button restarts
							// the forgot-PIN flow in a new instance.
							showMessageDialogBack(getActivity(), errormsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MESSAGE = "Request timed out \n please try again ";
					ConstantDeclaration.showMessageDialog(getActivity(),
							MESSAGE);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Matches a whole string against four lookaheads: at least one digit, one lowercase letter,
	 * one uppercase letter and one listed symbol, with 6 to 20 characters in total. "Abc1!x"
	 * passes, while "abc1!x" fails for lack of an uppercase letter. The matcher is kept in a
	 * field, so one validator should not serve two threads at once.
	 */
	public class PasswordValidator {

		private Pattern pattern;
		private Matcher matcher;

		private static final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[.!@#$%&*()_+=|<>?{}\\[\\]~-]).{6,20})";

		/**
		 * Compiles the pattern once per validator so that validate only creates a matcher.
		 */
		public PasswordValidator() {
			pattern = Pattern.compile(PASSWORD_PATTERN);
		}

		public boolean validate(final String password) {

			matcher = pattern.matcher(password);
			return matcher.matches();

		}
	}

	/**
	 * A dialog built from layout_dialog whose done button leaves the screen. migrate runs on the
	 * enclosing fragment and uses its activity, while finish() here uses the activity hosting the
	 * dialog.
	 */
	public class CustomDialog extends DialogFragment {

		View.OnClickListener doneAction = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				migrate();
				getActivity().finish();
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.layout_dialog, container,
					false);

			// An empty title, so the dialog shows only the inflated layout.
			getDialog().setTitle("");

			TextView done_convert = rootView.findViewById(R.id.done_convert);

			done_convert.setOnClickListener(doneAction);

			return rootView;
		}
	}
}
