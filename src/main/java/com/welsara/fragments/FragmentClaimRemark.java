/*
 * Runs the remark step of a claim form: it works out wear and defect shares from stored OGD and
 * RGD values, offers three modes (Manufacturing, YPP, Goodwill), and computes a final amount from
 * the YRP price, a percent for the chosen mode, a tax percent and a handling charge. The claim
 * JSON passed in the fragment arguments under "FragmentNewClaim" is merged with this step's fields
 * and saved through AppUtils.setClaimHIstory. That save happens both when going back and when
 * moving on to the claim detail screen. The saved data is read back on the next onCreateView so
 * that earlier entries reappear. Focus-loss and click listeners keep the mode fields and the
 * amount text in step with each other.
 */
package com.welsara.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.welsara.R;
import com.welsara.activity.ClaimDetailActivity;
import com.welsara.models.ModelAssignYinEngineer;
import com.welsara.utils.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding one claim's remark inputs. The mode chosen by the radio rows is kept in three
 * fields at once (adjustmentType, str_man_or_goodwill, Manufacturing_Goodwill), and each handler
 * that changes mode sets all three together.
 */
public class FragmentClaimRemark extends Fragment {

    View view;
    ImageView checkBoxManufacturing, checkBoxYPP, checkBoxGoodwill, checkBoxWarehouseYes, checkBoxWarehouseNo;
    LinearLayout llcheckBoxManufacturing, llcheckBoxYPP, llcheckBoxGoodwill, llcheckBoxWarehouseYes, llcheckBoxWarehouseNo, llUserFields, llUserRole2nd3;
    TextView tvWear, tvReview, tvPrev, tvFinalAmount, tvManufacturingDefect;
    EditText etAdjustmentPercent, etGoodwillpercent, etTaxpercent, etRemark;
    /**
     * Mode label saved under "Manufacturing_Goodwill": "Goodwill", "Manufacturing" or "YPP". It
     * starts in Goodwill mode, matching adjustmentType 2 and code "2".
     */
    String Manufacturing_Goodwill = "Goodwill";
    Context context;
    /**
     * Picks the calFinalAmount formula: 1 for Manufacturing and YPP, which use the computed defect
     * share, and 2 for Goodwill, which uses the typed goodwill percent.
     */
    int adjustmentType = 2;
    /**
     * Mode code saved with the claim: "1" Manufacturing, "2" Goodwill, "3" YPP.
     * setPreviousFilledData maps it back to the mode.
     */
    String str_man_or_goodwill = "2";
    /**
     * strWearPer and strManDfctPer hold the unrounded shares from calWearAndManfDefectPer, and
     * strFinalAmnt holds the unrounded amount. calFinalAmount reads strManDfctPer, so it must
     * already be filled when calFinalAmount runs.
     */
    String strWearPer = "", strFinalAmnt = "", strManDfctPer = "";
    /**
     * manufacturingDefect holds the defect share rounded to two places. It is what gets saved
     * under the "tvManufacturingDefect" key, not the label text.
     */
    String manufacturingDefect = "", date = "";
    Bundle bundle;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    TextInputLayout input_Goodwill_percent, input_Adjustment_pers;
    View view12;
    RelativeLayout rlAssignYinEngineer;
    TextView txtAssignYinEngineer;
    Spinner spinnerAssignYinEngineer;
    /**
     * listYinEngineer and listYinEngineerName are filled side by side, so the same index is the
     * same employee in both and also the spinner position used by onItemSelected.
     */
    ArrayList<ModelAssignYinEngineer> listYinEngineer = new ArrayList<>();
    ArrayList<String> listYinEngineerName = new ArrayList<>();
    /**
     * str_send_to_warehouse_status stays "0" unless restored data holds "1"; it is saved with the
     * claim on both back and review.
     */
    String str_send_to_warehouse = "2", str_send_to_warehouse_status = "0";
    /**
     * Name and id of the employee picked in the spinner. They are set only for user types 2, 3 and
     * 5 or a "Rejected" claim, and are blank otherwise.
     */
    String str_selected_employee = "", str_selected_employee_id = "";

    public FragmentClaimRemark() {
        // Required empty public constructor
    }

    /**
     * Goes through Float.toString so that the decimal digits the float prints are the ones rounded
     * half-up. For example, 33.333332 becomes 33.33 and 25.125 becomes 25.13. NaN or infinite
     * input gives the text "NaN" or "Infinity", which the BigDecimal constructor rejects with
     * NumberFormatException.
     */
    public static float round(float d, int decimal) {
        return new BigDecimal(Float.toString(d)).setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_claim_remark, container, false);
        context = getActivity();
        // init must run first: it looks up every view and fills the spinner list that the later
        // steps read.
        init();
        setHasOptionsMenu(true);
        // Listeners are attached before the saved data is restored, so the spinner selection made
        // during restore can reach the item-selected listener.
        setListener();
        // Visibility is set before the restore step because a saved warehouse status other than
        // "0" or "1" hides the role fields again afterwards.
        setVisibility();
        // Fills the wear and defect shares with the Manufacturing label. strManDfctPer is
        // therefore set before any later calFinalAmount, and a restored YPP mode then replaces the
        // label.
        calWearAndManfDefectPer(1);
        setPreviousFilledData();
        Log.e("frag claim remark", "*****" + bundle.getString("FragmentNewClaim"));
        return view;
    }

    private void init() {
        fragmentManager = getFragmentManager();
        // The arguments must carry the previous step's claim JSON under "FragmentNewClaim";
        // onCreateView logs it and both the back and review handlers build on it.
        bundle = this.getArguments();
        checkBoxManufacturing = view.findViewById(R.id.checkBoxManufacturing);
        checkBoxYPP = view.findViewById(R.id.checkBoxYPP);
        checkBoxGoodwill = view.findViewById(R.id.checkBoxGoodwill);
        llcheckBoxManufacturing = view.findViewById(R.id.llcheckBoxManufacturing);
        llcheckBoxYPP = view.findViewById(R.id.llcheckBoxYPP);
        llcheckBoxGoodwill = view.findViewById(R.id.llcheckBoxGoodwill);
        llUserFields = view.findViewById(R.id.llUserFields);
        tvWear = view.findViewById(R.id.tvWear);
        tvReview = view.findViewById(R.id.tvReview);
        tvPrev = view.findViewById(R.id.tvPrev);
        tvFinalAmount = view.findViewById(R.id.tvFinalAmount);
        tvManufacturingDefect = view.findViewById(R.id.tvManufacturingDefect);
        etAdjustmentPercent = view.findViewById(R.id.etAdjustmentPercent);
        etGoodwillpercent = view.findViewById(R.id.etGoodwillpercent);
        etTaxpercent = view.findViewById(R.id.etTaxpercent);
        etRemark = view.findViewById(R.id.etRemark);
        input_Goodwill_percent = view.findViewById(R.id.input_Goodwill_percent);
        input_Adjustment_pers = view.findViewById(R.id.input_Adjustment_pers);
        view12 = view.findViewById(R.id.view12);
        llUserRole2nd3 = view.findViewById(R.id.llUserRole2nd3);
        rlAssignYinEngineer = view.findViewById(R.id.rlAssignYinEngineer);
        txtAssignYinEngineer = view.findViewById(R.id.txtAssignYinEngineer);
        spinnerAssignYinEngineer = view.findViewById(R.id.spinnerAssignYinEngineer);
        // Filled here, inside init, so that the names exist by the time setPreviousFilledData
        // looks up the saved employee name.
        setAssignYinEngineerSpinnerData();
    }

    private void setVisibility() {
        // User types "2", "3" or "5", or a claim marked "Rejected", hide the user fields and the
        // amount.
        if (AppUtils.getUserType(context).equalsIgnoreCase("2") || AppUtils.getAcceptedRejeted(context).equalsIgnoreCase("Rejected") || AppUtils.getUserType(context).equalsIgnoreCase("3") || AppUtils.getUserType(context).equalsIgnoreCase("5")) {
            llUserFields.setVisibility(View.GONE);
            tvFinalAmount.setVisibility(View.GONE);
            llUserRole2nd3.setVisibility(View.VISIBLE);
        } else {
            llUserFields.setVisibility(View.VISIBLE);
            llUserRole2nd3.setVisibility(View.GONE);
        }

        // This second pass sets the final state. Types 2, 3 and 5 show the role fields (employee
        // spinner) with the user fields hidden. A Rejected claim for any other type hides both
        // groups and the amount. Every other case shows the user fields and hides the role fields.
        if (AppUtils.getUserType(context).equalsIgnoreCase("2") || AppUtils.getAcceptedRejeted(context).equalsIgnoreCase("Rejected") || AppUtils.getUserType(context).equalsIgnoreCase("3") || AppUtils.getUserType(context).equalsIgnoreCase("5")) {
            llUserFields.setVisibility(View.GONE);
            tvFinalAmount.setVisibility(View.GONE);
            if (AppUtils.getUserType(context).equalsIgnoreCase("2") || AppUtils.getUserType(context).equalsIgnoreCase("3") || AppUtils.getUserType(context).equalsIgnoreCase("5")) {
                llUserRole2nd3.setVisibility(View.VISIBLE);
            } else {
                llUserRole2nd3.setVisibility(View.GONE);
                tvFinalAmount.setVisibility(View.GONE);
            }
        } else {
            llUserFields.setVisibility(View.VISIBLE);
            llUserRole2nd3.setVisibility(View.GONE);
        }
    }

    private void setAssignYinEngineerSpinnerData() {
        try {
            // Both lists are cleared first so that a repeat call, one per onCreateView, does not
            // append a second copy of every employee.
            listYinEngineer.clear();
            listYinEngineerName.clear();
            // The stored employee data must be a JSON array of objects. Each object needs all five
            // string keys; a missing key throws JSONException, which the catch below swallows. In
            // that case the spinner gets no adapter, and the lists keep only the entries read
            // before the failure.
            JSONArray jsonArray = new JSONArray(AppUtils.getEmployeesData(context));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ModelAssignYinEngineer modelAssignYinEngineer = new ModelAssignYinEngineer();
                modelAssignYinEngineer.setEmp_id(jsonObject.getString("emp_id"));
                modelAssignYinEngineer.setEmp_name(jsonObject.getString("emp_name"));
                modelAssignYinEngineer.setEmp_email(jsonObject.getString("emp_email"));
                modelAssignYinEngineer.setState_id(jsonObject.getString("state_id"));
                modelAssignYinEngineer.setState_name(jsonObject.getString("state_name"));
                listYinEngineer.add(modelAssignYinEngineer);
                listYinEngineerName.add(jsonObject.getString("emp_name"));
            }
            // The adapter shows only the names list. Positions in it match listYinEngineer because
            // both lists grow in the same loop.
            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listYinEngineerName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerAssignYinEngineer.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {

        etAdjustmentPercent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Recalculates only when focus leaves and both this field and tax are filled.
                // calFinalAmount itself takes its percent from the current mode, not from this
                // field.
                if (!hasFocus) {
                    if (!etAdjustmentPercent.getText().toString().equalsIgnoreCase("") && !etTaxpercent.getText().toString().equalsIgnoreCase(""))
                        calFinalAmount();
                }
            }
        });

        etGoodwillpercent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The empty check must come first so Float.valueOf is not handed empty text.
                    // Text that is not a number, such as a lone ".", is left as it is.
                    try {
                        // 99.99 is the highest accepted value: "99.99" goes on to the amount and
                        // "100" only shows the message.
                        if (!etGoodwillpercent.getText().toString().equalsIgnoreCase("") && Float.valueOf(etGoodwillpercent.getText().toString()) > 99.99) {
                            Toast.makeText(context, "Goodwill percent should be less than 100", Toast.LENGTH_SHORT).show();
                        } else if (!etGoodwillpercent.getText().toString().equalsIgnoreCase("") && !etTaxpercent.getText().toString().equalsIgnoreCase(""))
                            calFinalAmount();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        etTaxpercent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // A value above 99.99 only shows a message. The text stays in the field and no
                    // recalculation is done. Nor is one for text that is not a number. In Goodwill
                    // mode the amount waits for the goodwill percent.
                    try {
                        if (!etTaxpercent.getText().toString().equalsIgnoreCase("") && Float.valueOf(etTaxpercent.getText().toString()) > 99.99) {
                            Toast.makeText(context, "Tax percent should be less than 100", Toast.LENGTH_SHORT).show();
                        } else if (!etGoodwillpercent.getText().toString().equalsIgnoreCase("") || adjustmentType == 1) {
                            if (!etTaxpercent.getText().toString().equalsIgnoreCase(""))
                                calFinalAmount();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        llcheckBoxManufacturing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manufacturing sets type 1 and code "1". It clears any old amount text, hides the
                // goodwill input, and recomputes the shares with the Manufacturing label before
                // any recalculation.
                adjustmentType = 1;
                str_man_or_goodwill = "1";
                tvFinalAmount.setText("");
                input_Goodwill_percent.setVisibility(View.GONE);
                input_Adjustment_pers.setVisibility(View.GONE);
                view12.setVisibility(View.GONE);
                // Must run before calFinalAmount below, which reads the strManDfctPer this sets.
                calWearAndManfDefectPer(1);
                tvManufacturingDefect.setVisibility(View.VISIBLE);
                Manufacturing_Goodwill = "Manufacturing";
                checkBoxManufacturing.setImageResource(R.drawable.selected_radio_button);
                checkBoxGoodwill.setImageResource(R.drawable.unselected_radio_button);
                checkBoxYPP.setImageResource(R.drawable.unselected_radio_button);
                // Only tax is needed here, because the percent comes from the defect share.
                if (!etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                    calFinalAmount();
                }
            }
        });

        llcheckBoxYPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // YPP uses the same formula as Manufacturing (type 1) but saves code "3" and
                // labels the defect share as YPP.
                adjustmentType = 1;
                str_man_or_goodwill = "3";
                tvFinalAmount.setText("");
                input_Goodwill_percent.setVisibility(View.GONE);
                input_Adjustment_pers.setVisibility(View.GONE);
                view12.setVisibility(View.GONE);
                calWearAndManfDefectPer(2);
                tvManufacturingDefect.setVisibility(View.VISIBLE);
                Manufacturing_Goodwill = "YPP";
                checkBoxYPP.setImageResource(R.drawable.selected_radio_button);
                checkBoxGoodwill.setImageResource(R.drawable.unselected_radio_button);
                checkBoxManufacturing.setImageResource(R.drawable.unselected_radio_button);
                if (!etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                    calFinalAmount();
                }
            }
        });

        llcheckBoxGoodwill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goodwill sets type 2 and code "2", hides the defect label and shows the goodwill
                // input. The amount is recalculated only when both goodwill and tax are already
                // filled.
                adjustmentType = 2;
                str_man_or_goodwill = "2";
                tvFinalAmount.setText("");
                tvManufacturingDefect.setVisibility(View.GONE);
                input_Adjustment_pers.setVisibility(View.GONE);
                view12.setVisibility(View.VISIBLE);
                input_Goodwill_percent.setVisibility(View.VISIBLE);
                Manufacturing_Goodwill = "Goodwill";
                checkBoxManufacturing.setImageResource(R.drawable.unselected_radio_button);
                checkBoxYPP.setImageResource(R.drawable.unselected_radio_button);
                checkBoxGoodwill.setImageResource(R.drawable.selected_radio_button);


                if (!etTaxpercent.getText().toString().equalsIgnoreCase("") && !etGoodwillpercent.getText().toString().equalsIgnoreCase(""))
                    calFinalAmount();
            }
        });

        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Merges this step's fields into the earlier step's JSON and saves it before
                    // going back. Because the "etRemark" key is always written,
                    // setPreviousFilledData will restore these values when the fragment is shown
                    // again.
                    JSONObject jsonObject = new JSONObject(bundle.getString("FragmentNewClaim"));
                    jsonObject.put("Manufacturing_Goodwill", Manufacturing_Goodwill);
                    jsonObject.put("etAdjustmentPercent", etAdjustmentPercent.getText().toString());
                    jsonObject.put("etGoodwillpercent", etGoodwillpercent.getText().toString());
                    jsonObject.put("etTaxpercent", etTaxpercent.getText().toString());
                    jsonObject.put("etRemark", etRemark.getText().toString());
                    jsonObject.put("tvFinalAmount", tvFinalAmount.getText().toString());
                    jsonObject.put("tvWear", tvWear.getText().toString());
                    jsonObject.put("str_man_or_goodwill", str_man_or_goodwill);
                    // The key named after the label stores the rounded defect share from
                    // calWearAndManfDefectPer, not the label text.
                    jsonObject.put("tvManufacturingDefect", manufacturingDefect);
                    jsonObject.put("strFinalAmnt", strFinalAmnt);
                    jsonObject.put("strManDfctPer", strManDfctPer);
                    jsonObject.put("strWearPer", strWearPer);
                    jsonObject.put("str_selected_employee", str_selected_employee);
                    jsonObject.put("str_selected_employee_id", str_selected_employee_id);
                    jsonObject.put("str_send_to_warehouse_status", str_send_to_warehouse_status);
                    AppUtils.setClaimHIstory(context, jsonObject.toString());
                    fragmentTransaction = fragmentManager.beginTransaction();
                    // Popping the back stack returns to the fragment shown before this one.
                    fragmentManager.popBackStack();
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rlAssignYinEngineer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the wrapper row opens the spinner's dropdown as if the spinner itself
                // were tapped.
                spinnerAssignYinEngineer.performClick();
            }
        });

        spinnerAssignYinEngineer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = spinnerAssignYinEngineer.getSelectedItem().toString();
                txtAssignYinEngineer.setText(str);
                if (AppUtils.getUserType(context).equalsIgnoreCase("2") || AppUtils.getAcceptedRejeted(context).equalsIgnoreCase("Rejected") || AppUtils.getUserType(context).equalsIgnoreCase("3") || AppUtils.getUserType(context).equalsIgnoreCase("5")) {
                    str_selected_employee = str;
                    // The spinner position indexes listYinEngineer directly, which holds only
                    // while both lists are filled in the same order.
                    str_selected_employee_id = listYinEngineer.get(spinnerAssignYinEngineer.getSelectedItemPosition()).getEmp_id();
                } else {
                    str_selected_employee = "";
                    str_selected_employee_id = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        tvReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A remark is the one required field. With it empty, only the mandatory-fields
                    // message is shown and nothing is saved.
                    if (!etRemark.getText().toString().equalsIgnoreCase("")) {
                        // The 99.99 range checks run only when both goodwill and tax are filled.
                        // If either is empty, the else branch saves and opens the detail screen
                        // with no range check.
                        if (!etGoodwillpercent.getText().toString().equalsIgnoreCase("") && !etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                            if (Float.valueOf(etGoodwillpercent.getText().toString()) > 99.99) {
                                Toast.makeText(context, "Goodwill percent should be less than 100", Toast.LENGTH_SHORT).show();
                            } else if (Float.valueOf(etTaxpercent.getText().toString()) > 99.99) {
                                Toast.makeText(context, "Tax percent should be less than 100", Toast.LENGTH_SHORT).show();
                            } else {
                                // Same merge and save as the back handler. The merged JSON is also
                                // handed to ClaimDetailActivity as the "ClaimDetails" extra, with
                                // "from" set to "2" and "flag" to "claim".
                                JSONObject jsonObject = new JSONObject(bundle.getString("FragmentNewClaim"));
                                jsonObject.put("Manufacturing_Goodwill", Manufacturing_Goodwill);
                                jsonObject.put("etAdjustmentPercent", etAdjustmentPercent.getText().toString());
                                jsonObject.put("etGoodwillpercent", etGoodwillpercent.getText().toString());
                                jsonObject.put("etTaxpercent", etTaxpercent.getText().toString());
                                jsonObject.put("etRemark", etRemark.getText().toString());
                                jsonObject.put("tvFinalAmount", tvFinalAmount.getText().toString());
                                jsonObject.put("tvWear", tvWear.getText().toString());
                                jsonObject.put("str_man_or_goodwill", str_man_or_goodwill);
                                jsonObject.put("tvManufacturingDefect", manufacturingDefect);
                                jsonObject.put("strFinalAmnt", strFinalAmnt);
                                jsonObject.put("strManDfctPer", strManDfctPer);
                                jsonObject.put("strWearPer", strWearPer);
                                jsonObject.put("str_selected_employee", str_selected_employee);
                                jsonObject.put("str_selected_employee_id", str_selected_employee_id);
                                jsonObject.put("str_send_to_warehouse_status", str_send_to_warehouse_status);
                                AppUtils.setClaimHIstory(context, jsonObject.toString());
                                Intent intent = new Intent(context, ClaimDetailActivity.class);
                                Log.e("FragClaimRemark", jsonObject.toString());
                                intent.putExtra("ClaimDetails", jsonObject.toString());
                                intent.putExtra("from", "2");
                                intent.putExtra("flag", "claim");
                                startActivity(intent);
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(bundle.getString("FragmentNewClaim"));
                            jsonObject.put("Manufacturing_Goodwill", Manufacturing_Goodwill);
                            jsonObject.put("etAdjustmentPercent", etAdjustmentPercent.getText().toString());
                            jsonObject.put("etGoodwillpercent", etGoodwillpercent.getText().toString());
                            jsonObject.put("etTaxpercent", etTaxpercent.getText().toString());
                            jsonObject.put("etRemark", etRemark.getText().toString());
                            jsonObject.put("tvFinalAmount", tvFinalAmount.getText().toString());
                            jsonObject.put("tvWear", tvWear.getText().toString());
                            jsonObject.put("str_man_or_goodwill", str_man_or_goodwill);
                            jsonObject.put("tvManufacturingDefect", manufacturingDefect);
                            jsonObject.put("strFinalAmnt", strFinalAmnt);
                            jsonObject.put("strManDfctPer", strManDfctPer);
                            jsonObject.put("strWearPer", strWearPer);
                            jsonObject.put("str_selected_employee", str_selected_employee);
                            jsonObject.put("str_selected_employee_id", str_selected_employee_id);
                            jsonObject.put("str_send_to_warehouse_status", str_send_to_warehouse_status);
                            AppUtils.setClaimHIstory(context, jsonObject.toString());
                            Intent intent = new Intent(context, ClaimDetailActivity.class);
                            Log.e("FragClaimRemark", jsonObject.toString());
                            intent.putExtra("ClaimDetails", jsonObject.toString());
                            intent.putExtra("from", "2");
                            intent.putExtra("flag", "claim");
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(context, "Please fill *mandatory fields", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | NumberFormatException e) {
                    // A goodwill or tax percent that is not a number, such as a lone ".", saves
                    // and opens nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    private void setPreviousFilledData() {
        // Restores only when saved claim data exists and holds an "etRemark" key, which both the
        // back and review handlers write. Data saved by an earlier step alone, without that key,
        // changes nothing here.
        if (!AppUtils.getClaimHIstory(context).equalsIgnoreCase("")) {
            try {
                // Any missing key or unparseable text jumps to the catch below. Fields restored
                // before the failing key keep their new values, and the rest stay at their
                // defaults.
                JSONObject jsonObject = new JSONObject(AppUtils.getClaimHIstory(context));
                Log.e("detailed data", jsonObject.toString());
                if (jsonObject.has("etRemark")) {
                    etAdjustmentPercent.setText(jsonObject.getString("etAdjustmentPercent"));
                    etGoodwillpercent.setText(jsonObject.getString("etGoodwillpercent"));
                    etTaxpercent.setText(jsonObject.getString("etTaxpercent"));
                    etRemark.setText(jsonObject.getString("etRemark"));
                    tvFinalAmount.setText(jsonObject.getString("tvFinalAmount"));
                    str_man_or_goodwill = jsonObject.getString("str_man_or_goodwill");
                    // Only the employee id is restored directly. The name comes back through the
                    // spinner selection further down.
                    str_selected_employee_id = jsonObject.getString("str_selected_employee_id");
                    strFinalAmnt = jsonObject.getString("strFinalAmnt");
                    // "1" restores Manufacturing and "3" YPP. Any other value is restored as
                    // Goodwill and reset to "2".
                    if (jsonObject.getString("str_man_or_goodwill").equalsIgnoreCase("1")) {
                        // The Manufacturing label and shares were already set by the
                        // calWearAndManfDefectPer(1) call in onCreateView, so only the mode fields
                        // and views are set here.
                        adjustmentType = 1;
                        str_man_or_goodwill = "1";
                        input_Goodwill_percent.setVisibility(View.GONE);
                        input_Adjustment_pers.setVisibility(View.GONE);
                        view12.setVisibility(View.GONE);
                        tvManufacturingDefect.setVisibility(View.VISIBLE);
                        Manufacturing_Goodwill = "Manufacturing";
                        checkBoxManufacturing.setImageResource(R.drawable.selected_radio_button);
                        checkBoxGoodwill.setImageResource(R.drawable.unselected_radio_button);
                    } else if (jsonObject.getString("str_man_or_goodwill").equalsIgnoreCase("3")) {
                        adjustmentType = 1;
                        str_man_or_goodwill = "3";
                        input_Goodwill_percent.setVisibility(View.GONE);
                        input_Adjustment_pers.setVisibility(View.GONE);
                        view12.setVisibility(View.GONE);
                        // Recomputed with type 2 so that the YPP label replaces the Manufacturing
                        // one set earlier in onCreateView.
                        calWearAndManfDefectPer(2);
                        tvManufacturingDefect.setVisibility(View.VISIBLE);
                        Manufacturing_Goodwill = "YPP";
                        checkBoxYPP.setImageResource(R.drawable.selected_radio_button);
                        checkBoxGoodwill.setImageResource(R.drawable.unselected_radio_button);
                    } else {
                        adjustmentType = 2;
                        str_man_or_goodwill = "2";
                        tvManufacturingDefect.setVisibility(View.GONE);
                        input_Adjustment_pers.setVisibility(View.GONE);
                        view12.setVisibility(View.VISIBLE);
                        input_Goodwill_percent.setVisibility(View.VISIBLE);
                        Manufacturing_Goodwill = "Goodwill";
                        checkBoxManufacturing.setImageResource(R.drawable.unselected_radio_button);
                        checkBoxGoodwill.setImageResource(R.drawable.selected_radio_button);
                    }
                    // "1" is kept as the status. "0" changes nothing. Any other value hides the
                    // role fields, overriding what setVisibility showed.
                    if (jsonObject.getString("str_send_to_warehouse_status").equalsIgnoreCase("1")) {
                        str_send_to_warehouse_status = "1";
                    } else if (!jsonObject.getString("str_send_to_warehouse_status").equalsIgnoreCase("0")) {
                        llUserRole2nd3.setVisibility(View.GONE);
                    }
                    // Matches the saved name, ignoring case, against the spinner names and selects
                    // the first match. When the item-selected listener fires, it sets the name and
                    // id fields from that position.
                    for (int i = 0; i < listYinEngineerName.size(); i++) {
                        if (listYinEngineerName.get(i).equalsIgnoreCase(jsonObject.getString("str_selected_employee"))) {
                            spinnerAssignYinEngineer.setSelection(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wear = (OGD − RGD) / OGD × 100, and the defect share is the rest. For example, OGD 8 and RGD
     * 6 give 25 percent wear and 75 percent defect. defectType picks the label: 1 is Manufacturing
     * and 2 is YPP. Any other value leaves the label unchanged but still updates the stored shares.
     */
    private void calWearAndManfDefectPer(int defectType) {
        // The stored OGD and RGD must parse as floats. A value that does not parse throws
        // NumberFormatException, which is not caught here. An OGD of 0 makes the division infinite
        // or NaN, and round then throws.
        Log.e("ogd, rgd", "*****" + AppUtils.getOGD(context) + "****" + AppUtils.getRGD(context));
        float f_ogd = Float.valueOf(AppUtils.getOGD(context));
        float f_rgd = Float.valueOf(AppUtils.getRGD(context));
        float per_wear = ((f_ogd - f_rgd) / f_ogd) * 100;
        float per_manfDefct = 100 - per_wear;
        Log.e("wear & manu is", "*****" + per_wear + "****" + per_manfDefct);
        tvWear.setText("Wear: " + round(per_wear, 2) + "%");
        // The rounded share goes to the label and to manufacturingDefect, while the stored share
        // strings below keep full precision for calFinalAmount.
        manufacturingDefect = String.valueOf(round(per_manfDefct, 2));
        switch (defectType) {
            case 1:
                tvManufacturingDefect.setText("Manufacturing Defect: " + manufacturingDefect + "%");
                break;
            case 2:
                tvManufacturingDefect.setText("YPP Defect: " + manufacturingDefect + "%");
                break;
        }
        strWearPer = String.valueOf(per_wear);
        strManDfctPer = String.valueOf(per_manfDefct);
    }

    private void calFinalAmount() {
        try {
            // The YRP price is parsed first. A value that does not parse falls to the catch,
            // leaving the amount text and strFinalAmnt unchanged.
            float p_yrp = Float.valueOf(AppUtils.getYRP(context));
            Log.e("p_yrp is", "****" + p_yrp);
            float finalAmount, percent;
            float tax_percent, goodwill_percent;
            if (adjustmentType == 1) {
                // In type 1 the percent charged is the wear share. For example, with a defect
                // share of 75, percent becomes 25, so YRP 1000 gives a base of 250.
                goodwill_percent = Float.valueOf(strManDfctPer);
                percent = 100 - goodwill_percent;
            } else if (adjustmentType == 2 && !etGoodwillpercent.getText().toString().equalsIgnoreCase("")) {
                // In Goodwill mode the percent charged is what remains after the goodwill. A
                // goodwill of 40 gives a percent of 60, so YRP 1000 gives a base of 600.
                goodwill_percent = Float.valueOf(etGoodwillpercent.getText().toString());
                percent = 100 - goodwill_percent;
            } else {
                // No goodwill percent entered: only the handling charge remains
                percent = 0;
            }
            // The tax text must parse; an empty field throws NumberFormatException here, so
            // callers check it first.
            tax_percent = Float.valueOf(etTaxpercent.getText().toString());
            // Base plus tax on the base plus the handling charge. YRP 1000, percent 25 and tax 18
            // give 250 + 45 = 295, plus the handling charge. With percent 0 only the handling
            // charge is left.
            finalAmount = (p_yrp * percent / 100) + ((tax_percent * (p_yrp * percent / 100)) / 100) + AppUtils.getHandlingCharge(context);
            tvFinalAmount.setText("Final Amount: Rs " + round(finalAmount, 2));
            // The label shows the amount rounded to two places, and strFinalAmnt keeps the
            // unrounded float for saving.
            strFinalAmnt = String.valueOf(finalAmount);
        } catch (NumberFormatException e) {
            // A percent that is not a number, such as a lone ".", leaves the amount as it was.
            e.printStackTrace();
        }
    }

}
