/*
 * Callback that a sensor listener invokes once per detected step.
 */
package com.lorvivel.android.service.stepdetection;

interface StepListener {
    void onStep();
}
