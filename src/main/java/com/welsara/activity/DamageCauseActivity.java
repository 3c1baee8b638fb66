/*
 * Shows a checklist of damage causes parsed from a JSON array passed in the launching intent, and
 * returns the chosen ones to the caller. setData builds one map per cause, hands the list to
 * DamageAdapter, then pre-checks the rows whose ids were saved earlier through AppUtils. When the
 * Done button or the toolbar back arrow is pressed, the checked rows are collected. Their ids,
 * joined with commas, are saved back through AppUtils, and their descriptions, joined with ", ",
 * are returned under the "result" extra.
 */
package com.welsara.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.adapter.DamageAdapter;
import com.welsara.listeners.OnCustomItemClicListener;
import com.welsara.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DamageCauseActivity extends AppCompatActivity implements OnCustomItemClicListener {
    
    Context context;
    
    Toolbar toolbar;
    RecyclerView rvDamage;
    TextView tvDamageCondition;
    TextView tvDone;
    
    
    LinearLayoutManager layoutManager;
    DamageAdapter damageAdapter;
    /**
     * One map per cause, with the keys "id", "cause_desc" and "isChecked", where "1" means checked
     * and "0" unchecked; setData replaces this list with a freshly parsed one.
     */
    ArrayList<HashMap<String, String>> damageLIst = new ArrayList<>();
    
    HashMap<String, String> hashMap;
    
    /**
     * Built up by getBAckData from the checked descriptions; it is appended to, not reset, between
     * calls.
     */
    String causes = "";
    /**
     * Filled by getSelectedServiceId and joined by commaSeparatedIds, so getSelectedServiceId must
     * run first.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    
    Bundle bundle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_damage_cause);
        context = this;
        
        init();
        setListener();
        setToolbar();
        
        // Kept in a field because setData reads "strDamageCause" from it; without extras the list
        // stays empty and no adapter is attached.
        bundle = getIntent().getExtras();
        
        if (bundle != null) {
            Log.e("strDamageCause", "" + bundle.getString("strDamageCause"));
            
            tvDamageCondition.setText("Damage Condition: " + bundle.getString("DamageCondition"));
            // Runs after init so that rvDamage already exists when the adapter is attached.
            setData();
        }
    }
    
    private void init() {
        
        toolbar = findViewById(R.id.toolbar);
        rvDamage = findViewById(R.id.rvDamage);
        tvDamageCondition = findViewById(R.id.tvDamageCondition);
        tvDone = findViewById(R.id.tvDone);
        layoutManager = new LinearLayoutManager(context);
        rvDamage.setLayoutManager(layoutManager);
        
    }
    
    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK is returned on back navigation too, so the caller always gets a
                // "result" extra.
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                if (getSelectedServiceId() > 0) {
                    getBAckData();
                    commaSeparatedIds();
                    resultIntent.putExtra("result", causes);
                    
                } else {
                    // With nothing checked, the saved ids are cleared so the next opening starts
                    // unchecked, and the placeholder label "*Damage Cause" is sent back instead.
                    AppUtils.setDamageCauseId(context, "");
                    resultIntent.putExtra("result", "*Damage Cause");
                }
                finish();
                
            }
        });
        
        
    }
    
    private void setListener() {
        
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes only when at least one id was collected; otherwise it stays
                // open and shows a toast.
                if (getSelectedServiceId() > 0) {
                    
                    getBAckData();
                    commaSeparatedIds();
                    
                    Log.e("Causes", causes);
                    
                    Intent intent = new Intent();
                    intent.putExtra("result", causes);
                    
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    
                } else {
                    Toast.makeText(context, "Please select Damage Cause", Toast.LENGTH_SHORT).show();
                }
                
            }
        });
        
    }
    
    /**
     * Joins the descriptions of checked rows with ", ", for example rows "A" (checked), "B"
     * (unchecked) and "C" (checked) give "A, C" when causes starts empty.
     */
    private void getBAckData() {
        for (int i = 0; i < damageLIst.size(); i++) {
            if (damageLIst.get(i).get("isChecked").equalsIgnoreCase("1") && causes.length() > 0) {
                causes = causes + ", " + damageLIst.get(i).get("cause_desc");
            } else if (damageLIst.get(i).get("isChecked").equalsIgnoreCase("1") && causes.length() == 0) {
                causes = damageLIst.get(i).get("cause_desc");
            }
        }
        
    }
    
    /**
     * Appends the id of every row whose isChecked is "1" to selectedIds and returns the list's
     * size, which the callers treat as the selection count.
     */
    private int getSelectedServiceId() {
        
        for (int i = 0; i < damageLIst.size(); i++) {
            if (damageLIst.get(i).get("isChecked").equalsIgnoreCase("1")) {
                selectedIds.add(damageLIst.get(i).get("id"));
            }
        }
        
        return selectedIds.size();
    }
    
    /**
     * Joins selectedIds with commas and no trailing comma, so ["3", "7"] becomes "3,7", then saves
     * that string through AppUtils for setDataFromPreviousSelection to read later.
     */
    private StringBuilder commaSeparatedIds() {
        
        StringBuilder commaSeparated = new StringBuilder();
        for (int i = 0; i < selectedIds.size(); i++) {
            commaSeparated.append(selectedIds.get(i));
            
            
            if (i != selectedIds.size() - 1) {
                commaSeparated.append(",");
            }
            
        }
        Log.e("selected ids are ", "" + commaSeparated.toString());
        AppUtils.setDamageCauseId(context, commaSeparated.toString());
        return commaSeparated;
    }
    
    /**
     * Splits the saved id string on commas and marks every row with a matching id as checked; for
     * example, "3,7" checks the rows with ids 3 and 7. The break stops the scan at the first row
     * that matches each id.
     */
    private void setDataFromPreviousSelection() {
        try {
            String selectedid = AppUtils.getDamageCauseId(context);
            String[] ids = selectedid.split(",");
            for (int i = 0; i < ids.length; i++) {
                
                for (int j = 0; j < damageLIst.size(); j++) {
                    if (ids[i].equalsIgnoreCase(damageLIst.get(j).get("id"))) {
                        damageLIst.get(j).put("isChecked", "1");
                        damageAdapter.notifyDataSetChanged();
                        break;
                    }
                    Log.e("selected is checked", damageLIst.get(j).get("isChecked"));
                }
                
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    @Override
    public void onItemClickListener(int position, int actionType) {

            // Action type 1 redraws the list so that check changes made through the adapter show
            // up.
            if (actionType == 1) {
                damageAdapter.notifyDataSetChanged();
            }
        }

    private void setData() {
        HashMap<String, String> hashMap;

        damageLIst = new ArrayList<>();

        try {
            // Each element needs "id" and "cause_desc"; if either is missing, the exception stops
            // parsing and the adapter is never created.
            JSONArray obj = new JSONArray(bundle.getString("strDamageCause"));
            for (int i = 0; i < obj.length(); i++) {
                JSONObject jobj = obj.getJSONObject(i);

                hashMap = new HashMap<>();
                hashMap.put("id", jobj.getString("id"));
                hashMap.put("cause_desc", jobj.getString("cause_desc"));
                hashMap.put("isChecked", "0"); // all unchecked by default
                damageLIst.add(hashMap);

            }

            damageAdapter = new DamageAdapter(context, this, damageLIst);
            rvDamage.setAdapter(damageAdapter);
            // Must follow the adapter creation because it calls notifyDataSetChanged on
            // damageAdapter.
            setDataFromPreviousSelection();

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

}
