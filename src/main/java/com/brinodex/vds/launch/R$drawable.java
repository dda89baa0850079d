/*
 * Maps 752 names to distinct int constants, so other code can refer to each value by name. Every
 * field is a static final int with a constant initializer, which makes it a compile-time constant.
 * Java copies such a value into each class that reads it when that class is compiled, and reading
 * it does not load or initialize this class. In declaration order the values rise by one per
 * field, from 0x7f080007 to 0x7f0802f6, and all share the upper 16 bits 0x7f08. The fields are
 * sorted by ASCII comparison of their names, so a name's place in the sort fixes its place in the
 * number sequence.
 */
package com.brinodex.vds.launch;

/**
 * The class is final and its only constructor is private, so it cannot be subclassed or
 * instantiated from outside, and only its static fields are ever used. '$' is a legal Java
 * identifier character, so this is an ordinary top-level class whose simple name is R$drawable.
 * Source code refers to it by that exact name, dollar sign included. Because every value is
 * inlined into the classes that read it, changing a number here has no effect on an
 * already-compiled reader until that reader is recompiled.
 */
public final class R$drawable {
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;

  public static final int abc_action_bar_item_background_material = 0x7f080008;

  public static final int abc_btn_borderless_material = 0x7f080009;

  public static final int abc_btn_check_material = 0x7f08000a;

  public static final int abc_btn_check_material_anim = 0x7f08000b;

  /**
   * Names ending in digit groups, such as _000 and _015 here, sort by character rather than by
   * numeric value. Here that happens to match numeric order, because the digit groups have equal
   * length and are zero-padded.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;

  public static final int abc_btn_colored_material = 0x7f08000e;

  public static final int abc_btn_default_mtrl_shape = 0x7f08000f;

  public static final int abc_btn_radio_material = 0x7f080010;

  public static final int abc_btn_radio_material_anim = 0x7f080011;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;

  public static final int abc_cab_background_internal_bg = 0x7f080016;

  public static final int abc_cab_background_top_material = 0x7f080017;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080018;

  public static final int abc_control_background_material = 0x7f080019;

  public static final int abc_dialog_material_background = 0x7f08001a;

  public static final int abc_edit_text_material = 0x7f08001b;

  public static final int abc_ic_ab_back_material = 0x7f08001c;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;

  public static final int abc_ic_clear_material = 0x7f08001e;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;

  public static final int abc_ic_go_search_api_material = 0x7f080020;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;

  public static final int abc_ic_menu_overflow_material = 0x7f080023;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080026;

  public static final int abc_ic_search_api_material = 0x7f080027;

  public static final int abc_ic_voice_search_api_material = 0x7f080028;

  public static final int abc_item_background_holo_dark = 0x7f080029;

  public static final int abc_item_background_holo_light = 0x7f08002a;

  public static final int abc_list_divider_material = 0x7f08002b;

  public static final int abc_list_divider_mtrl_alpha = 0x7f08002c;

  public static final int abc_list_focused_holo = 0x7f08002d;

  public static final int abc_list_longpressed_holo = 0x7f08002e;

  public static final int abc_list_pressed_holo_dark = 0x7f08002f;

  public static final int abc_list_pressed_holo_light = 0x7f080030;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080031;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f080032;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f080033;

  public static final int abc_list_selector_disabled_holo_light = 0x7f080034;

  public static final int abc_list_selector_holo_dark = 0x7f080035;

  public static final int abc_list_selector_holo_light = 0x7f080036;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080037;

  public static final int abc_popup_background_mtrl_mult = 0x7f080038;

  public static final int abc_ratingbar_indicator_material = 0x7f080039;

  public static final int abc_ratingbar_material = 0x7f08003a;

  public static final int abc_ratingbar_small_material = 0x7f08003b;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003c;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08003d;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08003e;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08003f;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080040;

  public static final int abc_seekbar_thumb_material = 0x7f080041;

  public static final int abc_seekbar_tick_mark_material = 0x7f080042;

  public static final int abc_seekbar_track_material = 0x7f080043;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f080044;

  public static final int abc_spinner_textfield_background_material = 0x7f080045;

  public static final int abc_star_black_48dp = 0x7f080046;

  public static final int abc_star_half_black_48dp = 0x7f080047;

  public static final int abc_switch_thumb_material = 0x7f080048;

  public static final int abc_switch_track_mtrl_alpha = 0x7f080049;

  public static final int abc_tab_indicator_material = 0x7f08004a;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004b;

  public static final int abc_text_cursor_material = 0x7f08004c;

  public static final int abc_text_select_handle_left_mtrl = 0x7f08004d;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f08004e;

  public static final int abc_text_select_handle_right_mtrl = 0x7f08004f;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080050;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f080051;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080052;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080053;

  public static final int abc_textfield_search_material = 0x7f080054;

  public static final int abc_vector_test = 0x7f080055;

  /**
   * Once the abc_ run ends, the sequence continues with no gap: add follows abc_vector_test at
   * 0x7f080055 with 0x7f080056. This shows that sorting places 'd' after 'b' at the second
   * character, regardless of the underscore that follows "abc".
   */
  public static final int add = 0x7f080056;

  public static final int add_lower_ashplacing = 0x7f080057;

  public static final int add_lower_normal = 0x7f080058;

  public static final int add_lower_press = 0x7f080059;

  public static final int add_mid_ash_placing = 0x7f08005a;

  public static final int add_mid_normal = 0x7f08005b;

  public static final int add_mid_press = 0x7f08005c;

  /**
   * This is the first of many _n / _ne pairs. Because "_n" is a prefix of "_ne", the _n name
   * always sorts directly before its _ne partner, so each pair holds consecutive values; here
   * 0x7f08005d and 0x7f08005e.
   */
  public static final int amp_n = 0x7f08005d;

  public static final int amp_ne = 0x7f08005e;

  public static final int and = 0x7f08005f;

  public static final int auto_check = 0x7f080060;

  /**
   * The auto_motive_ch1 to ch4 entries hold four consecutive values, 0x7f080061 to 0x7f080064.
   * Because the digit is the last character that differs, channel order and value order match.
   */
  public static final int auto_motive_ch1 = 0x7f080061;

  public static final int auto_motive_ch2 = 0x7f080062;

  public static final int auto_motive_ch3 = 0x7f080063;

  public static final int auto_motive_ch4 = 0x7f080064;

  public static final int auto_motive_note = 0x7f080065;

  public static final int auto_uncheck = 0x7f080066;

  public static final int avd_hide_password = 0x7f080067;

  public static final int avd_show_password = 0x7f080068;

  public static final int back_normal = 0x7f080069;

  public static final int back_press = 0x7f08006a;

  public static final int battery_charge = 0x7f08006b;

  public static final int battery_empty = 0x7f08006c;

  /**
   * The bg_halfmenu_ entries run from 0x7f08006d to 0x7f08007a, which makes 14 values. The _select
   * / _unselect pairs sort with select first, because 's' comes before 'u'.
   */
  public static final int bg_halfmenu_ch1 = 0x7f08006d;

  public static final int bg_halfmenu_ch2 = 0x7f08006e;

  public static final int bg_halfmenu_ch3 = 0x7f08006f;

  public static final int bg_halfmenu_ch4 = 0x7f080070;

  public static final int bg_halfmenu_channel = 0x7f080071;

  public static final int bg_halfmenu_half = 0x7f080072;

  public static final int bg_halfmenu_horcursor_select = 0x7f080073;

  public static final int bg_halfmenu_horcursor_unselect = 0x7f080074;

  public static final int bg_halfmenu_level_select = 0x7f080075;

  public static final int bg_halfmenu_level_unselect = 0x7f080076;

  public static final int bg_halfmenu_timebase_select = 0x7f080077;

  public static final int bg_halfmenu_timebase_unselect = 0x7f080078;

  public static final int bg_halfmenu_verticalcursor_select = 0x7f080079;

  public static final int bg_halfmenu_verticalcursor_unselect = 0x7f08007a;

  public static final int bottom_layout_radio_button_bg = 0x7f08007b;

  /**
   * The box_chN_bg entries for N from 1 to 4 hold 0x7f08007c to 0x7f08007f. For a channel number
   * N, the value is 0x7f08007b + N; for example, N = 3 gives 0x7f08007e, which matches box_ch3_bg.
   */
  public static final int box_ch1_bg = 0x7f08007c;

  public static final int box_ch2_bg = 0x7f08007d;

  public static final int box_ch3_bg = 0x7f08007e;

  public static final int box_ch4_bg = 0x7f08007f;

  public static final int bpw_n = 0x7f080080;

  public static final int bpw_ne = 0x7f080081;

  public static final int btn2_click = 0x7f080082;

  public static final int btn2_normal = 0x7f080083;

  public static final int btn_channel = 0x7f080084;

  public static final int btn_checkbox_checked_mtrl = 0x7f080085;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080086;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f080087;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080088;

  public static final int btn_click = 0x7f080089;

  public static final int btn_enabled = 0x7f08008a;

  public static final int btn_normal = 0x7f08008b;

  public static final int btn_radio_off_mtrl = 0x7f08008c;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08008d;

  public static final int btn_radio_on_mtrl = 0x7f08008e;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08008f;

  public static final int btn_right = 0x7f080090;

  public static final int btn_right_click_down = 0x7f080091;

  public static final int btn_right_click_up = 0x7f080092;

  public static final int bus_trigger = 0x7f080093;

  public static final int button_down_eliminate = 0x7f080094;

  public static final int button_normal_eliminate = 0x7f080095;

  public static final int can = 0x7f080096;

  public static final int centermenu_a = 0x7f080097;

  public static final int centermenu_n = 0x7f080098;

  /**
   * The ch1_ run covers 0x7f080099 to 0x7f0800b0, 24 entries. The ch2_ run that follows covers
   * 0x7f0800b1 to 0x7f0800c7 and has only 23, because ch2 has no n_left entry. The same holds for
   * ch3 (24 entries) and ch4 (23 entries). So the offset of a suffix inside a channel's run is not
   * the same for every channel, and code cannot reach a ch2 or ch4 value by adding a fixed stride
   * to its ch1 value.
   */
  public static final int ch1_10x = 0x7f080099;

  public static final int ch1_down = 0x7f08009a;

  public static final int ch1_flag = 0x7f08009b;

  public static final int ch1_mv = 0x7f08009c;

  public static final int ch1_mv_press = 0x7f08009d;

  public static final int ch1_n = 0x7f08009e;

  public static final int ch1_n_down = 0x7f08009f;

  /**
   * This n_left entry appears for ch1 and ch3 but not for ch2 or ch4. From here on, every later
   * ch1 suffix sits one place further into its run than the matching ch2 suffix. For example,
   * ch1_s is 0x7f0800a2 - 0x7f080099 = 9 places in, while ch2_s is 0x7f0800b9 - 0x7f0800b1 = 8.
   */
  public static final int ch1_n_left = 0x7f0800a0;

  public static final int ch1_n_up = 0x7f0800a1;

  public static final int ch1_s = 0x7f0800a2;

  public static final int ch1_s_down = 0x7f0800a3;

  public static final int ch1_s_left = 0x7f0800a4;

  public static final int ch1_s_up = 0x7f0800a5;

  public static final int ch1_up = 0x7f0800a6;

  public static final int ch1_v = 0x7f0800a7;

  public static final int ch1_v_press = 0x7f0800a8;

  /**
   * This is the first of eight x/y entries per channel, named x1_1, x1_2, x2_1, x2_2, y1_1, y1_2,
   * y2_1 and y2_2, always in that order. The same eight-name pattern repeats under ch2, ch3, ch4,
   * math, none, ref and xy. Within each group the eight values are consecutive, because no other
   * name sorts between them.
   */
  public static final int ch1_x1_1 = 0x7f0800a9;

  public static final int ch1_x1_2 = 0x7f0800aa;

  public static final int ch1_x2_1 = 0x7f0800ab;

  public static final int ch1_x2_2 = 0x7f0800ac;

  public static final int ch1_y1_1 = 0x7f0800ad;

  public static final int ch1_y1_2 = 0x7f0800ae;

  public static final int ch1_y2_1 = 0x7f0800af;

  public static final int ch1_y2_2 = 0x7f0800b0;

  /**
   * The ch2_ run starts exactly one past ch1_y2_2 (0x7f0800b0). Each channel's run follows the
   * previous one with no gap: the starts are 0x99, 0xb1, 0xc8 and 0xe0 in the low byte. Their
   * differences, 24, 23 and 24, are the run lengths described above.
   */
  public static final int ch2_10x = 0x7f0800b1;

  public static final int ch2_down = 0x7f0800b2;

  public static final int ch2_flag = 0x7f0800b3;

  public static final int ch2_mv = 0x7f0800b4;

  public static final int ch2_mv_press = 0x7f0800b5;

  public static final int ch2_n = 0x7f0800b6;

  public static final int ch2_n_down = 0x7f0800b7;

  public static final int ch2_n_up = 0x7f0800b8;

  public static final int ch2_s = 0x7f0800b9;

  public static final int ch2_s_down = 0x7f0800ba;

  public static final int ch2_s_left = 0x7f0800bb;

  public static final int ch2_s_up = 0x7f0800bc;

  public static final int ch2_up = 0x7f0800bd;

  public static final int ch2_v = 0x7f0800be;

  public static final int ch2_v_press = 0x7f0800bf;

  public static final int ch2_x1_1 = 0x7f0800c0;

  public static final int ch2_x1_2 = 0x7f0800c1;

  public static final int ch2_x2_1 = 0x7f0800c2;

  public static final int ch2_x2_2 = 0x7f0800c3;

  public static final int ch2_y1_1 = 0x7f0800c4;

  public static final int ch2_y1_2 = 0x7f0800c5;

  public static final int ch2_y2_1 = 0x7f0800c6;

  public static final int ch2_y2_2 = 0x7f0800c7;

  public static final int ch3_10x = 0x7f0800c8;

  public static final int ch3_down = 0x7f0800c9;

  public static final int ch3_flag = 0x7f0800ca;

  public static final int ch3_mv = 0x7f0800cb;

  public static final int ch3_mv_press = 0x7f0800cc;

  public static final int ch3_n = 0x7f0800cd;

  public static final int ch3_n_down = 0x7f0800ce;

  public static final int ch3_n_left = 0x7f0800cf;

  public static final int ch3_n_up = 0x7f0800d0;

  public static final int ch3_s = 0x7f0800d1;

  public static final int ch3_s_down = 0x7f0800d2;

  public static final int ch3_s_left = 0x7f0800d3;

  public static final int ch3_s_up = 0x7f0800d4;

  public static final int ch3_up = 0x7f0800d5;

  public static final int ch3_v = 0x7f0800d6;

  public static final int ch3_v_press = 0x7f0800d7;

  public static final int ch3_x1_1 = 0x7f0800d8;

  public static final int ch3_x1_2 = 0x7f0800d9;

  public static final int ch3_x2_1 = 0x7f0800da;

  public static final int ch3_x2_2 = 0x7f0800db;

  public static final int ch3_y1_1 = 0x7f0800dc;

  public static final int ch3_y1_2 = 0x7f0800dd;

  public static final int ch3_y2_1 = 0x7f0800de;

  public static final int ch3_y2_2 = 0x7f0800df;

  public static final int ch4_10x = 0x7f0800e0;

  public static final int ch4_down = 0x7f0800e1;

  public static final int ch4_flag = 0x7f0800e2;

  public static final int ch4_mv = 0x7f0800e3;

  public static final int ch4_mv_press = 0x7f0800e4;

  public static final int ch4_n = 0x7f0800e5;

  public static final int ch4_n_down = 0x7f0800e6;

  public static final int ch4_n_up = 0x7f0800e7;

  public static final int ch4_s = 0x7f0800e8;

  public static final int ch4_s_down = 0x7f0800e9;

  public static final int ch4_s_left = 0x7f0800ea;

  public static final int ch4_s_up = 0x7f0800eb;

  public static final int ch4_up = 0x7f0800ec;

  public static final int ch4_v = 0x7f0800ed;

  public static final int ch4_v_press = 0x7f0800ee;

  public static final int ch4_x1_1 = 0x7f0800ef;

  public static final int ch4_x1_2 = 0x7f0800f0;

  public static final int ch4_x2_1 = 0x7f0800f1;

  public static final int ch4_x2_2 = 0x7f0800f2;

  public static final int ch4_y1_1 = 0x7f0800f3;

  public static final int ch4_y1_2 = 0x7f0800f4;

  public static final int ch4_y2_1 = 0x7f0800f5;

  public static final int ch4_y2_2 = 0x7f0800f6;

  /**
   * ch_slipdown sorts after every ch1_ to ch4_ name because '_' (0x5f) is greater than every digit
   * (0x30 to 0x39). For the same reason, channel_ names come next, since 'a' (0x61) is greater
   * than '_'.
   */
  public static final int ch_slipdown = 0x7f0800f7;

  public static final int ch_slipdown_a = 0x7f0800f8;

  public static final int ch_slipup = 0x7f0800f9;

  public static final int channel_button_check = 0x7f0800fa;

  public static final int channel_button_left = 0x7f0800fb;

  public static final int channel_button_left_check = 0x7f0800fc;

  public static final int channel_button_right = 0x7f0800fd;

  public static final int channel_button_right_check = 0x7f0800fe;

  public static final int channel_button_uncheck = 0x7f0800ff;

  public static final int channel_left_check = 0x7f080100;

  public static final int channel_left_uncheck = 0x7f080101;

  public static final int channel_right_btn_selector = 0x7f080102;

  public static final int channel_right_check = 0x7f080103;

  public static final int channel_right_uncheck = 0x7f080104;

  /**
   * The channelmath_button_ entries take three consecutive values; checked comes before disable
   * and unchecked because 'c' < 'd' < 'u'.
   */
  public static final int channelmath_button_checked = 0x7f080105;

  public static final int channelmath_button_disable = 0x7f080106;

  public static final int channelmath_button_unchecked = 0x7f080107;

  /**
   * chm_ uses the same six-suffix set, n, n_down, n_up, s, s_down and s_up, that appears later for
   * ref1 to ref4. Each such set takes six consecutive values, here 0x7f080108 to 0x7f08010d.
   */
  public static final int chm_n = 0x7f080108;

  public static final int chm_n_down = 0x7f080109;

  public static final int chm_n_up = 0x7f08010a;

  public static final int chm_s = 0x7f08010b;

  public static final int chm_s_down = 0x7f08010c;

  public static final int chm_s_up = 0x7f08010d;

  public static final int clickable_text_color = 0x7f08010e;

  public static final int close_btn_bg = 0x7f08010f;

  public static final int cmean_n = 0x7f080110;

  public static final int cmean_ne = 0x7f080111;

  public static final int common_btn_bg = 0x7f080112;

  public static final int common_corners_white_bg = 0x7f080113;

  public static final int common_radio_btn_bg = 0x7f080114;

  public static final int common_tgebtn_bg = 0x7f080115;

  public static final int common_view_bg = 0x7f080116;

  /**
   * coupling_ac, coupling_dc and coupling_gnd hold three consecutive values, 0x7f080117 to
   * 0x7f080119, in ASCII order of their last part.
   */
  public static final int coupling_ac = 0x7f080117;

  public static final int coupling_dc = 0x7f080118;

  public static final int coupling_gnd = 0x7f080119;

  public static final int crms_n = 0x7f08011a;

  public static final int crms_ne = 0x7f08011b;

  public static final int current_button = 0x7f08011c;

  public static final int current_button_1 = 0x7f08011d;

  public static final int current_dot = 0x7f08011e;

  public static final int cursor_hor_icon = 0x7f08011f;

  public static final int cursor_ver_icon = 0x7f080120;

  public static final int cursorh_c = 0x7f080121;

  public static final int cursorh_n = 0x7f080122;

  public static final int cursorv_c = 0x7f080123;

  public static final int cursorv_n = 0x7f080124;

  public static final int custom_edittext_background = 0x7f080125;

  public static final int custom_warning_dialog_bg = 0x7f080126;

  public static final int customactivityoncrash_error_image = 0x7f080127;

  public static final int decode_s1_bg = 0x7f080128;

  public static final int decode_s2_bg = 0x7f080129;

  public static final int delay_n = 0x7f08012a;

  public static final int delay_ne = 0x7f08012b;

  public static final int delete_btn_bg = 0x7f08012c;

  public static final int design_bottom_navigation_item_background = 0x7f08012d;

  public static final int design_fab_background = 0x7f08012e;

  public static final int design_ic_visibility = 0x7f08012f;

  public static final int design_ic_visibility_off = 0x7f080130;

  public static final int design_password_eye = 0x7f080131;

  public static final int design_snackbar_background = 0x7f080132;

  public static final int dialog_btn_select = 0x7f080133;

  public static final int dialog_btn_unselect = 0x7f080134;

  public static final int dialog_delete_bg = 0x7f080135;

  public static final int dialog_edit_bg = 0x7f080136;

  public static final int dialog_help_bg = 0x7f080137;

  public static final int dialog_playback_bg = 0x7f080138;

  public static final int dialog_radio_bg = 0x7f080139;

  public static final int dialog_trigger_bus_btn_bg = 0x7f08013a;

  public static final int dialog_trigger_bus_btn_unselect = 0x7f08013b;

  /**
   * The discreet_chN_ runs each hold exactly 12 entries with the same suffix set in the same
   * order: front_l, front_l_down, front_l_up, front_normal and its two variants, then l, normal
   * and their variants. Because all four runs match, a suffix sits at the same offset in every
   * channel. For example, discreet_ch2_l is 0x7f08014e, exactly 12 above discreet_ch1_l at
   * 0x7f080142.
   */
  public static final int discreet_ch1_front_l = 0x7f08013c;

  public static final int discreet_ch1_front_l_down = 0x7f08013d;

  public static final int discreet_ch1_front_l_up = 0x7f08013e;

  public static final int discreet_ch1_front_normal = 0x7f08013f;

  public static final int discreet_ch1_front_normal_down = 0x7f080140;

  public static final int discreet_ch1_front_normal_up = 0x7f080141;

  public static final int discreet_ch1_l = 0x7f080142;

  public static final int discreet_ch1_l_down = 0x7f080143;

  public static final int discreet_ch1_l_up = 0x7f080144;

  public static final int discreet_ch1_normal = 0x7f080145;

  public static final int discreet_ch1_normal_down = 0x7f080146;

  public static final int discreet_ch1_normal_up = 0x7f080147;

  /**
   * Start of channel 2 in the discreet_ block. It is 12 above the channel-1 start at 0x7f08013c,
   * and channel 3 (0x7f080154) and channel 4 (0x7f080160) each add another 12.
   */
  public static final int discreet_ch2_front_l = 0x7f080148;

  public static final int discreet_ch2_front_l_down = 0x7f080149;

  public static final int discreet_ch2_front_l_up = 0x7f08014a;

  public static final int discreet_ch2_front_normal = 0x7f08014b;

  public static final int discreet_ch2_front_normal_down = 0x7f08014c;

  public static final int discreet_ch2_front_normal_up = 0x7f08014d;

  public static final int discreet_ch2_l = 0x7f08014e;

  public static final int discreet_ch2_l_down = 0x7f08014f;

  public static final int discreet_ch2_l_up = 0x7f080150;

  public static final int discreet_ch2_normal = 0x7f080151;

  public static final int discreet_ch2_normal_down = 0x7f080152;

  public static final int discreet_ch2_normal_up = 0x7f080153;

  public static final int discreet_ch3_front_l = 0x7f080154;

  public static final int discreet_ch3_front_l_down = 0x7f080155;

  public static final int discreet_ch3_front_l_up = 0x7f080156;

  public static final int discreet_ch3_front_normal = 0x7f080157;

  public static final int discreet_ch3_front_normal_down = 0x7f080158;

  public static final int discreet_ch3_front_normal_up = 0x7f080159;

  public static final int discreet_ch3_l = 0x7f08015a;

  public static final int discreet_ch3_l_down = 0x7f08015b;

  public static final int discreet_ch3_l_up = 0x7f08015c;

  public static final int discreet_ch3_normal = 0x7f08015d;

  public static final int discreet_ch3_normal_down = 0x7f08015e;

  public static final int discreet_ch3_normal_up = 0x7f08015f;

  public static final int discreet_ch4_front_l = 0x7f080160;

  public static final int discreet_ch4_front_l_down = 0x7f080161;

  public static final int discreet_ch4_front_l_up = 0x7f080162;

  public static final int discreet_ch4_front_normal = 0x7f080163;

  public static final int discreet_ch4_front_normal_down = 0x7f080164;

  public static final int discreet_ch4_front_normal_up = 0x7f080165;

  public static final int discreet_ch4_l = 0x7f080166;

  public static final int discreet_ch4_l_down = 0x7f080167;

  public static final int discreet_ch4_l_up = 0x7f080168;

  public static final int discreet_ch4_normal = 0x7f080169;

  public static final int discreet_ch4_normal_down = 0x7f08016a;

  public static final int discreet_ch4_normal_up = 0x7f08016b;

  /**
   * The down_, normal_ and add_ groups each list lower, mid and top variants in that ASCII order,
   * because 'l' < 'm' < 't'.
   */
  public static final int down_lower_button = 0x7f08016c;

  public static final int down_mid_button = 0x7f08016d;

  public static final int down_top_button = 0x7f08016e;

  public static final int down_triangle = 0x7f08016f;

  public static final int dpulse = 0x7f080170;

  public static final int falltime_n = 0x7f080171;

  public static final int falltime_ne = 0x7f080172;

  public static final int fine_down_c = 0x7f080173;

  public static final int fine_down_n = 0x7f080174;

  public static final int fine_left_c = 0x7f080175;

  public static final int fine_left_n = 0x7f080176;

  public static final int fine_right_c = 0x7f080177;

  public static final int fine_right_n = 0x7f080178;

  public static final int fine_up_c = 0x7f080179;

  public static final int fine_up_n = 0x7f08017a;

  public static final int frequency_n = 0x7f08017b;

  public static final int frequency_ne = 0x7f08017c;

  public static final int fullmeasure_a = 0x7f08017d;

  public static final int fullmeasure_n = 0x7f08017e;

  public static final int half_check = 0x7f08017f;

  public static final int half_uncheck = 0x7f080180;

  public static final int halfcorner_left_check = 0x7f080181;

  public static final int halfcorner_left_uncheck = 0x7f080182;

  public static final int halfcorner_right_check = 0x7f080183;

  public static final int halfcorner_right_uncheck = 0x7f080184;

  public static final int high_n = 0x7f080185;

  public static final int high_ne = 0x7f080186;

  public static final int highrefresh_a = 0x7f080187;

  public static final int highrefresh_n = 0x7f080188;

  public static final int hold = 0x7f080189;

  public static final int home = 0x7f08018a;

  public static final int horizontal_offset_label_bg = 0x7f08018b;

  public static final int ic_back = 0x7f08018c;

  public static final int ic_centermenu_divider = 0x7f08018d;

  public static final int ic_clock_black_24dp = 0x7f08018e;

  public static final int ic_hexagon = 0x7f08018f;

  public static final int ic_home = 0x7f080190;

  public static final int ic_keyboard_black_24dp = 0x7f080191;

  public static final int ic_launch_splash = 0x7f080192;

  /**
   * The ic_ entries run from 0x7f08018c to 0x7f0801a4. Names that share a prefix, such as
   * ic_launch_splash and ic_launcher_background, sort by the first character where they differ,
   * which here is '_' against 'e'.
   */
  public static final int ic_launcher_background = 0x7f080193;

  public static final int ic_launcher_foreground = 0x7f080194;

  public static final int ic_max4cscopea_splash = 0x7f080195;

  public static final int ic_maximus5_splash = 0x7f080196;

  public static final int ic_mtrl_checked_circle = 0x7f080197;

  public static final int ic_mtrl_chip_checked_black = 0x7f080198;

  public static final int ic_mtrl_chip_checked_circle = 0x7f080199;

  public static final int ic_mtrl_chip_close_circle = 0x7f08019a;

  public static final int ic_pause = 0x7f08019b;

  public static final int ic_play = 0x7f08019c;

  public static final int ic_playback_delete = 0x7f08019d;

  public static final int ic_playback_open_file = 0x7f08019e;

  public static final int ic_playback_rechristen = 0x7f08019f;

  public static final int ic_playback_share = 0x7f0801a0;

  public static final int ic_share_bluetooth = 0x7f0801a1;

  public static final int ic_share_mail = 0x7f0801a2;

  public static final int ic_splash = 0x7f0801a3;

  public static final int ic_tip = 0x7f0801a4;

  public static final int keyboard = 0x7f0801a5;

  public static final int keyboard_false = 0x7f0801a6;

  public static final int keyboard_select = 0x7f0801a7;

  /**
   * The l_ entries are single names for ch1 to ch4, math, ref, s1, s2 and unclick, with values
   * 0x7f0801a8 to 0x7f0801b0. Digits sort before letters, so the four channel names come first.
   */
  public static final int l_ch1 = 0x7f0801a8;

  public static final int l_ch2 = 0x7f0801a9;

  public static final int l_ch3 = 0x7f0801aa;

  public static final int l_ch4 = 0x7f0801ab;

  public static final int l_math = 0x7f0801ac;

  public static final int l_ref = 0x7f0801ad;

  public static final int l_s1 = 0x7f0801ae;

  public static final int l_s2 = 0x7f0801af;

  public static final int l_unclick = 0x7f0801b0;

  public static final int left_rectangle = 0x7f0801b1;

  public static final int light = 0x7f0801b2;

  public static final int light_big = 0x7f0801b3;

  public static final int lin = 0x7f0801b4;

  public static final int lock_screen = 0x7f0801b5;

  public static final int lock_screenclickstate = 0x7f0801b6;

  public static final int logo = 0x7f0801b7;

  public static final int low_n = 0x7f0801b8;

  public static final int low_ne = 0x7f0801b9;

  /**
   * Names that begin with a digit after 'm' sort before main_ because digits precede letters.
   * Between the two, m1553b (0x7f0801ba) sorts before m429 (0x7f0801bb) since '1' < '4' at the
   * second character. This order comes from comparing characters, not numbers.
   */
  public static final int m1553b = 0x7f0801ba;

  public static final int m429 = 0x7f0801bb;

  public static final int main_ch_slipdown_btn_normal = 0x7f0801bc;

  public static final int main_ch_slipdown_btn_press = 0x7f0801bd;

  public static final int main_ch_slipdownl_btn_bg = 0x7f0801be;

  public static final int main_menu_tab_bg = 0x7f0801bf;

  public static final int main_menu_tab_item_selected_bg = 0x7f0801c0;

  public static final int main_menu_tab_item_unselected_bg = 0x7f0801c1;

  public static final int material_cursor_drawable = 0x7f0801c2;

  public static final int material_ic_calendar_black_24dp = 0x7f0801c3;

  public static final int material_ic_clear_black_24dp = 0x7f0801c4;

  public static final int material_ic_edit_black_24dp = 0x7f0801c5;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0801c6;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0801c7;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0801c8;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0801c9;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0801ca;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0801cb;

  /**
   * The math_ entries hold math_mv, math_mv_1, math_v and math_v_1, followed by the eight x/y
   * names, giving 12 consecutive values from 0x7f0801cc to 0x7f0801d7. The ref_ group further down
   * has the same shape.
   */
  public static final int math_mv = 0x7f0801cc;

  public static final int math_mv_1 = 0x7f0801cd;

  public static final int math_v = 0x7f0801ce;

  public static final int math_v_1 = 0x7f0801cf;

  public static final int math_x1_1 = 0x7f0801d0;

  public static final int math_x1_2 = 0x7f0801d1;

  public static final int math_x2_1 = 0x7f0801d2;

  public static final int math_x2_2 = 0x7f0801d3;

  public static final int math_y1_1 = 0x7f0801d4;

  public static final int math_y1_2 = 0x7f0801d5;

  public static final int math_y2_1 = 0x7f0801d6;

  public static final int math_y2_2 = 0x7f0801d7;

  public static final int max4cscopea_triglevel_bg = 0x7f0801d8;

  public static final int max_n = 0x7f0801d9;

  public static final int max_ne = 0x7f0801da;

  public static final int maximus_5_triglevel_bg = 0x7f0801db;

  public static final int mean_n = 0x7f0801dc;

  public static final int mean_ne = 0x7f0801dd;

  /**
   * The measure_..._bg entries run from 0x7f0801de to 0x7f0801f7, which makes 26 values. The three
   * measure_clear_btn_ names, bg, select and unselect, sort among them by their own letters.
   */
  public static final int measure_amp_bg = 0x7f0801de;

  public static final int measure_burstw_bg = 0x7f0801df;

  public static final int measure_clear_btn_bg = 0x7f0801e0;

  public static final int measure_clear_btn_select = 0x7f0801e1;

  public static final int measure_clear_btn_unselect = 0x7f0801e2;

  public static final int measure_cmean_bg = 0x7f0801e3;

  public static final int measure_crms_bg = 0x7f0801e4;

  public static final int measure_delay_bg = 0x7f0801e5;

  public static final int measure_fall_time_bg = 0x7f0801e6;

  public static final int measure_fov_bg = 0x7f0801e7;

  public static final int measure_freq_bg = 0x7f0801e8;

  public static final int measure_high_bg = 0x7f0801e9;

  public static final int measure_low_bg = 0x7f0801ea;

  public static final int measure_max_bg = 0x7f0801eb;

  public static final int measure_mean_bg = 0x7f0801ec;

  public static final int measure_min_bg = 0x7f0801ed;

  public static final int measure_n_duty_bg = 0x7f0801ee;

  public static final int measure_n_width_bg = 0x7f0801ef;

  public static final int measure_p_duty_bg = 0x7f0801f0;

  public static final int measure_p_width_bg = 0x7f0801f1;

  public static final int measure_period_bg = 0x7f0801f2;

  public static final int measure_phase_bg = 0x7f0801f3;

  public static final int measure_pk_pk_bg = 0x7f0801f4;

  public static final int measure_rise_time_bg = 0x7f0801f5;

  public static final int measure_rms_bg = 0x7f0801f6;

  public static final int measure_rov_bg = 0x7f0801f7;

  public static final int memory_and_sample_rate_info_bg = 0x7f0801f8;

  public static final int mid_rectangle = 0x7f0801f9;

  public static final int min_n = 0x7f0801fa;

  public static final int min_ne = 0x7f0801fb;

  public static final int mini_time_trigger = 0x7f0801fc;

  public static final int mtrl_dialog_background = 0x7f0801fd;

  public static final int mtrl_dropdown_arrow = 0x7f0801fe;

  public static final int mtrl_ic_arrow_drop_down = 0x7f0801ff;

  public static final int mtrl_ic_arrow_drop_up = 0x7f080200;

  public static final int mtrl_ic_cancel = 0x7f080201;

  public static final int mtrl_ic_error = 0x7f080202;

  public static final int mtrl_popupmenu_background = 0x7f080203;

  public static final int mtrl_popupmenu_background_dark = 0x7f080204;

  public static final int mtrl_tabs_default_indicator = 0x7f080205;

  public static final int nand = 0x7f080206;

  public static final int navigation_empty_icon = 0x7f080207;

  public static final int ndc_n = 0x7f080208;

  public static final int ndc_ne = 0x7f080209;

  /**
   * The none_ group repeats the eight x/y names with values 0x7f08020a to 0x7f080211. This is the
   * same offset pattern as the other x/y groups, so none_y2_2 - none_x1_1 = 7, just as in the
   * other seven groups.
   */
  public static final int none_x1_1 = 0x7f08020a;

  public static final int none_x1_2 = 0x7f08020b;

  public static final int none_x2_1 = 0x7f08020c;

  public static final int none_x2_2 = 0x7f08020d;

  public static final int none_y1_1 = 0x7f08020e;

  public static final int none_y1_2 = 0x7f08020f;

  public static final int none_y2_1 = 0x7f080210;

  public static final int none_y2_2 = 0x7f080211;

  public static final int nor = 0x7f080212;

  public static final int normal_lower_button = 0x7f080213;

  public static final int normal_mid_button = 0x7f080214;

  public static final int normal_top_button = 0x7f080215;

  public static final int nos_n = 0x7f080216;

  public static final int nos_ne = 0x7f080217;

  public static final int notification_action_background = 0x7f080218;

  public static final int notification_bg = 0x7f080219;

  public static final int notification_bg_low = 0x7f08021a;

  public static final int notification_bg_low_normal = 0x7f08021b;

  public static final int notification_bg_low_pressed = 0x7f08021c;

  public static final int notification_bg_normal = 0x7f08021d;

  public static final int notification_bg_normal_pressed = 0x7f08021e;

  public static final int notification_icon_background = 0x7f08021f;

  public static final int notification_template_icon_bg = 0x7f080220;

  public static final int notification_template_icon_low_bg = 0x7f080221;

  public static final int notification_tile_bg = 0x7f080222;

  public static final int notify_panel_notification_icon_bg = 0x7f080223;

  public static final int npw_n = 0x7f080224;

  public static final int npw_ne = 0x7f080225;

  public static final int nth = 0x7f080226;

  public static final int or = 0x7f080227;

  public static final int pdc_n = 0x7f080228;

  public static final int pdc_ne = 0x7f080229;

  public static final int period_n = 0x7f08022a;

  public static final int period_ne = 0x7f08022b;

  public static final int phase_icon = 0x7f08022c;

  public static final int phase_n = 0x7f08022d;

  public static final int phase_ne = 0x7f08022e;

  public static final int pkpk_n = 0x7f08022f;

  public static final int pkpk_ne = 0x7f080230;

  public static final int popup_ref_radio_bg = 0x7f080231;

  public static final int pos_n = 0x7f080232;

  public static final int pos_ne = 0x7f080233;

  public static final int ppw_n = 0x7f080234;

  public static final int ppw_ne = 0x7f080235;

  public static final int pre_select = 0x7f080236;

  public static final int preview_offset = 0x7f080237;

  public static final int probe_bg1 = 0x7f080238;

  public static final int probe_bg2 = 0x7f080239;

  public static final int probe_bg3 = 0x7f08023a;

  public static final int probe_bg4 = 0x7f08023b;

  public static final int probe_bg5 = 0x7f08023c;

  public static final int probe_bg6 = 0x7f08023d;

  public static final int probe_bg7 = 0x7f08023e;

  public static final int probe_image_style = 0x7f08023f;

  public static final int probe_kuang = 0x7f080240;

  public static final int probe_style = 0x7f080241;

  public static final int pulse = 0x7f080242;

  public static final int pulse_n = 0x7f080243;

  public static final int radio_style = 0x7f080244;

  public static final int radiobutton_selected_style = 0x7f080245;

  public static final int radiobutton_style = 0x7f080246;

  public static final int radiobutton_unselected_style = 0x7f080247;

  public static final int radix_keyboard_cursor_style = 0x7f080248;

  public static final int raisetime_n = 0x7f080249;

  public static final int raisetime_ne = 0x7f08024a;

  public static final int rb_channel_select_view2_bg = 0x7f08024b;

  public static final int rb_textcolor_channel1 = 0x7f08024c;

  public static final int rb_textcolor_channel2 = 0x7f08024d;

  public static final int rb_textcolor_channel3 = 0x7f08024e;

  public static final int rb_textcolor_channel4 = 0x7f08024f;

  public static final int rb_textcolor_math = 0x7f080250;

  public static final int rb_textcolor_ref = 0x7f080251;

  public static final int record_external = 0x7f080252;

  public static final int record_interior = 0x7f080253;

  public static final int rectangel_left = 0x7f080254;

  /**
   * The ref1_ to ref4_ runs each take six consecutive values in the order n, n_down, n_up, s,
   * s_down, s_up. So refK_n = 0x7f080255 + 6 × (K - 1); for example, K = 3 gives 0x7f080261, which
   * matches ref3_n.
   */
  public static final int ref1_n = 0x7f080255;

  public static final int ref1_n_down = 0x7f080256;

  public static final int ref1_n_up = 0x7f080257;

  public static final int ref1_s = 0x7f080258;

  public static final int ref1_s_down = 0x7f080259;

  public static final int ref1_s_up = 0x7f08025a;

  public static final int ref2_n = 0x7f08025b;

  public static final int ref2_n_down = 0x7f08025c;

  public static final int ref2_n_up = 0x7f08025d;

  public static final int ref2_s = 0x7f08025e;

  public static final int ref2_s_down = 0x7f08025f;

  public static final int ref2_s_up = 0x7f080260;

  public static final int ref3_n = 0x7f080261;

  public static final int ref3_n_down = 0x7f080262;

  public static final int ref3_n_up = 0x7f080263;

  public static final int ref3_s = 0x7f080264;

  public static final int ref3_s_down = 0x7f080265;

  public static final int ref3_s_up = 0x7f080266;

  public static final int ref4_n = 0x7f080267;

  public static final int ref4_n_down = 0x7f080268;

  public static final int ref4_n_up = 0x7f080269;

  public static final int ref4_s = 0x7f08026a;

  public static final int ref4_s_down = 0x7f08026b;

  public static final int ref4_s_up = 0x7f08026c;

  /**
   * The ref_ entries sort after every refN_ name because '_' is greater than any digit. They
   * repeat the math_ shape: mv, mv_1, recall_content_bg, v, v_1, then the eight x/y names.
   */
  public static final int ref_mv = 0x7f08026d;

  public static final int ref_mv_1 = 0x7f08026e;

  public static final int ref_recall_content_bg = 0x7f08026f;

  public static final int ref_v = 0x7f080270;

  public static final int ref_v_1 = 0x7f080271;

  public static final int ref_x1_1 = 0x7f080272;

  public static final int ref_x1_2 = 0x7f080273;

  public static final int ref_x2_1 = 0x7f080274;

  public static final int ref_x2_2 = 0x7f080275;

  public static final int ref_y1_1 = 0x7f080276;

  public static final int ref_y1_2 = 0x7f080277;

  public static final int ref_y2_1 = 0x7f080278;

  public static final int ref_y2_2 = 0x7f080279;

  public static final int right_layout_radio_button_bg = 0x7f08027a;

  public static final int right_rectangle = 0x7f08027b;

  public static final int rms_n = 0x7f08027c;

  public static final int rms_ne = 0x7f08027d;

  public static final int runstop_run = 0x7f08027e;

  public static final int runstop_stop = 0x7f08027f;

  public static final int save_c = 0x7f080280;

  public static final int save_n = 0x7f080281;

  public static final int save_set_list_item_bg = 0x7f080282;

  public static final int sbtn_slider_plate = 0x7f080283;

  public static final int sbtn_slider_plate_active = 0x7f080284;

  public static final int scale_ruler_bg = 0x7f080285;

  public static final int screen_a = 0x7f080286;

  public static final int screen_n = 0x7f080287;

  public static final int seekbar_progress_drawable = 0x7f080288;

  public static final int serialbustxt_a = 0x7f080289;

  public static final int serialbustxt_n = 0x7f08028a;

  public static final int single_check = 0x7f08028b;

  public static final int single_uncheck = 0x7f08028c;

  public static final int slider = 0x7f08028d;

  public static final int slider1 = 0x7f08028e;

  public static final int slider_grey = 0x7f08028f;

  public static final int slider_grey1 = 0x7f080290;

  public static final int slope = 0x7f080291;

  public static final int small_scale = 0x7f080292;

  public static final int spi = 0x7f080293;

  /**
   * The spi_ entries pair _check with _uncheck for down, h, l and up. The h and l groups add a
   * third name that sorts last, spi_h_uneble and spi_l_uneble, because 'e' after "un" is greater
   * than 'c'.
   */
  public static final int spi_down_check = 0x7f080294;

  public static final int spi_down_uncheck = 0x7f080295;

  public static final int spi_h_check = 0x7f080296;

  public static final int spi_h_uncheck = 0x7f080297;

  public static final int spi_h_uneble = 0x7f080298;

  public static final int spi_l_check = 0x7f080299;

  public static final int spi_l_uncheck = 0x7f08029a;

  public static final int spi_l_uneble = 0x7f08029b;

  public static final int spi_up_check = 0x7f08029c;

  public static final int spi_up_uncheck = 0x7f08029d;

  public static final int switch_bg_normal = 0x7f08029e;

  public static final int switch_bg_selected = 0x7f08029f;

  public static final int switch_selector_green = 0x7f0802a0;

  public static final int switch_white_circle_normal = 0x7f0802a1;

  public static final int switch_white_circle_selected = 0x7f0802a2;

  public static final int switch_white_circle_selector = 0x7f0802a3;

  public static final int tab_text_color = 0x7f0802a4;

  public static final int tag_flow_layout_text_bg = 0x7f0802a5;

  public static final int test_custom_background = 0x7f0802a6;

  public static final int test_level_drawable = 0x7f0802a7;

  public static final int the_slide_background = 0x7f0802a8;

  public static final int the_slide_button = 0x7f0802a9;

  public static final int the_slide_button1 = 0x7f0802aa;

  /**
   * The time_base_ entries hold left, mid and right, each in a normal and a press_down form, plus
   * amplification and narrowed. ASCII order interleaves them: amplification, left pair, mid pair,
   * narrowed, right pair.
   */
  public static final int time_base_amplification = 0x7f0802ab;

  public static final int time_base_left_normal = 0x7f0802ac;

  public static final int time_base_left_press_down = 0x7f0802ad;

  public static final int time_base_mid_normal = 0x7f0802ae;

  public static final int time_base_mid_press_down = 0x7f0802af;

  public static final int time_base_narrowed = 0x7f0802b0;

  public static final int time_base_right_normal = 0x7f0802b1;

  public static final int time_base_right_press_down = 0x7f0802b2;

  public static final int time_direction_l = 0x7f0802b3;

  public static final int time_direction_r = 0x7f0802b4;

  public static final int time_trigger = 0x7f0802b5;

  public static final int time_trigger_l = 0x7f0802b6;

  public static final int time_trigger_r = 0x7f0802b7;

  public static final int timeout = 0x7f0802b8;

  public static final int tooltip_frame_dark = 0x7f0802b9;

  public static final int tooltip_frame_light = 0x7f0802ba;

  public static final int top_horizontal_offset_2arrows = 0x7f0802bb;

  public static final int top_layout_down_icon = 0x7f0802bc;

  public static final int top_menu_check_box_text_color = 0x7f0802bd;

  public static final int top_menu_item_select_bg = 0x7f0802be;

  public static final int trg_pulse_polarity_n = 0x7f0802bf;

  public static final int trg_pulse_polarity_p = 0x7f0802c0;

  /**
   * The trigger_chN_ runs each take six consecutive values in the order current, down_current,
   * normal, normal_down, normal_up, up_current. So trigger_chN_current = 0x7f0802c1 + 6 × (N - 1);
   * for example, N = 4 gives 0x7f0802d3.
   */
  public static final int trigger_ch1_current = 0x7f0802c1;

  public static final int trigger_ch1_down_current = 0x7f0802c2;

  public static final int trigger_ch1_normal = 0x7f0802c3;

  public static final int trigger_ch1_normal_down = 0x7f0802c4;

  public static final int trigger_ch1_normal_up = 0x7f0802c5;

  public static final int trigger_ch1_up_current = 0x7f0802c6;

  public static final int trigger_ch2_current = 0x7f0802c7;

  public static final int trigger_ch2_down_current = 0x7f0802c8;

  public static final int trigger_ch2_normal = 0x7f0802c9;

  public static final int trigger_ch2_normal_down = 0x7f0802ca;

  public static final int trigger_ch2_normal_up = 0x7f0802cb;

  public static final int trigger_ch2_up_current = 0x7f0802cc;

  public static final int trigger_ch3_current = 0x7f0802cd;

  public static final int trigger_ch3_down_current = 0x7f0802ce;

  public static final int trigger_ch3_normal = 0x7f0802cf;

  public static final int trigger_ch3_normal_down = 0x7f0802d0;

  public static final int trigger_ch3_normal_up = 0x7f0802d1;

  public static final int trigger_ch3_up_current = 0x7f0802d2;

  public static final int trigger_ch4_current = 0x7f0802d3;

  public static final int trigger_ch4_down_current = 0x7f0802d4;

  public static final int trigger_ch4_normal = 0x7f0802d5;

  public static final int trigger_ch4_normal_down = 0x7f0802d6;

  public static final int trigger_ch4_normal_up = 0x7f0802d7;

  public static final int trigger_ch4_up_current = 0x7f0802d8;

  public static final int trigger_d = 0x7f0802d9;

  public static final int trigger_s = 0x7f0802da;

  public static final int trigger_x = 0x7f0802db;

  public static final int triglevel_bg = 0x7f0802dc;

  /**
   * The triglevel_chN_1 entries for N from 1 to 4 are four consecutive values, 0x7f0802dd to
   * 0x7f0802e0. Each channel has only the _1 name here.
   */
  public static final int triglevel_ch1_1 = 0x7f0802dd;

  public static final int triglevel_ch2_1 = 0x7f0802de;

  public static final int triglevel_ch3_1 = 0x7f0802df;

  public static final int triglevel_ch4_1 = 0x7f0802e0;

  public static final int tv_channel_bg = 0x7f0802e1;

  public static final int uart = 0x7f0802e2;

  public static final int udisk = 0x7f0802e3;

  public static final int usb_pc_link = 0x7f0802e4;

  public static final int video_a = 0x7f0802e5;

  public static final int video_h = 0x7f0802e6;

  public static final int video_l = 0x7f0802e7;

  public static final int video_n = 0x7f0802e8;

  public static final int view_visibility_down = 0x7f0802e9;

  public static final int view_visibility_left = 0x7f0802ea;

  public static final int view_visibility_right = 0x7f0802eb;

  public static final int view_visibility_top = 0x7f0802ec;

  /**
   * The xy_ group is the last of the eight x/y groups, with values 0x7f0802ed to 0x7f0802f4. Like
   * every other group, it keeps x1_1 through y2_2 in the same order.
   */
  public static final int xy_x1_1 = 0x7f0802ed;

  public static final int xy_x1_2 = 0x7f0802ee;

  public static final int xy_x2_1 = 0x7f0802ef;

  public static final int xy_x2_2 = 0x7f0802f0;

  public static final int xy_y1_1 = 0x7f0802f1;

  public static final int xy_y1_2 = 0x7f0802f2;

  public static final int xy_y2_1 = 0x7f0802f3;

  public static final int xy_y2_2 = 0x7f0802f4;

  public static final int zoom_a = 0x7f0802f5;

  /**
   * Highest value in the class. It lies 0x2f6 - 0x007 = 751 above the first, so the 752 fields
   * fill the range with no gaps and no repeats. Because the values are distinct, any pair of these
   * constants can serve as separate case labels in one switch. A value that duplicated one of them
   * would make that switch fail to compile.
   */
  public static final int zoom_n = 0x7f0802f6;

  /**
   * Being private, this constructor is the only one, so the class cannot be instantiated from
   * outside. None of the fields need an instance, since all are static.
   */
  private R$drawable() {}
}
