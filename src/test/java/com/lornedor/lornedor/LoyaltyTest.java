/*
 * Exercises the prize screens against the test server. The store list opens a store's campaigns,
 * which open the score-token screen of the first campaign, where typed tokens are sent and the
 * server's progress for the signed-in user and campaign 1 is checked. Each step waits on the main
 * looper because adapters, toasts and button state change only after asynchronous requests return.
 * Another test calls the store fragment's onSuccess directly with a parsed response to check row
 * recycling, after a refused request has shown the empty view.
 */
package com.lornedor.lornedor;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.service.data.PrizeStoreResponse;
import com.lornedor.lornedor.ui.PrizeCampaignsActivity;
import com.lornedor.lornedor.ui.PrizeScoreTokenActivity;
import com.lornedor.lornedor.ui.PrizeStoreActivity;
import com.lornedor.lornedor.ui.PrizeStoreFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the loyalty programme. */
public class LoyaltyTest extends AppTestCase {

    /** Store list -> its campaigns -> the score token screen of the first campaign. */
    private static PrizeScoreTokenActivity openCampaign() {
        // A list fragment gets its adapter only after its request completes, so each click waits
        // for a non-null adapter first.
        PrizeStoreActivity stores = Robolectric.buildActivity(PrizeStoreActivity.class).setup().get();
        ListFragment storeList = (ListFragment) stores.getFragment();
        waitFor(() -> storeList.getListAdapter() != null);
        // A null view at position 0 fires the item listener for the first row. The intent it
        // starts is replayed into buildActivity so the next screen receives the same extras.
        storeList.getListView().performItemClick(null, 0, 0);
        PrizeCampaignsActivity campaigns = Robolectric.buildActivity(PrizeCampaignsActivity.class,
                shadowOf(stores).getNextStartedActivity()).setup().get();
        ListFragment campaignList = (ListFragment) campaigns.getFragment();
        waitFor(() -> campaignList.getListAdapter() != null);
        campaignList.getListView().performItemClick(null, 0, 0);
        return Robolectric.buildActivity(PrizeScoreTokenActivity.class,
                shadowOf(campaigns).getNextStartedActivity()).setup().get();
    }

    private static void send(PrizeScoreTokenActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.campaign_token)).setText(text);
        // The click sends whatever the campaign_token field holds at that moment.
        screen.findViewById(R.id.send_token_button).performClick();
    }

    @Test
    public void scoresAValidTokenAndRefusesAnInvalidOne() throws Exception {
        StandInServer.User user = signIn();
        PrizeScoreTokenActivity screen = openCampaign();
        // The first campaign's message is shown before any token is sent.
        assertEquals("Café grátis", ((TextView) screen.findViewById(R.id.message)).getText().toString());

        send(screen, "1111");
        // Success is known from the latest toast. signIn creates a new user, so one accepted token
        // gives one point.
        waitFor(() -> app().getString(R.string.success_token_code).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.progress(user.user_id, 1).points);
        send(screen, "0000");
        // The refused token changes only the toast and leaves the points at 1.
        waitFor(() -> app().getString(R.string.invalid_token).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.progress(user.user_id, 1).points);
    }

    /** Job 14: a failed store request shows the empty list; a recycled row drops the previous store's image. */
    @Test
    public void storeListShowsAFailureAndRecyclesRows() {
        // An access token the server does not know makes the store request fail, which must leave
        // the list showing its empty view.
        new AppHelper(app()).setAccessToken("unknown");
        PrizeStoreActivity stores = Robolectric.buildActivity(PrizeStoreActivity.class).setup().get();
        PrizeStoreFragment storeList = (PrizeStoreFragment) stores.getFragment();
        waitFor(() -> storeList.getListView().getEmptyView().isShown());

        // A request code of -1 with two stores, of which only the first has a thumbnail URL.
        storeList.onSuccess(-1, new Gson().fromJson("{\"content\":[{\"name\":\"Loja Centro\",\"thumbnail\":\""
                + app().getString(R.string.api_address) + "/images/loja1.png?row=16\"},{\"name\":\"Loja Paulista\"}]}",
                PrizeStoreResponse.class));
        ListAdapter adapter = storeList.getListAdapter();
        // Row 0 starts loading its image and the same view is rebound to store 1 before the load
        // ends. After settle the image must still be null, so the earlier load never lands in the
        // recycled row.
        View row = adapter.getView(0, null, storeList.getListView());
        adapter.getView(1, row, storeList.getListView());
        settle();
        assertNull(((ImageView) row.findViewById(R.id.store_image)).getDrawable());
    }

    @Test
    public void completeCampaignRedeemsWithThePinResetsAndShares() throws Exception {
        StandInServer.User user = signIn();
        PrizeScoreTokenActivity screen = openCampaign();
        Button button = (Button) screen.findViewById(R.id.send_token_button);
        // Each send waits for one more point and for the button to be enabled again before the
        // next token goes out.
        for (String token : new String[]{"2222", "3333", "4444"}) {
            int points = server.progress(user.user_id, 1).points;
            send(screen, token);
            waitFor(() -> server.progress(user.user_id, 1).points == points + 1 && button.isEnabled());
        }
        // With the campaign complete, the button switches to the PIN label, and the same field and
        // button then send a PIN.
        waitFor(() -> app().getString(R.string.prize_pin_button_text).equals(button.getText().toString()));

        send(screen, "1234");
        // A wrong numeric PIN is refused by the server, and the prize stays uncollected.
        waitFor(() -> app().getString(R.string.invalid_token).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.progress(user.user_id, 1).collected);
        // Clearing the toasts means the next assertion sees only a toast raised by the following
        // send.
        ShadowToast.reset();
        send(screen, "12a4");
        // This is asserted without waiting, so a PIN containing a letter is refused before any
        // request is made.
        assertEquals(app().getString(R.string.invalid_token), ShadowToast.getTextOfLatestToast());
        send(screen, "4321");
        waitFor(() -> server.progress(user.user_id, 1).collected);

        // Reset asks for confirmation first. Clicking the dialog's positive button brings the
        // server's points back to 0.
        screen.findViewById(R.id.reset_points_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.progress(user.user_id, 1).points == 0);

        screen.findViewById(R.id.prize_share).performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
