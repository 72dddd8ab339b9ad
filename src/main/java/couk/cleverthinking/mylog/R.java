package couk.cleverthinking.mylog;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher=0x7f070039;
        private drawable() {}
    }
    public static final class id {
        public static final int list=0x7f080054;
        private id() {}
    }
    public static final class layout {
        public static final int loglist=0x7f0a0015;
        private layout() {}
    }
    public static final class string {
        public static final int app_name=0x7f0c0007;
        public static final int llist=0x7f0c005d;
        private string() {}
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0000;
        public static final int AppTheme=0x7f0d0001;
        private style() {}
    }
}
