package com.github.tornero.materialhijricalendarview;

public final class R {
    public static final class attr {
        public static final int hj_mcv_arrowColor = 2130772249;
        public static final int hj_mcv_dateTextAppearance = 2130772246;
        public static final int hj_mcv_firstDayOfWeek = 2130772257;
        public static final int hj_mcv_headerTextAppearance = 2130772248;
        public static final int hj_mcv_leftArrowMask = 2130772250;
        public static final int hj_mcv_monthLabels = 2130772255;
        public static final int hj_mcv_rightArrowMask = 2130772251;
        public static final int hj_mcv_selectionColor = 2130772252;
        public static final int hj_mcv_showOtherDates = 2130772253;
        public static final int hj_mcv_tileSize = 2130772256;
        public static final int hj_mcv_weekDayLabels = 2130772254;
        public static final int hj_mcv_weekDayTextAppearance = 2130772247;
        public static final int mcv_arrowColor = 2130772237;
        public static final int mcv_dateTextAppearance = 2130772234;
        public static final int mcv_firstDayOfWeek = 2130772245;
        public static final int mcv_headerTextAppearance = 2130772236;
        public static final int mcv_leftArrowMask = 2130772238;
        public static final int mcv_monthLabels = 2130772243;
        public static final int mcv_rightArrowMask = 2130772239;
        public static final int mcv_selectionColor = 2130772240;
        public static final int mcv_showOtherDates = 2130772241;
        public static final int mcv_tileSize = 2130772244;
        public static final int mcv_weekDayLabels = 2130772242;
        public static final int mcv_weekDayTextAppearance = 2130772235;
    }
    public static final class color {
        public static final int mcv_text_date_dark = 2131558544;
        public static final int mcv_text_date_light = 2131558545;
    }
    public static final class drawable {
        public static final int mcv_action_next = 2130837707;
        public static final int mcv_action_previous = 2130837708;
    }
    public static final class id {
        public static final int all = 2131623997;
        public static final int decorated_disabled = 2131623998;
        public static final int defaults = 2131623999;
        public static final int friday = 2131624002;
        public static final int mcv_pager = 2131623943;
        public static final int monday = 2131624003;
        public static final int none = 2131623960;
        public static final int other_months = 2131624000;
        public static final int out_of_range = 2131624001;
        public static final int saturday = 2131624004;
        public static final int sunday = 2131624005;
        public static final int thursday = 2131624006;
        public static final int tuesday = 2131624007;
        public static final int wednesday = 2131624008;
    }
    public static final class style {
        public static final int TextAppearance_MaterialCalendarWidget_Date = 2131427582;
        public static final int TextAppearance_MaterialCalendarWidget_Header = 2131427583;
        public static final int TextAppearance_MaterialCalendarWidget_WeekDay = 2131427584;
    }
    public static final class styleable {
        public static final int MaterialCalendarView_mcv_arrowColor = 3;
        public static final int MaterialCalendarView_mcv_dateTextAppearance = 0;
        public static final int MaterialCalendarView_mcv_firstDayOfWeek = 11;
        public static final int MaterialCalendarView_mcv_headerTextAppearance = 2;
        public static final int MaterialCalendarView_mcv_leftArrowMask = 4;
        public static final int MaterialCalendarView_mcv_monthLabels = 9;
        public static final int MaterialCalendarView_mcv_rightArrowMask = 5;
        public static final int MaterialCalendarView_mcv_selectionColor = 6;
        public static final int MaterialCalendarView_mcv_showOtherDates = 7;
        public static final int MaterialCalendarView_mcv_tileSize = 10;
        public static final int MaterialCalendarView_mcv_weekDayLabels = 8;
        public static final int MaterialCalendarView_mcv_weekDayTextAppearance = 1;
        public static final int MaterialHijriCalendarView_hj_mcv_arrowColor = 3;
        public static final int MaterialHijriCalendarView_hj_mcv_dateTextAppearance = 0;
        public static final int MaterialHijriCalendarView_hj_mcv_firstDayOfWeek = 11;
        public static final int MaterialHijriCalendarView_hj_mcv_headerTextAppearance = 2;
        public static final int MaterialHijriCalendarView_hj_mcv_leftArrowMask = 4;
        public static final int MaterialHijriCalendarView_hj_mcv_monthLabels = 9;
        public static final int MaterialHijriCalendarView_hj_mcv_rightArrowMask = 5;
        public static final int MaterialHijriCalendarView_hj_mcv_selectionColor = 6;
        public static final int MaterialHijriCalendarView_hj_mcv_showOtherDates = 7;
        public static final int MaterialHijriCalendarView_hj_mcv_tileSize = 10;
        public static final int MaterialHijriCalendarView_hj_mcv_weekDayLabels = 8;
        public static final int MaterialHijriCalendarView_hj_mcv_weekDayTextAppearance = 1;
        public static final int[] MaterialCalendarView = { 2130772234, 2130772235, 2130772236, 2130772237, 2130772238, 2130772239, 2130772240, 2130772241, 2130772242, 2130772243, 2130772244, 2130772245 };
        public static final int[] MaterialHijriCalendarView = { 2130772246, 2130772247, 2130772248, 2130772249, 2130772250, 2130772251, 2130772252, 2130772253, 2130772254, 2130772255, 2130772256, 2130772257 };
    }
}
