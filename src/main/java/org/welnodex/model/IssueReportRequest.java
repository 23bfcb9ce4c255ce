/*
 * Request body for reporting a problem with an offer, with three strings set once in the
 * constructor.
 */
package org.welnodex.model;

import com.google.gson.annotations.SerializedName;

public class IssueReportRequest {

    /**
     * The offer id is sent under the JSON key id, not offer_id.
     */
    @SerializedName("id")
    private String offerId;

    @SerializedName("issue_type")
    private String issueType;

    @SerializedName("comment")
    private String comment;

    public IssueReportRequest(String offerId, String issueType, String comment) {
        this.offerId = offerId;
        this.issueType = issueType;
        this.comment = comment;
    }
}
