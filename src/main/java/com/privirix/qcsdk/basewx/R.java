package com.privirix.qcsdk.basewx;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int qc_wx_errcode_cancel = 2131624023;
        public static final int qc_wx_errcode_deny = 2131624024;
        public static final int qc_wx_errcode_success = 2131624025;
        public static final int qc_wx_errcode_unknown = 2131624026;
        public static final int qc_wx_errcode_unsupported = 2131624027;

        private string() {
        }
    }
}
