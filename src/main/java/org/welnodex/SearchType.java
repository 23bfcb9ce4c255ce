/*
 * Maps the JSON search types to server codes. KEYWORD and COPY_KEYWORD share the same code.
 */
package org.welnodex;

import com.google.gson.annotations.SerializedName;

enum SearchType {

    @SerializedName("regular")
    REGULAR("DIRECT"),

    @SerializedName("keyword")
    KEYWORD("FIND"),

    @SerializedName("copy_keyword")
    COPY_KEYWORD("FIND");

    private String code;

    SearchType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
