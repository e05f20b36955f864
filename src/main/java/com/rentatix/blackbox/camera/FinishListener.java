/*
 * Finishes the given activity whether the dialog is cancelled or any of its buttons is pressed, so
 * one instance can serve as both click and cancel listener.
 */
package com.rentatix.blackbox.camera;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 다이얼로그의 버튼이나 취소로 액티비티를 종료한다.
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activityToFinish.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activityToFinish.finish();
    }
}
