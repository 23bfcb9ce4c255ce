/*
 * Tests the offer report form: choosing an issue, sending the report, and what the screen does
 * before and after the report is answered. screen builds and sets up the activity with one offer,
 * open returns the running activity, and clickReport finds the Report button by its place in the
 * layout. The reported state is kept per package and read through ReportedOffersHelper, so it
 * outlives the screen that sent it.
 */
package org.welnodex;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportOfferActivityTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestDevice.setUp();
        DeviceInfo.saveParams(mApp, new WelnoDex.Params.Builder(TestDevice.newUserId()).build());
    }

    private ReportOfferActivity open() {
        return screen().get();
    }

    private ActivityController<ReportOfferActivity> screen() {
        PromoteApp offer = ApiClient.getInstance(mApp).getGson().fromJson(
                "{'id': 'wx-101', 'title': 'Word Puzzle Quest', 'packagename': 'com.example.wordpuzzle'}", PromoteApp.class);
        // The offer goes in as the extra_offer parcelable, and setup brings the screen up to
        // resumed and visible.
        return Robolectric.buildActivity(ReportOfferActivity.class,
                new Intent(mApp, ReportOfferActivity.class).putExtra("extra_offer", offer)).setup();
    }

    /** The form's Report button (the last one, bound by android:onClick). */
    private static void clickReport(ReportOfferActivity report) {
        // The form is the radio group's parent: its last child is the button bar, and that bar's
        // last child is Report. Reordering the layout breaks this lookup.
        ViewGroup form = (ViewGroup) report.findViewById(R.id.radio_issues).getParent();
        ViewGroup buttons = (ViewGroup) form.getChildAt(form.getChildCount() - 1);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
    }

    @Test
    public void reportIsSentOnceAndTheOfferCannotBeReportedAgain() {
        ReportOfferActivity report = open();
        report.findViewById(R.id.btn_country_issue).performClick();
        clickReport(report);

        // The result dialog comes only after the report is answered, so it is polled for up to 10
        // seconds.
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you, your report was sent", ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        TestDevice.clickPositive();
        assertTrue(report.isFinishing());

        // Opening the same offer again must show the already-reported toast and finish at once.
        ReportOfferActivity again = open();
        assertEquals(mApp.getString(R.string.welnodex_report_offer_already_reported), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    @Test
    public void reportAnsweredAfterTheScreenIsGoneIsKeptWithoutAResultDialog() {
        ActivityController<ReportOfferActivity> screen = screen();
        screen.get().findViewById(R.id.btn_device_issue).performClick();
        clickReport(screen.get());
        // The screen is destroyed before the answer arrives. The report must still be recorded,
        // but no dialog may be shown for the screen that is gone.
        screen.pause().stop().destroy();

        assertTrue(Host.await(() -> ReportedOffersHelper.isReported(mApp, "com.example.wordpuzzle"), 10000));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void reportNeedsAnOptionAndForOtherAComment() {
        ReportOfferActivity report = open();
        // Report with no option chosen is refused with a toast. Choosing Other then reveals the
        // comment field, Report without a comment is refused as well, and no dialog is ever
        // opened.
        clickReport(report);
        assertEquals(mApp.getString(R.string.welnodex_report_offer_option_required), ShadowToast.getTextOfLatestToast());

        report.findViewById(R.id.btn_other_issue).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.input_comment).getVisibility());
        clickReport(report);
        assertEquals(mApp.getString(R.string.welnodex_report_offer_comment_required), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }
}
