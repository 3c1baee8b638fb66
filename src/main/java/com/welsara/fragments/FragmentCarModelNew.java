/*
 * Lets the user pick a car manufacturer and one of its models from two spinners filled from
 * locally stored master data, then asks the server for that model's tyre sizes and shows them in a
 * RecyclerView. onCreateView binds the views and fills the manufacturer spinner, and setListener
 * wires up selection. Choosing a manufacturer refills the model spinner and empties the tyre list;
 * choosing a model records its id and empties the list again. Tapping next sends that id through
 * getCarModelSizeDetails, and onPostRequestSucess turns the reply into label and tyre rows via
 * setSelectedDataFromServer. The record lists, name lists and spinner positions share one index
 * order.
 */
package com.welsara.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.adapter.AdapterCarModel;
import com.welsara.asynctasks.AsyncPostDataRespFragment;
import com.welsara.listeners.ListenerPostData;
import com.welsara.listeners.OnCustomItemClicListener;
import com.welsara.models.ModelCarManufacturer;
import com.welsara.models.ModelCarModels;
import com.welsara.models.ModelTyreUpVariantDetails;
import com.welsara.models.ModelTyreUpVariantName;
import com.welsara.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCarModelNew extends Fragment implements ListenerPostData, OnCustomItemClicListener {

    View view;
    Context context;
    Spinner spinnerManufacturer, spinnerModel;
    AdapterCarModel adapterCarModel;
    RecyclerView rvTyreUpSizing;
    LinearLayoutManager linearLayoutManager;
    /**
     * Manufacturer records parsed from master data. Index i here matches position i in
     * listManufacturerName and in the manufacturer spinner, which is how a selected position finds
     * its models.
     */
    ArrayList<ModelCarManufacturer> listManufacturers = new ArrayList<>();
    ArrayList<String> listManufacturerName = new ArrayList<>();

    /**
     * Models of the currently chosen manufacturer, in the same order as listCarModelName and the
     * model spinner, so a spinner position maps straight to a model id.
     */
    ArrayList<ModelCarModels> listCarModels = new ArrayList<>();
    ArrayList<String> listCarModelName = new ArrayList<>();

    /**
     * Rows shown by the tyre list, kept parallel to arrayListViewType: type 1 marks a variant
     * label row and type 2 a tyre detail row. Both lists are cleared together whenever the
     * manufacturer or the model changes.
     */
    ArrayList<Object> listTyreUpSizing = new ArrayList<>();
    ArrayList<Integer> arrayListViewType = new ArrayList<>();

    TextView tvNext, tvMessage, tvPrev, txtManufacturer, txtModel;
    ArrayList<String[]> listManufacturersModel;
    ArrayList<String> listManufacturer, listModel;
    RelativeLayout rlManufacturer, rlModel;
    /**
     * Id of the selected model. An empty value means no model is chosen, and the next button sends
     * no request while it stays empty.
     */
    String strCarModelId = "";

    public FragmentCarModelNew() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_car_model_new, container, false);
        context = getActivity();
        // init must run before setListener, because the listeners are attached to views that init
        // looks up.
        init();
        setListener();
        return view;
    }

    private void init() {
        rlManufacturer = view.findViewById(R.id.rlManufacturer);
        rlModel = view.findViewById(R.id.rlModel);
        tvPrev = view.findViewById(R.id.tvPrev);
        tvNext = view.findViewById(R.id.tvNext);
        txtManufacturer = view.findViewById(R.id.txtManufacturer);
        txtModel = view.findViewById(R.id.txtModel);
        spinnerManufacturer = view.findViewById(R.id.spinnerManufacturer);
        spinnerModel = view.findViewById(R.id.spinnerModel);
        rvTyreUpSizing = view.findViewById(R.id.rvTyreUpSizing);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvTyreUpSizing.setLayoutManager(linearLayoutManager);
        tvMessage = view.findViewById(R.id.tvMessage);
        setManufacturerSpinnerData();
    }

    /**
     * Flattens the tyre_sizes array into rows. Each entry adds one label row (type 1) from
     * tyre_label, then one detail row (type 2) for each element of its tyres array. For example,
     * two entries with three tyres and one tyre give six rows with view types 1,2,2,2,1,2. A new
     * adapter is built and attached on every call. A missing key throws and is caught, so the
     * adapter is not replaced on that call.
     */
    private void setSelectedDataFromServer(JSONArray jsonArray) {
        try {
            listTyreUpSizing.clear();
            arrayListViewType.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ModelTyreUpVariantName modelTyreUpVariantName = new ModelTyreUpVariantName();
                modelTyreUpVariantName.setVariantName(jsonObject.getString("tyre_label"));
                listTyreUpSizing.add(modelTyreUpVariantName);
                arrayListViewType.add(1);
                JSONArray jsonArrayTyres = jsonObject.getJSONArray("tyres");
                for (int k = 0; k < jsonArrayTyres.length(); k++) {
                    JSONObject jsonObjectTyre = jsonArrayTyres.getJSONObject(k);
                    ModelTyreUpVariantDetails modelTyreUpVariantDetails = new ModelTyreUpVariantDetails();
                    modelTyreUpVariantDetails.setSize(jsonObjectTyre.getString("tyre_size"));
                    modelTyreUpVariantDetails.setLoadIndex(jsonObjectTyre.getString("tyre_load_index"));
                    modelTyreUpVariantDetails.setSpeedSymbol(jsonObjectTyre.getString("tyre_speed_symbol"));
                    // Which prices are kept depends on the stored user type. Type "1" keeps all
                    // three prices, type "2" blanks the ycn price, and any other value keeps only
                    // the max price. Blanked fields are set to empty strings rather than left
                    // unset.
                    if (AppUtils.getUserType(context).equalsIgnoreCase("1")) {
                        modelTyreUpVariantDetails.setMaxPrice(jsonObjectTyre.getString("tyre_max_price"));
                        modelTyreUpVariantDetails.setYcnPrice(jsonObjectTyre.getString("tyre_ycn_price"));
                        modelTyreUpVariantDetails.setYokohamaPrice(jsonObjectTyre.getString("tyre_yokohama_price"));
                    } else if (AppUtils.getUserType(context).equalsIgnoreCase("2")) {
                        modelTyreUpVariantDetails.setMaxPrice(jsonObjectTyre.getString("tyre_max_price"));
                        modelTyreUpVariantDetails.setYcnPrice("");
                        modelTyreUpVariantDetails.setYokohamaPrice(jsonObjectTyre.getString("tyre_yokohama_price"));
                    } else {
                        modelTyreUpVariantDetails.setMaxPrice(jsonObjectTyre.getString("tyre_max_price"));
                        modelTyreUpVariantDetails.setYcnPrice("");
                        modelTyreUpVariantDetails.setYokohamaPrice("");
                    }
                    listTyreUpSizing.add(modelTyreUpVariantDetails);
                    arrayListViewType.add(2);
                }
            }

            adapterCarModel = new AdapterCarModel(context, this, listTyreUpSizing, arrayListViewType);
            rvTyreUpSizing.setAdapter(adapterCarModel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the car_manufacturers array from the stored master data JSON. Each manufacturer's
     * models array is kept as JSON text and parsed only when that manufacturer is picked, in
     * setModelSpinnerData. If the master data is malformed, the exception is caught and the
     * spinner gets no adapter, so nothing can be selected.
     */
    private void setManufacturerSpinnerData() {
        try {
            listManufacturers.clear();
            listManufacturerName.clear();
            String strMasterData = AppUtils.getMasterData(context);
            JSONObject jsonMasterData = new JSONObject(strMasterData);
            JSONArray jsonManufacturers = jsonMasterData.getJSONArray("car_manufacturers");
            for (int i = 0; i < jsonManufacturers.length(); i++) {
                JSONObject jsonObject = jsonManufacturers.getJSONObject(i);
                ModelCarManufacturer modelCarManufacturer = new ModelCarManufacturer();
                modelCarManufacturer.setManufacturer_id(jsonObject.getString("manufacturer_id"));
                modelCarManufacturer.setCar_manufacturer_name(jsonObject.getString("car_manufacturer_name"));
                modelCarManufacturer.setModels(jsonObject.getJSONArray("models").toString());
                listManufacturers.add(modelCarManufacturer);
                listManufacturerName.add(jsonObject.getString("car_manufacturer_name"));
            }
            ArrayAdapter manufacturerAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listManufacturerName);
            manufacturerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerManufacturer.setAdapter(manufacturerAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setMakeSpinnerData() {
        listManufacturer = new ArrayList<String>();
        listManufacturer.add("Volkswagen");
        listManufacturer.add("Toyota");
        listManufacturer.add("Renault-Nissan");
        listManufacturer.add("Hyundai");
        listManufacturer.add("General Motors");
        listManufacturer.add("Ford");

        ArrayAdapter makeAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listManufacturer);
        makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerManufacturer.setAdapter(makeAdapter);

        String[] arrayVolkswagen = {"Passat", "The Tiguan", "GTI", "Vento", "Ameo", "Polo", "Polo GT"};
        String[] arrayToyota = {"4Runner", "Avalon", "C-HR", "Camry", "Corolla", "Highlander", "Land Cruiser", "Mirai", "Prius", "RAV4", "Sequoia", "Tacoma", "Tundra"};
        String[] arrayRenault = {"Micra", "Terrano", "GT-R", "Sunny", "Duster", "Lodgy", "Talisman"};
        String[] arrayHyundai = {"Tucson", "Elantra", "Creta", "Eon", "Xcent", "Verna", "i20", "Elite"};
        String[] arrayGeneralMotors = {"Hummer", "Pontiac GTO", "Volt", "Cadillac Escalade", "Stingray", "Camaro", "Impala", "Silverado"};
        String[] arrayFord = {"Figo", "Aspire", "Mustang", "EcoSport", "Endeavour"};

        listManufacturersModel = new ArrayList<>();
        listManufacturersModel.add(arrayVolkswagen);
        listManufacturersModel.add(arrayToyota);
        listManufacturersModel.add(arrayRenault);
        listManufacturersModel.add(arrayHyundai);
        listManufacturersModel.add(arrayGeneralMotors);
        listManufacturersModel.add(arrayFord);
    }

    /**
     * Rebuilds the model spinner for one manufacturer. Both lists, the model id and its text are
     * cleared first so that models from the previous manufacturer cannot be selected or requested.
     */
    private void setModelSpinnerData(String modelsObject) {
        listCarModels.clear();
        listCarModelName.clear();
        strCarModelId = "";
        txtModel.setText("");
        try {
            // modelsObject is the JSON text stored by setManufacturerSpinnerData, and each element
            // must have both car_model and model_id.
            JSONArray jsonArray = new JSONArray(modelsObject);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ModelCarModels modelCarModels = new ModelCarModels();
                modelCarModels.setCar_model(jsonObject.getString("car_model"));
                modelCarModels.setModel_id(jsonObject.getString("model_id"));
                listCarModels.add(modelCarModels);
                listCarModelName.add(jsonObject.getString("car_model"));
            }
            ArrayAdapter modelAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listCarModelName);
            modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerModel.setAdapter(modelAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setListener() {
        rlManufacturer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the surrounding row opens the spinner's drop-down. The chosen text is
                // then copied into txtManufacturer by the selection listener below.
                spinnerManufacturer.performClick();
            }
        });
        spinnerManufacturer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strManufacturer = spinnerManufacturer.getSelectedItem().toString();
                txtManufacturer.setText(strManufacturer);
                // position indexes listManufacturers directly. This works because the spinner
                // adapter was built from listManufacturerName, which was filled in the same loop
                // and order.
                setModelSpinnerData(listManufacturers.get(position).getModels());

                // Tyre rows from an earlier model no longer apply, so the lists given to the
                // adapter are emptied and the adapter is notified. If no adapter exists yet, one
                // is created on the empty lists so the RecyclerView always has one attached.
                if (adapterCarModel != null) {
                    listTyreUpSizing.clear();
                    arrayListViewType.clear();
                    adapterCarModel.notifyDataSetChanged();
                } else {
                    adapterCarModel = new AdapterCarModel(context, FragmentCarModelNew.this, listTyreUpSizing, arrayListViewType);
                    rvTyreUpSizing.setAdapter(adapterCarModel);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        rlModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerModel.performClick();
            }
        });
        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strModel = spinnerModel.getSelectedItem().toString();
                txtModel.setText(strModel);
                // The model id is read from listCarModels at the spinner's position, so the
                // spinner adapter and that list must be rebuilt together, as setModelSpinnerData
                // does.
                strCarModelId = listCarModels.get(position).getModel_id();
                // Same reset as for a manufacturer change: the previous model's sizes are dropped
                // as soon as another model is picked, before any new request is made.
                if (adapterCarModel != null) {
                    listTyreUpSizing.clear();
                    arrayListViewType.clear();
                    adapterCarModel.notifyDataSetChanged();
                } else {
                    adapterCarModel = new AdapterCarModel(context, FragmentCarModelNew.this, listTyreUpSizing, arrayListViewType);
                    rvTyreUpSizing.setAdapter(adapterCarModel);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isValidDetails();
            }
        });
        // Sends the size request only when a model has been chosen; with an empty id the tap does
        // nothing.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!strCarModelId.equalsIgnoreCase("")) {
                    getCarModelSizeDetails();
                }
            }
        });
    }

    /**
     * Posts flag 2, an empty tyre_size_id and the chosen car_model_id to a URL joined from the
     * base and tyre-up-size string resources. This fragment is passed as the listener with request
     * id 1, which onPostRequestSucess matches. Without a network connection, only a toast is
     * shown.
     */
    private void getCarModelSizeDetails() {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> param = new ArrayList<>();
                param.add(new BasicNameValuePair("flag", "2"));
                param.add(new BasicNameValuePair("tyre_size_id", ""));
                param.add(new BasicNameValuePair("car_model_id", strCarModelId));
                new AsyncPostDataRespFragment(context, this, 1, param, getString(R.string.url_base) + getString(R.string.url_tyre_up_size));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, getString(R.string.message_network_problem), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects a CommandResult object holding success, message and data.tyre_sizes. With success
     * "1", an empty array shows the server message in tvMessage, and a non-empty array hides
     * tvMessage and rebuilds the list. Any other success value shows the message as a toast. Other
     * request ids are ignored.
     */
    @Override
    public void onPostRequestSucess(int rid, String output) {
        if (rid == 1) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                Log.e("TyreUpSizingResponse", "***" + output);
                JSONObject jsonCommandResult = jsonObject.getJSONObject("CommandResult");
                if (jsonCommandResult.getString("success").equalsIgnoreCase("1")) {
                    JSONObject jsonData = jsonCommandResult.getJSONObject("data");
                    JSONArray jsonArray = jsonData.getJSONArray("tyre_sizes");
                    if (jsonArray.length() < 1) {
                        tvMessage.setText(jsonCommandResult.getString("message"));
                        tvMessage.setVisibility(View.VISIBLE);
                    } else {
                        tvMessage.setText("");
                        tvMessage.setVisibility(View.GONE);
                        setSelectedDataFromServer(jsonArray);
                    }
                } else {
                    Toast.makeText(context, jsonCommandResult.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPostRequestFailed(int rid, String output) {

    }

    private boolean isValidDetails() {
        return true;
    }

    @Override
    public void onItemClickListener(int position, int subPosition) {

    }

}
