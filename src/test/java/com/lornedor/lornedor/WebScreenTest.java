/*
 * Opens WebviewActivity with a URI as its intent data and reads the URL the WebView loaded. The
 * test then calls the JavaScript bridge registered as "Android" directly, checking the activities
 * it starts, the toast it shows and the event it logs.
 */
package com.lornedor.lornedor;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lornedor.lornedor.ui.MuralActivity;
import com.lornedor.lornedor.ui.WebAppInterface;
import com.lornedor.lornedor.ui.WebviewActivity;
import com.lornedor.lornedor.ui.widget.CameraCompartilharActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the web screen and its JavaScript bridge. */
public class WebScreenTest extends AppTestCase {

    private static WebView open(String data) {
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app(), WebviewActivity.class).setData(Uri.parse(data))).setup().get();
        return (WebView) web.findViewById(R.id.webview);
    }

    @Test
    public void pagesLoadRelativeToTheServerOrAsGiven() {
        // A path starting with "/" is loaded under the api_address string. A full URL is loaded
        // unchanged.
        assertEquals(app().getString(R.string.api_address) + "/pages/store/1",
                shadowOf(open("/pages/store/1")).getLastLoadedUrl());
        assertEquals("https://loja.example/promo", shadowOf(open("https://loja.example/promo")).getLastLoadedUrl());
    }

    @Test
    public void bridgeOpensUrlsWallCameraShowsToastsAndLogsLikes() {
        WebView view = open("/pages/store/1");
        // The interface is fetched under the name that page scripts use, so these calls reach the
        // same object that JavaScript would.
        WebAppInterface android = (WebAppInterface) shadowOf(view).getJavascriptInterface("Android");
        WebviewActivity web = (WebviewActivity) view.getContext();

        // Text that is not a URL starts no activity. A URL starts ACTION_VIEW with that URL as its
        // data.
        android.openUrl("nao e url");
        assertNull(shadowOf(web).getNextStartedActivity());
        android.openUrl("https://loja.example/");
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://loja.example/", next.getDataString());

        // The store number is passed on as the "loja" int extra of the MuralActivity intent.
        android.chamarViewMural(1);
        next = shadowOf(web).getNextStartedActivity();
        assertEquals(MuralActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("loja", 0));
        android.compartilharFoto();
        assertEquals(CameraCompartilharActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        android.makeToast("Curtiu!", false);
        assertEquals("Curtiu!", ShadowToast.getTextOfLatestToast());
        // The Answers stub writes events to the log under the tag "Answers", which is what
        // ShadowLog reads here.
        android.like("loja1");
        assertTrue(ShadowLog.getLogsForTag("Answers").stream().anyMatch(l -> l.msg.contains("FACEBOOK_LIKE")));
    }
}
