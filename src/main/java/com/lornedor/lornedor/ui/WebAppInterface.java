/*
 * Bridges a web view's JavaScript to the app. Methods marked @JavascriptInterface can be called by
 * page script and act through the stored context: they open URLs or app screens, show toasts, or
 * forward a like to the listener.
 */
package com.lornedor.lornedor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lornedor.lornedor.ui.widget.CameraCompartilharActivity;

/** Methods exposed to the JavaScript of a web view */
public class WebAppInterface {
    Context mContext;
    /**
     * Receives like() calls; only the two-argument constructor sets it.
     */
    FacebookLikeListener mFacebookListener;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c, FacebookLikeListener listener) {
        mContext = c;
        mFacebookListener = listener;
    }

    WebAppInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public String sayHello() {
        return "Hello World!";
    }

    @JavascriptInterface
    public void openUrl(String url) {

        Uri uri = Uri.parse(url);

        // Nothing happens when URLUtil rejects the string, and script gets no error back; accepted
        // URLs go to whatever app handles ACTION_VIEW.
        if (URLUtil.isValidUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            mContext.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void chamarViewMural(int loja) {

        Intent intent = new Intent(mContext, MuralActivity.class).putExtra("loja", loja);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void compartilharFoto() {

        Intent intent = new Intent(mContext, CameraCompartilharActivity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void fimTreino(int pontuacao) {

    }

    @JavascriptInterface
    public void makeToast(String text, boolean useLong) {
        Toast.makeText(mContext, text, useLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }


    @JavascriptInterface
    public void like(String page) {
        Log.d("fez o like", page);
        mFacebookListener.onFacebookLiked(page);
    }

    public interface FacebookLikeListener {

        public void onFacebookLiked(String page);
    }


}
