/*
 * Collects one step of a new claim: the OE or Replacement choice, an accepted or rejected status,
 * the remaining groove depth, the running distance and the invoice details. onCreateView inflates
 * the layout, binds the views and sets defaults in init, attaches the click handlers, then
 * restores earlier entries from AppUtils. Each choice lives in a pair of fields, a label and a
 * code, which the handlers and the restore keep in step. Prev and Next both merge these fields
 * into the JSON carried in the FragmentNewClaim argument and hand the result to
 * AppUtils.setStatus. Next also checks the depth and passes the merged JSON on to
 * FragmentDealerInformation.
 */
package com.welsara.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welsara.R;
import com.welsara.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStatus extends Fragment {

    View view;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    EditText etRGDepth, etRunningKm, etInvoice_Number, etwarrantyCardNumber;
    TextView tvGrooveDepth, etInvoiceDate, tvNext, tvPrev;
    Bundle bundle;
    Context context;
    RelativeLayout rlInvoiceDate;
    LinearLayout llOe, llReplacement, llRejected, llAccepted, llStatus;
    ImageView checkBoxOE, checkBoxReplacement, checkBoxAccepted, checkBoxRejected, img_invoice_date;
    /**
     * These are the label half of each choice. They default to Replacement and Rejected, matching
     * the codes on the next line.
     */
    String oE_Replacement = "Replacement", Accepted_rejected = "Rejected";

    /**
     * The codes sent alongside the labels: strOeReplValue is 1 for OE and 2 for Replacement, and
     * strStatusValue is 1 for Accepted, 2 for Rejected and 3 for the user types whose status row
     * is hidden. strInvdate holds the invoice date in the yyyy-MM-dd form the date picker writes,
     * apart from the displayed text.
     */
    String strOeReplValue = "2", strStatusValue = "2", strInvdate = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_status, container, false);


        // context must be set before init, since init and every handler reach AppUtils through it.
        context = getActivity();
        // Order matters here. init binds the views that setListener and setPreviousFilledData use,
        // and setPreviousFilledData runs last so that saved entries override init's defaults.
        init();

        setHasOptionsMenu(true);
        setListener();
        setPreviousFilledData();

        // bundle is only assigned inside init, so this line relies on init having run first.
        Log.e("fragment status", "*****" + bundle.getString("FragmentNewClaim"));
        return view;
    }


    private void init() {
        fragmentManager = getFragmentManager();
        // The arguments carry the FragmentNewClaim JSON string that both navigation buttons
        // extend.
        bundle = getArguments();
        checkBoxOE = view.findViewById(R.id.checkBoxOE);
        checkBoxRejected = view.findViewById(R.id.checkBoxRejected);
        checkBoxAccepted = view.findViewById(R.id.checkBoxAccepted);
        img_invoice_date = view.findViewById(R.id.img_invoice_date);
        checkBoxReplacement = view.findViewById(R.id.checkBoxReplacement);
        tvGrooveDepth = view.findViewById(R.id.tvGrooveDepth);
        tvNext = view.findViewById(R.id.tvNext);
        tvPrev = view.findViewById(R.id.tvPrev);
        etRGDepth = view.findViewById(R.id.etRGDepth);
        etRunningKm = view.findViewById(R.id.etRunningKm);
        etInvoice_Number = view.findViewById(R.id.etInvoice_Number);
        etInvoiceDate = view.findViewById(R.id.etInvoiceDate);
        etwarrantyCardNumber = view.findViewById(R.id.etwarrantyCardNumber);
        rlInvoiceDate = view.findViewById(R.id.rlInvoiceDate);
        llOe = view.findViewById(R.id.llOe);
        llReplacement = view.findViewById(R.id.llReplacement);
        llAccepted = view.findViewById(R.id.llAccepted);
        llRejected = view.findViewById(R.id.llRejected);
        llStatus = view.findViewById(R.id.llStatus);


        // The display starts from the stored original depth and purchase date. strInvdate takes
        // the server-format copy so that it matches the date being shown.
        tvGrooveDepth.setText("Original Groove Depth:" + AppUtils.getOGD(context));
        etInvoiceDate.setText(AppUtils.getPurchaseDate(context));
        strInvdate = AppUtils.getPurchaseDateServerFormat(context);

        // User types 2, 3 and 5 get no status row. Their code is fixed at 3, while the label stays
        // Rejected.
        if (AppUtils.getUserType(context).equalsIgnoreCase("2") || AppUtils.getUserType(context).equalsIgnoreCase("3")
                || AppUtils.getUserType(context).equalsIgnoreCase("5")) {
            llStatus.setVisibility(View.GONE);
            strStatusValue = "3";
        }

        // The shared accepted/rejected value is reset to Rejected each time the view is created.
        // setPreviousFilledData may switch it to Accepted afterwards.
        AppUtils.setAcceptedRejeted(context,"Rejected");
    }

    private void setListener() {
        // Each radio handler updates the label, the code and both images together, so the saved
        // JSON matches what the screen shows.
        llOe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oE_Replacement = "OE";
                strOeReplValue = "1";
                checkBoxOE.setImageResource(R.drawable.selected_radio_button);
                checkBoxReplacement.setImageResource(R.drawable.unselected_radio_button);
            }
        });

        llReplacement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oE_Replacement = "Replacement";
                strOeReplValue = "2";
                checkBoxOE.setImageResource(R.drawable.unselected_radio_button);
                checkBoxReplacement.setImageResource(R.drawable.selected_radio_button);
            }
        });
        // Unlike the OE/Replacement pair, Accepted and Rejected also write the shared AppUtils
        // value.
        llAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setAcceptedRejeted(context,"Accepted");
                Accepted_rejected = "Accepted";
                strStatusValue = "1";
                checkBoxAccepted.setImageResource(R.drawable.selected_radio_button);
                checkBoxRejected.setImageResource(R.drawable.unselected_radio_button);
            }
        });
        llRejected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setAcceptedRejeted(context,"Rejected");
                Accepted_rejected = "Rejected";
                strStatusValue = "2";
                checkBoxAccepted.setImageResource(R.drawable.unselected_radio_button);
                checkBoxRejected.setImageResource(R.drawable.selected_radio_button);
            }
        });

        rlInvoiceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only while the date field is empty. Once a date is shown,
                // whether from storage or an earlier pick, tapping the row does nothing.
                if (etInvoiceDate.getText().toString().length() == 0) {
                    // Get Current Date
                    final Calendar mcurrentDate = Calendar.getInstance();
                    int mYear = mcurrentDate.get(Calendar.YEAR);
                    int mMonth = mcurrentDate.get(Calendar.MONTH);
                    int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                    // DatePicker months are zero-based, like Calendar.MONTH, so the picked values
                    // pass straight through.
                    android.app.DatePickerDialog mDatePicker = new android.app.DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int selectedyear,
                                              int selectedmonth, int selectedday) {
                            mcurrentDate.set(Calendar.YEAR, selectedyear);
                            mcurrentDate.set(Calendar.MONTH, selectedmonth);
                            mcurrentDate.set(Calendar.DAY_OF_MONTH, selectedday);
                            // One pick gives two formats. The year, day and short month name are
                            // used for display and the stored purchase date, and yyyy-MM-dd is
                            // used for strInvdate and the server-format copy.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy, d MMM");
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                            strInvdate = sdf1.format(mcurrentDate.getTime());
                            etInvoiceDate.setText(sdf.format(mcurrentDate.getTime()));
                            AppUtils.setPurchaseDate(context, sdf.format(mcurrentDate.getTime()));
                            AppUtils.setPurchaseDateServerFormat(context, sdf1.format(mcurrentDate.getTime()));
                        }
                    }, mYear, mMonth, mDay);
                    // Future dates cannot be picked.
                    mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                    mDatePicker.show();
                }
            }
        });

        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The JSON starts from the claim string passed in, so keys from earlier steps
                    // are kept and only these keys are added or overwritten.
                    JSONObject jsonObject = new JSONObject(bundle.getString("FragmentNewClaim"));
                    jsonObject.put("strOeReplValue", strOeReplValue);
                    jsonObject.put("oE_Replacement", oE_Replacement);

                    jsonObject.put("strStatusValue", strStatusValue);
                    jsonObject.put("Accepted_rejected", Accepted_rejected);
                    jsonObject.put("etRGDepth", etRGDepth.getText().toString());
                    jsonObject.put("etRunningKm", etRunningKm.getText().toString());
                    jsonObject.put("etInvoice_Number", etInvoice_Number.getText().toString());
                    jsonObject.put("etInvoiceDate", etInvoiceDate.getText().toString());
                    jsonObject.put("strInvdate", strInvdate);
                    jsonObject.put("etwarrantyCardNumber", etwarrantyCardNumber.getText().toString());

                    // Prev saves the entries without any checks, under the same keys that
                    // setPreviousFilledData reads back from AppUtils.getStatus.
                    AppUtils.setStatus(context, jsonObject.toString());

                    // The committed transaction carries no operations; popBackStack is what
                    // returns to the previous screen.
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack();
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Only the depth and the running distance are required here. The invoice
                    // fields are not checked.
                    if (!etRGDepth.getText().toString().equalsIgnoreCase("") && !etRunningKm.getText().toString().equalsIgnoreCase("")) {
                        // This returns false, after showing a message, when the depth is greater
                        // than the original depth.
                        if (compareOGDToInputRGD()) {
                            // The depth is stored trimmed, while the JSON below keeps the raw
                            // text.
                            AppUtils.setRGD(context, etRGDepth.getText().toString().trim());
                            JSONObject jsonObject = new JSONObject(bundle.getString("FragmentNewClaim"));
                            jsonObject.put("strOeReplValue", strOeReplValue);
                            jsonObject.put("oE_Replacement", oE_Replacement);

                            jsonObject.put("strStatusValue", strStatusValue);
                            jsonObject.put("Accepted_rejected", Accepted_rejected);
                            jsonObject.put("etRGDepth", etRGDepth.getText().toString());
                            jsonObject.put("etRunningKm", etRunningKm.getText().toString());
                            jsonObject.put("etInvoice_Number", etInvoice_Number.getText().toString());
                            jsonObject.put("etInvoiceDate", etInvoiceDate.getText().toString());
                            jsonObject.put("strInvdate", strInvdate);
                            jsonObject.put("etwarrantyCardNumber", etwarrantyCardNumber.getText().toString());


                            // This local bundle shadows the field. The fragment's own arguments
                            // stay unchanged, and the dealer screen receives the merged JSON.
                            Bundle bundle = new Bundle();
                            bundle.putString("FragmentNewClaim", jsonObject.toString());
                            AppUtils.setStatus(context, jsonObject.toString());

                            fragmentTransaction = fragmentManager.beginTransaction();
                            FragmentDealerInformation fragmentDealerInformation = new FragmentDealerInformation();
                            fragmentDealerInformation.setArguments(bundle);
                            fragmentTransaction.replace(R.id.rlContainer, fragmentDealerInformation, "FragmentDealerInformation");
                            // The back-stack entry lets a later pop come back here. The view is
                            // then rebuilt and refilled by setPreviousFilledData.
                            fragmentTransaction.addToBackStack(null);

                            fragmentTransaction.commit();
                            Log.e("FragDealerInformation", bundle.toString());
                        }
                    } else {
                        Toast.makeText(context, "please fill *mandatory fields", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | NumberFormatException e) {
                    // A depth that is not a number, such as a lone ".", leaves the screen as it is.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both values are compared as floats. With an original depth of 8, an input of 8.5 shows the
     * message and returns false, while 8 or 7.2 return true, because only a strictly greater depth
     * is refused. A stored original depth that does not parse throws NumberFormatException to the
     * caller.
     */
    private boolean compareOGDToInputRGD() {
        boolean flag = false;
        Float rgd;


        Float ogd = Float.valueOf(AppUtils.getOGD(context));
        rgd = Float.valueOf(etRGDepth.getText().toString());
        if (rgd > ogd) {
            Toast.makeText(context, "Remaining groove depth should be less than Original Groove Depth", Toast.LENGTH_SHORT).show();
        } else
            flag = true;
        return flag;
    }


    /**
     * Restoring takes two passes. The customer warranty details fill the invoice fields first.
     * Then a saved status that holds etRGDepth overwrites those fields and fills the rest. An
     * empty string skips its pass, and a missing key or bad JSON stops that pass partway, leaving
     * the fields set before it in place.
     */
    private void setPreviousFilledData() {
        if (!AppUtils.getCustomerWarrantyDetails(context).equalsIgnoreCase("")){
            try {
                JSONObject jsonObject = new JSONObject(AppUtils.getCustomerWarrantyDetails(context));
                strInvdate = jsonObject.getString("strInvdate");
                etInvoice_Number.setText(jsonObject.getString("etInvoice_Number"));
                etInvoiceDate.setText(jsonObject.getString("etInvoiceDate"));
                etwarrantyCardNumber.setText(jsonObject.getString("etwarrantyCardNumber"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (!AppUtils.getStatus(context).equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(AppUtils.getStatus(context));
                Log.e("detailed data",jsonObject.toString());
                // Without etRGDepth the saved status is ignored, so the defaults set in init stay.
                if (jsonObject.has("etRGDepth")) {
                    etRGDepth.setText(jsonObject.getString("etRGDepth"));
                    etRunningKm.setText(jsonObject.getString("etRunningKm"));
                    etInvoice_Number.setText(jsonObject.getString("etInvoice_Number"));
                    etInvoiceDate.setText(jsonObject.getString("etInvoiceDate"));
                    etwarrantyCardNumber.setText(jsonObject.getString("etwarrantyCardNumber"));
                    strInvdate = jsonObject.getString("strInvdate");

                    // Any code other than 1, including a missing or unexpected one that does not
                    // throw, falls back to Replacement.
                    if (jsonObject.getString("strOeReplValue").equalsIgnoreCase("1")) {
                        oE_Replacement = "OE";
                        strOeReplValue = "1";
                        checkBoxOE.setImageResource(R.drawable.selected_radio_button);
                        checkBoxReplacement.setImageResource(R.drawable.unselected_radio_button);
                    } else {
                        oE_Replacement = "Replacement";
                        strOeReplValue = "2";
                        checkBoxOE.setImageResource(R.drawable.unselected_radio_button);
                        checkBoxReplacement.setImageResource(R.drawable.selected_radio_button);
                    }

                    // Any value other than "1" restores Rejected and sets the shared value to
                    // match. Status code 3, of the hidden status choice, is kept.
                    if (jsonObject.getString("strStatusValue").equalsIgnoreCase("1")) {
                        Accepted_rejected = "Accepted";
                        strStatusValue = "1";
                        checkBoxAccepted.setImageResource(R.drawable.selected_radio_button);
                        checkBoxRejected.setImageResource(R.drawable.unselected_radio_button);
                        AppUtils.setAcceptedRejeted(context,"Accepted");
                    } else {
                        Accepted_rejected = "Rejected";
                        strStatusValue = jsonObject.getString("strStatusValue").equalsIgnoreCase("3") ? "3" : "2";
                        checkBoxAccepted.setImageResource(R.drawable.unselected_radio_button);
                        checkBoxRejected.setImageResource(R.drawable.selected_radio_button);
                        AppUtils.setAcceptedRejeted(context,"Rejected");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
