/*
 * Loads tickets once, in onCreate, with the stored user id and type. It keeps the raw JSON array
 * so a tapped row can pass on the whole ticket, not only the fields the list model holds. Each
 * successful reply builds a fresh model list and a new SupportAdapter, with this activity as its
 * click listener. The add-ticket fragment and the list share the screen, and the back-stack count
 * drives their visibility; closing the fragment does not reload the list.
 */
package com.welsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.adapter.SupportAdapter;
import com.welsara.asynctasks.VolleyPostDataResp;
import com.welsara.fragments.FragmentAddSupport;
import com.welsara.listeners.ListenerPostData;
import com.welsara.listeners.OnCustomItemClicListener;
import com.welsara.models.ModelSupport;
import com.welsara.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's support tickets (url_support_list); a row opens SupportDetailActivity with the ticket
 * as "data". "Raise a ticket" shows FragmentAddSupport over the list until Back takes it away.
 */
public class SupportActivity extends AppCompatActivity implements ListenerPostData, OnCustomItemClicListener {
    Context context;
    LinearLayout llList;
    RecyclerView rvSupport;
    TextView tvAddSupport;
    /**
     * Starts empty so onItemClickListener has an array to index before any reply; each successful
     * reply replaces it whole, and it is read at the same positions as the adapter's rows.
     */
    JSONArray tickets = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        context = this;
        init();
        setToolbar();

        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppUtils.getUserId(context));
        params.put("user_type", AppUtils.getUserType(context));
        new VolleyPostDataResp(context, 1, params, getString(R.string.url_base) + getString(R.string.url_support_list));
    }

    private void init() {
        llList = findViewById(R.id.llList);
        rvSupport = findViewById(R.id.rvSupport);
        rvSupport.setLayoutManager(new LinearLayoutManager(context));
        tvAddSupport = findViewById(R.id.tvAddSupport);
        tvAddSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, new FragmentAddSupport(), "fragmentAddSupport")
                        .addToBackStack(null).commit();
                // Hidden right away instead of waiting for the back-stack listener, which fires
                // only after the asynchronous commit has run.
                llList.setVisibility(View.GONE);
            }
        });
        // Shows the list only when the back stack is empty, so popping the fragment with Back
        // brings it back.
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                llList.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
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

    @Override
    public void onPostRequestSucess(int requestCode, String result) {
        try {
            JSONObject commandResult = new JSONObject(result).getJSONObject("CommandResult");
            if (!commandResult.getString("success").equalsIgnoreCase("1")) {
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Saved before the loop, so taps read from the same array the rows were built from,
            // index for index.
            tickets = commandResult.getJSONArray("data");
            ArrayList<ModelSupport> list = new ArrayList<>();
            for (int i = 0; i < tickets.length(); i++) {
                JSONObject ticket = tickets.getJSONObject(i);
                ModelSupport model = new ModelSupport();
                model.setComplaintTicket(ticket.getString("complaintTicket"));
                model.setStatus(ticket.getString("status"));
                model.setAddedOn(ticket.getString("addedOn"));
                model.setCarModelName(ticket.getString("carModelName"));
                model.setComplaintNature(ticket.getString("complaintNature"));
                list.add(model);
            }
            // Each reply gets a new adapter that replaces the old one; the RecyclerView has no
            // adapter until the first successful reply.
            rvSupport.setAdapter(new SupportAdapter(context, this, list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String result) {
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClickListener(int position, int value) {
        try {
            // position indexes the saved array, whose order matches the model list; an
            // out-of-range index or a bad entry throws and is only logged.
            startActivity(new Intent(context, SupportDetailActivity.class).putExtra("data", tickets.getJSONObject(position).toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
