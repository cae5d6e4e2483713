/*
 * Robolectric tests for the consent screen reached from the launcher, and for ZGamePolicyLayout on
 * its own. Stored consent is read directly from its preferences file. The Launch helpers start the
 * activities and answer the permission dialogs. The four launch tests cover confirming, refusing,
 * denying the permission and a returning player. Each checks whether consent was stored, which
 * permissions were requested and whether ApolloZGame started with the launch data.
 */
package com.tencent.gcloud.msdk.core.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.jkchess.ApolloZGame;
import com.tencent.jkchess.Launch;
import com.tencent.jkchess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The policy screen and the policy view. */
@RunWith(RobolectricTestRunner.class)
public class ZGamePolicyTest {

    /**
     * Reads the file and key the policy screen is expected to write, and returns false when
     * nothing was stored.
     */
    private static boolean consentSaved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE)
                .getBoolean("MSDK_POLICY_ALLOWED", false);
    }

    @Test
    public void confirmSavesConsentAsksPermissionsAndStartsTheGameWithTheLaunchData() throws Exception {
        // The launch intent carries both an extra and a data URI, so the test can check that each
        // one is forwarded to the game.
        Intent link = Launch.launcherIntent().putExtra("from", "home").setData(Uri.parse("tencentmsdk://launch"));
        Activity policy = Launch.startActivity(link).get();
        // The id of the info view comes from the support library's R class, while the button ids
        // below come from the app's R.
        TextView info = policy.findViewById(android.support.v4.R.id.info);
        assertTrue(info.getText().toString().contains("隐私政策"));
        // Exactly one link span is expected in the policy text.
        assertEquals(1, ((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class).length);

        // Confirming must store consent before the microphone permission is requested.
        policy.findViewById(R.id.confirmBtn).performClick();
        assertTrue(consentSaved());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(policy).getLastRequestedPermission().requestedPermissions);
        // Granting answers the pending request, and only then is the game expected to start.
        Launch.grantRequestedPermissions(policy, true);

        Intent game = shadowOf(policy).getNextStartedActivity();
        assertEquals(ApolloZGame.class.getName(), game.getComponent().getClassName());
        assertEquals("home", game.getStringExtra("from"));
        // The launch data URI is expected to arrive as a parcelable extra named msdkScheme, not as
        // the game intent's data.
        assertEquals(Uri.parse("tencentmsdk://launch"), game.getParcelableExtra("msdkScheme"));
        assertTrue(policy.isFinishing());
    }

    @Test
    public void refuseFinishesAndSavesNothing() throws Exception {
        Activity policy = Launch.startActivity(Launch.launcherIntent()).get();
        // Refusing closes the screen without storing consent or starting anything.
        policy.findViewById(R.id.refuseBtn).performClick();
        assertTrue(policy.isFinishing());
        assertFalse(consentSaved());
        assertNull(shadowOf(policy).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionStillStartsTheGameAndIsAskedAgainNextLaunch() throws Exception {
        Activity policy = Launch.startActivity(Launch.launcherIntent()).get();
        policy.findViewById(R.id.confirmBtn).performClick();
        // A denial still leads to the game. Because the permission is not held, the next launch
        // keeps the policy screen open instead of skipping it.
        Launch.grantRequestedPermissions(policy, false);
        assertEquals(ApolloZGame.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        // The started-activity queue is cleared so that the check on the second launch is not
        // fooled by the first game start.
        shadowOf(policy).clearNextStartedActivities();

        Activity again = Launch.startActivity(Launch.launcherIntent()).get();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void laterLaunchWithConsentAndPermissionGoesStraightToTheGame() throws Exception {
        // Preloads stored consent and a granted microphone permission, the state of a returning
        // player.
        RuntimeEnvironment.getApplication().getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity policy = Launch.startActivity(Launch.launcherIntent()).get();
        // With both in place, the screen is expected to finish and start the game without any
        // click.
        assertTrue(policy.isFinishing());
        assertEquals(ApolloZGame.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void policyViewShowsTextReachesItsListenerUntilDestroyed() {
        // The layout is tested outside the launch flow, hosted by a bare activity.
        Activity host = Robolectric.setupActivity(Activity.class);
        ZGamePolicyLayout layout = new ZGamePolicyLayout(host);
        List<String> clicks = new ArrayList<>();
        layout.setOnClickListener(new ZGamePolicyLayout.OnClickListener() {
            @Override
            public void onRejectBtnClick() {
                clicks.add("reject");
            }

            @Override
            public void onConfirmBtnClick() {
                clicks.add("confirm");
            }
        });
        // The HTML is rendered, so only the text inside the tag remains in the view.
        layout.setPolicyContentWithHtml("<b>条款</b>");
        TextView info = layout.findViewById(R.id.info);
        assertEquals("条款", info.getText().toString());
        layout.findViewById(R.id.refuseBtn).performClick();
        layout.findViewById(R.id.confirmBtn).performClick();
        assertEquals(List.of("reject", "confirm"), clicks);
        // setLayoutVisibility is expected to change the visibility of the layout itself.
        layout.setLayoutVisibility(View.GONE);
        assertEquals(View.GONE, layout.getVisibility());

        // After onDestroy, clicks no longer reach the listener and new content is not shown. So
        // the count stays at 2 and the old text remains.
        layout.onDestroy();
        layout.findViewById(R.id.confirmBtn).performClick();
        layout.setPolicyContent("later");
        assertEquals(2, clicks.size());
        assertEquals("条款", info.getText().toString());
    }
}
