package com.velnelia.cgad;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int bg_close = 0x7f08005b;

    public static final int selector_sound_switch = 0x7f0800ea;

    public static final int selector_sound_switch_land = 0x7f0800eb;

    private drawable() {}
  }

  public static final class id {
    public static final int img_close = 0x7f090101;

    public static final int img_sound = 0x7f090103;

    public static final int progress_bar = 0x7f090196;

    public static final int root_view = 0x7f0901a8;

    public static final int surface_view = 0x7f0901e9;

    public static final int tv_count_timer = 0x7f09022c;

    public static final int tv_download = 0x7f090230;

    public static final int view_shadow = 0x7f090265;

    public static final int view_surface_box = 0x7f090266;

    private id() {}
  }

  public static final class layout {
    public static final int activity_cg_ad_play = 0x7f0c001f;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_close_ad = 0x7f0d0005;

    public static final int ic_sounds = 0x7f0d0006;

    public static final int ic_sounds_close = 0x7f0d0007;

    public static final int ic_sounds_close_land = 0x7f0d0008;

    public static final int ic_sounds_land = 0x7f0d0009;

    private mipmap() {}
  }

  public static final class string {
    public static final int close = 0x7f0f002f;

    public static final int download_now = 0x7f0f0032;

    public static final int watch_not_enough_time = 0x7f0f00a8;

    private string() {}
  }

  public static final class style {
    public static final int NoTrans = 0x7f10012d;

    private style() {}
  }
}
