// Stand-in for ScalableVideoView (not served by any registry): how the video fills the view.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    CENTER_CROP
}
