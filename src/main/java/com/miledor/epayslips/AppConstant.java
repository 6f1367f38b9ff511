/*
 * Gathers shared constants: server endpoint URLs, shared-preference names and keys, a countdown
 * default and category ids. Most endpoint URLs are formed by appending an action name to the base
 * URL jsonUrl. Fields declared in an interface are implicitly public, static and final, so the
 * modifiers written on some of them change nothing.
 */
package com.miledor.epayslips;

public interface AppConstant {

    /**
     * Written out in full rather than built from jsonUrl; it resolves to the same string as
     * jsonUrl followed by "epayslipdownload".
     */
    public static final String EPAYSLIP_DOWNLOAD_URL = "https://payslip-portal.example/epayslip/epayslipdownload";

    public static final String SHARED_PREF = "notificationapp";
    public static final String REGISTERED = "registered";
    /**
     * Ends with a slash, so each appended name below becomes a path segment of this base.
     */
    public static final String jsonUrl = "https://payslip-portal.example/epayslip/";

    public static final String registerUrl = jsonUrl + "register";
    public static final String GETKEY_URL = jsonUrl + "getkey";
    public static final String PHONESETUP_URL = jsonUrl + "epphoneSetup";
    public static final String CHECKDEVICE_URL = jsonUrl + "eppcheckDevice";
    public static final String LIST_DATE_FOR_ACTIVE_EVENT_STARTED_URL = jsonUrl + "checkepayslip";
    public static final String HISTORY_INFO_URL = jsonUrl + "scanInfo";
    public static final String GET_SHIFTS_URL = jsonUrl + "getshift";
    public static final String GET_SHIFT_DETAILS_URL = jsonUrl + "getsetupeventByshiftid";
    public static final String SCAN_EGATE_CODE_URL = jsonUrl + "scanEgateCode";
    public static final String FIND_TICKET_URL = jsonUrl + "findticket";
    public static final String TICKET_INFO_URL = jsonUrl + "ticketInfo";
    public static final String CHECK_EVENT_STARTED_URL = jsonUrl + "epidinfo";
    public static final String SP_OTP = "otppref";
    public static final String history=jsonUrl+"history";
    public static final String logout=jsonUrl+"logout";
    public static final String sendFeedback=jsonUrl+"sendfeedback";
    public static final String imgDefaultPath=jsonUrl+"uploads/default.png";

    /**
     * Implicitly public, static and final like the other fields, even without modifiers.
     */
    int COUNTDOWN_DEFAULT = 10;
    /**
     * Category ids are kept as strings, not numbers.
     */
    public static final String FOOD_CAT_ID="1";
    public static final String LIQUOR_CAT_ID="2";
    public static final String SNACKS_CAT_ID="3";
    public static final String SWEETDISH_CAT_ID="4";
}
