package com.welsara.fragments;

import androidx.fragment.app.Fragment;

public class FragmentSendOtp extends Fragment {
}
