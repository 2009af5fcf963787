/*
 * Shows a form for buying tags. It reads a JSON array of tag types from the "TagList" argument,
 * lists their names in a spinner, and recomputes the amount, CGST, SGST and total whenever the
 * quantity or the selected tag changes. Per-tag values sit in parallel lists indexed by spinner
 * position, and selectedIndex connects the spinner listener to the quantity watcher. On submit, if
 * a connection is present, the total, tag ID and quantity are passed to the payment fragment.
 */
package com.selrelix.fastlane.wallet.views.vehicleFlow;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.ConnectionDetector;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;
import com.selrelix.fastlane.wallet.views.addMoney.Fragment_AddMoneyNxtScn;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_BuyTag extends Fragment implements View.OnClickListener {
    View rootView;
    ImageView back;
    TextView btnSubmit, tvFromName, tvTo, tvDate, tvNoOfTag, tvAmount, tvCGST, tvSGST, tvTotal;
    Spinner spinTagList;
    EditText etTagQty;
    RadioButton rbWallet,rbOnline;
    Intent intent;
    Bundle arguments;
    String strTagList, strTagID, strNoTag, strAmnt, strCGST, strSGST, strTotal;
    ConnectionDetector connectionDetector;
    Boolean isInternetPresent = false;
    ArrayAdapter adapter;
    DecimalFormat formatDec;
    /**
     * Parallel lists filled together by parseJson, one element per tag in array order, so one
     * index addresses the same tag in all of them; alName backs the spinner adapter.
     */
    ArrayList alTagID = new ArrayList();
    ArrayList alName = new ArrayList();
    ArrayList alRate = new ArrayList();
    ArrayList alCgst = new ArrayList();
    ArrayList alSgst = new ArrayList();
    ArrayList alGst = new ArrayList();
    /**
     * Defaults to 0, the first tag, until the spinner reports a selection.
     */
    int selectedIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__buy_tag, container, false);
        // Must run before parseJson, which needs strTagList and spinTagList to be set here.
        setUpWidgets();
        // Setting the adapter inside parseJson lets the spinner report its first item through the
        // listener, which sets strTagID.
        parseJson();
        return rootView;
    }

    private void setUpWidgets() {
        // setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_blue));
        }
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstantDeclaration.hideKeyboard(getActivity(), (AppCompatActivity) getActivity(), rootView);
                // Pops this fragment when there is an earlier entry to return to; otherwise the
                // activity handles back.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        String strDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Two decimals with grouping, e.g. 1234.5 becomes "1,234.50"; the commas are stripped
        // again before the total is computed.
        formatDec = new DecimalFormat("#,##0.00");
        arguments = getArguments();
        // getArguments must be non-null, so the caller has to supply arguments carrying a
        // "TagList" string.
        strTagList = arguments.getString("TagList");

        spinTagList = (Spinner) rootView.findViewById(R.id.spinTagList);

        tvFromName = (TextView) rootView.findViewById(R.id.tvFromName);
        // Shows the saved first and last name joined by a space.
        tvFromName.setText(SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.first_name,null) + " "+ SaveUtils.getStringValue(SaveUtils.preferenceName,getActivity(),SaveUtils.last_name,null));
        tvTo = (TextView) rootView.findViewById(R.id.tvTo);
        tvDate = (TextView) rootView.findViewById(R.id.tvDate);
        tvDate.setText(strDate);
        tvNoOfTag = (TextView) rootView.findViewById(R.id.tvNoOfTag);
        tvAmount = (TextView) rootView.findViewById(R.id.tvAmount);
        tvCGST = (TextView) rootView.findViewById(R.id.tvCGST);
        tvSGST = (TextView) rootView.findViewById(R.id.tvSGST);
        tvTotal = (TextView) rootView.findViewById(R.id.tvTotal);
        etTagQty = (EditText) rootView.findViewById(R.id.etTagQty);
        rbOnline = (RadioButton) rootView.findViewById(R.id.rbOnline);
        rbOnline.setOnClickListener(this);
        rbWallet = (RadioButton) rootView.findViewById(R.id.rbWallet);
        rbWallet.setOnClickListener(this);

        // Starting figures shown until a quantity is entered.
        tvNoOfTag.setText("0");
        tvTotal.setText(getResources().getString(R.string.rup_sym) + " 0.00");
        tvAmount.setText(getResources().getString(R.string.rup_sym) + " 0.00");
        tvCGST.setText(getResources().getString(R.string.rup_sym) + " 0.00");
        tvSGST.setText(getResources().getString(R.string.rup_sym) + " 0.00");


        etTagQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range, so every edit reprices the
                // full quantity.
                strNoTag = etTagQty.getText().toString().trim();
                try {
                    // After trimming, only a non-empty quantity is priced; a blank field resets
                    // every figure to zero.
                    if (!strNoTag.equalsIgnoreCase("")
                            && !strNoTag.equalsIgnoreCase(" ") && !strNoTag.isEmpty() && strNoTag != null) {
                        tvNoOfTag.setText(etTagQty.getText().toString().trim());

                        // CGST and SGST are per-tag amounts multiplied by quantity, not
                        // percentages: with Rate 100, CGST 9, SGST 9 and quantity 3, this gives
                        // 300.00, 27.00 and 27.00.
                        strAmnt = formatDec.format(Double.parseDouble(alRate.get(selectedIndex).toString()) * Double.parseDouble(etTagQty.getText().toString().trim()));
                        strCGST = formatDec.format(Double.parseDouble(alCgst.get(selectedIndex).toString())   * Double.parseDouble(etTagQty.getText().toString().trim()));
                        strSGST = formatDec.format(Double.parseDouble(alSgst.get(selectedIndex).toString())   * Double.parseDouble(etTagQty.getText().toString().trim()));
                        tvAmount.setText(getResources().getString(R.string.rup_sym) + " " + strAmnt);
                        tvCGST.setText(getResources().getString(R.string.rup_sym) + " " + strCGST);
                        tvSGST.setText(getResources().getString(R.string.rup_sym) + " " + strSGST);
                        // Commas are removed so the grouped strings parse again; with the figures
                        // above the total is 300 + 27 + 27 = 354.00.
                        strTotal = formatDec.format(Double.parseDouble(strAmnt.replace(",","")) + Double.parseDouble(strCGST.replace(",", "")) + Double.parseDouble(strSGST.replace(",", "")));
                        tvTotal.setText(getResources().getString(R.string.rup_sym) + " " + strTotal);
                    } else {
                        tvNoOfTag.setText("0");
                        tvAmount.setText(getResources().getString(R.string.rup_sym) + " 0.00");
                        tvCGST.setText(getResources().getString(R.string.rup_sym) + " 0.00");
                        tvSGST.setText(getResources().getString(R.string.rup_sym) + " 0.00");
                        tvTotal.setText(getResources().getString(R.string.rup_sym) + " 0.00");
                    }
                } catch (Exception e) {
                    // Reached when the quantity does not parse as a number, such as ".", or when
                    // no tag was loaded so the list lookup throws; clearing the field re-runs the
                    // watcher down the blank branch.
                    e.printStackTrace();
                    etTagQty.setText("");
                    tvNoOfTag.setText("0");
                    tvAmount.setText(getResources().getString(R.string.rup_sym) + " 0.00");
                    tvCGST.setText(getResources().getString(R.string.rup_sym) + " 0.00");
                    tvSGST.setText(getResources().getString(R.string.rup_sym) + " 0.00");
                    tvTotal.setText(getResources().getString(R.string.rup_sym) + " 0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        spinTagList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The watcher reads selectedIndex, so the quantity is set again to recompute the
                // amounts for the newly selected tag.
                selectedIndex = position;
                // Holds the ID that submit sends as TAGTYPE.
                strTagID = alTagID.get(selectedIndex).toString();
                // Setting the same text fires the watcher so the figures are recomputed with the
                // new selectedIndex.
                etTagQty.setText(etTagQty.getText().toString());
                // setText places the cursor at the start, so it is moved back to the end for
                // further typing.
                etTagQty.setSelection(etTagQty.getText().length());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // Only emptiness is checked here; the watcher clears a quantity that fails to
                // parse.
                if (etTagQty.getText().toString().trim().isEmpty()) {
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter tag quantity !");
                } else {
                    // Connectivity is checked at submit time, not when the screen opens.
                    connectionDetector = new ConnectionDetector(getActivity());
                    isInternetPresent = connectionDetector.isConnectingToInternet();
                    try {
                        if (isInternetPresent) {
                            // The extras become the arguments of the payment step, a fragment in R.id.container.
                            intent = new Intent();
                            intent.putExtra("WHICHSCREEN", "BUYTAG");
                            // strTotal carries grouping commas, e.g. "1,234.50", and strNoTag is
                            // the trimmed text of the field.
                            intent.putExtra("AMOUNT", strTotal);
                            intent.putExtra("MODE", "");
                            intent.putExtra("TAGTYPE", strTagID);
                            intent.putExtra("QUANTITY", strNoTag);
                            Fragment fragment = new Fragment_AddMoneyNxtScn();
                            fragment.setArguments(intent.getExtras());
                            // Replacing the container and adding to the back stack lets back
                            // return to this form, which the back handler above pops.
                            getFragmentManager().beginTransaction().replace(R.id.container, fragment, "ADDMONEYPG").addToBackStack("ADDMONEYPG").commit();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), "No internet connection !");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Only the button drawables are swapped to show which option is chosen; submit sends
            // MODE as an empty string either way.
            case R.id.rbOnline:
                rbOnline.setButtonDrawable(getResources().getDrawable(R.drawable.radio_select));
                rbWallet.setButtonDrawable(getResources().getDrawable(R.drawable.radio_unselect));
                break;
            case R.id.rbWallet:
                rbWallet.setButtonDrawable(getResources().getDrawable(R.drawable.radio_select));
                rbOnline.setButtonDrawable(getResources().getDrawable(R.drawable.radio_unselect));
                break;
        }
    }

    private void parseJson() {
        try {
            // Any parse failure is caught below, leaving the spinner without an adapter and the
            // lists as far as they were filled.
            JSONArray jsnParsedArray = new JSONArray(strTagList);
            for (int i = 0; i < jsnParsedArray.length(); i++) {
                JSONObject jsObj = jsnParsedArray.getJSONObject(i);
                // Each entry needs the keys Tag_ID, name, Rate, GST, SGST and CGST; a missing key
                // throws and stops the loop before the adapter is set.
                alTagID.add(jsObj.get("Tag_ID").toString());
                alName.add(jsObj.get("name").toString());
                alRate.add(jsObj.get("Rate").toString());
                alGst.add(jsObj.get("GST").toString());
                alSgst.add(jsObj.get("SGST").toString());
                alCgst.add(jsObj.get("CGST").toString());

                // Debug logging is enabled by the string "true", not a boolean.
                if (Log.debugMode.equals("true")) {
                    Log.e("TransID", ""+jsObj.get("name").toString());
                }
            }
            // The adapter shows alName in list order, so a spinner position is the same index used
            // for the other lists.
            adapter = new ArrayAdapter(getActivity(), R.layout.spinner_textview_center, android.R.id.text1, alName);
            adapter.setDropDownViewResource(R.layout.custom_spinner);
            spinTagList.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
