// Stand-in written for this project, replacing the SliderAnimations of com.github.smarteist:autoimageslider.
package com.smarteist.autoimageslider;

/** Page transition styles of a {@link SliderView}. */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
