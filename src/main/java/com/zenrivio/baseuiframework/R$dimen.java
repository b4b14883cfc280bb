/*
 * Holds int identifiers for dimension resources, one public static non-final field each, looked up
 * by name. A private constructor keeps the class from being instantiated outside itself.
 */
package com.zenrivio.baseuiframework;

public final class R$dimen {
    public static int coach_mark_bottom_margin=2131165272;
    public static int coach_mark_top_margin=2131165273;
    public static int design_snackbar_icon_padding=2131165321;
    public static int design_snackbar_padding_horizontal=2131165324;
    public static int design_snackbar_padding_vertical=2131165325;
    /**
     * The number in a field's name is not its value. dim_eight_dp holds the identifier 2131165335,
     * and the actual eight-dp size comes only from resolving that id against the resources.
     */
    public static int dim_eight_dp=2131165335;
    public static int dim_eighty_dp=2131165336;
    public static int dim_fortyEight_dp=2131165338;
    public static int dim_forty_dp=2131165339;
    public static int dim_forty_four_dp=2131165340;
    public static int dim_four_dp=2131165341;
    public static int dim_ninety_six_dp=2131165342;
    public static int dim_one_dp=2131165343;
    public static int dim_one_two_eight_dp=2131165346;
    public static int dim_seventyTwo_dp=2131165348;
    public static int dim_six_dp=2131165349;
    public static int dim_sixteen_dp=2131165350;
    public static int dim_sixtyFour_dp=2131165352;
    public static int dim_ten_dp=2131165354;
    public static int dim_thirtySix_dp=2131165355;
    public static int dim_thirtyTwo_dp=2131165356;
    public static int dim_twelve_dp=2131165357;
    public static int dim_twentyEight_dp=2131165358;
    public static int dim_twentyFour_dp=2131165359;
    public static int dim_twenty_dp=2131165360;
    public static int dim_two_dp=2131165361;
    /**
     * dim_zero_dp is still a nonzero identifier. A zero size comes from the resource it points to,
     * not from this field.
     */
    public static int dim_zero_dp=2131165362;
    public static int fab_margin=2131165366;
    /**
     * min_vertical_width follows a jump from 2131165366 to 2131165813, so the ids here are not a
     * contiguous range.
     */
    public static int min_vertical_width=2131165813;
    public static int primary_btn_margin=2131166036;
    public static int primary_btn_min_height=2131166037;
    public static int primary_btn_min_width=2131166038;
    public static int primary_btn_start_padding=2131166039;
    public static int primary_btn_top_padding=2131166040;
    public static int primary_btn_txt_size=2131166041;
    public static int progress_dialog_height=2131166042;
    /**
     * The text_* fields identify text sizes, and their order here follows the names, not the
     * sizes, so text_XXXlarge comes before text_large.
     */
    public static int text_XXXlarge=2131166056;
    public static int text_XXlarge=2131166057;
    public static int text_Xlarge=2131166058;
    public static int text_header=2131166059;
    public static int text_large=2131166060;
    public static int text_medium=2131166061;
    public static int text_normal=2131166062;
    public static int text_regular=2131166063;
    public static int text_small=2131166064;
    public static int text_sub_header=2131166065;
    public static int text_sub_title=2131166066;
    public static int text_title=2131166067;
    public static int text_xSmall=2131166068;
    public static int text_xxSmall=2131166069;

    private R$dimen() {}
}
