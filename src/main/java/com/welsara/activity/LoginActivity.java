/*
 * Runs two POST requests through one callback, told apart by request code. Master data is fetched
 * as soon as the sign-in form is reached, and the sign-in request is sent when the user taps
 * Login. The listeners and the master-data request are set up only when no user id is stored. The
 * master-data reply is saved as one JSON string; the sign-in reply fills the AppUtils settings,
 * then the dashboard opens and this screen finishes. The registration fragment and the sign-in
 * form share the screen, and the back-stack count decides which one is visible.
 */
package com.welsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welsara.R;
import com.welsara.asynctasks.VolleyPostDataResp;
import com.welsara.fragments.FragmentNewCustomer;
import com.welsara.listeners.ListenerPostData;
import com.welsara.utils.AppUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher. It loads the master data that the forms read, signs in by mobile and password,
 * stores what the other screens read through AppUtils and opens the dashboard. "Register" shows
 * FragmentNewCustomer over the sign-in form.
 */
public class LoginActivity extends AppCompatActivity implements ListenerPostData {
    /**
     * Both codes reach onPostRequestSucess, which stores master data for 1 and treats any other
     * code as a sign-in reply.
     */
    private static final int REQUEST_MASTER_DATA = 1;
    private static final int REQUEST_LOGIN = 2;

    Context context;
    LinearLayout llLogin;
    EditText edtMobile, edtPassword;
    TextView tvLogin, tvRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;

        llLogin = findViewById(R.id.llLogin);
        edtMobile = findViewById(R.id.edtMobile);
        edtPassword = findViewById(R.id.edtPassword);
        tvLogin = findViewById(R.id.tvLogin);
        tvRegister = findViewById(R.id.tvRegister);

        // A user who signed in before and did not log out goes straight to the dashboard.
        if (!AppUtils.getUserId(context).equalsIgnoreCase("")) {
            startActivity(new Intent(context, DashBoardActivity.class));
            finish();
            return;
        }

        // Sent without waiting for the user, and sign-in does not wait for its reply; device_type
        // "1" goes with both requests.
        Map<String, String> params = new HashMap<>();
        params.put("device_type", "1");
        new VolleyPostDataResp(context, REQUEST_MASTER_DATA, params, getString(R.string.url_base) + getString(R.string.url_master_data));

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = edtMobile.getText().toString().trim();
                String password = edtPassword.getText().toString().trim();
                // Mobile is checked before password, so with both empty only the mobile prompt
                // shows; input is trimmed, so spaces alone count as empty.
                if (mobile.equalsIgnoreCase("")) {
                    Toast.makeText(context, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                } else if (password.equalsIgnoreCase("")) {
                    Toast.makeText(context, "Please enter password", Toast.LENGTH_SHORT).show();
                } else {
                    AppUtils.onKeyBoardDown(context);
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", mobile);
                    params.put("password", password);
                    params.put("device_type", "1");
                    new VolleyPostDataResp(context, REQUEST_LOGIN, params, getString(R.string.url_base) + getString(R.string.url_login));
                }
            }
        });

        // The registration form covers the sign-in form until Back takes it away.
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, new FragmentNewCustomer(), "FragmentNewCustomer")
                        .addToBackStack(null).commit();
                llLogin.setVisibility(View.GONE);
            }
        });
        // Keyed to the back-stack count, so the form reappears whenever the last fragment is
        // popped.
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                llLogin.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onPostRequestSucess(int requestCode, String result) {
        try {
            JSONObject commandResult = new JSONObject(result).getJSONObject("CommandResult");
            // A refusal of either request shows the server's message and stops here, so a refused
            // master-data call stores nothing.
            if (!commandResult.getString("success").equalsIgnoreCase("1")) {
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = commandResult.getJSONObject("data");
            if (requestCode == REQUEST_MASTER_DATA) {
                // Only the data object, re-serialised, is stored; returning here keeps the sign-in
                // steps below from running for this reply.
                AppUtils.setMasterData(context, data.toString());
                return;
            }
            // Each getter throws if its key is absent, which lands in the catch with the error
            // toast; settings stored before the missing key stay stored, and the dashboard does
            // not open.
            AppUtils.setAuthorizationToken(context, data.getString("token"));
            AppUtils.setUserId(context, data.getString("user_id"));
            AppUtils.setUserType(context, data.getString("user_type"));
            AppUtils.setName(context, data.getString("name"));
            // The three flags are true only for the text "1", so "0", "true" or an empty string
            // all store false.
            AppUtils.setDistributor(context, data.getString("is_distributor").equalsIgnoreCase("1"));
            AppUtils.setAIModuleOn(context, data.getString("ai_module").equalsIgnoreCase("1"));
            AppUtils.setAIWarrantyModuleOn(context, data.getString("ai_warranty_module").equalsIgnoreCase("1"));
            AppUtils.setGCCode(context, data.getString("gc_code"));
            AppUtils.setDealerName(context, data.getString("dealer_name"));
            AppUtils.setDealerState(context, data.getString("dealer_state"));
            AppUtils.setDealerCity(context, data.getString("dealer_city"));
            AppUtils.setStateId(context, data.getString("state_id"));
            AppUtils.setDealerData(context, data.getJSONObject("dealer_data").toString());
            AppUtils.setNormalLoginData(context, data.getJSONObject("normal_login_data").toString());
            AppUtils.setEmployeesData(context, data.getJSONArray("employees").toString());

            startActivity(new Intent(context, DashBoardActivity.class));
            // Finishing removes the login screen, so Back from the dashboard does not return to
            // it.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.error_null_cursor, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String result) {
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }
}
