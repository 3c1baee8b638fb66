/*
 * Builds the screen listing the user's warranties. onCreate registers a finish broadcast receiver,
 * sets up the toolbar and click handlers, and then posts user_id and user_type with request code
 * 1. The response arrives in onPostRequestSucess, which replaces the warranties array and rebuilds
 * the list rows from it. A row tap sends that warranty's JSON to the detail screen by the same
 * index. The receiver lives until onDestroy, so the list can be closed from any later screen.
 */
package com.welsara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welsara.R;
import com.welsara.asynctasks.VolleyPostDataResp;
import com.welsara.listeners.ListenerPostData;
import com.welsara.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's registered warranties (url_warranty_list). A row opens WarrantyDetailActivity
 * with that warranty as "data"; Add opens AddWarrantyActivity. It closes on the finish-warranty
 * broadcast, since ThankYouActivity opens a fresh one that lists the new warranty.
 */
public class WarrantyActivity extends AppCompatActivity implements ListenerPostData {

    Context context;
    ListView lvWarranty;
    TextView tvAdd;
    /**
     * Index i here matches row i in lvWarranty, because rows are built from this array in order.
     */
    JSONArray warranties = new JSONArray();
    /**
     * Registered in init() and unregistered in onDestroy(); both steps must stay paired or the
     * receiver leaks.
     */
    BroadcastReceiver brWarranty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty);
        context = this;
        init();
        setToolbar();
        setListener();

        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppUtils.getUserId(context));
        params.put("user_type", AppUtils.getUserType(context));
        // Request code 1 is the only request this activity sends, so the callbacks do not check
        // it.
        new VolleyPostDataResp(context, 1, params, getString(R.string.url_base) + getString(R.string.url_warranty_list));
    }

    private void init() {
        lvWarranty = findViewById(R.id.lvWarranty);
        tvAdd = findViewById(R.id.tvAdd);

        IntentFilter intentFilter = new IntentFilter();
        // Must match the action FragmentSendOtp broadcasts after a successful OTP check.
        intentFilter.addAction("com.package.ACTION_FINISH_WARRANTY");
        brWarranty = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Runs even while this activity sits under other screens, so it closes quietly in
                // the background.
                finish();
            }
        };
        registerReceiver(brWarranty, intentFilter);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setListener() {
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is not reloaded on return; a new warranty shows up only in a fresh
                // WarrantyActivity.
                startActivity(new Intent(context, AddWarrantyActivity.class));
            }
        });

        lvWarranty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, WarrantyDetailActivity.class);
                // Passes the whole warranty as a JSON string because an Intent extra cannot carry
                // a JSONObject.
                intent.putExtra("data", warranties.optJSONObject(position).toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPostRequestSucess(int requestCode, String result) {
        try {
            // Expects the body to wrap everything in "CommandResult"; any other shape throws and
            // lands in the catch below.
            JSONObject commandResult = new JSONObject(result).getJSONObject("CommandResult");
            // The server sends success as a string; anything other than "1" shows the server's
            // message and keeps the current list.
            if (!commandResult.getString("success").equalsIgnoreCase("1")) {
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Replaced before the rows are built, so click positions index the same array the rows
            // came from.
            warranties = commandResult.getJSONArray("data");
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < warranties.length(); i++) {
                JSONObject w = warranties.getJSONObject(i);
                // Each row shows the card number on its first line and then customer, tyre size
                // and invoice date joined by " - ".
                rows.add(w.getString("warrantyCardNumber") + "\n" + w.getString("customer_name") + " - "
                        + w.getString("tyreSize") + " - " + w.getString("invoiceDate"));
            }
            // A new adapter is made for each response rather than updating the old one.
            lvWarranty.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        } catch (Exception e) {
            // A parse error only prints the stack trace; the user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String result) {
        // Shows whatever text the request class passes as the failure reason.
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in init(); without it the activity would leak its receiver.
        unregisterReceiver(brWarranty);
    }
}
