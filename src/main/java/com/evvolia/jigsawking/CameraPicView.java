/*
 * Shows the image stored at JigsawKingActivity.g_strImgTmp in a crop view and animates the
 * viewport to a ratio of 1. The user can then crop or retake. Cropping writes a full-quality JPEG
 * to JigsawKingActivity.g_strImgName on an IO thread and finishes with RESULT_OK, or with
 * RESULT_CANCELED if the write fails. Retry passes the pending result on to CameraCapture, and
 * Back cancels. The crop subscription lives in a CompositeSubscription that onDestroy releases.
 */
package com.evvolia.jigsawking;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lyft.android.scissors2.CropView;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CameraPicView extends Activity {

    /**
     * Setter applied to each view in a bound list; onCreate uses it to make both buttons visible
     * once the image is in place.
     */
    static final ButterKnife.Setter<View, Integer> VISIBILITY = new ButterKnife.Setter<View, Integer>() {
        @Override public void set(View view, Integer value, int index) {
            view.setVisibility(value);
        }
    };

    @BindView(R.id.crop_view)           CropView      cropView;
    @BindViews({ R.id.cropbtn, R.id.retrybtn })       List<ImageButton> buttons;

    /**
     * Holds the crop-to-file subscription so onDestroy can cancel it before the activity goes
     * away.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.picview);
        // Must run after setContentView, because binding looks up crop_view, cropbtn and retrybtn
        // in the inflated layout.
        ButterKnife.bind(this);

        cropView.setImageBitmap(BitmapFactory.decodeFile(JigsawKingActivity.g_strImgTmp));

        float fromRatio = cropView.getImageRatio();
        // Float.compare(0f, 1f) is never zero, so toRatio is always 1f; for a 4:3 image the
        // viewport animates from about 1.33 to 1 over 420 ms.
        float toRatio = Float.compare(0f, 1f) == 0 ? cropView.getImageRatio() : 1f;
        ObjectAnimator ratioAnim = ObjectAnimator.ofFloat(cropView, "viewportRatio", fromRatio, toRatio).setDuration(420);
        autoCancel(ratioAnim);
        ratioAnim.addListener(animatorListener);
        ratioAnim.start();

        ButterKnife.apply(buttons, VISIBILITY, View.VISIBLE);
    }

    /** This listener does nothing. */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animator) { }
        @Override public void onAnimationEnd(Animator animator) { }
        @Override public void onAnimationCancel(Animator animator) { }
        @Override public void onAnimationRepeat(Animator animator) { }
    };

    @Override public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    static void autoCancel(ObjectAnimator animator) {
        // Auto-cancel is set from JELLY_BEAN_MR2 on. When set, starting another animator on the
        // same target and property cancels this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            animator.setAutoCancel(true);
        }
    }

    @OnClick(R.id.cropbtn) public void onCropClicked() {

        File toFile = new File(JigsawKingActivity.g_strImgName);
        // into returns a Future that Observable.from waits on; subscribeOn(io) keeps that wait off
        // the main thread, and observeOn brings the outcome back to it before setResult and finish
        // run.
        Observable<Void> result = Observable.from(cropView.extensions()
                .crop()
                .quality(100)
                .format(Bitmap.CompressFormat.JPEG)
                .into(toFile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        subscriptions.add(result.subscribe(new Action1<Void>() {
            @Override public void call(Void aVoid) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable e) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }));
    }

    @OnClick(R.id.retrybtn) public void onRetryClicked() {

        Intent camera1 = new Intent(getBaseContext(), CameraCapture.class);
        // With this flag, the result CameraCapture sets goes to the activity that started this
        // one, so finishing right after does not lose it.
        camera1.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(camera1);

        finish();
    }
}
