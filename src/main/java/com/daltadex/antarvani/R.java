package com.daltadex.antarvani;

public final class R {

    private R() {}

    public static final class anim {
        private anim() {}

        public static int fade_in = 2130771968;
        public static int pop_in = 2130771969;
        public static int pop_out = 2130771970;
        public static int push_back = 2130771971;
        public static int push_in = 2130771972;
        public static int sheet_in = 2130771973;
        public static int sheet_out = 2130771974;
    }

    public static final class color {
        private color() {}

        public static int accent_on_page = 2130837504;
        public static int block = 2130837505;
        public static int block_hairline = 2130837506;
        public static int block_raised = 2130837507;
        public static int block_stroke = 2130837508;
        public static int danger = 2130837509;
        public static int field_on_page = 2130837510;
        public static int ink = 2130837511;
        public static int ink_raised = 2130837512;
        public static int lavender = 2130837513;
        public static int lavender_deep = 2130837514;
        public static int lavender_soft = 2130837515;
        public static int on_block = 2130837516;
        public static int on_block_faint = 2130837517;
        public static int on_block_muted = 2130837518;
        public static int on_page = 2130837519;
        public static int on_page_faint = 2130837520;
        public static int on_page_muted = 2130837521;
        public static int on_save_fill = 2130837522;
        public static int page = 2130837523;
        public static int page_hairline = 2130837524;
        public static int paper = 2130837525;
        public static int save_fill = 2130837526;
        public static int scrim = 2130837527;
        public static int success = 2130837528;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_arrow_down = 2130903040;
        public static int ic_arrow_up = 2130903041;
        public static int ic_arrow_up_down = 2130903042;
        public static int ic_calendar = 2130903043;
        public static int ic_check = 2130903044;
        public static int ic_chevron_left = 2130903045;
        public static int ic_chevron_right = 2130903046;
        public static int ic_clipboard = 2130903047;
        public static int ic_clipboard_list = 2130903048;
        public static int ic_clock = 2130903049;
        public static int ic_launcher_background = 2130903050;
        public static int ic_launcher_foreground = 2130903051;
        public static int ic_list = 2130903052;
        public static int ic_list_plus = 2130903053;
        public static int ic_plus = 2130903054;
        public static int ic_search = 2130903055;
        public static int ic_settings = 2130903056;
        public static int ic_text_cursor = 2130903057;
        public static int ic_text_cursor_input = 2130903058;
        public static int ic_tile = 2130903059;
        public static int ic_trash = 2130903060;
        public static int ic_x = 2130903061;
        public static int ic_zap = 2130903062;
    }

    public static final class font {
        private font() {}

        public static int inter_black = 2130968576;
        public static int inter_light = 2130968577;
        public static int inter_medium = 2130968578;
        public static int inter_regular = 2130968579;
        public static int inter_semibold = 2130968580;
        public static int jetbrains_mono_regular = 2130968581;
        public static int space_grotesk_bold = 2130968582;
        public static int space_grotesk_medium = 2130968583;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131034112;
        public static int ic_launcher_round = 2131034113;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131099648;
        public static int service_description = 2131099649;
    }

    public static final class style {
        private style() {}

        public static int Anim_Push = 2131165184;
        public static int Anim_Sheet = 2131165185;
        public static int Theme_Antarvani = 2131165186;
        public static int Theme_Antarvani_Sheet = 2131165187;
    }

    public static final class xml {
        private xml() {}

        public static int accessibility_service_config = 2131230720;
        public static int backup_rules = 2131230721;
        public static int data_extraction_rules = 2131230722;
    }
}
