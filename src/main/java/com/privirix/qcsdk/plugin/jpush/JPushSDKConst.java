/*
 * Integer sequence codes that JPushDelegateImpl attaches to each alias, tag and mobile-number
 * request; QCSDKJPushMessageService compares an alias reply's sequence with ALIAS_SET.
 */
package com.privirix.qcsdk.plugin.jpush;

public final class JPushSDKConst {
    public static final int ALIAS_CLEAR = 1009;
    public static final int ALIAS_GET = 1008;
    public static final int ALIAS_SET = 1007;
    public static final int MOBILE_NUMBER_SET = 1010;
    public static final int TAG_ADD = 1001;
    public static final int TAG_CLEAR_ALL = 1005;
    public static final int TAG_DELETE = 1002;
    public static final int TAG_QUERY = 1004;
    public static final int TAG_QUERY_ALL = 1006;
    public static final int TAG_SET = 1003;
}
