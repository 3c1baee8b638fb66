/*
 * Lets the user choose a car year, make and model from three spinners, each opened by tapping its
 * surrounding row and mirrored into a text label once chosen. onCreateView inflates the layout,
 * binds the views, attaches listeners and then fills the year and make spinners from fixed lists.
 * The model spinner has no data of its own: choosing a make calls setModelSpinnerData with that
 * make's position, which rebuilds the model list from the matching array in listMakesModel. The
 * make list and listMakesModel therefore share an order that the code relies on by index.
 */
package com.welsara.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welsara.R;

import java.util.ArrayList;

public class FragmentCarModel extends Fragment {
    View view;
    Context context;
    RelativeLayout rlYear, rlMake, rlModel;
    TextView tvPrev, tvNext;

    TextView txtYear, txtMake, txtModel;
    Spinner spinnerYear, spinnerMake, spinnerModel;

    ArrayList<String> listYear, listMake, listModel;
    /**
     * One array of model names per make, indexed by the make's position in listMake.
     */
    ArrayList<String[]> listMakesModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_car_model, container, false);

        // Every ArrayAdapter below is built with this context, so the fill methods must run after
        // this line.
        context = getActivity();

        init();
        setListener();
        setYearSpinnerData();
        // Besides the make spinner this builds listMakesModel, which the make listener reads, so
        // it must have run before any make selection is handled.
        setMakeSpinnerData();

        return view;
    }

    private void init() {
        rlYear = view.findViewById(R.id.rlYear);
        rlMake = view.findViewById(R.id.rlMake);
        rlModel = view.findViewById(R.id.rlModel);
        tvPrev = view.findViewById(R.id.tvPrev);
        tvNext = view.findViewById(R.id.tvNext);

        txtYear = view.findViewById(R.id.txtYear);
        txtMake = view.findViewById(R.id.txtMake);
        txtModel = view.findViewById(R.id.txtModel);

        spinnerYear = view.findViewById(R.id.spinnerYear);
        spinnerMake = view.findViewById(R.id.spinnerMake);
        spinnerModel = view.findViewById(R.id.spinnerModel);
    }

    private void setYearSpinnerData() {
        listYear = new ArrayList<>();

        listYear.add("2015");
        listYear.add("2016");
        listYear.add("2017");
        listYear.add("2018");

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listYear);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(spinnerArrayAdapter);
    }

    private void setMakeSpinnerData() {
        listMake = new ArrayList<>();

        listMake.add("Volkswagen");
        listMake.add("Toyota");
        listMake.add("Renault-Nissan");
        listMake.add("Hyundai");
        listMake.add("General Motors");
        listMake.add("Ford");

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listMake);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMake.setAdapter(spinnerArrayAdapter);

        // Must stay in the same order as listMake, because the make at position i uses
        // listMakesModel.get(i). For example, position 1 "Toyota" maps to arrayToyota.
        String[] arrayVolkswagen = {"Passat", "The Tiguan", "GTI", "Vento", "Ameo", "Polo", "Polo GT"};
        String[] arrayToyota = {"4Runner", "Avalon", "C-HR", "Camry", "Corolla", "Highlander", "Land Cruiser", "Mirai", "Prius", "RAV4", "Sequoia", "Tacoma", "Tundra"};
        String[] arrayRenault = {"Micra", "Terrano", "GT-R", "Sunny", "Duster", "Lodgy", "Talisman"};
        String[] arrayHyundai = {"Tucson", "Elantra", "Creta", "Eon", "Xcent", "Verna", "i20", "Elite"};
        String[] arrayGeneralMotors = {"Hummer", "Pontiac GTO", "Volt", "Cadillac Escalade", "Stingray", "Camaro", "Impala", "Silverado"};
        String[] arrayFord = {"Figo", "Aspire", "Mustang", "EcoSport", "Endeavour"};

        listMakesModel = new ArrayList<>();

        listMakesModel.add(arrayVolkswagen);
        listMakesModel.add(arrayToyota);
        listMakesModel.add(arrayRenault);
        listMakesModel.add(arrayHyundai);
        listMakesModel.add(arrayGeneralMotors);
        listMakesModel.add(arrayFord);
    }

    private void setModelSpinnerData(int makePos) {
        listModel = new ArrayList<>();

        // Copies the chosen make's array into a fresh list; for position 1, "Toyota", that gives
        // 13 names, "4Runner" through "Tundra". The make spinner holds six entries, so its
        // positions 0 to 5 each match one array.
        for (int i = 0; i < listMakesModel.get(makePos).length; i++) {
            listModel.add(listMakesModel.get(makePos)[i]);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listModel);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A new adapter replaces the earlier make's models each time the make changes.
        spinnerModel.setAdapter(spinnerArrayAdapter);
    }

    private void setListener() {
        rlYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row opens the spinner's dropdown, so the whole row acts as the
                // picker while the label shows the choice.
                spinnerYear.performClick();
            }
        });

        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = spinnerYear.getSelectedItem().toString();
                // The label copies the selected item so the chosen year stays visible outside the
                // spinner.
                txtYear.setText(value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rlMake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerMake.performClick();
            }
        });

        spinnerMake.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = spinnerMake.getSelectedItem().toString();
                txtMake.setText(value);

                // The make's position doubles as the index into listMakesModel, so the model
                // choices follow the selected make.
                setModelSpinnerData(position);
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
                String value = spinnerModel.getSelectedItem().toString();
                txtModel.setText(value);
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
    }

    /**
     * Returns true whatever has been chosen in the three spinners.
     */
    private boolean isValidDetails() {
        return true;
    }
}
