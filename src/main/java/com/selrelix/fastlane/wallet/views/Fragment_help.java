package com.selrelix.fastlane.wallet.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrelix.fastlane.wallet.R;

/**
 * Shows the page at argument URL (help/FAQ, terms or privacy policy) in a WebView, titled by the
 * argument viewType ("Help", "terms" or "Privacy").
 */
public class Fragment_help extends Fragment {

    View rootView;

    public Fragment_help() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_help_web, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String viewType = args.getString("viewType", "Help");
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(viewType.equalsIgnoreCase("terms") ? "TERMS & CONDITIONS"
                : viewType.equalsIgnoreCase("Privacy") ? "PRIVACY POLICY" : "HELP");
        WebView webView = rootView.findViewById(R.id.webView);
        // Links open inside the WebView, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = args.getString("URL");
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return rootView;
    }
}
