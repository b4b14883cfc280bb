/*
 * Maps dimension names to int resource ids; getDimension, getDimensionPixelSize or
 * getDimensionPixelOffset on Resources turn an id into a size for the current display. The fields
 * are public static and not final, so they are not compile-time constants and are read at each
 * use. Many names spell out a size in words, such as dim_sixteen_dp, but the field only holds an
 * id, and the size comes from the resource itself.
 */
package com.zenrivio.safeconnectui;

public final class R$dimen {
    /**
     * The horizontal and vertical margins are separate ids, so the two directions can be given
     * different sizes.
     */
    public static int activity_horizontal_margin = 2131165265;
    public static int activity_vertical_margin = 2131165266;
    public static int cobranding_logo_height_splash_eula = 2131165274;
    public static int cobranding_logo_width_splash_eula = 2131165275;
    public static int dim_content_inset_end = 2131165333;
    public static int dim_content_inset_start = 2131165334;
    /**
     * The dim_ group is sorted by name, not by size: dim_eight_dp comes before dim_eighty_dp and
     * dim_one_dp before dim_one_sixty_dp, so reading down the list does not find sizes in order.
     */
    public static int dim_eight_dp = 2131165335;
    public static int dim_eighty_dp = 2131165336;
    public static int dim_fifty_two_dp = 2131165337;
    public static int dim_fortyEight_dp = 2131165338;
    public static int dim_forty_dp = 2131165339;
    public static int dim_forty_four_dp = 2131165340;
    public static int dim_four_dp = 2131165341;
    public static int dim_one_dp = 2131165343;
    public static int dim_one_sixty_dp = 2131165344;
    public static int dim_one_twenty_dp = 2131165345;
    public static int dim_seventySix_dp = 2131165347;
    public static int dim_seventyTwo_dp = 2131165348;
    public static int dim_six_dp = 2131165349;
    public static int dim_sixteen_dp = 2131165350;
    public static int dim_sixtyEight_dp = 2131165351;
    public static int dim_sixtyFour_dp = 2131165352;
    public static int dim_sixty_dp = 2131165353;
    public static int dim_ten_dp = 2131165354;
    public static int dim_thirtySix_dp = 2131165355;
    public static int dim_thirtyTwo_dp = 2131165356;
    public static int dim_twelve_dp = 2131165357;
    public static int dim_twentyEight_dp = 2131165358;
    public static int dim_twentyFour_dp = 2131165359;
    public static int dim_twenty_dp = 2131165360;
    public static int dim_two_dp = 2131165361;
    public static int dim_zero_dp = 2131165362;
    /**
     * Sizes named after one screen or control, like eula_text_size and the home_, plan_,
     * primary_btn_ and quick_tour_ groups, are their own resources, so they can change without
     * touching the shared dim_ and text_ entries.
     */
    public static int eula_text_size = 2131165365;
    public static int fab_margin = 2131165366;
    public static int home_header_text = 2131165377;
    public static int home_ic_margin = 2131165378;
    public static int home_map_height = 2131165379;
    public static int home_padding_std = 2131165380;
    public static int home_padding_top = 2131165381;
    public static int home_text_size = 2131165382;
    public static int home_title_text = 2131165383;
    public static int main_drawer_width = 2131165775;
    public static int nav_header_height = 2131166012;
    public static int nav_header_vertical_spacing = 2131166013;
    public static int plan_divider_height = 2131166029;
    public static int plan_drawable_padding = 2131166030;
    public static int plan_padding = 2131166031;
    public static int plan_text_size = 2131166032;
    public static int plan_text_small_margin_start = 2131166033;
    public static int plan_text_small_size = 2131166034;
    public static int plan_title_size = 2131166035;
    public static int primary_btn_margin = 2131166036;
    public static int primary_btn_min_height = 2131166037;
    public static int primary_btn_min_width = 2131166038;
    public static int primary_btn_start_padding = 2131166039;
    public static int primary_btn_top_padding = 2131166040;
    public static int primary_btn_txt_size = 2131166041;
    public static int quick_tour_drawable_padding = 2131166043;
    public static int quick_tour_normal_text_size = 2131166044;
    public static int quick_tour_padding = 2131166045;
    public static int quick_tour_skip_margin_top = 2131166046;
    public static int quick_tour_skip_padding = 2131166047;
    public static int quick_tour_title_text_size = 2131166048;
    public static int radio_image_size = 2131166049;
    public static int spinner_height = 2131166050;
    public static int spinner_width = 2131166051;
    /**
     * The text_ sizes count X steps beyond large, as in text_Xlarge, text_XXlarge and
     * text_XXXlarge; case matters, so text_xSmall and text_xxSmall use lower case x.
     */
    public static int text_XXXlarge = 2131166056;
    public static int text_XXlarge = 2131166057;
    public static int text_Xlarge = 2131166058;
    public static int text_header = 2131166059;
    public static int text_large = 2131166060;
    public static int text_regular = 2131166063;
    public static int text_small = 2131166064;
    public static int text_sub_header = 2131166065;
    public static int text_sub_title = 2131166066;
    public static int text_title = 2131166067;
    public static int text_xSmall = 2131166068;
    public static int text_xxSmall = 2131166069;

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private R$dimen() {
    }
}
