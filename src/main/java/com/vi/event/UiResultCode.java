/*
 * Integer codes that pair requests with their outcomes. REQUST_CODE constants identify a request,
 * and RESULT_CODE constants report how it ended, mostly as done and cancel pairs. The two kinds
 * reuse the same small numbers, so a value means something only when compared with its own kind;
 * for example, REQUST_CODE_MFY_INFO and RESULT_CODE_CANCEL_UPHEAD are both 2.
 */
package com.vi.event;

public class UiResultCode {

    /**
     * For the first ten requests, request n pairs with result 2n-1 for done and 2n for cancel;
     * REQUST_CODE_MFY_TEL is 5, which gives results 9 and 10. Result codes start at 1, which keeps
     * them apart from the platform's RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public final static int REQUST_CODE_UPHEAD = 1;
    public final static int RESULT_CODE_UPHEAD = 1;
    public final static int RESULT_CODE_CANCEL_UPHEAD = 2;

    public final static int REQUST_CODE_MFY_INFO = 2;
    public final static int RESULT_CODE_MFY_INFO = 3;
    public final static int RESULT_CODE_CANCEL_MFY_INFO = 4;

    public final static int REQUST_CODE_MFY_NICKNAME = 3;
    public final static int RESULT_CODE_MFY_NICKNAME = 5;
    public final static int RESULT_CODE_CANCEL_MFY_NICKNAME= 6;

    public final static int REQUST_CODE_MFY_GENDER = 4;
    public final static int RESULT_CODE_MFY_GENDER = 7;
    public final static int RESULT_CODE_CANCEL_MFY_GENDER = 8;

    public final static int REQUST_CODE_MFY_TEL = 5;
    public final static int RESULT_CODE_MFY_TEL= 9;
    public final static int RESULT_CODE_CANCEL_MFY_TEL = 10;

    public final static int REQUST_CODE_MFY_PW = 6;
    public final static int RESULT_CODE_MFY_PW= 11;
    public final static int RESULT_CODE_CANCEL_MFY_PW = 12;

    public final static int REQUST_CODE_MFY_CITY = 7;
    public final static int RESULT_CODE_MFY_CITY= 13;
    public final static int RESULT_CODE_CANCEL_MFY_CITY = 14;

    public final static int REQUST_CODE_SYSMSG = 8;
    public final static int RESULT_CODE_SYSMSG = 15;
    public final static int RESULT_CODE_CANCEL_SYSMSG = 16;

    public final static int REQUST_CODE_WEBVIEW = 9;
    public final static int RESULT_CODE_WENVIEW= 17;
    public final static int RESULT_CODE_CANCEL_WEBVIEW= 18;

    public final static int REQUST_CODE_SUGGEST = 10;
    public final static int RESULT_CODE_SUGGEST= 19;
    public final static int RESULT_CODE_CANCEL_SUGGEST= 20;

    /**
     * From here the result pairs carry the numbering on through 28 without following the 2n-1 and
     * 2n pattern of the request codes.
     */
    public final static int RESULT_CODE_INVITE_FRIEND= 21;
    public final static int RESULT_CODE_CANCEL_INVITEFRIEND= 22;

    public final static int RESULT_CODE_SUBMIT_INVITE= 23;
    public final static int RESULT_CODE_CANCEL_SUBMIT_INVITE= 24;

    public final static int RESULT_CODE_SEL_TEL= 25;
    public final static int RESULT_CODE_CANCEL_SEL_TEL= 26;

    public final static int RESULT_CODE_ADD_CONTACTS= 27;
    public final static int RESULT_CODE_CANCEL_ADD_CONTACTS = 28;


    /**
     * Request codes 11 to 17 are declared out of numeric order, and every REQUST_CODE value is
     * still distinct.
     */
    public final static int REQUST_CODE_FORUM = 11;

    public final static int REQUST_CODE_ADS_SHOW = 14;

    public final static int REQUST_CODE_WEBVIEW_ADS = 12;

    public final static int REQUST_CODE_WEBVIEW_LD_TIP = 13;

    public final static int REQUST_CODE_SUBMIT_INVITE= 15;

    public final static int REQUST_CODE_SEL_TEL= 16;

    public final static int REQUST_CODE_ADD_CONTACTS= 17;

}
