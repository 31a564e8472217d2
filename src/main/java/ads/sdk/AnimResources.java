/*
 * Holds integer resource identifiers for view animations: enter and exit, slides in and out from
 * each of four edges, a slight overshoot, and the tt_dislike show and dismiss pair. Because they
 * are compile-time constants, their values are copied into every class that reads them.
 */
package ads.sdk;

public final class AnimResources {
    public static final int anim_in = 2130771980;
    public static final int anim_out = 2130771981;
    public static final int lg_slight_overshoot = 2130771994;
    public static final int slide_in_bottom = 2130771995;
    public static final int slide_in_left = 2130771996;
    public static final int slide_in_right = 2130771997;
    public static final int slide_in_top = 2130771998;
    public static final int slide_out_bottom = 2130771999;
    public static final int slide_out_left = 2130772000;
    public static final int slide_out_right = 2130772001;
    public static final int slide_out_top = 2130772002;
    public static final int tt_dislike_animation_dismiss = 2130772003;
    public static final int tt_dislike_animation_show = 2130772004;
}
