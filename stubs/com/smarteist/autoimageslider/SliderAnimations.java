// Stand-in for the image slider library's page animations: the library is not served by the
// registry here. Only the animation the app picks.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    ZOOMOUTTRANSFORMATION
}
