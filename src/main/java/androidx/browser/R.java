package androidx.browser;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int browser_actions_bg_grey = 2131099724;
        public static final int browser_actions_divider_color = 2131099725;
        public static final int browser_actions_text_color = 2131099726;
        public static final int browser_actions_title_color = 2131099727;

        private color() {
        }
    }

    public static final class dimen {
        public static final int browser_actions_context_menu_max_width = 2131165324;
        public static final int browser_actions_context_menu_min_padding = 2131165325;

        private dimen() {
        }
    }

    public static final class id {
        public static final int browser_actions_header_text = 2131361974;
        public static final int browser_actions_menu_item_icon = 2131361975;
        public static final int browser_actions_menu_item_text = 2131361976;
        public static final int browser_actions_menu_items = 2131361977;
        public static final int browser_actions_menu_view = 2131361978;

        private id() {
        }
    }

    public static final class layout {
        public static final int browser_actions_context_menu_page = 2131558460;
        public static final int browser_actions_context_menu_row = 2131558461;

        private layout() {
        }
    }

    public static final class string {
        public static final int copy_toast_msg = 2131886244;
        public static final int fallback_menu_item_copy_link = 2131886331;
        public static final int fallback_menu_item_open_in_browser = 2131886332;
        public static final int fallback_menu_item_share_link = 2131886333;

        private string() {
        }
    }

    public static final class xml {
        public static final int image_share_filepaths = 2132082692;

        private xml() {
        }
    }
}
