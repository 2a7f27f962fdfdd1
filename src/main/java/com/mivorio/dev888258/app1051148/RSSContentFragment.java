/*
 * Shows one article in a WebView built in code. The title and date are HTML-escaped and placed
 * above the article content, which is inserted as raw HTML, with the article link as base URL.
 * newInstance packs the values into the arguments bundle that onCreateView reads back. Followed
 * links stay in the web view or go to a browser, as the OPEN_LINK_IN_APP argument says, and the
 * refresh menu item reloads the page.
 */
package com.mivorio.dev888258.app1051148;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * One article page: its title, its date and its content as HTML in a web view. Links that are
 * followed load in the page when links open in the app, and in the browser otherwise.
 */
public class RSSContentFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the refresh handler checks it for null
     * in case the menu outlives the view.
     */
    private WebView webView;

    public static RSSContentFragment newInstance(final String title, final String link, final String content,
                                                 final String date, final boolean openLinkInApp) {
        final RSSContentFragment fragment = new RSSContentFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("link", link);
        bundle.putString("content", content);
        bundle.putString("date", date);
        bundle.putBoolean("OPEN_LINK_IN_APP", openLinkInApp);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected would not receive the refresh item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final boolean openLinkInApp = arguments.getBoolean("OPEN_LINK_IN_APP", false);
        webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning false lets the web view load the link itself.
                if (openLinkInApp) {
                    return false;
                }
                try {
                    BrowserLauncher.openUrl(getActivity(), url);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                }
                // Returning true stops the web view from loading the link; the browser, if any,
                // has it.
                return true;
            }
        });

        // Missing values become empty strings so the page never shows "null". The content is not
        // escaped because it is already markup.
        final String html = "<h2>" + TextUtils.htmlEncode(nonNull(arguments.getString("title"))) + "</h2>"
                + "<p><small>" + TextUtils.htmlEncode(nonNull(arguments.getString("date"))) + "</small></p>"
                + nonNull(arguments.getString("content"));
        // With the link as base URL, relative links and images in the content resolve against the
        // article's address; a null link makes the base about:blank.
        webView.loadDataWithBaseURL(arguments.getString("link"), html, "text/html", "UTF-8", null);
        return webView;
    }

    private static String nonNull(final String text) {
        return text == null ? "" : text;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.refresh && webView != null) {
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        webView = null;
        super.onDestroyView();
    }
}
