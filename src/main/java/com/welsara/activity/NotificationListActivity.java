/*
 * Requests the list with the stored user id and type as soon as the screen is created. The reply
 * rebuilds two parallel lists: NotificationModel rows for the adapter and claim ids for taps. The
 * adapter reports taps through onItemClickListener, which is why this activity passes itself in as
 * the listener. init must run before the request, since the reply handler uses the adapter and
 * views it sets. Refusals and network failures show toasts; parse errors are only logged.
 */
package com.welsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.adapter.NotificationListAdapter;
import com.welsara.asynctasks.VolleyPostDataResp;
import com.welsara.listeners.ListenerPostData;
import com.welsara.listeners.OnCustomItemClicListener;
import com.welsara.models.NotificationModel;
import com.welsara.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's notifications (url_notification_list). A row opens its claim read-only in
 * ClaimDetailActivity. claimIds runs beside notificationList, since NotificationModel holds no id.
 */
public class NotificationListActivity extends AppCompatActivity implements OnCustomItemClicListener, ListenerPostData {

    Context context;
    Toolbar toolbar;
    RecyclerView rvNotification;
    TextView txtNotFound;
    NotificationListAdapter notificationListAdapter;
    ArrayList<NotificationModel> notificationList = new ArrayList<>();
    /**
     * Holds claim_id for each row at the same index as notificationList; both are cleared together
     * and appended in the same loop pass, so their indexes match.
     */
    ArrayList<String> claimIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        context = this;
        init();
        setToolbar();
        getNotificationList();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        txtNotFound = findViewById(R.id.txtNotFound);
        rvNotification = findViewById(R.id.rvNotification);
        rvNotification.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is given notificationList itself, so the reply handler refills that object
        // in place instead of assigning a new list.
        notificationListAdapter = new NotificationListAdapter(context, this, notificationList);
        rvNotification.setAdapter(notificationListAdapter);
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

    private void getNotificationList() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppUtils.getUserId(context));
        params.put("user_type", AppUtils.getUserType(context));
        // This screen sends a single request, so the reply handler does not check the request code
        // 1.
        new VolleyPostDataResp(context, 1, params, getString(R.string.url_base) + getString(R.string.url_notification_list));
    }

    @Override
    public void onItemClickListener(int position, int value) {
        Intent intent = new Intent(context, ClaimDetailActivity.class);
        intent.putExtra("from", "notification");
        // position indexes claimIds directly, which holds only because both lists are filled in
        // the same order.
        intent.putExtra("claim_id", claimIds.get(position));
        // ClaimDetailActivity reads "flag" for user type "1"; anything but "claim" shows a saved claim.
        intent.putExtra("flag", "notification");
        startActivity(intent);
    }

    @Override
    public void onPostRequestSucess(int requestCode, String response) {
        try {
            JSONObject commandResult = new JSONObject(response).getJSONObject("CommandResult");
            // On refusal, the previous rows and the not-found text stay as they were.
            if (!commandResult.getString("success").equalsIgnoreCase("1")) {
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray jsonArray = commandResult.getJSONArray("data");
            notificationList.clear();
            claimIds.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                NotificationModel model = new NotificationModel();
                model.setNotificationText(jsonObject.getString("notification_text"));
                model.setCreatedOn(jsonObject.getString("created_on"));
                // is_read is kept as the raw string from the server; it is not converted here.
                model.setIsRead(jsonObject.getString("is_read"));
                notificationList.add(model);
                claimIds.add(jsonObject.getString("claim_id"));
            }
            notificationListAdapter.notifyDataSetChanged();
            // The empty-state text shows only after a successful reply with no notifications;
            // before any reply, its visibility is whatever the layout sets.
            txtNotFound.setVisibility(notificationList.size() > 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String response) {
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }
}
