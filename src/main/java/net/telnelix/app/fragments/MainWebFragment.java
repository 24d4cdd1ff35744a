/*
 * Hosts one web page in two WebViews that load the same address. mWv may serve the page from
 * cache, while wvNew always fetches it fresh, so a cached copy can appear first and be replaced
 * once the fresh copy finishes. A loading overlay appears when mWv starts and hides when either
 * view finishes. When wvNew finishes it destroys mWv and sets it to null for the rest of the
 * view's life. Both views expose a JsBridge to page script under the name "app", and
 * deliverScanResult passes a scan result back into whichever view is still alive.
 */
package net.telnelix.app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.libs.zxing.CaptureActivity;

import net.telnelix.app.R;
import net.telnelix.app.activities.SpeedTestActivity;
import net.telnelix.app.util.ToastUtil;
import net.valnerel.cmapi.SdvnClient;

import org.json.JSONObject;

public class MainWebFragment extends Fragment {
    @BindView(R.id.wv)
    WebView mWv;
    @BindView(R.id.wv_new)
    WebView wvNew;
    @BindView(R.id.rl_loading_view)
    RelativeLayout rlLoadingView;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, null);
        unbinder = ButterKnife.bind(this, rootView);

        String url = "http://client.acme.example/UserApp.html";
        mWv.loadUrl(url);
        wvNew.loadUrl(url);
        mWv.getSettings().setJavaScriptEnabled(true);
        mWv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wvNew.getSettings().setJavaScriptEnabled(true);
        wvNew.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvNew.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWv.setWebViewClient(new WebViewClient() {
            // The flag lives inside this anonymous client, so each WebView gets its own single
            // retry, separate from the other view's.
            private boolean reloaded;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only the cached view shows the overlay, because the fresh view's onPageStarted
                // is empty.
                rlLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                rlLoadingView.setVisibility(View.GONE);
                // mWv may already be null if the fresh view finished first and tore it down.
                if (mWv != null) {
                    mWv.setVisibility(View.VISIBLE);
                }
                Log.e("webview", "缓存wv加载完毕");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // one reload after a failure; a page that fails again stays as it is
                if (!reloaded) {
                    reloaded = true;
                    mWv.loadUrl("http://client.acme.example/UserApp.html");
                }
            }
        });

        wvNew.setWebViewClient(new WebViewClient() {
            private boolean reloaded;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // once the fresh page is ready, the cached view is torn down and replaced
                if (mWv != null) {
                    mWv.setVisibility(View.GONE);
                    mWv.removeAllViews();
                    mWv.stopLoading();
                    // Clients are cleared before destroy so that no more callbacks from the cached
                    // view reach the handlers above.
                    mWv.setWebViewClient(null);
                    mWv.setWebChromeClient(null);
                    mWv.destroy();
                    mWv = null;
                }
                // The fresh view is shown and the overlay hidden whether or not the cached view
                // had finished.
                wvNew.setVisibility(View.VISIBLE);
                Log.e("webview", "加载完毕");
                rlLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // one reload after a failure; a page that fails again stays as it is
                if (!reloaded) {
                    reloaded = true;
                    wvNew.loadUrl("http://client.acme.example/UserApp.html");
                }
            }
        });

        // Each view gets its own JsBridge instance under the same name, so page script reaches
        // "app" the same way in either view.
        mWv.addJavascriptInterface(new JsBridge(), "app");
        wvNew.addJavascriptInterface(new JsBridge(), "app");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWv.destroy();
        wvNew.destroy();
        unbinder.unbind();
    }

    public void deliverScanResult(String result) {
        // quote the scanned text as a JS string literal so it cannot break out of the call
        String quoted = JSONObject.quote(result);
        // The result goes to the cached view while it still exists and to the fresh view
        // otherwise. In either case the page must define setScanResult.
        if (mWv != null) {
            mWv.loadUrl("javascript:setScanResult(" + quoted + ")");
        } else {
            wvNew.loadUrl("javascript:setScanResult(" + quoted + ")");
        }

    }

    /**
     * The methods marked JavascriptInterface can be called from page script through the app
     * object. Most of them use the fragment's activity, so the fragment must be attached when
     * script calls them.
     */
    class JsBridge {

        @JavascriptInterface
        public void scanCode() {
            // If the camera permission is denied, it is only requested, with code 200, and no scan
            // starts. If it is granted, the capture screen is started through the activity with
            // request code 1, so the result goes to the activity rather than to this fragment.
            int cameraState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            if (cameraState == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 200);
            } else if (cameraState == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                getActivity().startActivityForResult(intent, 1);
            }
        }

        @JavascriptInterface
        public void speedTest() {
            Intent intent = new Intent(getActivity(), SpeedTestActivity.class);
            getActivity().startActivity(intent);
        }

        @JavascriptInterface
        public void toast(String text) {
            ToastUtil.showToast(getContext(), text);
        }

        @JavascriptInterface
        public String getAccount() {
            // Strips the fixed suffix when it is present. The 5 characters removed are exactly
            // that suffix's length, and a user name without the suffix is returned unchanged.
            String firstUser = SdvnClient.getInstance().getUserInfo().getFirstUser();
            if (firstUser.endsWith("@acme")) {
                return firstUser.substring(0, firstUser.length() - 5);
            }
            return firstUser;
        }

        @JavascriptInterface
        public String getPhoneSystem() {
            // A fixed platform tag for the page.
            return "android";
        }

        @JavascriptInterface
        public String getDeviceId() {
            // Returns an empty string when the permission has only just been requested, with code
            // 300. The id is read only once READ_PHONE_STATE is granted.
            int phoneState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
            if (phoneState == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 300);
            } else if (phoneState == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                @SuppressLint("MissingPermission") String deviceId = tm.getDeviceId();
                return deviceId;
            }
            return "";
        }
    }

}
