/*
 * Gives fixed int identifiers to names, one public static final int field per entry, with no state
 * or methods. Because each is a compile-time constant, its value is copied into the classes that
 * read it, so a changed number reaches them only after they are rebuilt too.
 */
package app.ids;

/**
 * Unlike DrawableRes, every value here ascends with field order, so a new entry keeps that order
 * only if it is placed by its number.
 */
public final class LayoutRes {
    /**
     * Values start at 2131492864 and rise by one per field through 2131492891 on the tooltip
     * entry, 28 fields with no gap.
     */
    public static final int abc_action_bar_title_item = 2131492864;
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_menu_item_layout = 2131492866;
    public static final int abc_action_menu_layout = 2131492867;
    public static final int abc_action_mode_bar = 2131492868;
    public static final int abc_action_mode_close_item_material = 2131492869;
    public static final int abc_activity_chooser_view = 2131492870;
    public static final int abc_activity_chooser_view_list_item = 2131492871;
    public static final int abc_alert_dialog_button_bar_material = 2131492872;
    public static final int abc_alert_dialog_material = 2131492873;
    public static final int abc_alert_dialog_title_material = 2131492874;
    public static final int abc_cascading_menu_item_layout = 2131492875;
    public static final int abc_dialog_title_material = 2131492876;
    public static final int abc_expanded_menu_layout = 2131492877;
    public static final int abc_list_menu_item_checkbox = 2131492878;
    public static final int abc_list_menu_item_icon = 2131492879;
    public static final int abc_list_menu_item_layout = 2131492880;
    public static final int abc_list_menu_item_radio = 2131492881;
    public static final int abc_popup_menu_header_item_layout = 2131492882;
    public static final int abc_popup_menu_item_layout = 2131492883;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple = 2131492885;
    public static final int abc_screen_simple_overlay_action_mode = 2131492886;
    public static final int abc_screen_toolbar = 2131492887;
    public static final int abc_search_dropdown_item_icons_2line = 2131492888;
    public static final int abc_search_view = 2131492889;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int abc_tooltip = 2131492891;
    /**
     * 2131492893 follows 2131492891, so 2131492892 is held by no field here.
     */
    public static final int custom_dialog = 2131492893;
    /**
     * The value jumps by 57, from 2131492893 to 2131492950. From here to the end, ten values run
     * contiguously up to 2131492959.
     */
    public static final int notification_action = 2131492950;
    public static final int notification_action_tombstone = 2131492951;
    public static final int notification_template_custom_big = 2131492952;
    public static final int notification_template_icon_group = 2131492953;
    public static final int notification_template_part_chronometer = 2131492954;
    public static final int notification_template_part_time = 2131492955;
    public static final int select_dialog_item_material = 2131492956;
    public static final int select_dialog_multichoice_material = 2131492957;
    public static final int select_dialog_singlechoice_material = 2131492958;
    public static final int support_simple_spinner_dropdown_item = 2131492959;
}
