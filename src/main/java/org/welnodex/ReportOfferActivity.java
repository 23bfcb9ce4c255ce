/*
 * Lets the user report a problem with one offer passed in the starting intent. They pick an issue
 * and must add a comment when the issue is "other", and the report is then sent with a SHA-1-based
 * auth header. onCreate closes the screen at once when the offer is missing or its package is
 * already marked reported. The server's answer decides the ending: success marks the package
 * reported and shows a dialog whose OK closes the screen, while failure shows a dialog that can
 * retry the same submission.
 */
package org.welnodex;

import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.welnodex.model.ApiError;
import org.welnodex.model.IssueReportRequest;

public class ReportOfferActivity extends AppCompatActivity {

    private static final String EXTRA_OFFER = "extra_offer";

    private PromoteApp offer;
    private RadioGroup issueGroup;
    private TextInputLayout commentLayout;
    private TextInputEditText commentInput;

    /**
     * The offer travels as a parcelable extra under EXTRA_OFFER and is read back in onCreate.
     */
    public static void start(Context context, PromoteApp offer) {
        Intent intent = new Intent(context, ReportOfferActivity.class);
        intent.putExtra(EXTRA_OFFER, offer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_offer);
        offer = getIntent().getParcelableExtra(EXTRA_OFFER);
        if (offer == null) {
            DebugLog.log("ReportOfferActivity", "Failed to get offer from extras");
            // Every later step reads the offer, so the screen cannot continue without it.
            finish();
        } else if (ReportedOffersHelper
                .isReported(ReportOfferActivity.this, offer.getPackageName())) {
            // A package already marked by an earlier successful report is refused before any view
            // is set up.
            Toast.makeText(ReportOfferActivity.this, R.string
                    .welnodex_report_offer_already_reported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            issueGroup = findViewById(R.id.radio_issues);
            // The listener fires on user selection, after the two comment fields below are
            // assigned. The comment field is visible only for the "other" option, and it is
            // cleared on every change, so text typed for "other" is dropped when switching away.
            issueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int optionId) {
                    commentLayout.setVisibility(
                            optionId == R.id.btn_other_issue ? View.VISIBLE : View.INVISIBLE);
                    commentInput.setText("");
                }
            });
            commentLayout = findViewById(R.id.input_comment);
            commentInput = findViewById(R.id.edit_comment);
            TextView question = findViewById(R.id.txt_question);
            // The title is wrapped in bold tags and used as the format argument, and the whole
            // string is then parsed as HTML for display.
            String boldTitle = "<b>" + offer.getTitle() + "</b>";
            question.setText(Html.fromHtml(
                    getString(R.string.welnodex_report_offer_question, boldTitle)));
        }
    }

    public void onReportClick(View view) {
        submitReport();
    }

    public void onCancelClick(View view) {
        finish();
    }

    private void submitReport() {
        String issue;
        String comment = "";
        // This maps the checked button to the server's issue code, and only "other" carries a
        // comment. With nothing checked, or with an empty comment, it shows a toast and sends
        // nothing. The retry dialog calls this again, so it re-reads the current selection.
        int option = issueGroup.getCheckedRadioButtonId();
        if (option == R.id.btn_country_issue) {
            issue = "country";
        } else if (option == R.id.btn_device_issue) {
            issue = "device";
        } else if (option == R.id.btn_market_issue) {
            issue = "market_not_found";
        } else if (option == R.id.btn_other_issue) {
            issue = "other";
            comment = commentInput.getText().toString();
            if (TextUtils.isEmpty(comment)) {
                Toast.makeText(ReportOfferActivity.this,
                        R.string.welnodex_report_offer_comment_required, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(ReportOfferActivity.this,
                    R.string.welnodex_report_offer_option_required, Toast.LENGTH_SHORT).show();
            return;
        }
        sendReport(issue, comment);
    }

    private void sendReport(String issue, String comment) {
        final ProgressDialog progressDialog = new ProgressDialog(ReportOfferActivity.this);
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so it stays up until a success or error callback
        // dismisses it, or the screen is destroyed.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.welnodex_report_offer_processing));
        progressDialog.show();

        // The same date value goes into the hashed payload and is also passed to reportOffer.
        String apiKey = DeviceInfo.getApiKey(getApplicationContext());
        String date = RequestUtils.getGmtDate();
        // The auth payload is API key, date, content type and platform, one per line. It is SHA-1
        // hashed and sent as basic auth with the API key.
        String payload = RequestUtils.joinLines(apiKey, date, "application/json; charset=UTF-8",
                "android");
        String auth = RequestUtils.basicAuth(apiKey, RequestUtils.sha1(payload));
        OffersApi api = ApiClient.getInstance(getApplicationContext()).createOffersApi();
        // Both callbacks go to one handler, which judges success by the response's isSuccess flag
        // rather than by which callback ran.
        api.reportOffer(
                auth, date, new IssueReportRequest(offer.getId(), issue, comment))
                .enqueue(new ApiCallback<ApiError>() {
                    @Override
                    void onSuccess(ApiError response) {
                        handleReportResponse(response, progressDialog);
                    }

                    @Override
                    void onError(ApiError response, int errorCode) {
                        handleReportResponse(response, progressDialog);
                    }
                });
    }

    private void handleReportResponse(ApiError response, ProgressDialog progressDialog) {
        // Marking comes before the lifecycle check, so the report is remembered even if the screen
        // is already gone.
        if (response.isSuccess()) {
            ReportedOffersHelper
                    .markReported(getApplicationContext(), offer.getPackageName());
        }
        // A screen destroyed while the report was pending (rotated or left) has no window left.
        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A failed response gets a retry dialog, and a successful one gets only OK.
        showResultDialog(response.getMessage(), !response.isSuccess());
    }

    private void showResultDialog(String message, boolean retry) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ReportOfferActivity.this);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);
        // Try again calls submitReport, which re-validates the choice and opens a new progress
        // dialog. Cancel only dismisses the dialog and leaves the form open.
        if (retry) {
            dialogBuilder.setNegativeButton(R.string.welnodex_cancel_button, null);
            dialogBuilder.setPositiveButton(R.string.welnodex_try_again_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            submitReport();
                        }
                    });
        } else {
            // OK closes the screen once the report has succeeded.
            dialogBuilder.setPositiveButton(R.string.welnodex_ok_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
        dialogBuilder.create().show();
    }
}
