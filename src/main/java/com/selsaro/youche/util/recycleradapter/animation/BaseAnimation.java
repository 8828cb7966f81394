/*
 * Contract for an object that returns the animators to run on a view.
 */
package com.selsaro.youche.util.recycleradapter.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {

    Animator[] getAnimators(View view);
}
