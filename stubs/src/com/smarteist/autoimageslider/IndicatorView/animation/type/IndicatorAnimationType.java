// Stand-in written for this project, replacing the IndicatorAnimationType of com.github.smarteist:autoimageslider.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

/** Animation styles of a SliderView's page indicator. */
public enum IndicatorAnimationType {
    WORM
}
