/*
 * Builds the OTP entry screen inside a fragment. onCreateView inflates the layout, wires the back
 * arrow, shows the message with the stored warranty card number and sets the Verify click. Verify
 * posts the OTP and card number with request code 1 to url_verify_otp, and the fragment receives
 * the reply as the listener. On success it broadcasts the finish-warranty action and then starts
 * ThankYouActivity. On failure it shows the server's message and keeps the user on this screen.
 */
package com.welsara.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.chaos.view.PinView;
import com.welsara.R;
import com.welsara.activity.ThankYouActivity;
import com.welsara.asynctasks.AsyncPostDataRespFragment;
import com.welsara.listeners.ListenerPostData;
import com.welsara.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Last step of the new warranty registration: the OTP the customer received for the card number
 * FragmentNewWarrantyReview stored is checked with the server. On success the warranty screens
 * close and ThankYouActivity opens.
 */
public class FragmentSendOtp extends Fragment implements ListenerPostData {

    /**
     * Kept so the helper methods can find views after onCreateView returns.
     */
    View view;
    Context context;
    Toolbar toolbar;
    TextView txtOtpMessage, tvVerify;
    PinView pinOtp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_send_otp, container, false);
        // Captured once here; every later toast and request uses this activity context.
        context = getActivity();
        // The view must exist before these run, which is why they come after inflate.
        setToolbar();
        init();
        setListener();
        return view;
    }

    private void init() {
        txtOtpMessage = view.findViewById(R.id.txtOtpMessage);
        pinOtp = view.findViewById(R.id.pinOtp);
        tvVerify = view.findViewById(R.id.tvVerify);
        // The card number is read from AppUtils storage, so FragmentNewWarrantyReview must have
        // saved it before this screen opens.
        txtOtpMessage.setText("Please enter the OTP sent to the customer's mobile number for warranty registration no. "
                + AppUtils.getWarrantyCardNo(context));
    }

    private void setToolbar() {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the fragment back stack to return to the previous step without closing the
                // activity.
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setListener() {
        tvVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the network first, so no request and no progress UI start while offline.
                if (AppUtils.isNetworkAvailable(context)) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // Trims the PinView text; the code does not check its length here and leaves
                    // that to the server.
                    nameValuePairs.add(new BasicNameValuePair("otp", pinOtp.getText().toString().trim()));
                    nameValuePairs.add(new BasicNameValuePair("warranty_card_number", AppUtils.getWarrantyCardNo(context)));
                    // Passes this fragment as the listener, so the response comes back to the
                    // callbacks below.
                    new AsyncPostDataRespFragment(context, FragmentSendOtp.this, 1, nameValuePairs, getString(R.string.url_base) + getString(R.string.url_verify_otp));
                } else {
                    Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPostRequestSucess(int requestCode, String result) {
        try {
            // Expects the response wrapped in "CommandResult"; any other shape throws and is only
            // logged.
            JSONObject commandResult = new JSONObject(result).getJSONObject("CommandResult");
            // The success field is compared as a string, so only "1" passes.
            if (commandResult.getString("success").equalsIgnoreCase("1")) {
                // Closes AddWarrrantyActivityNew (and AddWarrantyActivity) before the thank-you screen.
                getActivity().sendBroadcast(new Intent("com.package.ACTION_FINISH_WARRANTY"));
                // The broadcast goes out first, so any open warranty screens close before
                // ThankYouActivity opens.
                Intent intent = new Intent(context, ThankYouActivity.class);
                // "from" set to "1" tells ThankYouActivity which flow opened it.
                intent.putExtra("from", "1");
                startActivity(intent);
            } else {
                // A wrong or expired OTP shows the server's message and keeps the user here to try
                // again.
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Parse errors give no feedback to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String result) {
        // Shows the failure text from the request class as a toast.
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }
}
