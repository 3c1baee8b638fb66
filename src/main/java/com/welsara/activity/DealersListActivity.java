/*
 * Posts the signed-in user's id to the dealer-list endpoint as soon as the screen is created. Each
 * row of the reply becomes a map of strings in dealerList, which the SimpleAdapter set up in init
 * reads directly. The maps keep user_id and user_role for the click handler, next to three display
 * strings that are the only ones bound to the row layout. onCreate must run init before
 * setListener and getDealerList, since both use the ListView it looks up. Server refusals and
 * transport failures show as toasts, while a malformed reply is only logged.
 */
package com.welsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
 * A distributor's dealers (url_dealer_list). A row opens ClaimHistoryActivity for that dealer.
 */
public class DealersListActivity extends AppCompatActivity implements ListenerPostData {

    Context context;
    Toolbar toolbar;
    ListView lvDealers;
    TextView txtNotFound;
    /**
     * Filled in place by onPostRequestSucess and never reassigned: the SimpleAdapter holds this
     * very list, so a new list object would not be shown.
     */
    ArrayList<HashMap<String, String>> dealerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealers_list);
        context = this;
        init();
        setToolbar();
        setListener();
        getDealerList();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        txtNotFound = findViewById(R.id.txtNotFound);
        lvDealers = findViewById(R.id.lvDealers);
        // Binds the keys dealer_name, gc_code and city, in that order, to the three TextViews of
        // row_dealer_list; user_id and user_role stay in each map but are not displayed.
        lvDealers.setAdapter(new SimpleAdapter(context, dealerList, R.layout.row_dealer_list,
                new String[]{"dealer_name", "gc_code", "city"},
                new int[]{R.id.txtDealerName, R.id.txtGcCode, R.id.txtCity}));
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setListener() {
        lvDealers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ClaimHistoryActivity.class);
                intent.putExtra("from_dealer_page", true);
                // No header view is added, so position indexes dealerList directly; the tapped
                // dealer's id and role are passed, not the signed-in user's.
                intent.putExtra("user_id", dealerList.get(position).get("user_id"));
                intent.putExtra("user_role", dealerList.get(position).get("user_role"));
                startActivity(intent);
            }
        });
    }

    private void getDealerList() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppUtils.getUserId(context));
        new VolleyPostDataResp(context, 1, params, getString(R.string.url_base) + getString(R.string.url_dealer_list));
    }

    @Override
    public void onPostRequestSucess(int requestCode, String response) {
        try {
            JSONObject commandResult = new JSONObject(response).getJSONObject("CommandResult");
            if (!commandResult.getString("success").equalsIgnoreCase("1")) {
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray jsonArray = commandResult.getJSONArray("data");
            // Cleared only after the success check, so a refused request leaves the previous rows
            // in place.
            dealerList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", jsonObject.getString("user_id"));
                map.put("user_role", jsonObject.getString("user_role"));
                map.put("dealer_name", jsonObject.getString("dealer_name"));
                // Display text is built here: gc_code "123" becomes "GC Code : 123", and city
                // "Surat" with state_name "Gujarat" becomes "Surat, Gujarat".
                map.put("gc_code", "GC Code : " + jsonObject.getString("gc_code"));
                map.put("city", jsonObject.getString("city") + ", " + jsonObject.getString("state_name"));
                dealerList.add(map);
            }
            ((SimpleAdapter) lvDealers.getAdapter()).notifyDataSetChanged();
            // The not-found text appears only after a successful reply with an empty data array; a
            // missing key in any row throws before this line, and the catch below only logs it.
            txtNotFound.setVisibility(dealerList.size() > 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String response) {
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }
}
